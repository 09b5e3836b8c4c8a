/*
 * Starts MainActivity against the StandIn rule's server, whose setLatest fixes the version code,
 * URL and message it replies with, and checks when the update dialog shows and what its buttons
 * do. A @Before hook wraps every AsyncTask so a counter tracks the unfinished ones. startMain
 * waits for that counter to reach zero and then idles the main looper, so the reply has been
 * handled before dialogs are inspected. The dialog is expected only for a newer code with a
 * non-empty URL and an active network, and the server's cleartext list must stay empty.
 */
package com.garbevan.cleaner.security.aisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.dialog.CustomDialog;
import com.garbevan.cleaner.security.main.activity.MainActivity;
import com.tdc.decodeadservice.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** J04: MainActivity asks the (stand-in) update server and shows its message. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageTaskTest {

    private static final String URL = "http://app-site.example/new";
    private static final String MSG = "A new version is ready";

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Written by executor threads and read by startMain on the test thread, so it must be atomic.
     */
    private final AtomicInteger running = new AtomicInteger();

    /** AsyncTasks still run on the real pool; this only counts the ones not yet done. */
    @Before
    public void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            // The task still runs on the real pool, off the test thread; the decrement in finally
            // happens even when the task throws, so a failing task cannot hold startMain for its
            // full 10 s.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Starts the home screen and waits until the server's reply has been handled. */
    private MainActivity startMain() throws InterruptedException {
        // Forgets dialogs from earlier starts, so getLatestDialog afterwards returns only a dialog
        // this start showed, or null.
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10000; running.get() > 0 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        // The loop gives the tasks up to 10 s; this assert fails the test instead of inspecting a
        // reply that was not yet handled.
        assertEquals(0, running.get());
        // Idling runs what the finished task posted back to the main thread, where the dialog is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void olderVersionGetsTheUpdateDialog() throws Exception {
        // One above the app's own code makes the server's version newer.
        standIn.server.setLatest(AppConstants.sVersionCode + 1, URL, MSG);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        assertTrue(dialog.isShowing());
        assertEquals("the update request goes over https", List.of(), standIn.server.cleartext);
        assertEquals("Security Antivirus", ((TextView) dialog.findViewById(R.id.titiltText)).getText().toString());
        assertEquals(MSG, ((TextView) dialog.findViewById(R.id.logoutText)).getText().toString());
        // OK must both dismiss the dialog and open the server's URL with ACTION_VIEW.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());

        // A second start must show the dialog again, or the cancel click below would fail on a
        // null dialog.
        main = startMain();
        dialog = ShadowDialog.getLatestDialog();
        // Drops whatever the new activity started during setup, so the assertNull after cancel
        // sees only what the click started.
        shadowOf(main).clearNextStartedActivities();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noDialogOtherwise() throws Exception {
        standIn.server.setLatest(AppConstants.sVersionCode, URL, MSG); // code 0: up to date
        startMain();
        assertNull(ShadowDialog.getLatestDialog());

        // A newer code with an empty URL must still show no dialog.
        standIn.server.setLatest(AppConstants.sVersionCode + 1, "", MSG);
        startMain();
        assertNull(ShadowDialog.getLatestDialog());

        standIn.server.setLatest(AppConstants.sVersionCode + 1, URL, MSG);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, a newer code with a URL shows no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
