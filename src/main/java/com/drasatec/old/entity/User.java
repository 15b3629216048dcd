/*
 * Data holder for one user record, stored in the User table through User$Adapter and extending
 * DBFlow's BaseCacheableModel, a model type that DBFlow can keep in its cache. Every value except
 * id is held as a String, including the coordinates, birthday and recharge, so any parsing happens
 * where the values are used. The adapter sits in the same package and reads and writes the fields
 * directly, so the fields must stay at least package-visible.
 */
package com.drasatec.old.entity;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.structure.cache.BaseCacheableModel;

public class User extends BaseCacheableModel{
    /**
     * 0 until an id is loaded from a cursor or written back through updateAutoIncrement;
     * User$Adapter.exists treats only positive values as stored.
     */
    public long id;
    public String uid;

    public String username;

    /**
     * The only field with Gson's Expose annotation, so a Gson instance set to skip unannotated
     * fields would serialize or parse gender alone. Unlike the other fields it is package-private,
     * reachable by the adapter only because both share a package.
     */
    @Expose
    String gender;

    public String uphone;

    public String head_photo;

    public String password;

    public String invite_code;

    public String coordinateslongitude;

    public String coordinateslatitude;

    public String sex;

    public String birthday;

    public String backgroundImg;

    public String recharge;

    public String userDefinedId;

    public String useremail;

    public String real_name;

    public String sessionId;

    public String signature;

    public String openfireaccount;
    
    /**
     * Also takes id, so an object built here with a positive id is treated by the adapter as
     * already stored.
     */
    public User(long id, String uid, String username, String gender,
                String uphone, String head_photo, String password,
                String invite_code, String coordinateslongitude,
                String coordinateslatitude, String sex, String birthday,
                String backgroundImg, String recharge, String userDefinedId,
                String useremail, String real_name, String sessionId,
                String signature, String openfireaccount) {
        super();
        this.id = id;
        this.uid = uid;
        this.username = username;
        this.gender = gender;
        this.uphone = uphone;
        this.head_photo = head_photo;
        this.password = password;
        this.invite_code = invite_code;
        this.coordinateslongitude = coordinateslongitude;
        this.coordinateslatitude = coordinateslatitude;
        this.sex = sex;
        this.birthday = birthday;
        this.backgroundImg = backgroundImg;
        this.recharge = recharge;
        this.userDefinedId = userDefinedId;
        this.useremail = useremail;
        this.real_name = real_name;
        this.sessionId = sessionId;
        this.signature = signature;
        this.openfireaccount = openfireaccount;
    }

    /**
     * Needed by User$Adapter.newInstance, which creates empty objects before loadFromCursor fills
     * them.
     */
    public User(){

    }
}
