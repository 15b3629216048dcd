package com.drasatec.old.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** An on/off switch. */
public class CheckSwitchButton extends CheckBox {
    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** animate is accepted for the callers; the change is shown at once. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
