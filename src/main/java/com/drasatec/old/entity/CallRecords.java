/*
 * One call record, stored in the CallRecords table through its DBFlow adapter and passed between
 * Android components as a Parcelable. The parcel carries all ten fields, ints through writeInt and
 * strings through writeString, so null strings survive a round trip.
 */
package com.drasatec.old.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class CallRecords extends BaseModel implements Parcelable {
    public int id;

    public String from_weuser;
    public String to_weuser;
    /**
     * The phone numbers, call time and attribution start as empty strings and call_type starts at
     * 0, while the two user fields and the two timestamps start as null.
     */
    public String from_phone = "";
    public String to_phone = "";
    public String call_time = "";
    public int call_type = 0;
    public String phone_attribution = "";
    public String update_time;
    public String create_time;

    public CallRecords() {

    }

    // Reads fields in the same order writeToParcel writes them
    public CallRecords(Parcel in) {
        this.id = in.readInt();
        this.from_weuser = in.readString();
        this.to_weuser = in.readString();
        this.from_phone = in.readString();
        this.to_phone = in.readString();

        this.call_time = in.readString();
        this.call_type = in.readInt();
        this.phone_attribution = in.readString();
        this.update_time = in.readString();
        this.create_time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; swapping two strings
        // would raise no error but would put the values into the wrong fields.
        dest.writeInt(id);
        dest.writeString(from_weuser);
        dest.writeString(to_weuser);
        dest.writeString(from_phone);
        dest.writeString(to_phone);

        dest.writeString(call_time);
        dest.writeInt(call_type);
        dest.writeString(phone_attribution);
        dest.writeString(update_time);
        dest.writeString(create_time);

    }

    public static final Creator<CallRecords> CREATOR = new Creator<CallRecords>() {
        @Override
        public CallRecords createFromParcel(Parcel in) {
            return new CallRecords(in);
        }

        @Override
        public CallRecords[] newArray(int size) {
            return new CallRecords[size];
        }
    };
}
