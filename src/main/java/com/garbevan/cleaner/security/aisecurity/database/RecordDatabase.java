/*
 * Opens record.db in the app's files directory as a lazily created singleton and publishes the
 * connection in the static db field that every record class uses. The constructor builds a
 * create-table statement for each of the six tables from the record classes' column maps. When the
 * boost table is missing, it drops and recreates all six tables and, given a context, starts
 * AppManagerService. Otherwise it runs the create-if-not-exists statements, which leave existing
 * tables untouched.
 */
package com.garbevan.cleaner.security.aisecurity.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.garbevan.cleaner.security.aisecurity.MyApplication;
import com.garbevan.cleaner.security.appmanager.service.AppManagerService;

import java.util.Map;

public class RecordDatabase {
    private static volatile RecordDatabase instance;
    /**
     * Package-visible so that AppIconRecord.recreateTable can rebuild its table with the same
     * statement.
     */
    static String appIconTableSql;
    private static String boostTableSql;
    private static String dbPath;
    /**
     * The shared, package-visible connection. It stays null until a constructor runs, and Uninit
     * closes it but does not clear it.
     */
    static SQLiteDatabase db;
    private static String ignoreTableSql;
    private static String paymentTableSql;
    private static String recordTableSql;
    private static String sizeTableSql;
    public AppIconRecord appIconRecord = null;
    public BoostRecord boostRecord = null;
    public RecordAndIgnoreRecord recordAndIgnoreRecord = null;
    public SizeRecord sizeRecord = null;

    private RecordDatabase(Context context) {
        dbPath = MyApplication.sFilesDir + "/record.db";
        recordTableSql = buildCreateTableSql(RecordAndIgnoreRecord.columnDefinitions, "record");
        ignoreTableSql = buildCreateTableSql(RecordAndIgnoreRecord.columnDefinitions, "ignore");
        sizeTableSql = buildCreateTableSql(SizeRecord.columnDefinitions, "size");
        appIconTableSql = buildCreateTableSql(AppIconRecord.columnDefinitions, "appicon");
        boostTableSql = buildCreateTableSql(BoostRecord.columnDefinitions, "boost");
        paymentTableSql = buildCreateTableSql(PaymentRecord.columnDefinitions, "payment");
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        this.appIconRecord = new AppIconRecord();
        this.sizeRecord = new SizeRecord();
        this.recordAndIgnoreRecord = new RecordAndIgnoreRecord();
        this.boostRecord = new BoostRecord();
        PaymentRecord paymentRecord = new PaymentRecord(); // unused
        // a missing boost table means an old or fresh database: rebuild all tables
        if (isFirstRun()) {
            if (tableExists("record")) {
                db.execSQL("drop table record");
            }
            if (tableExists("ignore")) {
                db.execSQL("drop table ignore");
            }
            if (tableExists("size")) {
                db.execSQL("drop table size");
            }
            if (tableExists("appicon")) {
                db.execSQL("drop table appicon");
            }
            if (tableExists("boost")) {
                db.execSQL("drop table boost");
            }
            if (tableExists("payment")) {
                db.execSQL("drop table payment");
            }
            db.execSQL(recordTableSql);
            db.execSQL(ignoreTableSql);
            db.execSQL(sizeTableSql);
            db.execSQL(appIconTableSql);
            db.execSQL(boostTableSql);
            db.execSQL(paymentTableSql);
            // getInstance() without arguments passes null, so on that path the tables are rebuilt
            // but no service is started.
            if (context != null) {
                Intent intent = new Intent(context, AppManagerService.class);
                intent.setAction("APPMANAGER_INIT");
                // From Android 8.0 a background app must use startForegroundService, which obliges
                // the service to call startForeground shortly afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                    return;
                } else {
                    context.startService(intent);
                    return;
                }
            }
            return;
        }
        db.execSQL(recordTableSql);
        db.execSQL(ignoreTableSql);
        db.execSQL(sizeTableSql);
        db.execSQL(appIconTableSql);
        db.execSQL(boostTableSql);
        db.execSQL(paymentTableSql);
    }

    /**
     * Clears the singleton so that a later getInstance constructs a new RecordDatabase and reopens
     * the file.
     */
    public static void Uninit() {
        if (instance != null) {
            db.close();
        }
        instance = null;
    }

    /**
     * Appends each entry as name, space, type and a comma, then swaps the final comma for the
     * closing parenthesis. Example: the size map gives create table if not exists size(packageName
     * text primary key not null default '',packageSize text not null default ''), with the two
     * columns in HashMap iteration order.
     */
    private static String buildCreateTableSql(Map<String, String> map, String tableName) {
        StringBuilder stringBuilder = new StringBuilder("create table if not exists " + tableName + "(");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(String.format("%s %s,", entry.getKey(), entry.getValue()));
        }
        stringBuilder.setCharAt(stringBuilder.length() - 1, ')');
        return stringBuilder.toString();
    }

    /**
     * tableExists returns false on a query error, so such an error also counts as a first run and
     * triggers the rebuild.
     */
    private boolean isFirstRun() {
        try {
            return !tableExists("boost");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean tableExists(String tableName) {
        try {
            // sqlite_master lists each table by name. The name is pasted straight into the SQL, so
            // it must be a plain identifier such as the literals passed in this class.
            Cursor rawQuery = db.rawQuery(String.format("select distinct tbl_name from sqlite_master where tbl_name='%s'", tableName), null);
            if (rawQuery != null) {
                if (rawQuery.getCount() > 0) {
                    rawQuery.close();
                    return true;
                }
                rawQuery.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static RecordDatabase getInstance() {
        if (instance == null) {
            instance = new RecordDatabase(null);
        }
        return instance;
    }

    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDatabase(context);
        }
        return instance;
    }
}
