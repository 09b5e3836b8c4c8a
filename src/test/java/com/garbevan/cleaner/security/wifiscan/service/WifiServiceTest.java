/*
 * Robolectric tests for the Wi-Fi speed check: a Wi-Fi state broadcast must start WifiService only
 * when the NOTIFICATION_WIFI_IS_OPEN preference is true and the network is connected. The service
 * then fetches two test files from StandInServer, posts notification 21, stores the network name
 * and stops itself. setUp fakes a connected Wi-Fi network named Home before each test, and
 * broadcast() delivers the intent and drains the main looper before reading which service was
 * started. A third test stores a check of the same network two hours ago and expects the service
 * to stop without downloading or notifying.
 */
package com.garbevan.cleaner.security.wifiscan.service;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static com.garbevan.cleaner.security.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.SpeedTest;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiShowActivity;
import com.garbevan.cleaner.stubs.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * J25: Wi-Fi connecting (with the Wi-Fi notification switch on) starts the speed check, whose
 * notification opens WifiShowActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {

    @Rule public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // The connectivity and Wi-Fi managers report the same connected network Home that the
        // broadcasts describe, so the SSID and connection state agree whichever source is read.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi(true));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("02:aa:bb:cc:dd:ee");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        shadowOf(app).clearStartedServices(); // MyApplication started AppManagerService
    }

    private static NetworkInfo wifi(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Only CONNECTED and DISCONNECTED are passed in, and DetailedState has constants with both
        // names, so valueOf never throws here.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    /** The system's broadcast when the Wi-Fi network state changes. */
    private Intent broadcast(boolean connected) {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(connected)));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the broadcast started no service, which the switch-off test asserts;
        // setUp cleared earlier starts, so only this broadcast's start can appear.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void wifiConnectPostsSpeedNotification() throws Exception {
        AppHelper.setPreferences(app, "NOTIFICATION_WIFI_IS_OPEN", true);
        Intent start = broadcast(true);
        assertEquals(WifiService.class.getName(), start.getComponent().getClassName());

        // The speed test: the device's received-bytes counter rises by what the stand-in serves.
        SpeedTest speedTest = new SpeedTest();
        // The service is built from the intent the receiver produced, so it runs with exactly what
        // the broadcast handed it.
        WifiService service = Robolectric.buildService(WifiService.class, start).create().get();
        // 2 × 262144 = 524288 bytes; the expected 1048.576 kbit/s is 1.048576 Mbit/s, which
        // matches the "1.05 Mbps" checked below when rounded to two decimals.
        speedTest.download(2 * StandInServer.TEST_SIZE); // 1048.576 kbit/s
        idleUntil(0, () -> shadowOf(notifications).getNotification(21) != null);
        // Both GETs land in the server's root handler, which records host plus path in request
        // order.
        assertEquals(Arrays.asList("media.appsite.example/test.png", "play.google.com/"), standIn.server.downloads);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Home", AppHelper.getPreferences(app, "WIFI_LAST_NAME", null));

        String speed = "1.05 Mbps";
        Notification n = shadowOf(notifications).getNotification(21);
        assertEquals("WifiService", n.getChannelId());
        assertEquals("Home:" + speed, n.tickerText.toString());
        View content = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Wi-Fi:Home", text(content, R.id.wifi_name));
        assertEquals("Connection speed:" + speed, text(content, R.id.wifi_speed));

        // The saved intent inside the PendingIntent is checked, then used to build the activity
        // the tap would open.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WifiShowActivity.class.getName(), tap.getComponent().getClassName());
        WifiShowActivity show = Robolectric.buildActivity(WifiShowActivity.class, tap).setup().get();
        assertEquals("Home", text(show.getWindow().getDecorView(), R.id.wifi_show_name));
        assertEquals(speed, text(show.getWindow().getDecorView(), R.id.wifi_show_speed));
        Object[][] panels = {{R.id.wifi_show_booster_panel, BoostActivity.class},
                {R.id.wifi_show_junk_panel, DeepCleanActivity.class}, {R.id.wifi_show_analysis_panel, WifiActivity.class}};
        for (Object[] panel : panels) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            show.findViewById((Integer) panel[0]).performClick();
            assertEquals(((Class<?>) panel[1]).getName(),
                    shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        }
        show.findViewById(R.id.wifi_show_close).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void receiverStartsNothingWhenSwitchOffOrNotConnected() {
        assertNull(broadcast(true)); // the switch is off by default
        AppHelper.setPreferences(app, "NOTIFICATION_WIFI_IS_OPEN", true);
        // With the switch on, a disconnected state must still start nothing.
        assertNull(broadcast(false));
    }

    @Test
    public void sameNetworkWithinThreeHoursIsNotCheckedAgain() {
        AppHelper.setPreferences(app, "WIFI_LAST_NAME", "Home");
        // Two hours ago, inside the three-hour window the test name gives, for the same network
        // name that setUp reports.
        AppHelper.setPreferences(app, "WIFI_LAST_TIME", System.currentTimeMillis() - 2 * 3600 * 1000L);
        // Built with no intent, so the skip is decided from stored preferences and the current
        // network, not from a broadcast.
        WifiService service = Robolectric.buildService(WifiService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(21));
        // No GET reached the server, so the speed test never ran.
        assertEquals(0, standIn.server.downloads.size());
    }
}
