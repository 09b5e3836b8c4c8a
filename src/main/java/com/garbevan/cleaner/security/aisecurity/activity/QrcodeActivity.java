/*
 * Encodes the share_content string as a black-and-white QR bitmap and shows it in the screen's
 * ImageView; the close button finishes the activity.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbevan.cleaner.security.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the app's share text, with its store link, as a QR code that another phone can scan.
 */
public class QrcodeActivity extends BaseActivity {
    /**
     * Width and height in pixels of both the matrix asked from the writer and the bitmap, so the
     * pixel loop reads exactly QR_SIZE by QR_SIZE cells.
     */
    private static final int QR_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        findViewById(R.id.iv_qrcode_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);
        // If encoding throws, the ImageView stays empty but the screen still opens.
        try {
            qrcodeView.setImageBitmap(createQrcode(getResources().getString(R.string.share_content)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createQrcode(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Without this, characters outside Latin-1 would be encoded as '?'.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major order: cell (x, y) goes to index y * QR_SIZE + x, e.g. (3, 1) lands at
                // 515.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The pixel array is read with a row stride equal to QR_SIZE, matching the index order
        // above.
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }
}
