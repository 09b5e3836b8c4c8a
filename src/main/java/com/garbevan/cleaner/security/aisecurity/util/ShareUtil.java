package com.garbevan.cleaner.security.aisecurity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.garbevan.cleaner.security.R;

import java.io.File;

/**
 * Shares through the system chooser: the app's share text, or a file through the app's
 * FileProvider.
 */
public class ShareUtil {

    /**
     * Same subject and text as ShareSelectDialog's share targets get.
     */
    public static void systemShare(Context context) {
        final String title = context.getResources().getString(R.string.share_title);
        final String body = context.getResources().getString(R.string.share_content);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The file goes out as a content:// uri with read permission granted to the receiver.
     */
    public static void systemShareFile(Context context, File file) {
        try {
            Uri uri = FileProvider.getUriForFile(context, "com.garbevan.cleaner.security.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
