package com.drasatec.old.ui.base;

/** The same title-bar activity as CustomTitleFragmentActivity. */
public class BaseFragmentActivity extends CustomTitleFragmentActivity {
}
