/*
 * Shows a title-less rating prompt with two choices: later just closes it, and yes opens the app
 * rating through AppHelper and then closes it.
 */
package com.garbevan.cleaner.security.aisecurity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;

public class CommentDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_comment);
        TextView laterText = (TextView) findViewById(R.id.text_comment_later);
        TextView yesText = (TextView) findViewById(R.id.text_comment_yes);
        laterText.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             CommentDialogActivity.this.finish();
                                         }
                                     }
        );
        yesText.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // The rating screen is started before finishing, so the
                                           // prompt closes only after the rating flow has been
                                           // launched.
                                           AppHelper.rateApp(CommentDialogActivity.this);
                                           CommentDialogActivity.this.finish();
                                       }
                                   }
        );
    }
}
