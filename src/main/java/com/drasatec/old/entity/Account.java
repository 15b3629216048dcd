package com.drasatec.old.entity;

import java.io.Serializable;

/**
 * 类描述： Account 套餐余额实体类
 */
public class Account implements Serializable {
    /**
     * 套餐余额实体类
     * id ： 用户id
     * amount： 套餐余额
     * phoneusetime：用户通话时间
     * uphone: 用户手机号
     * msg: 提示信息
     */

    public String id;
    /**
     * All fields start null with the no-argument constructor. amount and phoneusetime are plain
     * strings, kept as given with no parsing.
     */
    public String phoneusetime;
    public String uphone;
    public String amount;
    public String msg;


    public Account(String id, String phoneusetime, String uphone, String amount, String msg) {
        super();
        this.id = id;
        this.phoneusetime = phoneusetime;
        this.uphone = uphone;
        this.amount = amount;
        this.msg = msg;
    }

    public Account() {

    }
}
