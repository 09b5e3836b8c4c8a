/*
 * Carries a name and an integer type through a Parcel. CREATOR reads the fields in the same order
 * that writeToParcel writes them, string then int, and both sides must keep that order.
 */
package com.garbevan.cleaner.security.scan.struct;

import android.os.Parcel;
import android.os.Parcelable;

class PrivacyItem implements Parcelable {
    public String name = null;
    public int type = 0;

    public static final Creator<PrivacyItem> CREATOR = new Creator<PrivacyItem>() {
        @Override
        public PrivacyItem createFromParcel(Parcel in) {
            // The implicit no-argument constructor is used here, and the fields are filled
            // afterwards. A name written as null reads back as null.
            PrivacyItem item = new PrivacyItem();
            item.name = in.readString();
            item.type = in.readInt();

            return item;
        }

        @Override
        public PrivacyItem[] newArray(int size) {
            return new PrivacyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
    }
}
