/*
 * Builds a weekly carpool line in one tx_app_lines_cd and posts it to the server as JSON. The
 * start point comes from a location fix or from SelectAddressActivity, and the end point from that
 * same activity. Times and weekdays come from dialogs, and each of these results re-runs
 * CheckSubmit, which enables the submit button only when the line is complete and consistent. Once
 * both addresses are known, a driving route is calculated. Its length, together with car data
 * fetched in onCreate, sets the price cap that bounds the plus and minus buttons. A successful
 * submit returns RESULT_OK to the caller and closes the screen.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.tx_app_lines_cd;
import com.melsator.txapp.txstructs.tx_model_car_attach;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * One activity is the listener for location, navigation and every dialog, so callbacks shared by
 * several dialogs tell them apart by the request code they get back.
 */
public class ReleaseODActivity extends FragmentActivity implements AMapLocationListener,AMapNaviListener,ISimpleDialogListener, IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener {

    /**
     * Request codes handed to the dialog builders and returned in the callbacks.
     * REQUEST_LIST_MULTIPLE, REQUEST_TIME_PICKER and REQUEST_TIME_PICKER_BACK route the weekday
     * and time answers, while REQUEST_SIMPLE_DIALOG only selects a toast.
     */
    private static final int REQUEST_PROGRESS = 1;
    private static final int REQUEST_SIMPLE_DIALOG = 42;

    private static final int REQUEST_LIST_SIMPLE = 9;
    private static final int REQUEST_LIST_MULTIPLE = 10;
    private static final int REQUEST_LIST_SINGLE_OIL = 11;
    private static final int REQUEST_DATE_PICKER = 12;
    private static final int REQUEST_TIME_PICKER = 13;
    private static final int REQUEST_TIME_PICKER_BACK = 14;
    private static final int REQUEST_LIST_SINGLE_PRICE = 15;

    private TextView m_start; // 出发地址
    private TextView m_end; // 目的地址
    private TextView m_endTime; // 到达时间
    private TextView m_backTime; // 返回时间
    private TextView m_cycle; // 拼车周期
    private TextView m_btnSubmit;

    private LinearLayout m_llStart;
    private LinearLayout m_llEnd;
    private LinearLayout m_llEndTime;
    private LinearLayout m_llBackTime;
    private LinearLayout m_llCycle;


    private ImageView m_back = null; // 后退
    private TXApplication m_app = null;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to know whether
     * the returned address is the start or the end.
     */
    private final int AC_ADDR_START = 0;
    private final int AC_ADDR_END = 1;

    /**
     * Shared by the arrival and return pickers. Each row click sets the date, title, both buttons
     * and the request code again before showing, so the other picker's settings do not carry over.
     */
    private DatePickerDialogFragment.SimpleDialogBuilder m_timePicker = null; // 时间选择器对话框
    private ListDialogFragment.SimpleListDialogBuilder m_cycleDlg = null; // 周期选择器对话框

    private LocationManagerProxy m_location; // 地址定位
    private AMapNavi m_mapNavi = null;

    /**
     * After onActivityResult refills them, each list holds exactly one point, and they are reused
     * for every route calculation.
     */
    private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();

    ReleaseODActivity activity = this;

    /**
     * The line being built. Every handler writes into it, and CheckSubmit and the submit click
     * read it. It is created in onCreate, so it exists before the location fix or any dialog
     * answer can arrive.
     */
    tx_app_lines_cd lines_cd;

    private ImageView m_plus; // 加价按钮
    private ImageView m_minus; // 减价按钮
    private TextView m_price; // 限价
    /**
     * Stays 0 until onCalculateRouteSuccess prices a route, so before that the plus button can
     * only show the range toast.
     */
    private int m_topPrice = 0; // 上限
    private TextView m_priceMsg;
    /**
     * Set only when a time picker's positive button is pressed, together with start_time or
     * end_time; CheckSubmit compares them in milliseconds.
     */
    private Date startdate;
    private Date enddate;

    /**
     * Looks up the views and wires the click handlers. It must run after setContentView, and
     * before LocationStart, which writes into m_start.
     */
    private void Init() {
        m_start = (TextView) findViewById(R.id.start);
        m_end = (TextView) findViewById(R.id.end);
        m_endTime = (TextView) findViewById(R.id.endtime);
        m_backTime = (TextView) findViewById(R.id.backtime);
        m_cycle = (TextView) findViewById(R.id.cycle);
        m_price = (TextView) findViewById(R.id.price);
        m_priceMsg = (TextView) findViewById(R.id.tv_price_msg);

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

        m_plus = (ImageView) findViewById(R.id.btn_plus);
        m_plus.setOnClickListener(OnPlusMinusClick);

        m_minus = (ImageView) findViewById(R.id.btn_minus);
        m_minus.setOnClickListener(OnPlusMinusClick);
    }

    // 设置周期
    private void InitCycle()
    {
        // The default cycle is Monday to Friday, matching positions 0 to 4 that the cycle dialog
        // checks when it opens.
        lines_cd.setMon(1); // 默认周一、周二、周三、周四、周五
        lines_cd.setTue(1);
        lines_cd.setWed(1);
        lines_cd.setThu(1);
        lines_cd.setFri(1);
        lines_cd.setSat(0); // 周六日，默认不选。
        lines_cd.setSun(0);
    }

    // 清空周期
    private void ResetCycle(){
        // Sets every weekday to 0 so that onListItemsSelected can then mark just the chosen days.
        TXCycle cycle = new TXCycle();
        lines_cd.setMon(0);
        lines_cd.setTue(0);
        lines_cd.setWed(0);
        lines_cd.setThu(0);
        lines_cd.setFri(0);
        lines_cd.setSat(0);
        lines_cd.setSun(0);
    }

    // 点击触发
    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bd;
            Calendar calendar;
            switch (v.getId()){
                case R.id.ll_start:
                    intent = new Intent(ReleaseODActivity.this,SelectAddressActivity.class);
                    bd = new Bundle();
                    bd.putString("address_type", "从哪里出发？");
                    intent.putExtras(bd);
                    startActivityForResult(intent,AC_ADDR_START);
                    break;
                case R.id.ll_end:
                    intent = new Intent(ReleaseODActivity.this,SelectAddressActivity.class);
                    bd = new Bundle();
                    bd.putString("address_type", "要到哪儿去？");
                    intent.putExtras(bd);
                    startActivityForResult(intent, AC_ADDR_END);
                    break;
                case R.id.ll_cycle:
                    m_cycleDlg.setTitle("每周几拼车？");
                    m_cycleDlg.setItems(new String[]{"周一", "周二", "周三", "周四", "周五","周六","周日"});
                    m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
                    m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    m_cycleDlg.setConfirmButtonText(android.R.string.ok);
                    m_cycleDlg.setCancelButtonText(android.R.string.cancel);
                    // Pre-checks Monday to Friday each time the dialog opens, whatever cycle
                    // lines_cd currently holds.
                    m_cycleDlg.setCheckedItems(new int[]{0, 1, 2, 3,4});
                    m_cycleDlg.show();
                    break;
                case R.id.ll_end_time:
                    calendar = Calendar.getInstance();
                    // Presets today's date at 8:30; Calendar.set takes the hour here in 24-hour
                    // form.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 8, 30);
                    m_timePicker.setDate(calendar.getTime());
                    m_timePicker.setTitle("设置上班时间");
                    m_timePicker.setPositiveButtonText(android.R.string.ok);
                    m_timePicker.setNegativeButtonText(android.R.string.cancel);
                    m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
                    m_timePicker.show();
                    break;
                case R.id.ll_back_time:
                    calendar = Calendar.getInstance();
                    // Presets today's date at 17:30, so 17 means 5 PM.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 17, 30);
                    m_timePicker.setDate(calendar.getTime());
                    m_timePicker.setTitle("设置下班时间");
                    m_timePicker.setPositiveButtonText(android.R.string.ok);
                    // The negative button is relabelled "no carpool after work", and
                    // onNegativeButtonClicked turns it into the return time "NO".
                    m_timePicker.setNegativeButtonText("下班不拼车");
                    m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
                    m_timePicker.show();
                    break;
            }
        }
    };

    /**
     * Steps the price by 1 within 0 to m_topPrice. The current value is parsed back from m_price,
     * so that text must hold a plain integer.
     */
    View.OnClickListener OnPlusMinusClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int price = Integer.parseInt(m_price.getText().toString());
            switch (view.getId()) {
                case R.id.btn_plus:
                    // With m_topPrice at 10, a price of 10 is refused with a toast naming the
                    // range 0-10, while 9 becomes 10.
                    if (price >= m_topPrice){
                        String pricetip = String.format("请将价格设置在0-%d内", m_topPrice);
                        Toast.makeText(activity, pricetip, Toast.LENGTH_LONG).show();
                    }
                    else
                        m_price.setText(price + 1 + "");
                    break;
                case R.id.btn_minus:
                    // Minus stops at 0, so the price never goes negative.
                    if (price > 0)
                        m_price.setText(price - 1 + "");
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher OnEditWatcherPrice = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            CheckSubmit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_od);

        m_app = (TXApplication) getApplication();

        Init();

        // Created after Init wires the views and before LocationStart requests a fix, because the
        // location callback writes the start fields into it.
        lines_cd = new tx_app_lines_cd();
        InitCycle();

        // Both builders are bound to this activity's fragment manager; their answers come back
        // through the dialog listener methods below.
        m_timePicker = TimePickerDialogFragment.createBuilder(this, getSupportFragmentManager());
        m_cycleDlg = ListDialogFragment.createBuilder(activity, getSupportFragmentManager());

        // Registers this activity for navigation events, so route results arrive in
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        m_mapNavi = AMapNavi.getInstance(this);
        m_mapNavi.setAMapNaviListener(this);

        LocationStart();

        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fetches the car data asynchronously with the user's id and token; route pricing needs
        // the result in car_attach.
        RequestParams oilparams = new RequestParams();
        oilparams.put("userid", m_app.GetUser().getId());
        oilparams.put("token", m_app.GetUser().getToken());
        TXAsyncHttpClient.post(m_oilURL, oilparams, OilresponseHandler);
    }

    private tx_model_car_attach car_attach;
    private String m_oilURL = "/user/getcarattach.htm";

    /**
     * Parses the body twice: first as tx_errorcode, and then, only if it carries no error code, as
     * the car data. Parse errors and transport failures both leave car_attach null, and pricing
     * then stops after storing the distance.
     */
    AsyncHttpResponseHandler OilresponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // 解析错误码
            String rc = new String(responseBody);
            try {
                tx_errorcode resp = fastjson_helper.deserialize(rc, tx_errorcode.class);
                if (resp.getErrorcode() != null) {
                    Toast.makeText(ReleaseODActivity.this, resp.getErrormsg(), Toast.LENGTH_SHORT).show();
                } else { // 查询成功，获得参数
                    car_attach = fastjson_helper.deserialize(rc, tx_model_car_attach.class);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };

    /**
     * Shared by every submit click, which writes the same keys into it again each time.
     */
    RequestParams params = new RequestParams();

    // 开始定位
    private void LocationStart() {
        // Placeholder text that stays in the start row until a successful fix replaces it.
        m_start.setText("正在定位起点...");
        m_location = LocationManagerProxy.getInstance(this);
        m_location.requestLocationData("lbs", -1, 15, this);
    }

    // 定位完毕
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // 重写接口定位
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fills the line's start from the fix only when the location error code is 0; otherwise it
        // only logs, and the placeholder text stays. The start fields are stored even when the
        // place name is missing, so the coordinates still feed the route.
        TXAddress addr = new TXAddress();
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

            // 构建提单
            lines_cd.setStart_province(addr.getProvinceName());
            lines_cd.setStart_city(addr.getCityName());
            lines_cd.setStart_title(addr.getTitle());
            lines_cd.setStart_address(addr.getStreet());
            lines_cd.setStart_lng(addr.getLongitude());
            lines_cd.setStart_lat(addr.getLatitude());
            lines_cd.setStart_district(addr.getDistrictName());

            // Treats both the text "null" and an empty string as no place name, and shows a prompt
            // to enter the start by hand instead.
            if (str.equals("null") || str.equals(""))
                str = "定位起始地点失败，请手动输入";
            m_start.setText(str);

            // The city goes through the same check and is passed to the application only when it
            // has a real value.
            if (!amapLocation.getCity().equals("null") && !amapLocation.getCity().equals(""))
                m_app.SetLocalCity(amapLocation.getCity());
        } else if (amapLocation != null) {
            Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
        } else {
            Log.e("AmapErr", "Location ERR: null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TXAddress addr;
        switch (requestCode) {
            case AC_ADDR_START:
                if (resultCode == RESULT_OK) {
                    addr = data.getExtras().getParcelable("TXAddress");
                    // 构建提单
                    lines_cd.setStart_province(addr.getProvinceName());
                    lines_cd.setStart_city(addr.getCityName());
                    lines_cd.setStart_title(addr.getTitle());
                    lines_cd.setStart_address(addr.getStreet());
                    lines_cd.setStart_lng(addr.getLongitude());
                    lines_cd.setStart_lat(addr.getLatitude());

                    m_start.setText(addr.getTitle());
                }
                break;
            case AC_ADDR_END:
                if (resultCode == RESULT_OK) {
                    addr = data.getExtras().getParcelable("TXAddress");
                    lines_cd.setEnd_province(addr.getProvinceName());
                    lines_cd.setEnd_city(addr.getCityName());
                    lines_cd.setEnd_title(addr.getTitle());
                    lines_cd.setEnd_address(addr.getStreet());
                    lines_cd.setEnd_lng(addr.getLongitude());
                    lines_cd.setEnd_lat(addr.getLatitude());


                    m_end.setText(addr.getTitle());
                }
                break;
            default:
                break;
        }
        CheckSubmit();

        // The route needs both ends, so until both addresses are set the method stops here.
        if (lines_cd.getStart_address() == null || lines_cd.getEnd_address() == null)
            return;

        // 启动导航，算距离
        NaviLatLng nStart = new NaviLatLng(lines_cd.getStart_lat(),lines_cd.getStart_lng());
        NaviLatLng nEnd = new NaviLatLng(lines_cd.getEnd_lat(),lines_cd.getEnd_lng());
        m_startPoints.clear();
        m_endPoints.clear();
        m_startPoints.add(nStart);
        m_endPoints.add(nEnd);

        // A false return means the calculation did not start. Otherwise the result arrives later
        // through onCalculateRouteSuccess or onCalculateRouteFailure.
        if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null,
                AMapNavi.DrivingDefault)) {
            Toast.makeText(activity, "计算起终点距离失败，请稍候再试!",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {

    }

    @Override
    public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {
        if (requestCode == REQUEST_LIST_MULTIPLE) {
            StringBuilder sb = new StringBuilder();
            TXCycle cycle = new TXCycle();
            ResetCycle();
            for (CharSequence value : values) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(value);
                if (value.equals("周一"))
                    lines_cd.setMon(1);
                if (value.equals("周二"))
                    lines_cd.setTue(1);
                if (value.equals("周三"))
                    lines_cd.setWed(1);
                if (value.equals("周四"))
                    lines_cd.setThu(1);
                if (value.equals("周五"))
                    lines_cd.setFri(1);
                if (value.equals("周六"))
                    lines_cd.setSat(1);
                if (value.equals("周日"))
                    lines_cd.setSun(1);
            }
            m_cycle.setText(sb);
        }
        // Runs for any request code, not only the weekday list.
        CheckSubmit();
    }

    @Override
    public void onCancelled(int requestCode) {
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == REQUEST_SIMPLE_DIALOG) {
            Toast.makeText(this, "Positive button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == REQUEST_SIMPLE_DIALOG) {
            Toast.makeText(this, "Negative button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onNegativeButtonClicked(int resultCode, Date date) {
        switch (resultCode) {
            case REQUEST_TIME_PICKER_BACK:
                m_backTime.setText("NO");
                lines_cd.setEnd_time("NO");
                break;

        }
        CheckSubmit();
    }

    @Override
    public void onPositiveButtonClicked(int resultCode, Date date) {
        Calendar calendar = Calendar.getInstance();
        switch (resultCode) {
            case REQUEST_TIME_PICKER:
                calendar.setTime(date);
                startdate = date;
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String day = TXCommon.GetTimeName(hour);
                String shour = TXCommon.Format2Byte(hour);
                String sminute = TXCommon.Format2Byte(minute);
                String strtime = String.format("%s:%s",shour,sminute);
                lines_cd.setStart_time(strtime);
                strtime = String.format("%s %s点%s分 上班",day,shour,sminute);
                m_endTime.setText(strtime);
                break;
            case REQUEST_TIME_PICKER_BACK:
                calendar.setTime(date);
                enddate = date;
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                day = TXCommon.GetTimeName(hour);
                shour = TXCommon.Format2Byte(hour);
                sminute = TXCommon.Format2Byte(minute);
                strtime = String.format("%s:%s",shour,sminute);
                lines_cd.setEnd_time(strtime);
                strtime = String.format("%s %s点%s分 下班",day,shour,sminute);
                m_backTime.setText(strtime);
                break;
        }
        CheckSubmit();
    }


    // 检查是否提交
    private boolean CheckSubmit() {
        boolean bSubmit = true;

        if (lines_cd.getStart_address() == null || lines_cd.getEnd_address() == null) {
            bSubmit = false;
        } else {
            if (lines_cd.getStart_title() == null || lines_cd.getStart_title().equals(""))
                bSubmit = false;
            if (lines_cd.getEnd_title() == null || lines_cd.getEnd_title().equals(""))
                bSubmit = false;
            if (lines_cd.getStart_time() == null || lines_cd.getStart_time().equals(""))
                bSubmit = false;
            if (lines_cd.getEnd_time() == null || lines_cd.getEnd_time().equals(""))
                bSubmit = false;
        }

        if (bSubmit){
            // Start and end count as the same place only when both the title and the address
            // match.
            if (lines_cd.getStart_title().equals(lines_cd.getEnd_title())
                    && lines_cd.getStart_address().equals(lines_cd.getEnd_address())) {
                Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
                bSubmit = false;
            }
            // Skipped when the return is "NO". Otherwise equal times also fail, for example an
            // arrival at 8:30 and a return at 8:30 on the same day.
            if (!lines_cd.getEnd_time().equals("NO")) { // 下班拼车时，返程须晚于到达
                if (enddate.getTime() <= startdate.getTime()) {
                    m_backTime.setText("呀！我作为返程，不能比到达时间还早的");
                    bSubmit = false;
                }
            }
            // Days hold 0 or 1, so a sum of 0 means no weekday is chosen.
            if (lines_cd.getMon() + lines_cd.getTue()
                    + lines_cd.getWed() + lines_cd.getThu()
                    + lines_cd.getFri() + lines_cd.getSat()
                    + lines_cd.getSun() == 0){
                m_cycle.setText("请至少选择一项。");
                bSubmit = false;
            }
        }
        m_btnSubmit.setEnabled(bSubmit);
        return bSubmit;
    }

    /**
     * Fills in the price, line type 2, and the mobile number and id of the logged-in user, then
     * posts the serialized line together with userid and token. Nothing is re-checked here; the
     * enabled state set by CheckSubmit is what holds back incomplete lines.
     */
    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Throws NumberFormatException if the price text is not an integer.
            int price = Integer.parseInt("" + m_price.getText());
            lines_cd.setPrice(price);
            lines_cd.setLine_type(2); // 我是车主
            lines_cd.setUser_mobile(m_app.GetUser().getMobile());
            lines_cd.setUser_id(m_app.GetUser().getId());

            params.put("userid", m_app.GetUser().getId());
            params.put("token", m_app.GetUser().getToken());

            fastjson_helper helper = new fastjson_helper();
            String strjson = fastjson_helper.serialize(lines_cd);
            params.put("params", strjson);
            TXAsyncHttpClient.post(m_strURL, params, responseHandler);
        }
    };

    private String m_strURL = "release/releasecd.htm";
    /**
     * A body without an error code counts as success, and the activity returns RESULT_OK with an
     * empty intent and closes. An error code shows its message and keeps the screen open; bodies
     * that cannot be parsed are ignored.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // 解析错误码
            String rc = new String(responseBody);
            try {
                tx_errorcode resp = fastjson_helper.deserialize(rc, tx_errorcode.class);
                if (resp.getErrorcode() != null) {
                    Toast.makeText(TXApplication.GetApp(), resp.getErrormsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception ex) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Transport failures only show a toast, so the user can submit again.
            Toast.makeText(activity, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * This and the other empty navigation callbacks only satisfy AMapNaviListener; only the two
     * route-calculation callbacks act.
     */
    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    /**
     * Fires after a calculation that did start has failed; the stored distance and price cap stay
     * as they were.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
        Toast.makeText(activity, "计算起终点距离失败，请稍候再试!",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = m_mapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }
        lines_cd.setDistance(naviPath.getAllLength());

        if (car_attach == null) {
            return;
        }
        // 开始算价
        double dUpPrice, oilPrice=0.0, attachPrice, dUpTotal;
        // Oil type 0 selects the 93 price, and any other value selects the 97 price.
        if (car_attach.getCar_oil_type() == 0)
            oilPrice = car_attach.getCar_oil_price_93();
        else
            oilPrice = car_attach.getCar_oil_price_97();
        int oil = car_attach.getCar_oil(); // 油耗
        attachPrice = car_attach.getCar_attach_price(); // 维护费（费率）

        int distance = lines_cd.getDistance(); // 距离（米）
        // oil is an int, so dividing by 100.0 keeps the fraction. With oil 8, oil price 6.0,
        // distance 20000 and attach rate 0.2: 8/100 × 6 × 20 / 2 = 4.8, and 4.8 × 1.2 = 5.76.
        dUpPrice = oil / 100.0 * oilPrice * (distance / 1000.0) / 2.0; // (平均)单人限价
        dUpTotal = dUpPrice * (1 + attachPrice);

        // Rounds up and enforces a minimum of 3: 5.76 becomes 6, and 2.1 becomes 3.
        int upPrice = (int)Math.ceil(dUpTotal);
        if (upPrice < 3)
            upPrice = 3;
        m_topPrice = upPrice;
        lines_cd.setTop_price(upPrice);

        String str = String.format("%d", upPrice);
        // The price starts at the cap, so minus is the only way to lower it.
        m_price.setText(str);

        // Shows the distance in kilometres to one decimal; 20000 meters shows as 20.0.
        str = String.format("%.1f公里，依油耗和车型，最高限价为：%d元/每人/每次", distance/1000.0, upPrice);
        m_priceMsg.setText(str);
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }
}
