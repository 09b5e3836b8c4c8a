/*
 * Runs app-database work in the background, driven by intents. IntentService delivers each intent
 * to onHandleIntent on a worker thread, one at a time. The action string picks one of four jobs: a
 * full package scan, a database refresh, or adding or removing one package's record. The package
 * name for adding and removing comes from the APPMANAGER_PACKAGENAME extra. On Android O and
 * later, onCreate first registers a silent notification channel and puts the service in the
 * foreground.
 */
package com.garbevan.cleaner.security.appmanager.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garbevan.cleaner.security.appmanager.util.AppManagerUtil;

public class AppManagerService extends IntentService{

    /**
     * Action strings matched in onHandleIntent; a caller sets one of them as the intent's action.
     */
    public static final String APPMANAGER_INIT = "APPMANAGER_INIT";
    public static final String APPMANAGER_RE_INIT = "APPMANAGER_RE_INIT";
    public static final String APPMANAGER_ADD = "APPMANAGER_ADD";
    public static final String APPMANAGER_REMOVE = "APPMANAGER_REMOVE";

    public static final String APPMANAGER_PACKAGENAME = "APPMANAGER_PACKAGENAME";
    public static final String APPMANAGER_INIT_TIME = "APPMANAGER_INIT_TIME";

    public AppManagerService(){
        super("AppManagerService");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 채널을 생성합니다.
            String id = "manager_service";
            // 채널의 중요도를 설정합니다.
            NotificationChannel channel = new NotificationChannel(id, "ManagerService", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false); // LED사용여부
            channel.enableVibration(false); // 진동사용여부
            channel.setBypassDnd(true);
            channel.canBypassDnd();
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null,null);

            // 채널을 시스템에 등록합니다.
            manager.createNotificationChannel(channel);

            // The builder's channel id matches the channel registered above. Title and text are
            // empty, and the notification is shown under id 1 by startForeground.
            Notification notification = new NotificationCompat.Builder(this, "manager_service")
                    .setContentText("")
                    .setContentTitle("")
                    .build();
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent){
        // A null intent or a null action throws inside this try, and the exception is only
        // printed. An action that matches no case does nothing.
        try{
            String action = intent.getAction();

            // A fresh AppManagerUtil is created for each intent, with this service as its context.
            AppManagerUtil appManagerUtil = new AppManagerUtil(this);
            switch(action){
                case APPMANAGER_INIT:
                    appManagerUtil.scanInstalledPackages();
                    break;
                case APPMANAGER_RE_INIT:
                    appManagerUtil.refreshAppDatabase();
                    break;
                case APPMANAGER_ADD:
                    appManagerUtil.saveAppByPackage(intent.getStringExtra(APPMANAGER_PACKAGENAME));
                    break;
                case APPMANAGER_REMOVE:
                    appManagerUtil.removeAppRecord(intent.getStringExtra(APPMANAGER_PACKAGENAME));
                    break;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
