/*
 * Keeps a single SQLite connection to report.db in the app files directory and stores one row per
 * game click in table GAME_CLICK. getInstance fills the static path and create statement before
 * the constructor reads them, opens the file and creates the table if absent; Uninit closes it so
 * the next getInstance reopens.
 */
package com.garbevan.cleaner.security.aisecurity.lib.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbevan.cleaner.security.aisecurity.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class ReportDatabase {

    private static volatile ReportDatabase instance = null;
    private static String dbPath;
    private static String createSql;
    /**
     * Column names mapped to SQL types; HashMap iteration order decides the column order in the
     * create statement.
     */
    private static final Map<String, String> columns = new HashMap<String, String>() {
        {
            put("clickTime", "text primary key not null default ''");
            put("packageName", "text not null default ''");
            put("type", "text not null default ''");
        }
    };
    private SQLiteDatabase database = null;

    private ReportDatabase() {
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        database.execSQL(createSql);
    }

    public static void Uninit() {
        if (instance != null) {
            instance.database.close();
        }
        instance = null;
    }

    private static String buildCreateTable(String tableName, Map<String, String> fieldTypes) {
        StringBuilder builder = new StringBuilder("create table if not exists ")
                .append(tableName)
                .append('(');
        for (Map.Entry<String, String> entry : fieldTypes.entrySet()) {
            builder.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
        }
        // Turns the last comma into the closing parenthesis; with no columns it would overwrite
        // the opening one instead.
        builder.setCharAt(builder.length() - 1, ')');
        return builder.toString();
    }

    /**
     * Records one game click, stamped with the current time in milliseconds.
     */
    public void insertClick(String type, String packageName) {
        ContentValues values = new ContentValues();
        values.put("clickTime", String.valueOf(System.currentTimeMillis()));
        values.put("packageName", packageName);
        values.put("type", type);
        // clickTime is the primary key, so a second click in the same millisecond conflicts;
        // insert returns -1 rather than throwing and that row is not stored.
        database.insert("GAME_CLICK", null, values);
    }

    public static ReportDatabase getInstance() {
        if (ReportDatabase.instance == null) {
            dbPath = MyApplication.sFilesDir + "/report.db";
            createSql = buildCreateTable("GAME_CLICK", columns);
            ReportDatabase.instance = new ReportDatabase();
        }
        return ReportDatabase.instance;
    }
}
