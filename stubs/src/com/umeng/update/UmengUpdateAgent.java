// Part of the stand-in for the outside Umeng update SDK (no update server here): there is never
// an update, so there is never an update dialog to show.
package com.umeng.update;

import android.content.Context;

/**
 * Update agent.
 */
public class UmengUpdateAgent {

    /** Only an UpdateResponse of an available update would be shown; none ever exists here. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
