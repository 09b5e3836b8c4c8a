package com.garbevan.cleaner.security.notification.util;

import android.content.Context;

/**
 * Collapses the notification shade through the hidden StatusBarManager.collapsePanels.
 */
public class StatusBarUtils {

    /**
     * Does nothing when the call is not allowed or not found.
     */
    public static void closeStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            statusBar.getClass().getMethod("collapsePanels").invoke(statusBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
