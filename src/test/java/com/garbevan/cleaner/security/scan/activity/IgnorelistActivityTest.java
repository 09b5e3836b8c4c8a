package com.garbevan.cleaner.security.scan.activity;

import static com.garbevan.cleaner.security.Fixtures.onStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.database.RecordAndIgnoreRecord;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J08: the ignore list. */
@RunWith(RobolectricTestRunner.class)
public class IgnorelistActivityTest {

    private final RecordAndIgnoreRecord db = RecordDatabase.getInstance().recordAndIgnoreRecord;

    private void ignore(String pkg, String label, String path) {
        VirusScanResult r = new VirusScanResult();
        r.packageName = pkg;
        r.label = label;
        r.filePath = path;
        r.safeType = "black";
        db.addIgnore(r);
    }

    @Test
    public void removeTakesAppsOffTheListAndBackIntoTheRecordsWhenTheirFileExists() throws Exception {
        ignore("com.kept.file", "Kept", onStorage("apps/kept.apk", "apk").getPath());
        ignore("com.gone.file", "Gone", "/nowhere/gone.apk");

        IgnorelistActivity activity = Robolectric.buildActivity(IgnorelistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_ignorelist);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        View kept = list.getChildAt(0);
        View gone = list.getChildAt(1);
        assertEquals("Kept", ((TextView) kept.findViewById(R.id.textview_app_title)).getText().toString());
        assertEquals("Gone", ((TextView) gone.findViewById(R.id.textview_app_title)).getText().toString());

        kept.findViewById(R.id.layout_remove_button).performClick();
        gone.findViewById(R.id.layout_remove_button).performClick();

        assertEquals(0, list.getCount());
        assertFalse(db.isIgnored("com.kept.file"));
        assertFalse(db.isIgnored("com.gone.file"));
        assertEquals(1, db.queryBySafeType("black").size()); // back among the threats
        assertEquals("com.kept.file", db.queryBySafeType("black").get(0).packageName);
    }
}
