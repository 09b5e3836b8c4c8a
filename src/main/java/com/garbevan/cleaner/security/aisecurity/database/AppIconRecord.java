/*
 * Stores one row per package in the appicon table, holding its label, install time, version, icon
 * bytes and a caller-chosen type tag, and converts between those rows and AppInfo objects. Writes
 * go through toContentValues and reads through cursorToAppInfo. All of them use the shared
 * connection in RecordDatabase.db, so RecordDatabase must be constructed before any method here
 * runs. RecordDatabase also builds this table's create statement from the column map.
 */
package com.garbevan.cleaner.security.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppIconRecord {
    /**
     * Maps each column name to its SQLite type clause. packageName is the primary key, so a
     * package can appear only once whatever its type.
     */
    static final Map<String, String> columnDefinitions = new HashMap<String, String>() {
        {
            put("packageName", "text primary key not null default ''");
            put("label", "text not null default ''");
            put("installTime", "text not null default ''");
            put("versionName", "text not null default ''");
            put("imageBytes", "blob");
            put("type", "text not null default ''");
        }
    };
    /**
     * The order follows HashMap iteration, not the order of the puts; reads look columns up by
     * name, so the order does not matter.
     */
    private final String[] columns = AppIconRecord.columnDefinitions.keySet().toArray(new String[columnDefinitions.size()]);

    /**
     * The type column is selected by queryByType but is not copied into the AppInfo.
     */
    private AppInfo cursorToAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
        appInfo.setAppName(cursor.getString(cursor.getColumnIndex("label")));
        appInfo.setInstallDate(cursor.getString(cursor.getColumnIndex("installTime")));
        appInfo.setVersionName(cursor.getString(cursor.getColumnIndex("versionName")));
        appInfo.setIconBytes(cursor.getBlob(cursor.getColumnIndex("imageBytes")));
        return appInfo;
    }

    private ContentValues toContentValues(AppInfo appInfo, String type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("packageName", appInfo.getPackageName());
        contentValues.put("label", appInfo.getAppName());
        contentValues.put("installTime", appInfo.getInstallDate());
        // versionName is not null in the table, while a package may have none.
        contentValues.put("versionName", appInfo.getVersionName() == null ? "" : appInfo.getVersionName());
        contentValues.put("imageBytes", appInfo.getIconBytes());
        contentValues.put("type", type);
        return contentValues;
    }

    public List<AppInfo> queryByType(String type) {
        List<AppInfo> list = new ArrayList<>();
        Cursor query = RecordDatabase.db.query("appicon", this.columns, "type=?", new String[]{type}, null, null, null);
        while (query.moveToNext()) {
            list.add(cursorToAppInfo(query));
        }
        query.close();
        return list;
    }

    /**
     * If the drop throws, for example because the table is absent, the create statement is skipped
     * as well.
     */
    public void recreateTable() {
        try {
            RecordDatabase.db.execSQL("drop table appicon");
            RecordDatabase.db.execSQL(RecordDatabase.appIconTableSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SQLiteDatabase.insert reports a primary-key conflict by returning -1 instead of throwing, so
     * a package already present keeps its old row.
     */
    public void insertAppInfo(AppInfo appInfo, String type) {
        RecordDatabase.db.insert("appicon", null, toContentValues(appInfo, type));
    }

    /**
     * insertOrThrow raises on a primary-key clash, and the catch then overwrites the existing row
     * for that packageName, including its type.
     */
    public void insertOrUpdateAppInfo(AppInfo appInfo, String type) {
        try {
            RecordDatabase.db.insertOrThrow("appicon", null, toContentValues(appInfo, type));
        } catch (Exception e) {
            RecordDatabase.db.update("appicon", toContentValues(appInfo, type), "packageName=?", new String[]{appInfo.getPackageName()});
        }
    }

    public void deleteByPackage(String packageName) {
        RecordDatabase.db.delete("appicon", "packageName=?", new String[]{packageName});
    }
}
