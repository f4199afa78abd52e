// Stand-in for the outside Pgyer crash-report SDK (no crash server here): registering changes
// nothing, crashes go to the default handler as usual.
package com.pgyersdk.crash;

import android.content.Context;

/**
 * Crash reporting registration.
 */
public class PgyCrashManager {

    public static void register(Context context) {
    }
}
