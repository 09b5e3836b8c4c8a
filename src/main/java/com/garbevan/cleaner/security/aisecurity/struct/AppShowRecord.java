package com.garbevan.cleaner.security.aisecurity.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of a scanned APK: its size, file path and package name. Fields start as
 * empty strings, but a null written to the parcel comes back as null.
 */
public class AppShowRecord implements Parcelable{

    public long size = 0;
    public String filePath = "";
    public String packageName = "";

    public AppShowRecord() {
    }

    public AppShowRecord(long size, String filePath, String packageName) {
        this.size = size;
        this.filePath = filePath;
        this.packageName = packageName;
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
        dest.writeLong(size);
        dest.writeString(filePath);
        dest.writeString(packageName);
    }

    public static final Parcelable.Creator<AppShowRecord> CREATOR = new Parcelable.Creator<AppShowRecord>() {
        public AppShowRecord createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, then overwrites every field in write order.
            AppShowRecord record= new AppShowRecord();
            record.size = in.readLong();
            record.filePath = in.readString();
            record.packageName = in.readString();
            return record;
        }

        public AppShowRecord[] newArray(int size) {
            return new AppShowRecord[size];
        }
    };
}
