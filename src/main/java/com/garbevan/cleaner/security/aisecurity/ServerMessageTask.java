/*
 * Handles the reply of a ServerRequestTask: it parses the result as JSON and, when code is "1" and
 * url and msg are both non-empty, shows a dialog whose Yes button opens url through ACTION_VIEW.
 * The context is cast to Activity, so a non-Activity context ends in the catch and nothing is
 * shown; a missing key ends there too.
 */
package com.garbevan.cleaner.security.aisecurity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garbevan.cleaner.security.aisecurity.dialog.CustomDialog;

import org.json.JSONObject;

public class ServerMessageTask extends ServerRequestTask {

    private Context context = null;
    private String url = null;
    private String msg = null;

    private DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the url field at click time, so it opens the URL stored by the last
            // onPostExecute.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    };

    @Override
    protected void onPostExecute(String rst) {
        if (rst == null)
            return;
        try {
            JSONObject jobj = new JSONObject(rst);
            String code = jobj.getString("code");
            url = jobj.getString("url");
            msg = jobj.getString("msg");
            if (!code.equals("1") || url == null || msg == null || url.equals("") || msg.equals(""))
                return;

            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitleText("Security Antivirus");
            dialog.setMessage(msg);
            dialog.setPositiveButton("Yes", yesListener);
            dialog.setNegativeButton("No", null);
            if (!((Activity) context).isFinishing())
                dialog.show();
        } catch (Exception ignored) {
        }
    }

    public ServerMessageTask(Context context) {
        this.context = context;
    }
}
