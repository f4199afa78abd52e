/*
 * Converts a dp count to whole pixels using the display metrics of the given resources.
 */
package com.melsator.txapp.view;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources resource, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resource.getDisplayMetrics());
    }
}
