/*
 * Persists virus scan results in two tables with identical columns: record holds current findings
 * and ignore holds results marked as ignored. cursorToScanInfo and toContentValues map between
 * rows and VirusScanResult, and cursorToScanInfo also rebuilds the icon drawable from the stored
 * bytes. addIgnore moves an entry from record to ignore, and removeMissingFiles prunes records
 * whose files are gone. Every method runs on RecordDatabase.db, so RecordDatabase must be
 * initialised first.
 */
package com.garbevan.cleaner.security.aisecurity.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecordAndIgnoreRecord {
    /**
     * Both tables share this map. packageName is the primary key, so each table holds at most one
     * result per package.
     */
    static final Map<String, String> columnDefinitions = new HashMap<String, String>() {
        {
            put("certificate", "text not null default ''");
            put("dexSha1", "text not null default ''");
            put("filePath", "text not null default ''");
            put("imageBytes", "blob");
            put("label", "text not null default ''");
            put("md5", "text not null default ''");
            put("packageName", "text primary key not null default ''");
            put("virusName", "text not null default ''");
            put("safeType", "text not null default ''");
        }
    };
    /**
     * The order follows HashMap iteration; every read locates columns by name, so the order has no
     * effect.
     */
    static final String[] columns = RecordAndIgnoreRecord.columnDefinitions.keySet().toArray(new String[columnDefinitions.size()]);

    static VirusScanResult cursorToScanInfo(Cursor cursor) {
        VirusScanResult virusScanResult = new VirusScanResult();
        virusScanResult.certificate = cursor.getString(cursor.getColumnIndex("certificate"));
        virusScanResult.dexSha1 = cursor.getString(cursor.getColumnIndex("dexSha1"));
        virusScanResult.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        // If the blob read fails, data is left null, and icon creation below is then skipped.
        try {
            virusScanResult.data = cursor.getBlob(cursor.getColumnIndex("imageBytes"));
        } catch (Exception e) {
            virusScanResult.data = null;
        }
        virusScanResult.label = cursor.getString(cursor.getColumnIndex("label"));
        virusScanResult.md5 = cursor.getString(cursor.getColumnIndex("md5"));
        virusScanResult.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        virusScanResult.virusName = cursor.getString(cursor.getColumnIndex("virusName"));
        virusScanResult.safeType = cursor.getString(cursor.getColumnIndex("safeType"));
        if (virusScanResult.data != null) {
            Bitmap b;
            // Falls back to ImageUtils.byte2Bitmap when the platform decoder throws, including on
            // OutOfMemoryError, which is caught here together with exceptions.
            try {
                b = BitmapFactory.decodeByteArray(virusScanResult.data, 0, virusScanResult.data.length);
            } catch (OutOfMemoryError | Exception e) {
                b = ImageUtils.byte2Bitmap(virusScanResult.data);
            }
            virusScanResult.icon = new BitmapDrawable(b);
        }
        return virusScanResult;
    }

    static ContentValues toContentValues(VirusScanResult virusScanResult) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("certificate", virusScanResult.certificate);
        contentValues.put("dexSha1", virusScanResult.dexSha1);
        contentValues.put("filePath", virusScanResult.filePath);
        contentValues.put("imageBytes", virusScanResult.data);
        contentValues.put("label", virusScanResult.label);
        contentValues.put("md5", virusScanResult.md5);
        contentValues.put("packageName", virusScanResult.packageName);
        contentValues.put("virusName", virusScanResult.virusName);
        contentValues.put("safeType", virusScanResult.safeType);
        return contentValues;
    }

    public List<VirusScanResult> queryIgnored() {
        List<VirusScanResult> linkedList = new LinkedList<>();
        // A null column list selects every column of the ignore table.
        Cursor query = RecordDatabase.db.query("ignore", null, null, null, null, null, null);
        while (query.moveToNext()) {
            linkedList.add(cursorToScanInfo(query));
        }
        query.close();
        return linkedList;
    }

    /**
     * Does nothing when the package is already ignored. Otherwise it adds the result to ignore and
     * then deletes any row for the same package from record.
     */
    public void addIgnore(VirusScanResult virusScanResult) {
        if (!isIgnored(virusScanResult.packageName)) {
            RecordDatabase.db.insert("ignore", null, toContentValues(virusScanResult));
            if (existsRecord(virusScanResult.packageName)) {
                deleteRecord(virusScanResult.packageName);
            }
        }
    }

    public boolean isIgnored(String packageName) {
        Cursor query = RecordDatabase.db.query("ignore", null, "packageName=?", new String[]{packageName}, null, null, null);
        boolean found = query.moveToNext();
        query.close();
        return found;
    }

    public List<VirusScanResult> queryRecords() {
        List<VirusScanResult> linkedList = new LinkedList<>();
        Cursor query = RecordDatabase.db.query("record", columns, null, null, null, null, null);
        while (query.moveToNext()) {
            linkedList.add(cursorToScanInfo(query));
        }
        query.close();
        return linkedList;
    }

    /**
     * A package already in record is not replaced, since insert returns -1 on the primary-key
     * clash; updateRecord rewrites an existing row.
     */
    public void insertRecord(VirusScanResult virusScanResult) {
        RecordDatabase.db.insert("record", null, toContentValues(virusScanResult));
    }

    public boolean existsRecord(String packageName) {
        Cursor query = RecordDatabase.db.query("record", columns, "packageName=?", new String[]{packageName}, null, null, null);
        boolean found = query.moveToNext();
        query.close();
        return found;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
     * count, which is zero when nothing matches.
     */
    public int countBySafeType(String safeType) {
        int count = 0;
        Cursor rawQuery = RecordDatabase.db.rawQuery(String.format("select count(*) from %s where safeType=?", "record"), new String[]{safeType});
        rawQuery.moveToFirst();
        count = rawQuery.getInt(0);
        rawQuery.close();
        return count;
    }

    /**
     * A record is dropped only when its filePath is non-empty and names no existing file; null or
     * empty paths are kept. Example: a record whose filePath points to an apk that has since been
     * deleted is removed, while one with an empty path stays.
     */
    public void removeMissingFiles() {
        for (VirusScanResult virusScanResult : queryRecords()) {
            if (!(virusScanResult.filePath == null || virusScanResult.filePath.length() <= 0 || new File(virusScanResult.filePath).exists())) {
                removeRecord(virusScanResult);
            }
        }
    }

    /**
     * Deletes by packageName alone; the other fields of the result play no part.
     */
    public void removeRecord(VirusScanResult virusScanResult) {
        deleteRecord(virusScanResult.packageName);
    }

    public List<VirusScanResult> queryBySafeType(String safeType) {
        List<VirusScanResult> linkedList = new LinkedList<>();
        Cursor query = RecordDatabase.db.query("record", columns, "safeType=?", new String[]{safeType}, null, null, null);
        while (query.moveToNext()) {
            linkedList.add(cursorToScanInfo(query));
        }
        query.close();
        return linkedList;
    }

    /**
     * Matches on packageName and overwrites every column, including packageName with the same
     * value; no row is created when none matches.
     */
    public void updateRecord(VirusScanResult virusScanResult) {
        RecordDatabase.db.update("record", toContentValues(virusScanResult), "packageName=?", new String[]{virusScanResult.packageName});
    }

    public void removeIgnore(String packageName) {
        RecordDatabase.db.delete("ignore", "packageName=?", new String[]{packageName});
    }

    public void deleteRecord(String packageName) {
        RecordDatabase.db.delete("record", "packageName=?", new String[]{packageName});
    }
}
