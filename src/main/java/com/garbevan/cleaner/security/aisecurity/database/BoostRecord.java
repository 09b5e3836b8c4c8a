/*
 * Keeps a per-package boost flag in the boost table and reads it back joined with appicon rows, so
 * each result also carries the app's label, version, install time and icon. Both list queries
 * left-join appicon to boost on packageName, alias appicon's packageName as pName and map every
 * row through cursorToAppInfo. All calls use RecordDatabase.db.
 */
package com.garbevan.cleaner.security.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoostRecord {
    static final Map<String, String> columnDefinitions = new HashMap<String, String>() {
        {
            put("packageName", "text primary key not null default ''");
            put("isBoost", "text not null default ''");
        }
    };
    /**
     * Used only by exists; the join queries select every column instead.
     */
    private final String[] columns = BoostRecord.columnDefinitions.keySet().toArray(new String[columnDefinitions.size()]);

    /**
     * Reads pName rather than packageName because the join returns two packageName columns, and
     * boost's copy is null when no boost row matches.
     */
    private AppInfo cursorToAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("pName")));
        appInfo.setAppName(cursor.getString(cursor.getColumnIndex("label")));
        appInfo.setInstallDate(cursor.getString(cursor.getColumnIndex("installTime")));
        appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
        appInfo.setIconBytes(cursor.getBlob(cursor.getColumnIndex("imageBytes")));
        appInfo.setBoost(cursor.getString(cursor.getColumnIndex("isBoost")));
        // A left-joined app without a boost row yields a null isBoost, which is reported as "0".
        if (appInfo.getBoost() == null) {
            appInfo.setBoost("0");
        }
        return appInfo;
    }

    private ContentValues toContentValues(String packageName, String isBoost) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("packageName", packageName);
        contentValues.put("isBoost", isBoost);
        return contentValues;
    }

    public List<AppInfo> queryBoostApps() {
        List<AppInfo> list = new ArrayList<>();
        // Expands to SELECT appicon.packageName AS pName,* FROM appicon LEFT JOIN boost ON
        // appicon.packageName = boost.packageName WHERE isBoost = '1'. Apps lacking a boost row
        // have a null isBoost and fail the comparison, so they are dropped.
        String sql = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '1'",
                "appicon", "packageName", "pName", "appicon", "boost", "appicon"
                        ,"packageName","boost","packageName",
                        "isBoost");
        // Any query error is printed, and the list gathered so far is returned, possibly empty.
        try {
            Cursor rawQuery = RecordDatabase.db.rawQuery(sql, new String[0]);
            while (rawQuery.moveToNext()) {
                list.add(cursorToAppInfo(rawQuery));
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A duplicate packageName makes insert return -1 and keeps the old flag, so changing a stored
     * flag goes through updateBoost.
     */
    public void insertBoost(String packageName, String isBoost) {
        RecordDatabase.db.insert("boost", null, toContentValues(packageName, isBoost));
    }

    public boolean exists(String packageName) {
        Cursor query = RecordDatabase.db.query("boost", this.columns, "packageName=?", new String[]{packageName}, null, null, null);
        boolean found = query.moveToNext();
        query.close();
        return found;
    }

    public List<AppInfo> queryUserApps() {
        List<AppInfo> list = new ArrayList<>();
        // Filters on appicon's type column equalling the literal text APPMANAGER_USER_TYPE and
        // keeps matching apps whether or not they have a boost row.
        String sql = String.format("SELECT %s.%s AS %s,* FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s = '%s'",
                "appicon", "packageName", "pName", "appicon", "boost", "appicon","packageName",
                        "boost","packageName","type", "APPMANAGER_USER_TYPE");
        try {
            Cursor rawQuery = RecordDatabase.db.rawQuery(sql, new String[0]);
            while (rawQuery.moveToNext()) {
                list.add(cursorToAppInfo(rawQuery));
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateBoost(String packageName, String isBoost) {
        RecordDatabase.db.update("boost", toContentValues(packageName, isBoost), "packageName=?", new String[]{packageName});
    }
}
