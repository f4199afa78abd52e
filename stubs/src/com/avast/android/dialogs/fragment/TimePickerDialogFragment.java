// Stand-in for the outside styled-dialogs SDK (its time picker): hands out the picker builder the
// app's Release* screens create in onCreate. They never configure or show it, so it opens no dialog.
package com.avast.android.dialogs.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Time picker dialog entry point.
 */
public class TimePickerDialogFragment extends DatePickerDialogFragment {

    /**
     * Both arguments are ignored and the builder is made without them, unlike the library, whose
     * builder keeps them to show the time picker.
     */
    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder();
    }
}
