/*
 * Checks the junk clean scan of Android/data on external storage: tests build cache folders with
 * write, open CleanScanActivity, wait for its execute button, then compare the list rows with
 * sizes computed by size and follow the started CleanResultActivity intent. The scan walks folders
 * on a worker thread that posts rows to the main looper while a 30 ms refresh shows progress;
 * deletion also runs off the main thread, so tests poll the file system in wall time rather than
 * idling the looper. installGame gives the package manager the one app whose row the list names.
 */
package com.garbevan.cleaner.security.clean.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.CleanResultActivity;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** J10: junk clean sizes the cache folders under Android/data, deletes them and opens the result. */
@RunWith(RobolectricTestRunner.class)
public class CleanScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every path the tests create sits under this folder, the one the scan walks.
     */
    private final File data = new File(Environment.getExternalStorageDirectory(), "Android/data");

    /**
     * Creates the parent folders and a file of the given number of zero bytes, returning the file
     * so callers can walk up to the folder they check; DeepCleanActivityTest reuses it.
     */
    public static File write(File f, int bytes) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Bytes of f and everything under it, as File.length reports each node. */
    static long size(File f) {
        // Directories count too: their own File.length is added before their children, which is
        // why the app row later takes the cache folder's own length off.
        long s = f.length();
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                s += size(c);
        return s;
    }

    private static String rowText(ListView list, int row, int id) {
        // The row view is built afresh from the adapter with no view to reuse, so its text
        // reflects the adapter's data even when the list has not been laid out.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Game is the title the scan shows for this app's row.
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    @Test
    public void cleanDeletesCacheFoldersAndOpensResult() throws Exception {
        installGame();

        // Walking up two levels from cache/img/a.bin gives the cache folder itself, the folder
        // expected to be deleted.
        File gameCache = write(new File(data, "com.example.game/cache/img/a.bin"), 3000).getParentFile().getParentFile();
        // webcache is a separate sibling folder; it counts toward the sdcard total together with
        // cache.
        File webCache = write(new File(data, "com.example.game/webcache/b.bin"), 1000).getParentFile();
        // com.gone.app is not installed: its cache adds to the sdcard total but gets no row of its
        // own.
        File goneCache = write(new File(data, "com.gone.app/cache/c.bin"), 500).getParentFile();
        // files is not a cache folder and must survive the clean.
        File kept = write(new File(data, "com.example.game/files/d.bin"), 700);
        // The sdcard total is the three folders' 3000 + 1000 + 500 bytes of data plus each
        // folder's and subfolder's own length.
        long sdcard = size(gameCache) + size(webCache) + size(goneCache);

        CleanScanActivity activity = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        View button = activity.findViewById(R.id.execute_btn);
        // The button appears only when the scan ends; until then no result screen may have been
        // started.
        idleUntil(30, () -> button.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the sdcard row on top, then one row for the installed app with its cache folder's content
        ListView list = activity.findViewById(R.id.process_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sdcard Junks", rowText(list, 0, R.id.ms_ram_process_name));
        assertEquals(SizeFormatter.makeSizeToString(sdcard), rowText(list, 0, R.id.size_text));
        assertEquals("Game", rowText(list, 1, R.id.ms_ram_process_name));
        // The app row counts only what lies inside its cache folder, so the folder's own length is
        // taken off.
        assertEquals(SizeFormatter.makeSizeToString(size(gameCache) - gameCache.length()),
                rowText(list, 1, R.id.size_text));
        assertEquals(app.getString(R.string.scan_done),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

        button.performClick();
        idleUntil(30, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        // The freed amount sent to the result is the sdcard total, not the app row, and
        // RESULT_CLEAN is 0 for this screen.
        assertEquals(sdcard, result.getLongExtra("INTENT_STORAGE_FREED", -1));
        assertEquals(0, result.getIntExtra("RESULT_CLEAN", -1));
        assertTrue(activity.isFinishing());

        // the deletion thread removes every "...cache" child of each Android/data folder
        long end = System.currentTimeMillis() + 5000;
        // Deletion outlives the activity, so the test waits up to five seconds of wall time for
        // the folders to go.
        while ((gameCache.exists() || webCache.exists() || goneCache.exists()) && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertFalse(gameCache.exists());
        assertFalse(webCache.exists());
        assertFalse(goneCache.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void nothingFoundOpensResultWithZero() throws Exception {
        installGame();
        // Only a files folder exists, so nothing is found and the scan opens the result by itself
        // with 0 freed.
        write(new File(data, "com.example.game/files/a.bin"), 3000);
        CleanScanActivity activity = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        idleUntil(30, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getLongExtra("INTENT_STORAGE_FREED", -1));
        assertEquals(0, result.getIntExtra("RESULT_CLEAN", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withThisAppAloneTheScanEndsAfterTheFolderWalk() throws Exception {
        // No installGame here: this app's own package is the installed one, and its cache folder
        // gives the second row.
        File cache = write(new File(data, app.getPackageName() + "/cache/a.bin"), 3000).getParentFile();
        CleanScanActivity activity;
        // while the main queue is held the walk cannot post its row; the 30 ms refresh still runs
        synchronized (Looper.getMainLooper().getQueue()) {
            activity = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        View button = activity.findViewById(R.id.execute_btn);
        // With the row still unposted the button stays hidden and no result starts: the refresh
        // alone does not end the scan.
        assertEquals(View.GONE, button.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the lock is released the pending row is posted and the scan ends with two rows.
        idleUntil(30, () -> button.getVisibility() == View.VISIBLE);
        ListView list = activity.findViewById(R.id.process_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(SizeFormatter.makeSizeToString(size(cache) - cache.length()), rowText(list, 1, R.id.size_text));
    }

    @Test
    public void headerBackDuringScanOrCleanOpensNoResult() throws Exception {
        installGame();
        // the folder walk ends, but the 30 ms refresh has not yet shown its end
        CleanScanActivity scanning = settle(() -> Robolectric.buildActivity(CleanScanActivity.class).create().get());
        scanning.findViewById(R.id.header_back_btn).performClick();
        // Five seconds of looper time let any pending scan callback run; none of them may start
        // the result after back was tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(scanning.isFinishing());
        assertNull(shadowOf(scanning).getNextStartedActivity());

        // A fresh cache folder gives the second activity something to clean.
        File gameCache = write(new File(data, "com.example.game/cache/a.bin"), 3000).getParentFile();
        CleanScanActivity cleaning = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        View button = cleaning.findViewById(R.id.execute_btn);
        idleUntil(30, () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        long end = System.currentTimeMillis() + 5000;
        // Back is tapped only after the deletion has removed the folder, so the clean is under way
        // when the screen is left.
        while (gameCache.exists() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        cleaning.findViewById(R.id.header_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Even after five more seconds of looper time no result is started.
        assertNull(shadowOf(cleaning).getNextStartedActivity());
    }
}
