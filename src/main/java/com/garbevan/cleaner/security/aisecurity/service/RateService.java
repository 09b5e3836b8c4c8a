/*
 * Waits briefly for a specific app to come to the front and then shows a rating prompt over it.
 * Each start begins at most one background thread, guarded by the static rateThread. That thread
 * checks the top task every 2 seconds, at most 10 times. On a match it messages the main-thread
 * handler, which shows a non-cancelable system-alert dialog with an animated image. When the
 * animation ends, the dialog closes and the service stops. If there is no match or an exception
 * occurs, the thread clears rateThread and stops the service. The context field is set in
 * onStartCommand and used by both the thread and the dialog.
 */
package com.garbevan.cleaner.security.aisecurity.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.R;

import java.util.List;

public class RateService extends Service {

    /**
     * Static, so repeated starts reuse one poll thread. It is reset to null when polling ends
     * without a match and in the dialog animation's end callback, which also stop the service.
     */
    private static Thread rateThread = null;
    private Context context = null;

    /**
     * Built in a field initializer, so it binds to the looper of the thread that creates the
     * service. Dialog creation therefore runs there and not on the polling thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showRateDialog();
        }
    };

    /**
     * Consumes the first Back press, which has a repeat count of 0. Together with
     * setCancelable(false), this keeps Back from closing the prompt. Other keys pass through.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    private void showRateDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme).create();
        // A service has no activity window token, so the dialog needs a system-alert window type
        // to be shown at all.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setOnKeyListener(keyListener);
        dialog.setCancelable(false);
        dialog.show();
        // The content view is replaced after show(), because show() creates the window's decor.
        // The findViewById calls that follow rely on this layout.
        dialog.getWindow().setContentView(R.layout.rate_dialog_layout);

        TextView msg = (TextView) dialog.findViewById(R.id.rate_msg);
        msg.setText(context.getResources().getString(R.string.rate_dialog_msg));
        ImageView img = (ImageView) dialog.findViewById(R.id.rate_img);

        final Animation tipAnimation = AnimationUtils.loadAnimation(this,
                R.anim.wave_scale);
        // A repeat count of 2 plays the animation three times before onAnimationEnd fires. That
        // end callback is the only path that closes the dialog.
        tipAnimation.setRepeatCount(2);
        img.startAnimation(tipAnimation);
        tipAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Clearing rateThread here lets a later start begin a new poll. Until then, every
                // start returns early.
                rateThread = null;
                RateService.this.stopSelf();
                dialog.dismiss();
            }

        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int mNotificationId = 1;

            NotificationChannel mNotificationChannel = new NotificationChannel("manager_service",
                    "ManagerService",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationChannel.enableLights(false);
            mNotificationChannel.enableVibration(false);
            mNotificationChannel.setBypassDnd(true);
            mNotificationChannel.canBypassDnd();
            mNotificationChannel.setVibrationPattern(new long[]{0});
            mNotificationChannel.setSound(null, null);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
            startForeground(mNotificationId,
                    new NotificationCompat.Builder(this, "manager_service")
                            .setContentText("")
                            .setContentTitle("")
                            .build());

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assigned before the guard, so even a repeated start refreshes the context the running
        // thread reads.
        context = this;
        // A poll is already running or a dialog is showing, so only the default Service start
        // result is returned.
        if (rateThread != null) {
            return super.onStartCommand(intent, flags, startId);
        }

        rateThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    ActivityManager mActivityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    int k = 0;
                    // Ten checks at 2 seconds each give up after roughly 20 seconds.
                    while (k < 10) {
                        Thread.sleep(2000);

                        ActivityManager.RunningTaskInfo foreGroundTaskInfo;
                        List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager
                                .getRunningTasks(1);
                        // Only null is guarded. An empty list makes get(0) throw, which the outer
                        // catch handles by clearing rateThread and stopping the service.
                        if (runningTaskInfo != null) {
                            foreGroundTaskInfo = runningTaskInfo.get(0);
                            ComponentName topActivity = foreGroundTaskInfo.topActivity;
                            if (topActivity.getPackageName().equals("com.android.vending")) {
                                handler.sendEmptyMessage(1);
                                // Returns without clearing rateThread, so further starts are
                                // ignored until the dialog animation ends.
                                return;
                            }

                        }

                        k++;
                    }
                    rateThread = null;
                    stopSelf();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rateThread = null;
                stopSelf();

            }

        });
        rateThread.start();
        return super.onStartCommand(intent, flags, startId);
    }

}
