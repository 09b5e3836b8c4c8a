package com.garbevan.cleaner.security.aisecurity.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.AppConstants;

/**
 * Opens a mail app with a prepared subject naming the app, its version and the kind of message.
 * No recipient is filled in, since the app names no feedback address.
 */
public class FeedbackHelper {

    public static void sendSuggestion(Context context) {
        sendMail(context, "Suggestion");
    }

    public static void sendCooperation(Context context) {
        sendMail(context, "Cooperation");
    }

    private static void sendMail(Context context, String kind) {
        String subject = context.getResources().getString(R.string.app_name) + " "
                + AppConstants.sVersionName + " - " + kind;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
