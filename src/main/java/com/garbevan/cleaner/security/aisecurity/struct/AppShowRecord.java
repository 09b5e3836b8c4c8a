package com.garbevan.cleaner.security.aisecurity.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of an app with a timestamp. Fields start as empty strings, but a null written
 * to the parcel comes back as null.
 */
public class AppShowRecord implements Parcelable{

    public long timestamp = 0;
    public String packageName = "";
    public String label = "";

    public AppShowRecord() {
    }

    public AppShowRecord(long timestamp, String packageName, String label) {
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.label = label;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (long, string, string) must match the read order in createFromParcel, or
        // the fields shift.
        dest.writeLong(timestamp);
        dest.writeString(packageName);
        dest.writeString(label);
    }

    public static final Parcelable.Creator<AppShowRecord> CREATOR = new Parcelable.Creator<AppShowRecord>() {
        public AppShowRecord createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, then overwrites every field in write order.
            AppShowRecord record= new AppShowRecord();
            record.timestamp = in.readLong();
            record.packageName = in.readString();
            record.label = in.readString();
            return record;
        }

        public AppShowRecord[] newArray(int size) {
            return new AppShowRecord[size];
        }
    };
}
