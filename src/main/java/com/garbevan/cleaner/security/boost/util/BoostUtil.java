package com.garbevan.cleaner.security.boost.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.dialog.ComDialogFormat;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.struct.RateRecord;
import com.garbevan.cleaner.security.boost.activity.BoostActivity;

public class BoostUtil {

    private Context context;

    public BoostUtil(Context context) {
        this.context = context;
    }
    /**
     * Measures with UNSPECIFIED specs so a view that has not been laid out reports its natural
     * size. Returns {width, height}.
     */
    public static int[] unDisplayViewSize(View view) {

        int [] arr = new int [2];

        int widthMeasure = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMeasure = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasure, heightMeasure);
        arr[0] = view.getMeasuredWidth();
        arr[1] =  view.getMeasuredHeight();
        return arr;
    }

    private DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                AppHelper.rateApp(context);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows the rate dialog only while IS_FIRST_RATE is false and RATE_CNT is 3 more than a
     * multiple of 30 (3, 33, 63, ...).
     */
    public void showRateDialog() {
        boolean isFirstRate = AppHelper.getPreferences(context, "IS_FIRST_RATE", false);
        int cnt = AppHelper.getPreferences(context, "RATE_CNT", 0);
        if (!isFirstRate && (cnt % 30 == 3)) {
            ComDialogFormat dlg = new ComDialogFormat(context);
            dlg.setViewIds(R.layout.rate_dialog_layout, R.id.rate_title, R.id.rate_now_btn,
                    R.id.later_btn, R.id.cancel_btn);
            dlg.setTitleText(context.getResources().getString(R.string.what_you_think_about_our_app));
            dlg.setMessage(new RateRecord(context).getRandomText());
            dlg.setPositiveButton(context.getResources().getString(R.string.rate_now),rateListener );
            dlg.setNegativeButton(context.getResources().getString(R.string.later),
                    null);
            // The context must be a BoostActivity or this cast throws. A finishing activity gets
            // no dialog.
            BoostActivity act = (BoostActivity)context;
            if (act.isFinishing() == false) {
                dlg.show();
            }
        }
    }
}
