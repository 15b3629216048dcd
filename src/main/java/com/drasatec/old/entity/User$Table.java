/*
 * Holds the column names of the User table as string constants, so code can refer to columns
 * without writing literal strings. Each value is the lower-case name used in getCreationQuery and
 * as a key in User$Adapter.
 */
package com.drasatec.old.entity;

public final class User$Table {
  /**
   * User
   */
  public static final String TABLE_NAME = "User";

    /**
     * The autoincrement key column. User$Adapter spells every column name out as a literal rather
     * than using these constants, so a renamed column must be changed in both places.
     */
    public static final String ID = "id";

  public static final String UID = "uid";

  public static final String USERNAME = "username";

  public static final String GENDER = "gender";

  public static final String UPHONE = "uphone";

  public static final String HEAD_PHOTO = "head_photo";

  public static final String PASSWORD = "password";

  public static final String INVITE_CODE = "invite_code";

  public static final String COORDINATESLONGITUDE = "coordinateslongitude";

  public static final String COORDINATESLATITUDE = "coordinateslatitude";

  public static final String SEX = "sex";

  public static final String BIRTHDAY = "birthday";

  public static final String BACKGROUNDIMG = "backgroundImg";

  public static final String RECHARGE = "recharge";

  public static final String USERDEFINEDID = "userDefinedId";

  public static final String USEREMAIL = "useremail";

  public static final String REAL_NAME = "real_name";

  public static final String SESSIONID = "sessionId";

  public static final String SIGNATURE = "signature";

  public static final String OPENFIREACCOUNT = "openfireaccount";
}
