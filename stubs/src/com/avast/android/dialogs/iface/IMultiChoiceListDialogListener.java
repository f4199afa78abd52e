// Stand-in for the outside styled-dialogs SDK: the callback a multi-choice ListDialogFragment gives its ticked items to.
package com.avast.android.dialogs.iface;

/**
 * Implemented by the activity (or target fragment) that shows a ListDialogFragment in
 * multiple-choice mode; called when the confirm button is pressed.
 */
public interface IMultiChoiceListDialogListener {

    void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode);
}
