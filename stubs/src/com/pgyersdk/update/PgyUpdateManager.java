// Part of the stand-in for the outside Pgyer update SDK (no update server here): the installed
// version is the newest there is, so every check answers "no update available".
package com.pgyersdk.update;

import android.content.Context;

/**
 * Update check.
 */
public class PgyUpdateManager {

    public static void register(Context context, UpdateManagerListener listener) {
        // The answer comes at once, on the calling thread and before register returns, where the
        // library first asks its server in the background.
        listener.onNoUpdateAvailable();
    }
}
