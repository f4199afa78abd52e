// Stand-in for the outside styled-dialogs SDK (its date picker): a DialogFragment around Android's
// AlertDialog with a DatePicker, set up through SimpleDialogBuilder, that hands the picked date, with
// the request code, to the target fragment or the activity that implements IDateDialogListener.
// The app's Release* screens only keep its builder; the holiday-line screens show it.
package com.avast.android.dialogs.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import com.avast.android.dialogs.iface.IDateDialogListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog. The positive button gives the picked day (the time of day of the date it
 * opened on kept), the negative button the date it opened on.
 */
public class DatePickerDialogFragment extends DialogFragment {

    private static final String TAG = "date_dialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATE = "date";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong(ARG_DATE));
        final Date opened = calendar.getTime();

        final DatePicker picker = new DatePicker(getActivity());
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setView(picker);
        builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                IDateDialogListener listener = getListener();
                if (listener != null) listener.onPositiveButtonClicked(requestCode, calendar.getTime());
            }
        });
        builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IDateDialogListener listener = getListener();
                if (listener != null) listener.onNegativeButtonClicked(requestCode, opened);
            }
        });
        return builder.create();
    }

    /** The target fragment if it implements the listener, else the hosting activity if it does. */
    private IDateDialogListener getListener() {
        // show() creates the fragment without a target fragment, and the builder has no way to set
        // one, so in this stub the listener is only ever the hosting activity. The library's
        // builder can also name a target fragment.
        Fragment target = getTargetFragment();
        if (target instanceof IDateDialogListener) return (IDateDialogListener) target;
        if (getActivity() instanceof IDateDialogListener) return (IDateDialogListener) getActivity();
        return null;
    }

    /**
     * Collects the dialog's settings; it may be reused, each show() opens a new dialog with the
     * settings as they are then.
     */
    public static class SimpleDialogBuilder {

        private Context m_context;
        private FragmentManager m_fragmentManager;
        private String m_title;
        private Date m_date = new Date();
        private int m_requestCode;
        private int m_positiveTextRes = android.R.string.ok;
        private int m_negativeTextRes = android.R.string.cancel;

        SimpleDialogBuilder() {
        }

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            m_context = context;
            m_fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(String title) {
            m_title = title;
            return this;
        }

        public SimpleDialogBuilder setDate(Date date) {
            m_date = date;
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            m_requestCode = requestCode;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textRes) {
            m_positiveTextRes = textRes;
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textRes) {
            m_negativeTextRes = textRes;
            return this;
        }

        /**
         * Returns nothing, unlike the library's builder, whose show() returns the dialog fragment
         * it showed.
         */
        public void show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, m_title);
            args.putLong(ARG_DATE, m_date.getTime());
            args.putInt(ARG_REQUEST_CODE, m_requestCode);
            args.putCharSequence(ARG_POSITIVE, m_context.getText(m_positiveTextRes));
            args.putCharSequence(ARG_NEGATIVE, m_context.getText(m_negativeTextRes));

            DatePickerDialogFragment fragment = new DatePickerDialogFragment();
            fragment.setArguments(args);
            fragment.show(m_fragmentManager, TAG);
        }
    }
}
