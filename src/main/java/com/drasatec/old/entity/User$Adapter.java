/*
 * Maps User objects to and from rows of the SQLite table User for DBFlow. Writes take two paths:
 * getInsertStatementQuery supplies a 19-placeholder INSERT that bindToStatement fills by position,
 * while bindToContentValues and bindToInsertValues fill ContentValues keyed by column name. Reads
 * go through loadFromCursor, which copies each column it finds in the cursor into the model and
 * then passes the cursor to the model's own hook. The id column is the autoincrement key that
 * exists, the where-builders and updateAutoIncrement all rely on, so a model counts as stored only
 * once a positive id is in it.
 */
package com.drasatec.old.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Every field of User other than id is a String, so each is written with bindString or put and
 * read with getString. SQL NULL stands for a Java null in both directions.
 */
public final class User$Adapter extends ModelAdapter<User> {
  public User$Adapter() {
  }

  @Override
  public final Class<User> getModelClass() {
    return User.class;
  }

  @Override
  public final String getTableName() {
    // Must match the table named in getCreationQuery and in the INSERT text, and
    // User$Table.TABLE_NAME.
    return "User";
  }

  @Override
  protected final String getInsertStatementQuery() {
    // Lists the nineteen columns other than id, so SQLite assigns id itself. The names are upper
    // case here, but SQLite matches identifiers without regard to case, so they reach the
    // lower-case columns created in getCreationQuery. The order of this list fixes the positions
    // bound in bindToStatement.
    return "INSERT INTO `User` (`UID`, `USERNAME`, `GENDER`, `UPHONE`, `HEAD_PHOTO`, `PASSWORD`, `INVITE_CODE`, `COORDINATESLONGITUDE`, `COORDINATESLATITUDE`, `SEX`, `BIRTHDAY`, `BACKGROUNDIMG`, `RECHARGE`, `USERDEFINEDID`, `USEREMAIL`, `REAL_NAME`, `SESSIONID`, `SIGNATURE`, `OPENFIREACCOUNT`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public final void bindToStatement(SQLiteStatement loadstatement, final User model) {

      // Position 1 is uid because uid is first in the INSERT column list. A null field is bound as
      // SQL NULL instead of being passed to bindString, and each following block repeats this
      // pattern one position higher.
      if (model.uid != null) {
        loadstatement.bindString(1, model.uid);
      } else {
        loadstatement.bindNull(1);
      }

      if (model.username != null) {
        loadstatement.bindString(2, model.username);
      } else {
        loadstatement.bindNull(2);
      }

      if (model.gender != null) {
        loadstatement.bindString(3, model.gender);
      } else {
        loadstatement.bindNull(3);
      }

      if (model.uphone != null) {
        loadstatement.bindString(4, model.uphone);
      } else {
        loadstatement.bindNull(4);
      }

      if (model.head_photo != null) {
        loadstatement.bindString(5, model.head_photo);
      } else {
        loadstatement.bindNull(5);
      }

      if (model.password != null) {
        loadstatement.bindString(6, model.password);
      } else {
        loadstatement.bindNull(6);
      }

      if (model.invite_code != null) {
        loadstatement.bindString(7, model.invite_code);
      } else {
        loadstatement.bindNull(7);
      }

      if (model.coordinateslongitude != null) {
        loadstatement.bindString(8, model.coordinateslongitude);
      } else {
        loadstatement.bindNull(8);
      }

      if (model.coordinateslatitude != null) {
        loadstatement.bindString(9, model.coordinateslatitude);
      } else {
        loadstatement.bindNull(9);
      }

      if (model.sex != null) {
        loadstatement.bindString(10, model.sex);
      } else {
        loadstatement.bindNull(10);
      }

      if (model.birthday != null) {
        loadstatement.bindString(11, model.birthday);
      } else {
        loadstatement.bindNull(11);
      }

      if (model.backgroundImg != null) {
        loadstatement.bindString(12, model.backgroundImg);
      } else {
        loadstatement.bindNull(12);
      }

      if (model.recharge != null) {
        loadstatement.bindString(13, model.recharge);
      } else {
        loadstatement.bindNull(13);
      }

      if (model.userDefinedId != null) {
        loadstatement.bindString(14, model.userDefinedId);
      } else {
        loadstatement.bindNull(14);
      }

      if (model.useremail != null) {
        loadstatement.bindString(15, model.useremail);
      } else {
        loadstatement.bindNull(15);
      }

      if (model.real_name != null) {
        loadstatement.bindString(16, model.real_name);
      } else {
        loadstatement.bindNull(16);
      }

      if (model.sessionId != null) {
        loadstatement.bindString(17, model.sessionId);
      } else {
        loadstatement.bindNull(17);
      }

      if (model.signature != null) {
        loadstatement.bindString(18, model.signature);
      } else {
        loadstatement.bindNull(18);
      }

      // Position 19 is the last placeholder. A new column means extending the INSERT text, this
      // sequence and getCreationQuery together; otherwise the positions no longer line up.
      if (model.openfireaccount != null) {
        loadstatement.bindString(19, model.openfireaccount);
      } else {
        loadstatement.bindNull(19);
      }

  }

  @Override
  public final void bindToContentValues(android.content.ContentValues contentValues,
      final User model) {

    // Unlike bindToInsertValues, this set carries the id as well, so a row written from it takes
    // the model's key. A model that was never saved puts 0 here.
    contentValues.put("id", model.id);

      // Keys are the lower-case column names from getCreationQuery, the same strings as the
      // User$Table constants. putNull records an explicit NULL, so the column is cleared instead
      // of being left out.
      if (model.uid != null) {
        contentValues.put("uid", model.uid);
      } else {
        contentValues.putNull( "uid");
      }

      if (model.username != null) {
        contentValues.put("username", model.username);
      } else {
        contentValues.putNull( "username");
      }

      if (model.gender != null) {
        contentValues.put("gender", model.gender);
      } else {
        contentValues.putNull( "gender");
      }

      if (model.uphone != null) {
        contentValues.put("uphone", model.uphone);
      } else {
        contentValues.putNull( "uphone");
      }

      if (model.head_photo != null) {
        contentValues.put("head_photo", model.head_photo);
      } else {
        contentValues.putNull( "head_photo");
      }

      if (model.password != null) {
        contentValues.put("password", model.password);
      } else {
        contentValues.putNull( "password");
      }

      if (model.invite_code != null) {
        contentValues.put("invite_code", model.invite_code);
      } else {
        contentValues.putNull( "invite_code");
      }

      if (model.coordinateslongitude != null) {
        contentValues.put("coordinateslongitude", model.coordinateslongitude);
      } else {
        contentValues.putNull( "coordinateslongitude");
      }

      if (model.coordinateslatitude != null) {
        contentValues.put("coordinateslatitude", model.coordinateslatitude);
      } else {
        contentValues.putNull( "coordinateslatitude");
      }

      if (model.sex != null) {
        contentValues.put("sex", model.sex);
      } else {
        contentValues.putNull( "sex");
      }

      if (model.birthday != null) {
        contentValues.put("birthday", model.birthday);
      } else {
        contentValues.putNull( "birthday");
      }

      if (model.backgroundImg != null) {
        contentValues.put("backgroundImg", model.backgroundImg);
      } else {
        contentValues.putNull( "backgroundImg");
      }

      if (model.recharge != null) {
        contentValues.put("recharge", model.recharge);
      } else {
        contentValues.putNull( "recharge");
      }

      if (model.userDefinedId != null) {
        contentValues.put("userDefinedId", model.userDefinedId);
      } else {
        contentValues.putNull( "userDefinedId");
      }

      if (model.useremail != null) {
        contentValues.put("useremail", model.useremail);
      } else {
        contentValues.putNull( "useremail");
      }

      if (model.real_name != null) {
        contentValues.put("real_name", model.real_name);
      } else {
        contentValues.putNull( "real_name");
      }

      if (model.sessionId != null) {
        contentValues.put("sessionId", model.sessionId);
      } else {
        contentValues.putNull( "sessionId");
      }

      if (model.signature != null) {
        contentValues.put("signature", model.signature);
      } else {
        contentValues.putNull( "signature");
      }

      if (model.openfireaccount != null) {
        contentValues.put("openfireaccount", model.openfireaccount);
      } else {
        contentValues.putNull( "openfireaccount");
      }

  }

  @Override
  public final void bindToInsertValues(android.content.ContentValues values, final User model) {

      // The id key is left out here, so on insert SQLite picks the next AUTOINCREMENT value
      // instead of taking the model's id, which is 0 for a new object.
      if (model.uid != null) {
        values.put("uid", model.uid);
      } else {
        values.putNull( "uid");
      }

      if (model.username != null) {
        values.put("username", model.username);
      } else {
        values.putNull( "username");
      }

      if (model.gender != null) {
        values.put("gender", model.gender);
      } else {
        values.putNull( "gender");
      }

      if (model.uphone != null) {
        values.put("uphone", model.uphone);
      } else {
        values.putNull( "uphone");
      }

      if (model.head_photo != null) {
        values.put("head_photo", model.head_photo);
      } else {
        values.putNull( "head_photo");
      }

      if (model.password != null) {
        values.put("password", model.password);
      } else {
        values.putNull( "password");
      }

      if (model.invite_code != null) {
        values.put("invite_code", model.invite_code);
      } else {
        values.putNull( "invite_code");
      }

      if (model.coordinateslongitude != null) {
        values.put("coordinateslongitude", model.coordinateslongitude);
      } else {
        values.putNull( "coordinateslongitude");
      }

      if (model.coordinateslatitude != null) {
        values.put("coordinateslatitude", model.coordinateslatitude);
      } else {
        values.putNull( "coordinateslatitude");
      }

      if (model.sex != null) {
        values.put("sex", model.sex);
      } else {
        values.putNull( "sex");
      }

      if (model.birthday != null) {
        values.put("birthday", model.birthday);
      } else {
        values.putNull( "birthday");
      }

      if (model.backgroundImg != null) {
        values.put("backgroundImg", model.backgroundImg);
      } else {
        values.putNull( "backgroundImg");
      }

      if (model.recharge != null) {
        values.put("recharge", model.recharge);
      } else {
        values.putNull( "recharge");
      }

      if (model.userDefinedId != null) {
        values.put("userDefinedId", model.userDefinedId);
      } else {
        values.putNull( "userDefinedId");
      }

      if (model.useremail != null) {
        values.put("useremail", model.useremail);
      } else {
        values.putNull( "useremail");
      }

      if (model.real_name != null) {
        values.put("real_name", model.real_name);
      } else {
        values.putNull( "real_name");
      }

      if (model.sessionId != null) {
        values.put("sessionId", model.sessionId);
      } else {
        values.putNull( "sessionId");
      }

      if (model.signature != null) {
        values.put("signature", model.signature);
      } else {
        values.putNull( "signature");
      }

      if (model.openfireaccount != null) {
        values.put("openfireaccount", model.openfireaccount);
      } else {
        values.putNull( "openfireaccount");
      }

  }

  @Override
  public boolean exists(final User model) {
    // A model counts as stored only when its id is positive. A freshly built User has id 0, and
    // AUTOINCREMENT keys start at 1, so 0 means the model was never inserted.
    return model.id > 0L;
  }

  @Override
  public final void loadFromCursor(android.database.Cursor cursor, User model) {
    // getColumnIndex returns -1 when the cursor lacks that column, for example when a query
    // selected only some columns. In that case the field keeps its previous value instead of being
    // reset.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1) {
      model.id = cursor.getLong(index_id);

    }

    // A column that is present but holds SQL NULL sets the field to null explicitly, so loading
    // into a reused model leaves no stale value behind.
    int index_uid = cursor.getColumnIndex("uid");
    if (index_uid != -1) {
      if (cursor.isNull(index_uid)) {
        model.uid = null;
      } else {
        model.uid = cursor.getString(index_uid);
      }

    }

    int index_username = cursor.getColumnIndex("username");
    if (index_username != -1) {
      if (cursor.isNull(index_username)) {
        model.username = null;
      } else {
        model.username = cursor.getString(index_username);
      }

    }

    int index_gender = cursor.getColumnIndex("gender");
    if (index_gender != -1) {
      if (cursor.isNull(index_gender)) {
        model.gender = null;
      } else {
        model.gender = cursor.getString(index_gender);
      }

    }

    int index_uphone = cursor.getColumnIndex("uphone");
    if (index_uphone != -1) {
      if (cursor.isNull(index_uphone)) {
        model.uphone = null;
      } else {
        model.uphone = cursor.getString(index_uphone);
      }

    }

    int index_head_photo = cursor.getColumnIndex("head_photo");
    if (index_head_photo != -1) {
      if (cursor.isNull(index_head_photo)) {
        model.head_photo = null;
      } else {
        model.head_photo = cursor.getString(index_head_photo);
      }

    }

    int index_password = cursor.getColumnIndex("password");
    if (index_password != -1) {
      if (cursor.isNull(index_password)) {
        model.password = null;
      } else {
        model.password = cursor.getString(index_password);
      }

    }

    int index_invite_code = cursor.getColumnIndex("invite_code");
    if (index_invite_code != -1) {
      if (cursor.isNull(index_invite_code)) {
        model.invite_code = null;
      } else {
        model.invite_code = cursor.getString(index_invite_code);
      }

    }

    int index_coordinateslongitude = cursor.getColumnIndex("coordinateslongitude");
    if (index_coordinateslongitude != -1) {
      if (cursor.isNull(index_coordinateslongitude)) {
        model.coordinateslongitude = null;
      } else {
        model.coordinateslongitude = cursor.getString(index_coordinateslongitude);
      }

    }

    int index_coordinateslatitude = cursor.getColumnIndex("coordinateslatitude");
    if (index_coordinateslatitude != -1) {
      if (cursor.isNull(index_coordinateslatitude)) {
        model.coordinateslatitude = null;
      } else {
        model.coordinateslatitude = cursor.getString(index_coordinateslatitude);
      }

    }

    int index_sex = cursor.getColumnIndex("sex");
    if (index_sex != -1) {
      if (cursor.isNull(index_sex)) {
        model.sex = null;
      } else {
        model.sex = cursor.getString(index_sex);
      }

    }

    int index_birthday = cursor.getColumnIndex("birthday");
    if (index_birthday != -1) {
      if (cursor.isNull(index_birthday)) {
        model.birthday = null;
      } else {
        model.birthday = cursor.getString(index_birthday);
      }

    }

    int index_backgroundImg = cursor.getColumnIndex("backgroundImg");
    if (index_backgroundImg != -1) {
      if (cursor.isNull(index_backgroundImg)) {
        model.backgroundImg = null;
      } else {
        model.backgroundImg = cursor.getString(index_backgroundImg);
      }

    }

    int index_recharge = cursor.getColumnIndex("recharge");
    if (index_recharge != -1) {
      if (cursor.isNull(index_recharge)) {
        model.recharge = null;
      } else {
        model.recharge = cursor.getString(index_recharge);
      }

    }

    int index_userDefinedId = cursor.getColumnIndex("userDefinedId");
    if (index_userDefinedId != -1) {
      if (cursor.isNull(index_userDefinedId)) {
        model.userDefinedId = null;
      } else {
        model.userDefinedId = cursor.getString(index_userDefinedId);
      }

    }

    int index_useremail = cursor.getColumnIndex("useremail");
    if (index_useremail != -1) {
      if (cursor.isNull(index_useremail)) {
        model.useremail = null;
      } else {
        model.useremail = cursor.getString(index_useremail);
      }

    }

    int index_real_name = cursor.getColumnIndex("real_name");
    if (index_real_name != -1) {
      if (cursor.isNull(index_real_name)) {
        model.real_name = null;
      } else {
        model.real_name = cursor.getString(index_real_name);
      }

    }

    int index_sessionId = cursor.getColumnIndex("sessionId");
    if (index_sessionId != -1) {
      if (cursor.isNull(index_sessionId)) {
        model.sessionId = null;
      } else {
        model.sessionId = cursor.getString(index_sessionId);
      }

    }

    int index_signature = cursor.getColumnIndex("signature");
    if (index_signature != -1) {
      if (cursor.isNull(index_signature)) {
        model.signature = null;
      } else {
        model.signature = cursor.getString(index_signature);
      }

    }

    int index_openfireaccount = cursor.getColumnIndex("openfireaccount");
    if (index_openfireaccount != -1) {
      if (cursor.isNull(index_openfireaccount)) {
        model.openfireaccount = null;
      } else {
        model.openfireaccount = cursor.getString(index_openfireaccount);
      }

    }

    // The model's own hook runs after every field has been filled, so it sees the fully loaded
    // state.
    model.onLoadFromCursor(cursor);
  }

  @Override
  public final void updateAutoIncrement(User model, long id) {
    // Writes the given key into the model. Once the key is positive, exists returns true and
    // getPrimaryModelWhere selects that row.
    model.id = id;
  }

  @Override
  public final long getAutoIncrementingId(User model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Must match the AUTOINCREMENT column in getCreationQuery and the column used in both
    // where-builders below.
    return "id";
  }

  @Override
  public final ConditionQueryBuilder<User> getPrimaryModelWhere(User model) {
    // Builds the condition id = model.id to locate this model's row. For an unsaved model this is
    // id = 0, which matches no AUTOINCREMENT row.
    return new ConditionQueryBuilder<>(User.class,
    Condition.column("id")
        .is(model.id));
  }

  @Override
  public final ConditionQueryBuilder<User> createPrimaryModelWhere() {
    // Builds the same id condition as getPrimaryModelWhere, but with the string ? as its value
    // instead of a model's id, so no model is needed to build it.
    return new ConditionQueryBuilder<>(User.class,
    Condition.column("id")
        .is("?"));
  }

  @Override
  public final String getCreationQuery() {
        // IF NOT EXISTS makes the statement do nothing when the table already exists, so changing
        // the column list here does not alter an existing table. id is the only INTEGER column;
        // every other field is stored as TEXT, matching the String fields of User.
        return "CREATE TABLE IF NOT EXISTS `User`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `username` TEXT, `gender` TEXT, `uphone` TEXT, `head_photo` TEXT, `password` TEXT, `invite_code` TEXT, `coordinateslongitude` TEXT, `coordinateslatitude` TEXT, `sex` TEXT, `birthday` TEXT, `backgroundImg` TEXT, `recharge` TEXT, `userDefinedId` TEXT, `useremail` TEXT, `real_name` TEXT, `sessionId` TEXT, `signature` TEXT, `openfireaccount` TEXT);";
  }

  /**
   * Creates an instance of {@link User}
   *
   * @return A new instance of {@link User}
   */
  @Override
  public final User newInstance() {
    // Uses the no-argument constructor, so every String field starts null and id starts at 0 until
    // loadFromCursor fills them.
    return new User();
  }
}
