/*
 * Caches each package's size as text in the size table, keyed by packageName. It has separate
 * insert, update, lookup and delete calls, all on RecordDatabase.db.
 */
package com.garbevan.cleaner.security.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class SizeRecord {
    static final Map<String, String> columnDefinitions = new HashMap<String, String>() {
        {
            put("packageName", "text primary key not null default ''");
            put("packageSize", "text not null default ''");
        }
    };
    /**
     * The order follows HashMap iteration; exists only needs some row to be present.
     */
    static final String[] columns = SizeRecord.columnDefinitions.keySet().toArray(new String[columnDefinitions.size()]);

    static ContentValues toContentValues(String packageName, String packageSize) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("packageSize", packageSize);
        contentValues.put("packageName", packageName);
        return contentValues;
    }

    /**
     * A second insert for the same package returns -1 and keeps the old value, so use exists and
     * then updateSize to change it.
     */
    public void insertSize(String packageName, String packageSize) {
        RecordDatabase.db.insert("size", null, toContentValues(packageName, packageSize));
    }

    public boolean exists(String packageName) {
        Cursor query = RecordDatabase.db.query("size", columns, "packageName=?", new String[]{packageName}, null, null, null);
        boolean found = query.moveToNext();
        query.close();
        return found;
    }

    public String getPackageSize(String packageName) {
        Cursor query = RecordDatabase.db.query("size", new String[]{"packageSize"}, "packageName=?", new String[]{packageName}, null, null, null);
        // Returns null when the package has no row, which is distinct from a stored empty string.
        String packageSize = query.moveToNext() ? query.getString(0) : null;
        query.close();
        return packageSize;
    }

    public void updateSize(String packageName, String packageSize) {
        // Also writes packageName, which stays unchanged because it equals the where argument.
        RecordDatabase.db.update("size", toContentValues(packageName, packageSize), "packageName=?", new String[]{packageName});
    }

    public void deleteSize(String packageName) {
        RecordDatabase.db.delete("size", "packageName=?", new String[]{packageName});
    }
}
