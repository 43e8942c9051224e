package com.valdaren.stationsderadiodusenegal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** The prompt that start opens when the server has a newer version: the store page, or later. */
public class Songs {
    public static void app_launched(Context context) {
        String appName = context.getString(R.string.applicationname);
        // The store link uses the applicationname string, so that string must hold the package
        // name for the Update button to open the right page.
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update, (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName))))
                .setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
