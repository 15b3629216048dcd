/*
 * Lists four call modes, each with a Chinese label that toString returns and fromString reads
 * back.
 */
package com.drasatec.old.entity;

/**
 * 类描述： 拨打电话方式描述
 */
public enum CallWay {

    CALL_BACK("回拨"), CALL_OUT("直拨"),
    CALL_AUTO("自动"), CALL_DIY("手动");
    String key;

    CallWay(String key) {
        this.key = key;
    }

    public String toString() {
        return key;
    }

    /**
     * A key that matches no label, null included, falls back to CALL_DIY instead of failing.
     */
    public static CallWay fromString(String key) {
        for (CallWay type:CallWay.values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return CALL_DIY;
    }
}
