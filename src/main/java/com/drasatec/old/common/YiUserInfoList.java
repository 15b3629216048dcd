/*
 * Singleton remembering the current user name plus a JSON array of names added earlier, saved and
 * loaded under the bare "USER_INFO_" prefs name.
 */
package com.drasatec.old.common;

import android.content.SharedPreferences;

import com.dalvitec.support.util.YiPrefsKeeper;

import org.json.JSONArray;

public class YiUserInfoList implements YiPrefsKeeper.YiPrefsKeepable {

    private JSONArray array = new JSONArray();

    private String name;

    private static YiUserInfoList mInstance = null;

    public static YiUserInfoList getInstance() {
        if (mInstance == null) {
            mInstance = new YiUserInfoList();
        }
        return mInstance;
    }

    private YiUserInfoList() {

    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString("name", this.name);
        editor.putString("array", this.array.toString());
    }

    @Override
    public void read(SharedPreferences pf) {
        this.name = pf.getString("name", null);
        try {
            String json = pf.getString("array", null);
            // A missing array keeps the current one; a parse error is printed and also keeps it.
            if (json != null)
                this.array = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPrefsName() {
        return YiUserInfo.USER_INFO_;
    }

    /**
     * Appends the name unless it is null or equals the current name, then makes it current in
     * every case. Adding A, B, A stores [A, B, A], and a null name clears the current user.
     */
    public void addUser(String name) {
        if (name != null && !name.equals(this.name)) {
            this.array.put(name);
        }
        this.name = name;
    }

    public String getUser() {
        return this.name;
    }
}
