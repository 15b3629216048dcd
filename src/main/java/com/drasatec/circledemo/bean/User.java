/*
 * A circle participant: account id, display name and avatar image URL.
 */
package com.drasatec.circledemo.bean;

public class User extends BaseBean {
    public String id;
    public String name;
    public String headUrl;

    public User(String id, String name, String headUrl) {
        this.id = id;
        this.name = name;
        this.headUrl = headUrl;
    }
}
