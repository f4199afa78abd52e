// Stand-in for the outside styled-dialogs SDK: the callback a ListDialogFragment gives a single picked item to.
package com.avast.android.dialogs.iface;

/**
 * Implemented by the activity (or target fragment) that shows a ListDialogFragment in
 * single-choice or plain-list mode.
 */
public interface IListDialogListener {

    void onListItemSelected(CharSequence value, int number, int requestCode);
}
