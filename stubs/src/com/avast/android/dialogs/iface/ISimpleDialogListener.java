// Stand-in for the outside styled-dialogs SDK: the button callbacks of a simple dialog.
package com.avast.android.dialogs.iface;

/**
 * Button callbacks of a simple dialog, each with the request code the dialog was shown with.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
