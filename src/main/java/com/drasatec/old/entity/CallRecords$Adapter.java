/*
 * Maps CallRecords objects to and from the SQLite table CallRecords for the DBFlow library. It
 * supplies the table name and the CREATE and INSERT SQL, binds a model's ten fields to an insert
 * statement or to ContentValues, fills a model from a cursor row, and builds the id-based WHERE
 * condition that exists uses. Fields and columns appear in one fixed order everywhere: id,
 * from_weuser, to_weuser, from_phone, to_phone, call_time, call_type, phone_attribution,
 * update_time, create_time. Adding a field means changing the binding, loading and SQL methods
 * together.
 */
package com.drasatec.old.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class CallRecords$Adapter extends ModelAdapter<CallRecords> {

  /**
   * Get the model class for this adapter
   */
  public final Class<CallRecords> getModelClass() {
    return CallRecords.class;
  }

  /**
   * Get the table name for this adapter
   */
  public final String getTableName() {
    return "CallRecords";
  }

  /**
   * Get the query for inserting a row
   */
  protected final String getInsertStatementQuery() {
    // The column list is uppercase while the table is created with lowercase names; SQLite matches
    // identifiers without regard to case, so both spellings name the same columns. bindToStatement
    // fills the ten placeholders in exactly this order.
    return "INSERT INTO `CallRecords` (`ID`, `FROM_WEUSER`, `TO_WEUSER`, `FROM_PHONE`, `TO_PHONE`, `CALL_TIME`, `CALL_TYPE`, `PHONE_ATTRIBUTION`, `UPDATE_TIME`, `CREATE_TIME`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * Bind values to an InsertStatement. Do not use for update.
   */
  public final void bindToStatement(SQLiteStatement sqLiteStatement, CallRecords model) {
    // Indices are 1-based and follow the column order of the insert query: index 1 is id and index
    // 10 is create_time. Null strings go through bindNull because Android's bindString rejects a
    // null value. The two int fields can't be null and are bound directly.
    sqLiteStatement.bindLong(1, model.id);
    if (model.from_weuser != null) {
      sqLiteStatement.bindString(2, model.from_weuser);
    } else {
      sqLiteStatement.bindNull(2);
    }
    if (model.to_weuser != null) {
      sqLiteStatement.bindString(3, model.to_weuser);
    } else {
      sqLiteStatement.bindNull(3);
    }
    if (model.from_phone != null) {
      sqLiteStatement.bindString(4, model.from_phone);
    } else {
      sqLiteStatement.bindNull(4);
    }
    if (model.to_phone != null) {
      sqLiteStatement.bindString(5, model.to_phone);
    } else {
      sqLiteStatement.bindNull(5);
    }
    if (model.call_time != null) {
      sqLiteStatement.bindString(6, model.call_time);
    } else {
      sqLiteStatement.bindNull(6);
    }
    sqLiteStatement.bindLong(7, model.call_type);
    if (model.phone_attribution != null) {
      sqLiteStatement.bindString(8, model.phone_attribution);
    } else {
      sqLiteStatement.bindNull(8);
    }
    if (model.update_time != null) {
      sqLiteStatement.bindString(9, model.update_time);
    } else {
      sqLiteStatement.bindNull(9);
    }
    if (model.create_time != null) {
      sqLiteStatement.bindString(10, model.create_time);
    } else {
      sqLiteStatement.bindNull(10);
    }
  }

  /**
   * Bind values to an UpdateStatement. Do not use for inserts.
   */
  public final void bindToContentValues(ContentValues contentValues, CallRecords model) {
    // Keys are the lowercase column names. Every column gets an entry, and a null string gets
    // putNull, so an update writes SQL NULL into that column rather than skipping it.
    contentValues.put("id", model.id);
    if (model.from_weuser != null) {
      contentValues.put("from_weuser", model.from_weuser);
    } else {
      contentValues.putNull("from_weuser");
    }
    if (model.to_weuser != null) {
      contentValues.put("to_weuser", model.to_weuser);
    } else {
      contentValues.putNull("to_weuser");
    }
    if (model.from_phone != null) {
      contentValues.put("from_phone", model.from_phone);
    } else {
      contentValues.putNull("from_phone");
    }
    if (model.to_phone != null) {
      contentValues.put("to_phone", model.to_phone);
    } else {
      contentValues.putNull("to_phone");
    }
    if (model.call_time != null) {
      contentValues.put("call_time", model.call_time);
    } else {
      contentValues.putNull("call_time");
    }
    contentValues.put("call_type", model.call_type);
    if (model.phone_attribution != null) {
      contentValues.put("phone_attribution", model.phone_attribution);
    } else {
      contentValues.putNull("phone_attribution");
    }
    if (model.update_time != null) {
      contentValues.put("update_time", model.update_time);
    } else {
      contentValues.putNull("update_time");
    }
    if (model.create_time != null) {
      contentValues.put("create_time", model.create_time);
    } else {
      contentValues.putNull("create_time");
    }
  }

  /**
   * Builds the same ten key-value pairs as bindToContentValues, here for inserts made through
   * ContentValues rather than through the compiled statement.
   */
  public final void bindToInsertValues(ContentValues contentValues, CallRecords model) {
    contentValues.put("id", model.id);
    if (model.from_weuser != null) {
      contentValues.put("from_weuser", model.from_weuser);
    } else {
      contentValues.putNull("from_weuser");
    }
    if (model.to_weuser != null) {
      contentValues.put("to_weuser", model.to_weuser);
    } else {
      contentValues.putNull("to_weuser");
    }
    if (model.from_phone != null) {
      contentValues.put("from_phone", model.from_phone);
    } else {
      contentValues.putNull("from_phone");
    }
    if (model.to_phone != null) {
      contentValues.put("to_phone", model.to_phone);
    } else {
      contentValues.putNull("to_phone");
    }
    if (model.call_time != null) {
      contentValues.put("call_time", model.call_time);
    } else {
      contentValues.putNull("call_time");
    }
    contentValues.put("call_type", model.call_type);
    if (model.phone_attribution != null) {
      contentValues.put("phone_attribution", model.phone_attribution);
    } else {
      contentValues.putNull("phone_attribution");
    }
    if (model.update_time != null) {
      contentValues.put("update_time", model.update_time);
    } else {
      contentValues.putNull("update_time");
    }
    if (model.create_time != null) {
      contentValues.put("create_time", model.create_time);
    } else {
      contentValues.putNull("create_time");
    }
  }

  /**
   * Checks whether a row with the model's primary key exists.
   */
  public final boolean exists(CallRecords model) {
    // True when a SELECT filtered by this model's id finds a row; only the id is compared, not the
    // other fields.
    return new Select()
            .from(CallRecords.class)
     .where(getPrimaryModelWhere(model)).hasData()
    ;
  }

  /**
   * Loads data from the cursor into the model
   */
  public final void loadFromCursor(Cursor cursor, CallRecords model) {

    // getColumnIndex returns -1 when the cursor lacks a column, so a query that selects only some
    // columns leaves the other fields untouched. For example, a cursor with only id and to_phone
    // sets those two fields and keeps the rest.
    int indexid = cursor.getColumnIndex("id");
    if(indexid != -1) {
            model.id = cursor.getInt(indexid);
        }

    int indexfrom_weuser = cursor.getColumnIndex("from_weuser");
    if(indexfrom_weuser != -1) {
    // A SQL NULL in a text column becomes a Java null, not an empty string, so after loading,
    // from_phone or call_time can be null even though new instances start them at "".
    if(cursor.isNull(indexfrom_weuser)) {
        model.from_weuser = null;
    } else {
        model.from_weuser = cursor.getString(indexfrom_weuser);
    }
        }

    int indexto_weuser = cursor.getColumnIndex("to_weuser");
    if(indexto_weuser != -1) {
    if(cursor.isNull(indexto_weuser)) {
        model.to_weuser = null;
    } else {
        model.to_weuser = cursor.getString(indexto_weuser);
    }
        }

    int indexfrom_phone = cursor.getColumnIndex("from_phone");
    if(indexfrom_phone != -1) {
    if(cursor.isNull(indexfrom_phone)) {
        model.from_phone = null;
    } else {
        model.from_phone = cursor.getString(indexfrom_phone);
    }
        }

    int indexto_phone = cursor.getColumnIndex("to_phone");
    if(indexto_phone != -1) {
    if(cursor.isNull(indexto_phone)) {
        model.to_phone = null;
    } else {
        model.to_phone = cursor.getString(indexto_phone);
    }
        }

    int indexcall_time = cursor.getColumnIndex("call_time");
    if(indexcall_time != -1) {
    if(cursor.isNull(indexcall_time)) {
        model.call_time = null;
    } else {
        model.call_time = cursor.getString(indexcall_time);
    }
        }

    int indexcall_type = cursor.getColumnIndex("call_type");
    if(indexcall_type != -1) {
            // The int columns are read with no isNull check, so a NULL cell yields whatever getInt
            // returns for it.
            model.call_type = cursor.getInt(indexcall_type);
        }

    int indexphone_attribution = cursor.getColumnIndex("phone_attribution");
    if(indexphone_attribution != -1) {
    if(cursor.isNull(indexphone_attribution)) {
        model.phone_attribution = null;
    } else {
        model.phone_attribution = cursor.getString(indexphone_attribution);
    }
        }

    int indexupdate_time = cursor.getColumnIndex("update_time");
    if(indexupdate_time != -1) {
    if(cursor.isNull(indexupdate_time)) {
        model.update_time = null;
    } else {
        model.update_time = cursor.getString(indexupdate_time);
    }
        }

    int indexcreate_time = cursor.getColumnIndex("create_time");
    if(indexcreate_time != -1) {
    if(cursor.isNull(indexcreate_time)) {
        model.create_time = null;
    } else {
        model.create_time = cursor.getString(indexcreate_time);
    }
        }
  }

  /**
   * Whether this model has a caching id
   */
  public final boolean hasCachingId() {
    // The caching id is the id column. It is read from a model by getCachingId and from a cursor
    // by getCachingIdFromCursorIndex, and both box the int as an Integer, so the same row gives
    // equal keys either way.
    return true;
  }

  /**
   * Column that holds the caching id
   */
  public final String getCachingColumnName() {
    return "id";
  }

  /**
   * Holds the caching id for the model
   */
  public final Object getCachingId(CallRecords model) {
    return model.id;
  }

  /**
   * Reads the caching id from the cursor
   */
  public final Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
    // The caller picks the index, and it has to point at the id column; no check is made here.
    return cursor.getInt(index);
  }

  /**
   * Return the primary key condition for the model.
   */
  public final ConditionQueryBuilder<CallRecords> getPrimaryModelWhere(CallRecords model) {
    // Matches rows by id alone; for example, a model with id 42 gives the condition id = 42.
    return new ConditionQueryBuilder<CallRecords>(CallRecords.class, Condition.column("id").is(model.id));
  }

  /**
   * Returns the creation statement for this table in the DB
   */
  public final String getCreationQuery() {
    // IF NOT EXISTS makes a repeat run a no-op once the table exists. Because id is the PRIMARY
    // KEY, a second insert with the same id conflicts.
    return "CREATE TABLE IF NOT EXISTS `CallRecords`(`id` INTEGER, `from_weuser` TEXT, `to_weuser` TEXT, `from_phone` TEXT, `to_phone` TEXT, `call_time` TEXT, `call_type` INTEGER, `phone_attribution` TEXT, `update_time` TEXT, `create_time` TEXT, PRIMARY KEY(`id`));";
  }

  /**
   * Creates an instance of the {@link CallRecords}
   */
  public final CallRecords newInstance() {
    return new CallRecords();
  }

  public ConditionQueryBuilder<CallRecords> createPrimaryModelWhere() {
    // Same id condition as getPrimaryModelWhere, but with the literal "?" in place of a model's
    // id, so it is tied to no particular model.
    return new ConditionQueryBuilder<CallRecords>(CallRecords.class, Condition.column("id").is("?"));
  }
}
