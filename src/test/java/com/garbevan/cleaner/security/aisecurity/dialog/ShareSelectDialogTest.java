/*
 * Tests the share dialog reached from the about screen's share row. Two packages are registered as
 * plain-text SEND handlers, then the dialog's grid is opened twice. Picking item 1 must close the
 * dialog and send the share subject and text straight to the first registered package. Picking
 * item 0 must open the QR code screen, whose image is decoded with the ZXing reader to prove it
 * encodes the share text.
 */
package com.garbevan.cleaner.security.aisecurity.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.AboutActivity;
import com.garbevan.cleaner.security.aisecurity.activity.QrcodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J34: the share grid, opened from the about screen's share row. */
@RunWith(RobolectricTestRunner.class)
public class ShareSelectDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call clicks the share row again and returns the grid of the newest dialog, so a second
     * call gets a fresh dialog after the first has closed.
     */
    private GridView openGrid(AboutActivity about) {
        about.findViewById(R.id.layout_about_share).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.grid_share_select);
    }

    @Test
    public void gridSharesToPickedAppOrShowsQrcode() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Both packages resolve plain-text SEND in the same way, so any difference in what the
        // grid lists comes from the dialog, not from intent resolution.
        for (String pkg : new String[] {"com.whatsapp", "com.example.notes"}) {
            ComponentName target = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The QR code entry, then only the targets on the share list.
        GridView grid = openGrid(about);
        // A count of 2 is one QR entry plus one target, so the second registered package is left
        // out.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is explicit: it names the chosen package's component rather than going
        // through a chooser.
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Share"), send.getComponent());
        assertEquals(about.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(about.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(openGrid(about)).performItemClick(0);
        Intent qr = shadowOf(app).getNextStartedActivity();
        QrcodeActivity qrcode = Robolectric.buildActivity(QrcodeActivity.class, qr).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) qrcode.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int size = image.getWidth();
        // getPixels fills a row-major ARGB array with a stride equal to the width; the reading
        // takes the height to be equal to the width.
        int[] pixels = new int[size * size];
        image.getPixels(pixels, 0, size, 0, 0, size, size);
        // HybridBinarizer turns the luminance into black and white for QRCodeReader; decode throws
        // if it finds no code, which fails the test.
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)));
        assertEquals(about.getString(R.string.share_content), new QRCodeReader().decode(scanned).getText());
    }
}
