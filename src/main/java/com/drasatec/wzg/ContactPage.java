package com.drasatec.wzg;

/** The contact page; view.ContactPage2 is its implementation. */
public abstract class ContactPage {
}
