/*
 * Builds a two-wheel hour and minute picker, adds it to the supplied LinearLayout and tracks what
 * is selected. The constructor inflates the wheels through getDataPick: an hour wheel for 0–23 and
 * a six-entry minute wheel in ten-minute steps. It then moves both wheels to the starting time. A
 * shared scroll listener copies the wheel indices into n_hour and n_min each time scrolling stops,
 * and getHour and getMin read those fields.
 */
package com.melsator.txapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.view.wheelview.OnWheelScrollListener;
import com.melsator.txapp.view.wheelview.WheelView;
import com.melsator.txapp.view.wheelview.adapter.ArrayWheelAdapter;
import com.melsator.txapp.view.wheelview.adapter.NumericWheelAdapter;

public class TXTimePickerUtils {
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView min;
    private WheelView time;

    private int n_hour;
    private int n_min;

    TextView tv1;
    LinearLayout ll;
    private Context context;
    private LayoutInflater  inflater = null;
    View   view = null;

    boolean isMonthSetted = false;
    boolean isDaySetted = false;

    public TXTimePickerUtils(Context context, LinearLayout show_view, int hour_current, int min_current) {
        this.context = context;
        ll = show_view;
        n_hour = hour_current;
        // Minutes are kept as a minute-wheel index, so the value is truncated to a ten-minute
        // step: 37 becomes 3, which getMin later reports as 30.
        n_min = min_current / 10;

        inflater =LayoutInflater.from(context);
        // getDataPick assigns the hour and min fields, so it has to run before the setCurrentItem
        // calls below use them.
        ll.addView(getDataPick());
        hour.setCurrentItem(hour_current);
        min.setCurrentItem(min_current / 10);
    }

    private View getDataPick() {
        view = inflater.inflate(R.layout.wheel_date_picker2, null);
        // The hour wheel is bound to the view with id min, and the minute wheel to the view with
        // id sec.
        hour = (WheelView) view.findViewById(R.id.min);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
        hourAdapter.setLabel("时");
        hour.setViewAdapter(hourAdapter);
        hour.setCyclic(false);
        hour.addScrollingListener(scrollListener);

        min = (WheelView) view.findViewById(R.id.sec);
        String min_list[] = {"00分", "10分", "20分", "30分", "40分", "50分"};
        ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(context, min_list);
        min.setViewAdapter(arrayWheelAdapter);
        min.setCyclic(false);
        min.addScrollingListener(scrollListener);

        hour.setVisibleItems(7);
        min.setVisibleItems(7);

        return view;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {}

        public void onScrollingFinished(WheelView wheel) {

            n_hour = hour.getCurrentItem();
            // This stores the minute wheel's index (0–5), not minutes, which matches the scale set
            // in the constructor.
            n_min = min.getCurrentItem();

            String strTimeName = TXCommon.GetTimeName(n_hour);
            String presult = String.format("%s %s点%s分 上班", strTimeName, TXCommon.Format2Byte(n_hour),
                    TXCommon.Format2Byte(n_min *10)
                    );
        }


    };

    public int getHour(){
        return n_hour;

    }

    public int getMin(){
        // Converts the stored index back to minutes: index 4 gives 40.
        return n_min * 10;
    }


}
