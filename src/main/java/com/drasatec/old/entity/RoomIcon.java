package com.drasatec.old.entity;

import com.drasatec.R;

/**
 * Room icons; a room stores the constant's name as its icon.
 */
public enum RoomIcon {
    DEFAULIT_4(R.drawable.room_icon_4);

    private final int resId;

    RoomIcon(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public static RoomIcon eval(String name) {
        for (RoomIcon icon : values()) {
            if (icon.name().equals(name)) return icon;
        }
        return DEFAULIT_4;
    }
}
