/*
 * Moves a name, a count and a path through a Parcel. writeToParcel and CREATOR both use the order
 * string, long, string.
 */
package com.garbevan.cleaner.security.scan.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable record of one flagged entry. With the no-argument constructor the strings default
 * to empty and the count to 0.
 */
public class SuspiciousRecord implements Parcelable {
    public String   name            = "";
    public long     count           = 0;
    public String   path            = "";

    public SuspiciousRecord(){}

    public SuspiciousRecord(String name, long count, String path){
        this.name           = name;
        this.count          = count;
        this.path           = path;
    }

    public static final Creator<SuspiciousRecord> CREATOR = new Creator<SuspiciousRecord>() {
        @Override
        public SuspiciousRecord createFromParcel(Parcel in) {
            // Every field is overwritten after construction, so the empty-string defaults do not
            // survive a read. A null string that was written comes back as null.
            SuspiciousRecord record = new SuspiciousRecord();

            record.name         = in.readString();
            record.count        = in.readLong();
            record.path         = in.readString();

            return record;
        }

        @Override
        public SuspiciousRecord[] newArray(int size) {
            return new SuspiciousRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or any field's type needs the same change in createFromParcel.
        // Otherwise every later field is read from the wrong position.
        dest.writeString(name);
        dest.writeLong(count);
        dest.writeString(path);
    }
}
