/*
 * Names the CallRecords table and its ten columns as constants, spelled in lowercase as in the
 * CREATE statement and the ContentValues keys, so code can refer to columns without repeating
 * string literals.
 */
package com.drasatec.old.entity;

public final class CallRecords$Table {
  public static final String TABLE_NAME = "CallRecords";

  public static final String ID = "id";

  public static final String FROM_WEUSER = "from_weuser";

  public static final String TO_WEUSER = "to_weuser";

  public static final String FROM_PHONE = "from_phone";

  public static final String TO_PHONE = "to_phone";

  public static final String CALL_TIME = "call_time";

  public static final String CALL_TYPE = "call_type";

  public static final String PHONE_ATTRIBUTION = "phone_attribution";

  public static final String UPDATE_TIME = "update_time";

  public static final String CREATE_TIME = "create_time";

}
