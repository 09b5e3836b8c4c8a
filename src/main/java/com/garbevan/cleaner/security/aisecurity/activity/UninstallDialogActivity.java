/*
 * Shows a dialog-style screen with a close button, an ad, and a size taken from the RemoveService
 * total-size extra. A later intent delivered to the same instance re-renders the size text.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AdLoader;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.aisecurity.service.RemoveService;

public class UninstallDialogActivity extends BaseActivity {
    private TextView sizeText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uninstall_dialog);
        // Touches outside the window do not dismiss it, so the close button or back is needed to
        // leave.
        setFinishOnTouchOutside(false);

        sizeText = (TextView) findViewById(R.id.text_size);
        ImageView closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               UninstallDialogActivity.this.finish();
                                           }
                                       }
        );
        if (!updateSizeText(this.getIntent())) {
            this.finish();
        }
        initAds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateSizeText(intent);
    }

    /**
     * Reads the size as a decimal string, parses it to bytes and puts the formatted size into an
     * HTML string resource. Missing extras throw before value is set, which leaves it null and the
     * text empty. A non-numeric value throws at parsing, so the raw extra is kept and rendered as
     * HTML.
     */
    private boolean updateSizeText(Intent intent) {
        String value = null;
        try {
            value = intent.getExtras().getString(RemoveService.REMOVE_TOTAL_SIZE);
            value = String.format(getResources().getString(R.string.uninstall_dialog_clean_size), SizeFormatter.makeSizeToString(Long.valueOf(value)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value != null) {
            sizeText.setText(Html.fromHtml(value));
        } else {
            sizeText.setText("");
        }
        return true;
    }

    /**
     * Unlike the clean result screen, this loader has init called before show.
     */
    private void initAds() {
        LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.ad_layout);
        AdLoader adLoader = new AdLoader(UninstallDialogActivity.this);
        adLoader.init();
        adLoader.show(nativeAdContainer);
    }
}
