// Stand-in for the outside styled-dialogs SDK: the button callbacks of a date/time picker dialog.
package com.avast.android.dialogs.iface;

import java.util.Date;

/**
 * Button callbacks of a date or time picker dialog, with its request code and the picked date.
 */
public interface IDateDialogListener {

    void onPositiveButtonClicked(int requestCode, Date date);

    void onNegativeButtonClicked(int requestCode, Date date);
}
