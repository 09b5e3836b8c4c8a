/*
 * Checks the ignore-list screen. Two apps are put on the ignore list through
 * RecordAndIgnoreRecord, then IgnorelistActivity is built and laid out, and each row's remove
 * button is clicked. The shared RecordDatabase store is then queried. Both apps must be off the
 * ignore list, and only the app whose file exists on storage must be back among the records of
 * safeType "black".
 */
package com.garbevan.cleaner.security.scan.activity;

import static com.garbevan.cleaner.security.Fixtures.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.*;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** J08: the ignore list. */
@RunWith(RobolectricTestRunner.class)
public class IgnorelistActivityTest {

    /**
     * Taken from the RecordDatabase singleton, so entries added here are the ones the activity
     * reads when it is built.
     */
    private final RecordAndIgnoreRecord db = RecordDatabase.getInstance().recordAndIgnoreRecord;

    /**
     * Sets package name and label both to pkg and safeType to "black", so an app that returns to
     * the records is counted by queryBySafeType("black").
     */
    private void ignore(String pkg, String path) {
        VirusScanResult r = new VirusScanResult();
        r.packageName = r.label = pkg;
        r.filePath = path;
        r.safeType = "black";
        db.addIgnore(r);
    }

    @Test
    public void removeTakesAppsOffTheListAndBackIntoTheRecordsWhenTheirFileExists() throws Exception {
        ignore("com.kept.file", onStorage("apps/kept.apk", "apk").getPath());
        // No file exists at this path, so removing this app must not bring it back into the
        // records.
        ignore("com.gone.file", "/nowhere/gone.apk");

        IgnorelistActivity activity = Robolectric.buildActivity(IgnorelistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_ignorelist);
        // ListView creates its child rows only during layout; without measure and layout,
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View kept = list.getChildAt(0);
        View gone = list.getChildAt(1);
        assertEquals(2, list.getChildCount());
        assertEquals("com.kept.file", text(kept, R.id.textview_app_title));

        kept.findViewById(R.id.layout_remove_button).performClick();
        gone.findViewById(R.id.layout_remove_button).performClick();

        assertEquals(0, list.getCount());
        assertFalse(db.isIgnored("com.kept.file"));
        assertFalse(db.isIgnored("com.gone.file"));
        // Only one result, because the app whose path has no file is dropped rather than restored.
        assertEquals(1, db.queryBySafeType("black").size()); // back among the threats
        assertEquals("com.kept.file", db.queryBySafeType("black").get(0).packageName);
    }
}
