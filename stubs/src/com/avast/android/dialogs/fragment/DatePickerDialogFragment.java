// Stand-in for the outside styled-dialogs SDK (its date picker): only the builder type the app's
// Release* screens keep a field of. Those screens create the builder but never configure or show
// it (they pick times with their own TXTimePickerUtils popup), so it opens no dialog.
package com.avast.android.dialogs.fragment;

/**
 * Holder of the picker builder type shared with TimePickerDialogFragment.
 */
public class DatePickerDialogFragment {

    /** Builder of a picker dialog; nothing in the app sets it up or shows it. */
    public static class SimpleDialogBuilder {

        SimpleDialogBuilder() {
        }
    }
}
