/*
 * Edits an existing carpool line: the line id from the launching intent is fetched, its fields
 * fill the form, and the user can change start and end places, outbound and return times, weekdays
 * and price before the whole record is sent back. One shared line object holds the edits, and the
 * address results, time popup, weekday dialog and route callback all write into it. The
 * submit-button state is recomputed after several of these steps. When both addresses are present
 * after an address screen returns, a driving route is requested. Its length, together with the car
 * cost data fetched at creation, sets the price ceiling that bounds the plus, minus and submit
 * actions.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.avast.android.dialogs.fragment.DatePickerDialogFragment;
import com.avast.android.dialogs.fragment.ListDialogFragment;
import com.avast.android.dialogs.fragment.TimePickerDialogFragment;
import com.avast.android.dialogs.iface.IDateDialogListener;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.IMultiChoiceListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ReleaseDManager;
import com.melsator.txapp.manager.datamanager.ReleaseDModifyManager;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.c_lines_ad;
import com.melsator.txapp.model.sc_car_attach;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_ad_detail;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.TXTimePickerUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the map location and navigation listeners so that route calculation reports back
 * here. It also implements the dialog listener interfaces so the weekday list and date-picker
 * dialogs deliver their choices to this activity by request code.
 */
public class ReleaseBDModifyActivity extends FragmentActivity implements AMapLocationListener,
        AMapNaviListener, ISimpleDialogListener, IDateDialogListener, ISimpleDialogCancelListener,
        IListDialogListener, IMultiChoiceListDialogListener {

    private LinearLayout m_back = null;
    private TXApplication m_app = null;

    private TextView m_start;
    private TextView m_end;
    private TextView m_endTime;//上行时间
    private TextView m_backTime;//下行时间
    private TextView m_cycle;
    private TextView m_price;
    private TextView m_priceMsg;
    private TextView m_btnSubmit;
    private LinearLayout m_llStart;
    private LinearLayout m_llEnd;
    private LinearLayout m_llEndTime;
    private LinearLayout m_llBackTime;
    private LinearLayout m_llPrice;
    private LinearLayout m_llCycle;
    private ImageView m_minus;
    private ImageView m_plus;

    /**
     * Request codes for the address picker; onActivityResult switches on them to decide whether
     * the returned place fills the start fields or the end fields.
     */
    private final int AC_ADDR_START = 0;
    private final int AC_ADDR_END = 1;

    /**
     * Dialog request codes; each dialog callback compares its requestCode against these to tell
     * which dialog answered.
     */
    private static final int REQUEST_PROGRESS = 1;
    private static final int REQUEST_SIMPLE_DIALOG = 42;
    private static final int REQUEST_DATE_PICKER = 12;
    private static final int REQUEST_TIME_PICKER = 13;
    private static final int REQUEST_TIME_PICKER_BACK = 14;
    private static final int REQUEST_LIST_MULTIPLE = 10;
    private static final int REQUEST_LIST_SIMPLE = 9;
    private static final int REQUEST_LIST_SINGLE_OIL = 11;
    private static final int REQUEST_LIST_SINGLE_PRICE = 15;

    private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null;
    /**
     * Created once in onCreate and reused each time the weekday dialog is opened.
     */
    private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null;

    private AMapNavi m_mapNavi = null;
    /**
     * Single-element lists holding the current start and end coordinates; they are cleared and
     * refilled before each route request.
     */
    private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();

    /**
     * The activity itself, used as the Context for toasts and intents from inside the anonymous
     * listeners.
     */
    ReleaseBDModifyActivity c = this;
    /**
     * The line being edited. It is replaced wholesale by the server copy when loading succeeds, so
     * anything set on the blank instance before then is dropped. After that, every field change
     * writes into that instance, and submit sends it.
     */
    c_lines_ad lines_cd;
    /**
     * Price ceiling in whole yuan. It is taken from the loaded line, recomputed after each
     * successful route, and checked by the plus button and by submit.
     */
    private int m_topPrice = 0;
    private String m_oilURL = "/user/getcarattach.htm";

    private ReleaseDModifyManager modifyManager = new ReleaseDModifyManager();
    private ReleaseDManager releaseDManager = new ReleaseDManager();
    /**
     * Car cost data from the server. It stays null until the oil callback succeeds, and the route
     * callback skips the price computation while it is null.
     */
    private sc_car_attach car_attach;
    private Date startdate;
    private Date enddate;
    /**
     * Wheel picker rebuilt by initPopup for the popup currently shown; the confirm button reads
     * hour and minute from it.
     */
    private TXTimePickerUtils timePickerUtils;

    private TXPopListMenu m_popup;
    private TextView m_tv_pop_left;
    private TextView m_tv_pop_confirm;
    private LinearLayout m_ll_show;
    private TextView m_pop_title;

    /**
     * Stored as a tag on the popup buttons so the shared click handler knows which of the two
     * times it is editing.
     */
    private int TYPE_START=0;//上行时间
    private int TYPE_BACK=1;//下行时间


    @Override
    protected void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_ad);

        m_app = (TXApplication)getApplication();

        // A blank line object lets handlers run before the server copy arrives; OnGetLine replaces
        // it on success.
        lines_cd = new c_lines_ad();

        // Views and listeners must be bound before loading, because autoValue writes into these
        // views when the line arrives.
        Init();

        OnGetLine();

        m_timePicker = TimePickerDialogFragment.createBuilder(c,getSupportFragmentManager());
        m_cycleDlg = ListDialogFragment.createBuilder(c,getSupportFragmentManager());

        // AMapNavi is a shared instance; registering this activity as its listener is what
        // delivers onCalculateRouteSuccess and onCalculateRouteFailure here.
        m_mapNavi = AMapNavi.getInstance(this);
        m_mapNavi.setAMapNaviListener(this);

        m_back = (LinearLayout) findViewById(R.id.ll_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //-- 获取行车附加费和车辆油耗
        releaseDManager.getCarAttach();
        releaseDManager.setCallBack(oilCallBack);
    }

    /**
     * Receives the car cost JSON string and parses it into car_attach, which the route callback
     * needs to compute a top price. Failure and error only show a toast, which leaves car_attach
     * null.
     */
    ICallBack oilCallBack = new ICallBack() {
        @Override
        public void success(Object object) {
            String rc = (String) object;
            car_attach = fastjson_helper.deserialize(rc, sc_car_attach.class);
        }

        @Override
        public void failure() {
            Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void error(sc_errorcode errorcode) {
            Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Binds the form views and attaches one shared listener to the five clickable rows, plus
     * separate listeners for submit and for the price buttons.
     */
    private void Init() {
        m_start = (TextView)findViewById(R.id.start);
        m_end = (TextView)findViewById(R.id.end);
        m_endTime = (TextView)findViewById(R.id.endtime);
        m_backTime = (TextView)findViewById(R.id.backtime);
        m_cycle = (TextView)findViewById(R.id.cycle);
        m_price = (TextView)findViewById(R.id.price);
        m_priceMsg = (TextView)findViewById(R.id.tv_price_msg);
        m_btnSubmit = (TextView)findViewById(R.id.btn_submit);

        m_llStart = (LinearLayout)findViewById(R.id.ll_start);
        m_llStart.setOnClickListener(OnLLClick);
        m_llEnd = (LinearLayout)findViewById(R.id.ll_end);
        m_llEnd.setOnClickListener(OnLLClick);
        m_llEndTime = (LinearLayout)findViewById(R.id.ll_end_time);
        m_llEndTime.setOnClickListener(OnLLClick);
        m_llBackTime = (LinearLayout)findViewById(R.id.ll_back_time);
        m_llBackTime.setOnClickListener(OnLLClick);
        m_llCycle = (LinearLayout)findViewById(R.id.ll_cycle);
        m_llCycle.setOnClickListener(OnLLClick);

        m_btnSubmit.setOnClickListener(OnSubmitClick);
        m_plus = (ImageView)findViewById(R.id.btn_plus);
        m_plus.setOnClickListener(OnPlusMinusClick);
        m_minus = (ImageView)findViewById(R.id.btn_minus);
        m_minus.setOnClickListener(OnPlusMinusClick);
    }

    /**
     * Clears all seven weekday flags before a new multi-choice result is applied, so days the user
     * unticked do not stay set.
     */
    private void ResetCycle() {
        lines_cd.setMon(0);
        lines_cd.setTue(0);
        lines_cd.setWed(0);
        lines_cd.setThu(0);
        lines_cd.setFri(0);
        lines_cd.setSat(0);
        lines_cd.setSun(0);
    }

    /**
     * Fills the start place from an AMap location fix, but only when the fix is non-null and its
     * error code is 0. The fix is copied into an address object and then into the line's start
     * fields. A POI name that is empty or the literal text "null" shows a prompt to enter the
     * start by hand.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        c_address addr = new c_address();
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            String str = amapLocation.getPoiName();
            addr.setPoiId(amapLocation.getPoiId());
            addr.setProvinceName(amapLocation.getProvince());
            addr.setCityName(amapLocation.getCity());
            addr.setTitle(amapLocation.getPoiName());
            addr.setStreet(amapLocation.getAddress());
            addr.setLongitude(amapLocation.getLongitude());
            addr.setLatitude(amapLocation.getLatitude());
            addr.setDistrictName(amapLocation.getDistrict());

            lines_cd.setStart_province(addr.getProvinceName());
            lines_cd.setStart_city(addr.getCityName());
            lines_cd.setStart_title(addr.getTitle());
            lines_cd.setStart_address(addr.getStreet());
            lines_cd.setStart_lng(addr.getLongitude());
            lines_cd.setStart_lat(addr.getLatitude());
            lines_cd.setStart_district(addr.getDistrictName());

            if (str.equals("null") || str.equals(""))
                str = "定位起始地点失败，请手动输入";
            m_start.setText(str);
            // Only a city that is neither the text "null" nor empty is saved as the app's local
            // city.
            if (!amapLocation.getCity().equals("null")) {
                if (amapLocation.getCity().equals("")) {

                } else  {
                    m_app.SetLocalCity(amapLocation.getCity());
                }
            }
        } else {
            Log.e("AmapErr","Location ERR:" + (amapLocation == null ? "null"
                    : String.valueOf(amapLocation.getAMapException().getErrorCode())));
        }
    }
    /**
     * Turns the seven 0/1 weekday flags into positions 0 (Monday) to 6 (Sunday) so the dialog
     * opens with the current days checked. For example, Mon=1, Wed=1 and Sun=1 give {0, 2, 6}, and
     * no flags give an empty array.
     */
    private int[] setCurrentWeek() {
        List<Integer> list = new ArrayList<Integer>();
        if(lines_cd.getMon()==1){
            list.add(0);
        }
        if(lines_cd.getTue()==1){
            list.add(1);
        }
        if(lines_cd.getWed()==1){
            list.add(2);
        }
        if(lines_cd.getThu()==1){
            list.add(3);
        }
        if(lines_cd.getFri()==1){
            list.add(4);
        }
        if(lines_cd.getSat()==1){
            list.add(5);
        }
        if(lines_cd.getSun()==1){
            list.add(6);
        }
        // Copied into a primitive array because the result is passed straight to setCheckedItems.
        int[] ints = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ints[i] = list.get(i);
        }
        return ints;
    }

    /**
     * Routes clicks on the form rows. The two time rows dim the window and show the time popup at
     * the bottom. The address rows open SelectAddressActivity with a prompt title. The cycle row
     * opens a multi-choice weekday dialog.
     */
    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bd = new Bundle();
            Calendar.getInstance();
            switch (v.getId()) {
                case R.id.ll_end_time:
                    // The dimming is undone by dismissListener when the popup closes.
                    backgroundAlpha(0.8f);
                    // initPopup must run before showAtLocation because it creates a fresh m_popup
                    // bound to this row's label and type.
                    initPopup(m_endTime,TYPE_START);
                    m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
                    break;
                case R.id.ll_back_time:
                    backgroundAlpha(0.8f);
                    initPopup(m_backTime,TYPE_BACK);
                    m_popup.showAtLocation((View) findViewById(R.id.btn_submit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
                    break;
                case R.id.ll_start:
                    intent = new Intent(c, SelectAddressActivity.class);
                    bd.putString("address_type", "从哪里出发？");
                    intent.putExtras(bd);
                    startActivityForResult(intent, AC_ADDR_START);
                    break;
                case R.id.ll_end:
                    intent = new Intent(c, SelectAddressActivity.class);
                    bd.putString("address_type", "要到哪儿去？");
                    // The end picker also receives the start city, which is null if no start has
                    // been loaded or chosen yet.
                    bd.putString("startcity", lines_cd.getStart_city());
                    intent.putExtras(bd);
                    startActivityForResult(intent, AC_ADDR_END);
                    break;
                case R.id.ll_cycle:
                    // The item order here must match the positions produced by setCurrentWeek, and
                    // onListItemsSelected matches the returned labels by their exact text.
                    m_cycleDlg.setTitle("每周几拼车？").setItems(new String[]{"周一","周二","周三","周四","周五","周六","周日"})
                            .setRequestCode(REQUEST_LIST_MULTIPLE).setChoiceMode(
                            ListView.CHOICE_MODE_MULTIPLE)
                            .setConfirmButtonText(android.R.string.ok).setCancelButtonText(android.R.string.cancel)
                            .setCheckedItems(setCurrentWeek())
                            .show();
                    break;
            }
        }
    };

    /**
     * Handles both popup buttons. The label to update and the time type come from tags set in
     * initPopup rather than from fields, so one listener serves both time rows.
     */
    View.OnClickListener OnTVClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView =(TextView) v.getTag(R.id.tag_first);
            int TYPE = (int) v.getTag(R.id.tag_second);
            switch (v.getId()){
                case R.id.tv_pop_left:
                        // On the return popup, the left button means no return ride: the literal
                        // "NO" is stored, and initPopup later treats it as unset because it has no
                        // colon. On the start popup, the left button only closes.
                        if (TYPE == TYPE_BACK){
                            textView.setText("NO");
                            lines_cd.setEnd_time("NO");
                            m_popup.dismiss();
                        }else {
                            m_popup.dismiss();
                        }
                    break;
                case R.id.tv_pop_confirm:
                    // Hour and minute both go through Format2Byte and are joined with a colon.
                    // That joined text is what initPopup later splits on the colon to reopen the
                    // picker at the saved time.
                    String timeName= TXCommon.GetTimeName(timePickerUtils.getHour());
                    String arg_min = TXCommon.Format2Byte(timePickerUtils.getMin());
                    String arg_h = TXCommon.Format2Byte(timePickerUtils.getHour());
                    String str = String.format("%s:%s", arg_h, arg_min);
                    if (TYPE == TYPE_START){
                        lines_cd.setStart_time(str);
                    }else {
                        lines_cd.setEnd_time(str);
                    }
                    str = String.format("%s %s点%s分 上班", timeName, arg_h, arg_min);
                    textView.setText(str);
                    m_popup.dismiss();
                    break;
            }
        }
    };

    /**
     * Restores full window opacity whenever the popup is dismissed, whichever way it closes.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    };

    /**
     * Builds a new popup on every time-row click, so m_popup and timePickerUtils always belong to
     * the most recently opened row.
     */
    private void initPopup(TextView textView, int TYPE) {
        View view = LayoutInflater.from(this).inflate(R.layout.tx_pop_ll, null);
        m_tv_pop_left = (TextView) view.findViewById(R.id.tv_pop_left);
        m_tv_pop_left.setOnClickListener(OnTVClick);
        m_tv_pop_confirm = (TextView) view.findViewById(R.id.tv_pop_confirm);
        m_tv_pop_confirm.setOnClickListener(OnTVClick);
        // These tags carry the label to update and the type; OnTVClick reads them back.
        m_tv_pop_confirm.setTag(R.id.tag_first,textView);
        m_tv_pop_confirm.setTag(R.id.tag_second,TYPE);
        m_tv_pop_left.setTag(R.id.tag_first,textView);
        m_tv_pop_left.setTag(R.id.tag_second,TYPE);

        m_ll_show = (LinearLayout) view.findViewById(R.id.pop_layout);
        m_pop_title = (TextView) view.findViewById(R.id.tv_title);
        m_pop_title.setText("选择时间");

        m_popup = new TXPopListMenu(view);
        m_popup.setOnDismissListener(dismissListener);
            m_tv_pop_confirm.setText("确定");
        if(TYPE==TYPE_START){
            m_tv_pop_left.setText("取消");
            // Start time must hold "H:M" text, or the current time is used while it is unset; the
            // first part is read as the hour and the last part as the minute, and both are parsed
            // as integers.
            String st = lines_cd.getStart_time();
            if (st == null) {
                Calendar now = Calendar.getInstance();
                st = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
            }
            // Example: "08:30" splits to {"08","30"}, which gives hour 8 and minute 30 to the
            // picker.
            String[] strm = st.split(":");
            String str_h = strm[0];
            String str_m = strm[strm.length-1];
            timePickerUtils = new TXTimePickerUtils(c,m_ll_show, Integer.parseInt(str_h), Integer.parseInt(str_m));
        }else{
            m_tv_pop_left.setText("下班不拼车");
            // End time is read the same way as the start time, first part as hour and last part as
            // minute; the current time is used when it is unset or "NO".
            String et = lines_cd.getEnd_time();
            if (et == null || !et.contains(":")) {
                Calendar now = Calendar.getInstance();
                et = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
            }
            String[] strm = et.split(":");
            String str_h = strm[0];
            String str_m = strm[strm.length-1];
            timePickerUtils = new TXTimePickerUtils(c,m_ll_show, Integer.parseInt(str_h), Integer.parseInt(str_m));
        }
    }

    //设置屏幕背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window; 0.8 dims it behind the popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Applies an address picked in SelectAddressActivity to the start or end fields, then
     * re-validates the form. Cancelled results and other request codes skip the copy but still
     * reach the validation and route steps.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case AC_ADDR_START:
                if (resultCode == Activity.RESULT_OK) {
                    // Expects the picked place as a Parcelable c_address stored under the key
                    // "TXAddress".
                    Bundle bd = data.getExtras();
                    c_address addr = bd.getParcelable("TXAddress");
                    lines_cd.setStart_province(addr.getProvinceName());
                    lines_cd.setStart_city(addr.getCityName());
                    lines_cd.setStart_title(addr.getTitle());
                    lines_cd.setStart_address(addr.getStreet());
                    lines_cd.setStart_lng(addr.getLongitude());
                    lines_cd.setStart_lat(addr.getLatitude());
                    lines_cd.setStart_district(addr.getDistrictName());
                    m_start.setText(addr.getTitle());
                }
                break;
            case AC_ADDR_END:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bd = data.getExtras();
                    c_address addr = bd.getParcelable("TXAddress");
                    lines_cd.setEnd_province(addr.getProvinceName());
                    lines_cd.setEnd_city(addr.getCityName());
                    lines_cd.setEnd_title(addr.getTitle());
                    lines_cd.setEnd_address(addr.getStreet());
                    lines_cd.setEnd_lng(addr.getLongitude());
                    lines_cd.setEnd_lat(addr.getLatitude());
                    lines_cd.setEnd_district(addr.getDistrictName());
                    m_end.setText(addr.getTitle());
                }
                break;
            default: break;
        }
        // Runs for every result, including cancelled ones, so the button state reflects the
        // current line.
        CheckSubmit();

        //-- 计算最高限价
        if (lines_cd.getStart_address() != null && lines_cd.getEnd_address() != null) {
            // NaviLatLng takes latitude first, then longitude.
            NaviLatLng ptStart = new NaviLatLng(lines_cd.getStart_lat(), lines_cd.getStart_lng());
            NaviLatLng ptEnd = new NaviLatLng(lines_cd.getEnd_lat(), lines_cd.getEnd_lng());
            // Clearing first keeps each list at exactly one point, so repeated picks do not pile
            // stale points into the request.
            m_startPoints.clear();
            m_endPoints.clear();
            m_startPoints.add(ptStart);
            m_endPoints.add(ptEnd);
            // A false return means the request was not started. Otherwise the outcome arrives
            // later in onCalculateRouteSuccess or onCalculateRouteFailure.
            if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null,
                    AMapNavi.DrivingDefault)) {
                Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {
    }

    /**
     * Applies the multi-choice weekday result: the flags are reset, each returned label sets its
     * day to 1, and the labels are shown joined by commas. For example, choosing Monday and Friday
     * sets only Mon and Fri and shows "周一, 周五".
     */
    @Override
    public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {
        if (requestCode == REQUEST_LIST_MULTIPLE)
        {
            StringBuilder sb = new StringBuilder();
            ResetCycle();
            for (CharSequence value : values)
            {
                if (sb.length() > 0)
                {
                    sb.append(", ");
                }
                sb.append(value);
                if(value.equals("周一")){
                    lines_cd.setMon(1);
                }
                if(value.equals("周二")){
                    lines_cd.setTue(1);
                }
                if(value.equals("周三")){
                    lines_cd.setWed(1);
                }
                if(value.equals("周四")){
                    lines_cd.setThu(1);
                }
                if(value.equals("周五")){
                    lines_cd.setFri(1);
                }
                if(value.equals("周六")){
                    lines_cd.setSat(1);
                }
                if(value.equals("周日")){
                    lines_cd.setSun(1);
                }
            }
            m_cycle.setText(sb);
        }
        // Validation runs for any request code, after the flags have been updated.
        CheckSubmit();
    }

    @Override
    public void onCancelled(int requestCode) {
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // show positive button clicked
        if (requestCode == REQUEST_SIMPLE_DIALOG)
        {
            Toast.makeText(c, "Positive button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // show negative button clicked
        if (requestCode == REQUEST_SIMPLE_DIALOG)
        {
            Toast.makeText(c, "Negative button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    /**
     * The date-picker negative button for the return time stores "NO", meaning no return ride,
     * just as the popup's left button does.
     */
    @Override
    public void onNegativeButtonClicked(int resultCode,Date date) {
        switch (resultCode) {
            case REQUEST_TIME_PICKER_BACK:
                m_backTime.setText("NO");
                lines_cd.setEnd_time("NO");
                break;
            default: break;
        }
        CheckSubmit();
    }

    /**
     * Date-picker positive button: the picked hour is kept, the minute is remapped as traced
     * below, and the result is stored as "HH:MM" and shown with the period name from GetTimeName.
     * The raw Date is also kept in startdate or enddate.
     */
    @Override
    public void onPositiveButtonClicked(int resultCode, Date date) {
        Calendar calendar = Calendar.getInstance();
        String timeName;
        String str;
        switch (resultCode) {
            case REQUEST_TIME_PICKER:
                calendar.setTime(date);
                startdate = date;
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                timeName= TXCommon.GetTimeName(hour);
                String arg_h = TXCommon.Format2Byte(hour);
                // Only min%12 matters, and the result is a multiple of 5 from 0 to 55. Minute 3
                // gives 3*5=15; minute 7 gives 1*5+30=35; minute 14 gives 2%6*5=10.
                int xx = min%12;
                if (xx < 6) {
                    xx %= 6;
                    xx *= 5;
                }else{
                    xx %= 6;
                    xx *= 5;
                    xx += 30;
                }
                String arg_min = TXCommon.Format2Byte(xx);
                str = String.format("%s:%s", arg_h, arg_min);
                lines_cd.setStart_time(str);
                str = String.format("%s %s点%s分 上班", timeName, arg_h, arg_min);
                m_endTime.setText(str);
                break;
            case REQUEST_TIME_PICKER_BACK:
                calendar.setTime(date);
                enddate = date;
                int hourback = calendar.get(Calendar.HOUR_OF_DAY);
                int minback = calendar.get(Calendar.MINUTE);
                timeName= TXCommon.GetTimeName(hourback);
                String arg_h_back = TXCommon.Format2Byte(hourback);
                // Same minute mapping as in the outbound branch.
                int xx_back = minback%12;
                if (xx_back < 6) {
                    xx_back %= 6;
                    xx_back *= 5;
                }else{
                    xx_back %= 6;
                    xx_back *= 5;
                    xx_back += 30;
                }
                String arg_min_back = TXCommon.Format2Byte(xx_back);
                str = String.format("%s:%s", arg_h_back, arg_min_back);
                lines_cd.setEnd_time(str);
                str = String.format("%s %s点%s分 下班", timeName, arg_h_back, arg_min_back);
                m_backTime.setText(str);
                break;
            default: break;
        }
        CheckSubmit();
    }

    /**
     * Requests the line named by the "lineid" intent extra. On success, the parsed detail's line
     * replaces lines_cd and autoValue refreshes the form. Failure and error leave the blank line
     * in place and only show a toast.
     */
    private void OnGetLine()
    {
        String line_id = getIntent().getStringExtra("lineid");
        modifyManager.getLines(line_id);
        modifyManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String rc = (String) object;
                lines_cd = fastjson_helper.deserialize(rc,sc_line_ad_detail.class).getLine();
                autoValue();
            }

            @Override
            public void failure() {
                Toast.makeText(TXApplication.GetApp(), "服务器繁忙，请稍后再试！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(TXApplication.GetApp(),errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the loaded line into the views and enables submit directly, without running
     * CheckSubmit. The stored distance is treated as metres and shown rounded up to whole
     * kilometres: for example, 12345 becomes 12.345, then 13.0.
     */
    private void autoValue() {
        m_start.setText(lines_cd.getStart_title());
        m_end.setText(lines_cd.getEnd_title());
        m_endTime.setText(lines_cd.getStart_time());
        m_backTime.setText(lines_cd.getEnd_time());
        m_cycle.setText(getcdCycle(lines_cd));
        // Concatenating with an empty string turns the int price into text; the plus, minus and
        // submit handlers parse it back with Integer.parseInt.
        m_price.setText(lines_cd.getPrice()+"");
        m_topPrice = lines_cd.getTop_price();
        double cd = lines_cd.getDistance();
        double km_int = cd/1000.0;
        double km_up = Math.ceil(km_int);
        String str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", km_up, m_topPrice);
        m_priceMsg.setText(str);
        m_btnSubmit.setEnabled(true);

    }

    /**
     * Builds the weekday label with one slot per day, separated by single spaces, and unset days
     * leave empty slots. For example, Monday and Thursday alone give "周一   周四   ", because all six
     * separators are always kept.
     */
    public String getcdCycle(c_lines_ad lines_cd){
        String str_mon;
        String str_tue;
        String str_wed;
        String str_thu;
        String str_fri;
        String str_sat;
        String str_sun;

        if (lines_cd.getMon()==1){
            str_mon = "周一";
        }else {
           str_mon = "";
        }
        if (lines_cd.getTue()==1){
            str_tue = "周二";
        }else {
            str_tue = "";
        }
        if (lines_cd.getWed()==1){
            str_wed = "周三";
        }else {
            str_wed = "";
        }
        if (lines_cd.getThu()==1){
            str_thu = "周四";
        }else {
            str_thu = "";
        }
        if (lines_cd.getFri()==1){
            str_fri = "周五";
        }else {
            str_fri = "";
        }
        if (lines_cd.getSat()==1){
            str_sat = "周六";
        }else{
            str_sat = "";
        }
            if (lines_cd.getSun()==1){
                str_sun = "周日";
            }else {
                str_sun = "";
            }

        return str_mon+" "+str_tue+" "+str_wed+" "+str_thu+" "+str_fri+" "+str_sat+" "+str_sun;
    }
    /**
     * Enables submit only when both addresses, both titles and both times are non-empty, start and
     * end differ, and at least one weekday is set; the same flag is returned. Missing fields
     * disable the button silently. An end time of "NO" counts as filled, so a line without a
     * return ride can still pass.
     */
    private boolean CheckSubmit() {
        boolean bSubmit = true;

        if (lines_cd.getStart_address() != null && lines_cd.getEnd_address() != null) {
            if (lines_cd.getStart_title() == null || lines_cd.getStart_title().equals(""))
                bSubmit = false;
            if (lines_cd.getEnd_title() == null || lines_cd.getEnd_title().equals(""))
                bSubmit = false;
            if (lines_cd.getStart_time() == null || lines_cd.getStart_time().equals(""))
                bSubmit = false;
            if (lines_cd.getEnd_time() == null || lines_cd.getEnd_time().equals(""))
                bSubmit = false;
        } else{
            bSubmit = false;
        }

        if (bSubmit) {
            // The two places count as the same only when both the title and the address match.
            if (lines_cd.getStart_title().equals(lines_cd.getEnd_title())
                    && lines_cd.getStart_address().equals(lines_cd.getEnd_address())) {
                Toast.makeText(getApplicationContext(), "起止地点不能相同哦！",
                        Toast.LENGTH_LONG).show();
                bSubmit = false;
            }
            // Each flag is 0 or 1, so a zero sum means no day is selected; the prompt replaces the
            // cycle label text.
            if (lines_cd.getMon()+lines_cd.getTue()+lines_cd.getWed()+lines_cd.getThu()
                    +lines_cd.getFri()+lines_cd.getSat()+lines_cd.getSun() == 0) {
                m_cycle.setText("请至少选择一项。");
                bSubmit = false;
            }
        }

        m_btnSubmit.setEnabled(bSubmit);
        return bSubmit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int arg0) {

    }

    /**
     * Shows the same message as a refused route request and leaves the previous distance and top
     * price unchanged.
     */
    @Override
    public void onCalculateRouteFailure(int arg0) {
        Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Stores the route length as the line distance. If car data has arrived, it then computes the
     * price ceiling from car_oil divided by 100, the fuel price (the 93 price when the oil type is
     * 0, otherwise the 97 price), the rounded-up kilometres and the surcharge ratio.
     */
    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = m_mapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }
        lines_cd.setDistance(naviPath.getAllLength());
        double cd = lines_cd.getDistance();
        // Without car data, the distance is still saved, but m_topPrice and the price views keep
        // their old values.
        if (car_attach == null) {
            return;
        }

        double cpp = 0.0;
        if (car_attach.getCar_oil_type() == 0) {
            cpp = car_attach.getCar_oil_price_93();
        } else cpp = car_attach.getCar_oil_price_97();

        int cavg = car_attach.getCar_oil();
        double car_fee = car_attach.getCar_attach_price();

        double km_int = cd/1000.0;
        double km_up = Math.ceil(km_int);
        // 油耗 x 油价 x 公里数的一半，加上附加费比例后向上取整，最低 3 元
        double dm = cavg / 100.0 * cpp * km_up / 2.0 * (1 + car_fee);
        // Example: car_oil 8, price 7.0, 25 km and surcharge 0.2 give 0.08*7.0*25/2*1.2 = 8.4,
        // which rounds up to 9.
        int money = (int) Math.ceil(dm) ;

        if (money < 3) money = 3;
        m_topPrice = money;
        lines_cd.setTop_price(m_topPrice);
        String str = String.format("%d", m_topPrice);
        // The price field is reset to the new ceiling, which replaces any lower price the user had
        // set.
        m_price.setText(str);
        str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", km_up, m_topPrice);
        m_priceMsg.setText(str);

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int arg0, String arg1) {

    }

    @Override
    public void onGpsOpenStatus(boolean arg0) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation arg0) {

    }

    @Override
    public void onLocationChanged(Location arg0) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onStartNavi(int arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics page tracking is paired: StatService.onResume here and StatService.onPause in
        // onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Steps the price by one yuan. Plus stops at m_topPrice and shows a toast with the allowed
     * range; minus stops at 0. The current value is parsed from the price text, so that text must
     * stay a plain integer.
     */
    View.OnClickListener OnPlusMinusClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int price = Integer.parseInt(m_price.getText().toString());
            switch (v.getId())
            {
                case R.id.btn_plus:
                    if (price >= m_topPrice) {
                        String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
                        Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
                    } else {
                        m_price.setText(""+(++price));
                    }
                    break;
                case R.id.btn_minus:
                    if (price > 0) {
                        m_price.setText(""+(--price));
                    }
                    break;
            }
        }
    };
    /**
     * Submits only when the price is at most m_topPrice. It sets line_type to 2, fills in the
     * mobile and id of the user held by the application, and sends the whole line for update. The
     * other fields rely on the button's enabled state set by CheckSubmit or autoValue.
     */
    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int price = Integer.parseInt("" + m_price.getText());
            if (price > m_topPrice){
                String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
                Toast.makeText(c, pricetip, Toast.LENGTH_LONG).show();
            }else{
                lines_cd.setPrice(price);
                lines_cd.setLine_type(2);
                lines_cd.setUser_mobile(m_app.GetUser().getMobile());
                lines_cd.setUser_id(m_app.GetUser().getId());
                modifyManager.updateLine(lines_cd);
                modifyManager.setCallBack2(updateCallBack);
            }
        }
    };

    /**
     * On success, sets RESULT_OK with an empty intent, shows a toast and closes. Failure and error
     * keep the form open and only show a toast.
     */
    ICallBack updateCallBack = new ICallBack() {
        @Override
        public void success(Object object) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            Toast.makeText(TXApplication.GetApp(), "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void failure() {
            Toast.makeText(TXApplication.GetApp(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void error(sc_errorcode errorcode) {
            Toast.makeText(TXApplication.GetApp(),errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
        }
    };
}
