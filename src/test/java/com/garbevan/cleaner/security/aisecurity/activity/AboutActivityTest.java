/*
 * Drives the about screen through Robolectric, reading the intent each tap starts. With
 * checkActivities(true) an intent that no activity resolves is not started, so every link tap is
 * expected to start nothing. With the check off, the same taps yield the web, EULA and security
 * view intents and a SENDTO mail intent whose subject is app_name, the version and "Cooperation".
 * Share is tapped after finish(), which takes the system chooser path wrapping an ACTION_SEND.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J32: the about screen, its links, cooperation feedback and share. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the intent the tap started, or null if none; reading it removes it, so each tap is
     * checked on its own.
     */
    private Intent click(AboutActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());

        // No app handles a link: the tap does nothing.
        shadowOf(app).checkActivities(true);
        // Each of the four links has to start nothing while no activity resolves its intent.
        for (int id : new int[] {R.id.layout_about_web, R.id.text_about_eula, R.id.text_about_security, R.id.layout_about_rate}) {
            assertNull(click(activity, id));
        }
        shadowOf(app).checkActivities(false);

        // The same taps with resolution checks off must produce their intents.
        assertEquals("https://appsite.example", click(activity, R.id.layout_about_web).getDataString());
        Intent eula = click(activity, R.id.text_about_eula);
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals("https://appsite.example/post/end-user-license-agreement", eula.getDataString());
        assertEquals("https://appsite.example/", click(activity, R.id.text_about_security).getDataString());

        Intent mail = click(activity, R.id.layout_about_rate);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.app_name) + " 1.0 - Cooperation", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Share opens the share grid (ShareSelectDialogTest), or while finishing the system sheet.
        activity.finish();
        Intent chooser = click(activity, R.id.layout_about_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND in EXTRA_INTENT, so subject and text are read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
