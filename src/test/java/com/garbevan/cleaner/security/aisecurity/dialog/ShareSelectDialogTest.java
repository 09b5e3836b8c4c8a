package com.garbevan.cleaner.security.aisecurity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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

/** J34: the share grid, from the about screen's share row. */
@RunWith(RobolectricTestRunner.class)
public class ShareSelectDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installShareTarget(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName target = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    private GridView openGrid(AboutActivity about) {
        about.findViewById(R.id.layout_about_share).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.grid_share_select);
    }

    @Test
    public void gridSharesToPickedAppOrShowsQrcode() throws Exception {
        installShareTarget("com.whatsapp");
        installShareTarget("com.example.notes");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The QR code entry, then only the targets on the share list.
        GridView grid = openGrid(about);
        assertEquals(2, grid.getAdapter().getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_to_share);
        assertEquals(about.getString(R.string.share_qrcode), first.getText().toString());
        shadowOf(grid).performItemClick(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Share"), send.getComponent());
        assertEquals(about.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(about.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));

        grid = openGrid(about);
        shadowOf(grid).performItemClick(0);
        Intent qr = shadowOf(app).getNextStartedActivity();
        assertEquals(QrcodeActivity.class.getName(), qr.getComponent().getClassName());
        QrcodeActivity qrcode = Robolectric.buildActivity(QrcodeActivity.class, qr).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) qrcode.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals(about.getString(R.string.share_content), new QRCodeReader().decode(scanned).getText());
    }
}
