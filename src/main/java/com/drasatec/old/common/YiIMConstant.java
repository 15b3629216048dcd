/*
 * User name pattern (five or more lowercase letters or digits) plus an action string.
 */
package com.drasatec.old.common;

public class YiIMConstant {

    public final static String USER_NAME_REGEXP = "^[a-z0-9]{5,}$";
    
    public final static String NOTIFICATION_EXIT = "com.syrotra.yiim.ACTION_EXIT";

    private YiIMConstant() {}
}
