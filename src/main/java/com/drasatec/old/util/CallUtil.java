package com.drasatec.old.util;

public class CallUtil {
    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
