/*
 * Tests WifiActivity's scan under Robolectric with a controlled network state and ARP table. setUp
 * writes the table to a temporary file and points DeviceScanManager's private static ARP_FILE at
 * it by reflection; tearDown restores the field. setUp then marks Wi-Fi as connected with a known
 * SSID and BSSID. The first test waits for the device count, runs SpeedTest.download, then checks
 * the speed text and each device row; the second checks both offline paths.
 */
package com.garbevan.cleaner.security.wifiscan.activity;

import static com.garbevan.cleaner.security.Fixtures.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.SpeedTest;
import com.garbevan.cleaner.security.StandIn;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.DeviceScanManager;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.NetworkUtil;
import com.garbevan.cleaner.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/** J24: the Wi-Fi scan lists this device and the ARP cache's devices, then the speed test result. */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    /**
     * StandIn's server serves the speed test's downloads and records their paths in
     * server.downloads. TemporaryFolder deletes the ARP file after each test.
     */
    @Rule public StandIn standIn = new StandIn();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The field handle and its value from before the test are kept so that tearDown can restore
     * them for later tests in the same JVM.
     */
    private Field arpFile;
    private Object defaultArpFile;

    @Before
    public void setUp() throws Exception {
        // The kernel's ARP cache, as the scanner reads it: a header, then one row per neighbour.
        File arp = tmp.newFile("arp");
        // The rows give a resolved neighbour with a vendor, a second one with a vendor, a row with
        // flags 0x0 and an all-zero MAC, a neighbour with no vendor, and the second row's address
        // repeated on eth0.
        Files.write(arp.toPath(), Arrays.asList(
                "IP address       HW type     Flags       HW address            Mask     Device",
                "192.168.1.1      0x1         0x2         00:00:0c:12:34:56     *        wlan0",
                "192.168.1.20     0x1         0x2         00:03:93:ab:cd:ef     *        wlan0",
                "192.168.1.30     0x1         0x0         00:00:00:00:00:00     *        wlan0",
                "192.168.1.40     0x1         0x2         f2:11:22:33:44:55     *        wlan0",
                "192.168.1.20     0x1         0x2         00:03:93:ab:cd:ef     *        eth0"));
        // getDeclaredField plus setAccessible let the test write the private field; null works as
        // the target because the field is static.
        arpFile = DeviceScanManager.class.getDeclaredField("ARP_FILE");
        arpFile.setAccessible(true);
        defaultArpFile = arpFile.get(null);
        arpFile.set(null, arp.getPath());

        // Connected before any activity is built, because the offline test shows the network being
        // checked in onCreate.
        setNetwork(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("02:aa:bb:cc:dd:ee");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        arpFile.set(null, defaultArpFile);
    }

    /**
     * Maps the coarse State to the DetailedState of the same name and installs the result as the
     * active Wi-Fi network.
     */
    private void setNetwork(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Renders the row fresh from the adapter and checks its IP, its MAC in parentheses, the vendor
     * text and the drawable behind its icon.
     */
    private static void assertRow(ListView list, int position, String ip, String mac, String vendor, int icon) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(ip, ((TextView) row.findViewById(R.id.device_title)).getText().toString());
        assertEquals("(" + mac + ")", ((TextView) row.findViewById(R.id.device_mac)).getText().toString());
        assertEquals(vendor, ((TextView) row.findViewById(R.id.device_manufacturer)).getText().toString());
        ImageView image = row.findViewById(R.id.device_icon);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scanListsDevicesAndSpeed() throws Exception {
        SpeedTest speedTest = new SpeedTest();
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        assertEquals("Wi-Fi Security", ((TextView) activity.findViewById(R.id.TopTitle)).getText().toString());
        assertEquals("Home", ((TextView) activity.findViewById(R.id.wifi_name_top)).getText().toString());

        // Message 1: this device and the three resolved neighbours (the incomplete row and the
        // second interface's copy of .20 are left out).
        TextView count = activity.findViewById(R.id.device_num);
        // Runs the main looper until the device count is shown, which happens when the first
        // message arrives.
        idleUntil(0, () -> count.getVisibility() == View.VISIBLE);
        // 4 is this device plus the first, second and fourth ARP rows. The count text ends with a
        // space.
        assertEquals("4 ", count.getText().toString());
        assertEquals("Found 4 devices on this network",
                ((TextView) activity.findViewById(R.id.wifi_scan_summary)).getText().toString());

        // Message 2: the speed test downloaded both test files from the stand-in; the device's
        // received-bytes counter rose by what it served.
        speedTest.download(2 * StandInServer.TEST_SIZE); // 1048.576 kbit/s
        ListView list = activity.findViewById(R.id.devices_list);
        idleUntil(0, () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("media.appsite.example/test.png", "play.google.com/"), standIn.server.downloads);
        // 1048.576 kbit/s is 1.048576 Mbit/s, shown rounded to two decimals.
        assertEquals("1.05 Mbps",
                ((TextView) activity.findViewById(R.id.wifi_speed)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_speed_panel).getVisibility());

        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        // Row 0 is this device: its own IP, its MAC upper-cased, and the build manufacturer
        // followed by "(This device)".
        assertRow(list, 0, NetworkUtil.getLocalIp(), NetworkUtil.getMac().toUpperCase(),
                Build.MANUFACTURER + " (This device)", R.drawable.ic_router);
        assertRow(list, 1, "192.168.1.1", "00:00:0C:12:34:56", "Cisco", R.drawable.ic_cisco);
        assertRow(list, 2, "192.168.1.20", "00:03:93:AB:CD:EF", "Apple", R.drawable.ic_apple);
        // MACs are shown upper-cased; the neighbour with no known vendor gets an empty vendor text
        // and the generic device icon.
        assertRow(list, 3, "192.168.1.40", "F2:11:22:33:44:55", "", R.drawable.ic_wi_fi_device);
    }

    @Test
    public void noNetworkShowsToastAndCloses() throws Exception {
        // Offline at the start: no layout, no scan.
        setNetwork(false);
        // Only create() runs, so onCreate alone must show the toast and finish without inflating
        // the layout, which leaves wifi_speed absent.
        WifiActivity offline = Robolectric.buildActivity(WifiActivity.class).create().get();
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
        assertNull(offline.findViewById(R.id.wifi_speed));

        // The network goes away while the devices are scanned (this runs on the main looper
        // right after onCreate, before the scan's results): the speed test does not start.
        setNetwork(true);
        // The toast from the offline run is cleared so that the next check sees only a new one.
        ShadowToast.reset();
        // Posted before the activity is built, so it runs on the first looper idle after onCreate,
        // ahead of the scan's result messages.
        new Handler(Looper.getMainLooper()).post(() -> setNetwork(false));
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.devices_list);
        idleUntil(0, activity::isFinishing);
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        idleUntil(0, () -> list.getAdapter() != null); // lets the task end before the stand-in stops
    }
}
