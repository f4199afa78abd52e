// Stand-in for the outside styled-dialogs SDK (its list dialog): a DialogFragment around Android's
// AlertDialog that shows a plain, single-choice or multiple-choice list and hands the picked items,
// with the request code, to the target fragment or the activity that implements the listeners.
package com.avast.android.dialogs.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.AbsListView;

import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.IMultiChoiceListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;

import java.util.ArrayList;

/**
 * List dialog. The choice mode is one of AbsListView's CHOICE_MODE_* values: NONE and SINGLE
 * deliver the tapped item at once through IListDialogListener; MULTIPLE delivers all ticked
 * items through IMultiChoiceListDialogListener when the confirm button is pressed. Cancelling
 * (cancel button, back key, outside touch) calls ISimpleDialogCancelListener.
 */
public class ListDialogFragment extends DialogFragment {

    private static final String TAG = "list_dialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_CHOICE_MODE = "choice_mode";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_CONFIRM = "confirm";
    private static final String ARG_CANCEL = "cancel";
    private static final String STATE_TICKED = "ticked";

    /** Ticked state of each item in multiple-choice mode. */
    private boolean[] m_ticked;

    public static SimpleListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleListDialogBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final CharSequence[] items = args.getCharSequenceArray(ARG_ITEMS);
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        int choiceMode = args.getInt(ARG_CHOICE_MODE);
        int[] checked = args.getIntArray(ARG_CHECKED);
        CharSequence confirm = args.getCharSequence(ARG_CONFIRM);
        CharSequence cancel = args.getCharSequence(ARG_CANCEL);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));

        if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            m_ticked = savedInstanceState != null ? savedInstanceState.getBooleanArray(STATE_TICKED) : null;
            if (m_ticked == null) {
                m_ticked = new boolean[items.length];
                if (checked != null) {
                    for (int pos : checked) {
                        if (pos >= 0 && pos < items.length) m_ticked[pos] = true;
                    }
                }
            }
            builder.setMultiChoiceItems(items, m_ticked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    m_ticked[which] = isChecked;
                }
            });
            // Multiple choice can only be delivered by a confirm button.
            builder.setPositiveButton(confirm != null ? confirm : getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<Integer> positions = new ArrayList<Integer>();
                    for (int i = 0; i < m_ticked.length; i++) {
                        if (m_ticked[i]) positions.add(i);
                    }
                    CharSequence[] values = new CharSequence[positions.size()];
                    int[] selected = new int[positions.size()];
                    for (int i = 0; i < selected.length; i++) {
                        selected[i] = positions.get(i);
                        values[i] = items[selected[i]];
                    }
                    IMultiChoiceListDialogListener listener = getListener(IMultiChoiceListDialogListener.class);
                    if (listener != null) listener.onListItemsSelected(values, selected, requestCode);
                }
            });
        } else if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            int checkedItem = checked != null && checked.length > 0 ? checked[0] : -1;
            builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliverItem(items, which, requestCode);
                    dialog.dismiss();
                }
            });
            if (confirm != null) {
                // Confirms the item that is checked when the dialog opens or was tapped last.
                builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (pos >= 0) deliverItem(items, pos, requestCode);
                    }
                });
            }
        } else {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliverItem(items, which, requestCode);
                }
            });
        }

        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyCancelled();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_ticked != null) outState.putBooleanArray(STATE_TICKED, m_ticked);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancelled();
    }

    private void deliverItem(CharSequence[] items, int position, int requestCode) {
        IListDialogListener listener = getListener(IListDialogListener.class);
        if (listener != null) listener.onListItemSelected(items[position], position, requestCode);
    }

    private void notifyCancelled() {
        ISimpleDialogCancelListener listener = getListener(ISimpleDialogCancelListener.class);
        if (listener != null) listener.onCancelled(getArguments().getInt(ARG_REQUEST_CODE));
    }

    /** The target fragment if it implements the listener, else the hosting activity if it does. */
    private <T> T getListener(Class<T> type) {
        // show() creates the fragment without a target fragment, and the builder has no way to set
        // one, so in this stub every listener is only ever the hosting activity. The library's
        // builder can also name a target fragment.
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) return type.cast(target);
        if (type.isInstance(getActivity())) return type.cast(getActivity());
        return null;
    }

    /**
     * Collects the dialog's settings; it may be reused, each show() opens a new dialog with the
     * settings as they are then.
     */
    public static class SimpleListDialogBuilder {

        private final Context m_context;
        private final FragmentManager m_fragmentManager;
        private String m_title;
        private String[] m_items = new String[0];
        private int[] m_checkedItems;
        private int m_choiceMode = AbsListView.CHOICE_MODE_NONE;
        private int m_requestCode;
        private int m_confirmTextRes;
        private int m_cancelTextRes;
        private CharSequence m_cancelText;

        SimpleListDialogBuilder(Context context, FragmentManager fragmentManager) {
            m_context = context;
            m_fragmentManager = fragmentManager;
        }

        public SimpleListDialogBuilder setTitle(String title) {
            m_title = title;
            return this;
        }

        public SimpleListDialogBuilder setItems(String[] items) {
            m_items = items;
            return this;
        }

        public SimpleListDialogBuilder setCheckedItems(int[] positions) {
            m_checkedItems = positions;
            return this;
        }

        public SimpleListDialogBuilder setChoiceMode(int choiceMode) {
            m_choiceMode = choiceMode;
            return this;
        }

        public SimpleListDialogBuilder setRequestCode(int requestCode) {
            m_requestCode = requestCode;
            return this;
        }

        public SimpleListDialogBuilder setConfirmButtonText(int textRes) {
            m_confirmTextRes = textRes;
            return this;
        }

        public SimpleListDialogBuilder setCancelButtonText(int textRes) {
            m_cancelTextRes = textRes;
            return this;
        }

        public SimpleListDialogBuilder setCancelButtonText(CharSequence text) {
            m_cancelText = text;
            return this;
        }

        /**
         * Returns nothing, unlike the library's builder, whose show() returns the dialog fragment
         * it showed.
         */
        public void show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, m_title);
            args.putCharSequenceArray(ARG_ITEMS, m_items);
            args.putIntArray(ARG_CHECKED, m_checkedItems);
            args.putInt(ARG_CHOICE_MODE, m_choiceMode);
            args.putInt(ARG_REQUEST_CODE, m_requestCode);
            if (m_confirmTextRes != 0) args.putCharSequence(ARG_CONFIRM, m_context.getText(m_confirmTextRes));
            if (m_cancelTextRes != 0) args.putCharSequence(ARG_CANCEL, m_context.getText(m_cancelTextRes));
            if (m_cancelText != null) args.putCharSequence(ARG_CANCEL, m_cancelText);

            ListDialogFragment fragment = new ListDialogFragment();
            fragment.setArguments(args);
            fragment.show(m_fragmentManager, TAG);
        }
    }
}
