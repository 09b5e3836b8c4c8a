/*
 * Shows the app's language choices as a list with the saved choice flagged, and applies a new
 * choice by saving its index, switching the locale and restarting the app at MainActivity.
 * loadLanguages builds one FlaggedName per entry of languageNames. The click listener changes
 * those same entries before saving the tapped position. Only the position is stored, so the list
 * order defines what every saved value means.
 */
package com.garbevan.cleaner.security.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.ui.adapter.FlaggedListAdapter;
import com.garbevan.cleaner.security.scanmodel.FlaggedName;
import com.garbevan.cleaner.security.localeutil.LocaleHelper;
import com.garbevan.cleaner.security.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageActivity extends BaseActivity {

    private ListView listView = null;

    private FlaggedListAdapter languageAdapter = null;

    private List<FlaggedName> items = null;

    /**
     * An entry's position here is the value stored under LANGUAGE_SELECTED, so reordering or
     * inserting names changes what existing saved values select. Entry 0 is shown through a
     * localized string, not its literal text.
     */
    private ArrayList<String> languageNames = new ArrayList<>(Arrays.asList("Auto-detection", "English", "العربية", "Deutsch", "ελληνικά", "Español(España)", "Français", "Bahasa Indonesia", "Italiano", "日本語",
            "한국의", "Polski", "Português(Brasil)", "русский", "ไทย", "Türkçe", "українська", "Tiếng Việt", "中文(简体)", "中文(繁体)"));

    private void loadLanguages()
    {
        items = new ArrayList<>();

        // Defaults to 0, the auto-detect entry, when nothing has been saved. A stored index
        // outside the list leaves every row unflagged.
        int index = AppHelper.getPreferences(this, "LANGUAGE_SELECTED", 0);

        for (int i = 0; i < languageNames.size(); i++) {
            String name = languageNames.get(i);
            if(i == 0)
            {
                name = getResources().getString(R.string.auto_detect);
            }

            // Adding at index i is the same as appending, because items grows by exactly one on
            // each pass.
            if(i == index)
                items.add(i, new FlaggedName(name, true));
            else
                items.add(i, new FlaggedName(name, false));
        }

        // listView must already be set, and onCreate finds it before calling this method.
        languageAdapter = new FlaggedListAdapter(this, items);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new LanguageItemClickListener());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        TextView title = (TextView)findViewById(R.id.txt_title);
        title.setText(getResources().getString(R.string.language_title));

        // The back control only finishes this screen and saves nothing.
        LinearLayout back = (LinearLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.languageListView);
        loadLanguages();
    }

    private class LanguageItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id)
        {
            // After this loop exactly one entry, the tapped position, is flagged, and all the
            // others are cleared.
            for(int i = 0; i< languageNames.size(); i++)
            {
                FlaggedName name = items.get(i);

                if (i == position) name.flagged = true;
                else name.flagged = false;
            }

            // Rows are redrawn from the updated flags before the preference is written and the app
            // restarts.
            languageAdapter.notifyDataSetChanged();

            //selected language index
            AppHelper.setPreferences(LanguageActivity.this, "LANGUAGE_SELECTED", position);

            // switch language
            LocaleHelper.switchLanguage(LanguageActivity.this);

            // restart app
            LocaleHelper.restartApp(LanguageActivity.this, MainActivity.class);

        }
    }
}
