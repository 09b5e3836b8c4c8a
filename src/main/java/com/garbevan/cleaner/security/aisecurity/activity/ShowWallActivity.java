/*
 * Presents a set of feature tiles and a close button. Each tile is bound to an item type, and a
 * tap launches the matching feature screen without finishing this one, so it stays in the back
 * stack.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.struct.ShowWallItemType;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.wifiscan.activity.WifiActivity;

public class ShowWallActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_wall);
        ImageView closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowWallActivity.this.finish();
            }
        });
        bindItem(ShowWallItemType.BOOST, R.id.item_boost_phone_layout);
        bindItem(ShowWallItemType.DEEP_CLEAN, R.id.item_clean_flow_layout);
        bindItem(ShowWallItemType.APP_LOCK, R.id.item_app_protect);
        bindItem(ShowWallItemType.WIFI, R.id.item_fast_wifi_layout);
        bindItem(ShowWallItemType.BROWSER, R.id.item_browser_layout);
    }

    /**
     * The type is captured as final, so each tile's listener keeps its own value even though one
     * method binds all five.
     */
    private void bindItem(final ShowWallItemType type, int id) {
        LinearLayout layout = (LinearLayout) findViewById(id);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openItem(type);
            }
        });
    }

    /**
     * Only BOOST, DEEP_CLEAN and WIFI map to an activity. Every other type, including APP_LOCK and
     * BROWSER, leaves the intent null, so the null check below starts nothing for them.
     */
    private void openItem(ShowWallItemType type) {
        Intent i = null;
        switch (type) {
            case BOOST:
                i = new Intent(ShowWallActivity.this, BoostActivity.class);
                break;
            case DEEP_CLEAN:
                i = new Intent(ShowWallActivity.this, DeepCleanActivity.class);
                break;
            case WIFI:
                i = new Intent(ShowWallActivity.this, WifiActivity.class);
                break;
            default:
                break;
        }
        if (i != null) {
            startActivity(i);
        }
    }

}
