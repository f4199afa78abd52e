// Part of the stand-in for the outside Umeng share SDK: the entry the app passes activity results
// to. The stand-in's shares never leave the app, so no result from a platform app comes back.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Share API of a context.
 */
public class UMShareAPI {

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        // A new object is returned on every call, where the library hands back one shared
        // instance.
        return new UMShareAPI();
    }

    /** No platform app was started, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
