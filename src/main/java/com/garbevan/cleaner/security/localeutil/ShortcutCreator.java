package com.garbevan.cleaner.security.localeutil;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Asks the launcher to pin a home-screen shortcut that opens an activity of this app.
 */
public class ShortcutCreator {

    /**
     * target must name its activity. The shortcut id is that activity's class name, so asking
     * again for the same activity refers to the same shortcut.
     */
    public void createShortcut(Context context, Intent target, String label, int iconResId) {
        // Shortcut intents must carry an action.
        target.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, target.getComponent().getClassName())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconResId))
                .setIntent(target)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
