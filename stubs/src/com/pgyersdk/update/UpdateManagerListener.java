// Part of the stand-in for the outside Pgyer update SDK: told whether an update exists, with the
// helpers an implementation uses to read the update (JSON with "downloadURL" and "releaseNote")
// and to download it (handed to the system's viewer of the URL).
package com.pgyersdk.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update check outcome.
 */
public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** Reads the update description; empty fields when the text is no such JSON object. */
    public AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return new AppBean(json.optString("downloadURL"), json.optString("releaseNote"));
        } catch (JSONException e) {
            return new AppBean("", "");
        }
    }

    /** Opens the download URL with whatever app handles it. */
    public void startDownloadTask(Context context, String downloadURL) {
        // The download is left to whichever app views the URL, where the library downloads the
        // package itself and then starts installing it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
