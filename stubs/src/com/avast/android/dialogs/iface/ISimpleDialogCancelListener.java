// Stand-in for the outside styled-dialogs SDK: the callback told when a dialog is cancelled.
package com.avast.android.dialogs.iface;

/**
 * Called with the dialog's request code when it is cancelled (cancel button, back key or a
 * touch outside).
 */
public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
