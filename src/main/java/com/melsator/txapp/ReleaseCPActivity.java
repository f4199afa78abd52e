/*
 * Publishes a carpool route. The screen builds one tx_app_lines_cp record from several inputs: a
 * start point that is located automatically and can be picked again, a destination, a to-work
 * time, an optional return time and the weekdays. Each location, activity result or dialog answer
 * writes into that record and then calls CheckSubmit, which enables or disables the submit button.
 * Once both addresses are known, an AMapNavi driving route is computed so its length can be stored
 * as the distance. Submitting first requires a real name, so an unverified user goes through
 * PassengerVerificationActivity, whose OK result posts the same payload.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.melsator.txapp.txstructs.tx_app_lines_cp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

//发布拼车信息
public class ReleaseCPActivity extends FragmentActivity
        implements AMapLocationListener, AMapNaviListener,
        ISimpleDialogListener, IDateDialogListener,
        ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener
{
    private ImageView					m_back = null;
    /**
     * Location proxy that delivers the automatic start point to onLocationChanged(AMapLocation).
     */
    private LocationManagerProxy        m_location;
    private TXApplication				m_app;			//总线
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * record fields a returned result fills.
     */
    private final int					AC_ADDR_START = 	0;
    private final int                   AC_ADDR_END =       1;
    private final int					AC_PASSENGER_VERIFICATION = 2;		//实名认证
    private TXAddress                   m_addrStart;
    private TXAddress                   m_addrEnd;

    private TextView                    m_start;
    private TextView                    m_end;
    private TextView                    m_endTime;
    private TextView                    m_backTime;
    private TextView                    m_cycle;
    private TextView 					m_btnSubmit;


    private LinearLayout                m_llStart;
    private LinearLayout                m_llEnd;
    private LinearLayout                m_llEndTime;
    private LinearLayout                m_llBackTime;
    private LinearLayout                m_llCycle;

    /**
     * One builder serves both time fields. Each click resets its title, buttons and request code,
     * so only the request code tells onPositiveButtonClicked which field the chosen time belongs
     * to.
     */
    private DatePickerDialogFragment.SimpleDialogBuilder    m_timePicker = null;
    private TXCycle                                         m_txcycle;
    /**
     * Multi-choice weekday dialog builder, created once in onCreate and reconfigured on every
     * click.
     */
    private ListDialogFragment.SimpleListDialogBuilder      m_cycleDlg = null;
    ReleaseCPActivity                                       m_activity = this;
    private AMapNavi                                        m_mapNavi = null;
    /**
     * Single-element start and end lists handed to calculateDriveRoute; they are cleared before
     * each calculation so an old point is never routed again.
     */
    private ArrayList<NaviLatLng>                           m_startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng>                           m_endPoints = new ArrayList<NaviLatLng>();
    private Date m_dateEnd = null;
    private Date m_dateBack = null;
    private String                                           m_strEndTime;       //上班时
    private String                                           m_strBackTime;      //下班时
    private int                                             m_distance;         //长度

    //以下为对话框的REQUEST CODE
    private static final int        REQUEST_LIST_SIMPLE = 9;
    /**
     * Request codes tag each dialog so the shared dialog listener callbacks can tell which dialog
     * answered; they must stay distinct from one another.
     */
    private static final int        REQUEST_LIST_MULTIPLE= 10;
    private static final int        REQUEST_LIST_SINGLE = 11;
    private static final int        REQUEST_DATE_PICKER = 12;
    private static final int        REQUEST_TIME_PICKER = 13;
    private static final int        REQUEST_TIME_PICKER_BACK = 14;

    /**
     * Line type written into the record just before every submit, on both the direct path and the
     * verification path.
     */
    private static final int        LINE_TYPE_CPA = 3;
    private static final int 		REQUEST_PROGRESS = 1; 				//菊花转请求标识
    private static final int 		REQUEST_SIMPLE_DIALOG = 42;
    /**
     * Request parameters kept for the life of the screen; each submit puts the same four keys
     * again rather than building a new object.
     */
    private RequestParams params = new RequestParams();
    /**
     * The record being built; every input writes here, CheckSubmit reads it, and it is serialized
     * to JSON on submit.
     */
    private tx_app_lines_cp        lines_cp;
    private tx_app_user            app_user;
    /**
     * Relative path passed to TXAsyncHttpClient.post for both submit paths.
     */
    private String                 m_strURL = "/release/releasecp.htm";
    /**
     * Passenger info received from the starting intent and forwarded unchanged as
     * params_passenger_info.
     */
    private String                 passengerJson;

    /**
     * Raw picker dates kept only so CheckSubmit can compare the return time against the to-work
     * time; the record itself holds formatted strings.
     */
    private Date enddate;
    private Date startdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be set before Init, because Init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_cp);
        m_app = (TXApplication) getApplication();

        Init();


        // The record is created before InitCycle and LocationStart, since both write into it, and
        // the location callback can fire at any time afterwards.
        lines_cp = new tx_app_lines_cp();
        InitCycle();
        // The builder comes from TimePickerDialogFragment even though the field is declared with
        // the date-picker builder type.
        m_timePicker = TimePickerDialogFragment.createBuilder(this, getSupportFragmentManager());
        m_cycleDlg = ListDialogFragment.createBuilder(m_activity, getSupportFragmentManager());
        // Starts locating only after Init has bound m_start, which LocationStart writes a status
        // text into.
        LocationStart();

        m_mapNavi = AMapNavi.getInstance(this);
        // Registers this activity for route results; without it, onCalculateRouteSuccess would
        // never fill the distance.
        m_mapNavi.setAMapNaviListener(this);

    //返回
        m_back = (ImageView)findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the text views. Each clickable row uses the single OnLLClick listener, which switches
     * on the view id, and the submit button gets OnSubmitClick.
     */
    private void Init()
    {
        m_start = (TextView)findViewById(R.id.start);
        m_end = (TextView)findViewById(R.id.end);
        m_endTime =(TextView)findViewById(R.id.endtime);
        m_backTime = (TextView)findViewById(R.id.backtime);
        m_cycle = (TextView)findViewById(R.id.cycle);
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
        // May be null if the starting intent carried no such extra; it is put into the request as
        // it is.
        passengerJson = getIntent().getStringExtra("passengerJson");

    }

    /**
     * Default is Monday to Friday, which matches the indices 0 to 4 that the weekday dialog
     * pre-checks.
     */
    private void InitCycle()
    {
        //默认周一到周五
        lines_cp.setMon(1);
        lines_cp.setTue(1);
        lines_cp.setWed(1);
        lines_cp.setThu(1);
        lines_cp.setFri(1);
        lines_cp.setSat(0);
        lines_cp.setSun(0);
    }

    /**
     * Called before applying a weekday selection, so any day the user left unchecked ends as 0
     * rather than keeping its earlier value.
     */
    private void ResetCycle()
    {
        //全部清空
        lines_cp.setMon(0);
        lines_cp.setTue(0);
        lines_cp.setWed(0);
        lines_cp.setThu(0);
        lines_cp.setFri(0);
        lines_cp.setSat(0);
        lines_cp.setSun(0);
    }

    /**
     * Shows a status text until the first location result replaces it. Results come back through
     * the AMapLocationListener overload, because this activity is passed as the listener.
     */
    private void LocationStart()
    {
        m_start.setText("正在定位起点...");
        m_location = LocationManagerProxy.getInstance(this);
        m_location.requestLocationData("lbs", -1, 15, this);
    }

    /**
     * The plain android Location overloads come with AMapLocationListener and do nothing here; all
     * handling is in the AMapLocation overload.
     */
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

    /**
     * Turns a location fix into the start address. The fix is copied into a TXAddress and then
     * into the record's start fields, so an automatic start can later be overwritten by a manual
     * pick in onActivityResult.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        TXAddress addr = new TXAddress();
        // An error code of 0 means the fix succeeded; any other code, or a null location, only
        // logs.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            String name = amapLocation.getPoiName();
            addr.setPoiId(amapLocation.getPoiId());
            // 获取到省
            addr.setProvinceName(amapLocation.getProvince());
            //获取到市
            addr.setCityName(amapLocation.getCity());
            //获取名称
            addr.setTitle(amapLocation.getPoiName());
            //获取街道参数
            addr.setStreet(amapLocation.getAddress());
            //获取到经度信息
            addr.setLongitude(amapLocation.getLongitude());
            //获取到纬度信息
            addr.setLatitude(amapLocation.getLatitude());
            //获取到区县信息
            addr.setDistrictName(amapLocation.getDistrict());

            // Unlike the manual pick, this path also sets the start district.
            lines_cp.setStart_province(addr.getProvinceName());
            lines_cp.setStart_city(addr.getCityName());
            lines_cp.setStart_title(addr.getTitle());
            lines_cp.setStart_address(addr.getStreet());
            lines_cp.setStart_lng(addr.getLongitude());
            lines_cp.setStart_lat(addr.getLatitude());
            lines_cp.setStart_district(addr.getDistrictName());

            // The literal text "null" is treated like an empty name. Only the label changes to ask
            // for manual input; the record keeps whatever the fix supplied.
            if (name.equals("null") || name.equals("")){
                name = "定位起始地点失败，请手动输入";
            }
            m_start.setText(name);
            // The application's local city is updated only when a real city name came back.
            if (!(amapLocation.getCity().equals("null")) && !amapLocation.getCity().equals(""))
            {
                m_app.SetLocalCity(amapLocation.getCity());

            }

        } else {
            // Logs the error code, or the text "null" when no location object arrived.
            Log.e("AmapErr", "Location ERR:"
                    + (amapLocation != null ? amapLocation.getAMapException().getErrorCode() : "null"));
        }
    }

    //成功返回本界面
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case does nothing unless resultCode is RESULT_OK. CheckSubmit and the route step
        // below still run for every result, cancelled ones included.
        switch(requestCode)
        {
            case AC_ADDR_START:
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bd = data.getExtras();
                    // The picker returns the chosen place as a TXAddress parcelable under the key
                    // "TXAddress".
                    TXAddress addr = bd.getParcelable("TXAddress");
                    lines_cp.setStart_province(addr.getProvinceName());
                    lines_cp.setStart_city(addr.getCityName());
                    lines_cp.setStart_title(addr.getTitle());
                    lines_cp.setStart_address(addr.getStreet());
                    lines_cp.setStart_lng(addr.getLongitude());
                    lines_cp.setStart_lat(addr.getLatitude());
                    m_start.setText(addr.getTitle());
                }
                break;
            case AC_ADDR_END:
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bd = data.getExtras();
                    TXAddress addr = bd.getParcelable("TXAddress");
                    lines_cp.setEnd_province(addr.getProvinceName());
                    lines_cp.setEnd_city(addr.getCityName());
                    lines_cp.setEnd_title(addr.getTitle());
                    lines_cp.setEnd_address(addr.getStreet());
                    lines_cp.setEnd_lng(addr.getLongitude());
                    lines_cp.setEnd_lat(addr.getLatitude());
                    m_end.setText(addr.getTitle());
                }
                break;
            // Verification succeeded, so the same payload OnSubmitClick builds for a user who
            // already has a real name is sent here.
            case AC_PASSENGER_VERIFICATION:
                if (resultCode == Activity.RESULT_OK) {
                    lines_cp.setLine_type(LINE_TYPE_CPA);
                    lines_cp.setUser_mobile(m_app.GetUser().getMobile());
                    lines_cp.setUser_id(m_app.GetUser().getId());

                    params.put("userid", m_app.GetUser().getId());
                    params.put("token", m_app.GetUser().getToken());
                    fastjson_helper json_help = new fastjson_helper();
                    String jsonString = json_help.serialize(lines_cp);
                    params.put("params", jsonString);
                    params.put("params_passenger_info", passengerJson);

                    TXAsyncHttpClient.post(m_strURL, params, responseHandler);
                }
                break;
        }
        // Re-validates after any returned result so the submit button reflects the new addresses.
        CheckSubmit();
        //计算距离
        if ((lines_cp.getStart_address() != null) && (lines_cp.getEnd_address() != null)) {
            NaviLatLng ptStart = new NaviLatLng(lines_cp.getStart_lat(), lines_cp.getStart_lng());
            NaviLatLng ptEnd = new NaviLatLng(lines_cp.getEnd_lat(), lines_cp.getEnd_lng());
            m_startPoints.clear();
            m_endPoints.clear();
            m_startPoints.add(ptStart);
            m_endPoints.add(ptEnd);
            // A false return means the request was not accepted, and the user is told at once; a
            // later asynchronous failure is reported by onCalculateRouteFailure with the same
            // message.
            if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault))  //计算路线
            {
                Toast.makeText(m_activity, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 事件响应
    View.OnClickListener OnLLClick = new View.OnClickListener() {
        // A single handler for all five rows. Time rows open the shared time picker, address rows
        // start SelectAddressActivity for a result, and the cycle row opens the weekday dialog.
        @Override
        public void onClick(View v) {
            Bundle bd = new Bundle();
            Calendar calendar = Calendar.getInstance();
            switch (v.getId()) {
                //上班时间
                case R.id.ll_end_time:
                    // Starts the picker at today 8:30; set(y, m, d, h, min) keeps the current date
                    // and replaces only the hour and minute.
                    calendar.set(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                            8, //hour
                            30  //minute
                    );
                    m_timePicker.setDate(calendar.getTime());
                    m_timePicker.setTitle("设置上班时间");
                    m_timePicker.setPositiveButtonText(android.R.string.ok);
                    m_timePicker.setNegativeButtonText(android.R.string.cancel);
                    m_timePicker.setRequestCode(REQUEST_TIME_PICKER);
                    m_timePicker.show();
                    break;
                //下班时间
                case R.id.ll_back_time:
                    // Starts at today 17:30. The negative button here reads "no carpool after
                    // work" and is handled in onNegativeButtonClicked as a choice, not as a
                    // cancel.
                    calendar.set(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH),
                            17, //hour
                            30  //minute
                    );
                    m_timePicker.setDate(calendar.getTime());
                    m_timePicker.setTitle("设置下班时间");
                    m_timePicker.setPositiveButtonText(android.R.string.ok);
                    m_timePicker.setNegativeButtonText("下班不拼车");
                    m_timePicker.setRequestCode(REQUEST_TIME_PICKER_BACK);
                    m_timePicker.show();
                    break;
                // Both address rows open the same picker and differ only in the prompt text and
                // the request code, which decides the fields filled in onActivityResult.
                case R.id.ll_start:     //起点
                    Intent intent = new Intent();
                    intent.setClass(ReleaseCPActivity.this, SelectAddressActivity.class);
                    bd.putString("address_type", "从哪里出发？");
                    intent.putExtras(bd);
                    startActivityForResult(intent, AC_ADDR_START);
                    break;
                case R.id.ll_end:       //终点
                    intent = new Intent();
                    intent.setClass(ReleaseCPActivity.this, SelectAddressActivity.class);
                    bd.putString("address_type", "要到哪儿去？");
                    intent.putExtras(bd);
                    startActivityForResult(intent, AC_ADDR_END);
                    break;
                case R.id.ll_cycle:     //周期
                    m_cycleDlg.setTitle("每周几拼车？");
                    // Item order fixes the indices used by setCheckedItems below;
                    // onListItemsSelected matches on the item text, so the labels must stay
                    // identical to the comparisons there.
                    String items[] = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                    m_cycleDlg.setItems(items);
                    m_cycleDlg.setRequestCode(REQUEST_LIST_MULTIPLE);
                    m_cycleDlg.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    m_cycleDlg.setConfirmButtonText(android.R.string.ok);
                    m_cycleDlg.setCancelButtonText(android.R.string.cancel);
                    // Monday to Friday are pre-checked on every opening, whatever the user chose
                    // before.
                    int []itemSelect = {0, 1, 2, 3, 4};
                    m_cycleDlg.setCheckedItems(itemSelect);
                    m_cycleDlg.show();
                    break;
            }

        }
    };

    //提交审核
    private View.OnClickListener OnSubmitClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // A real name that is null, empty or the literal text "null" counts as missing and
            // sends the user to verification; the payload is then posted from onActivityResult on
            // an OK result.
            if ((m_app.GetUser().getReal_name() == null) || (m_app.GetUser().getReal_name().equals("")) || (m_app.GetUser().getReal_name().equals("null")))
            {
                Intent intent = new Intent(ReleaseCPActivity.this, PassengerVerificationActivity.class);
                startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
            }
            else
            {
                // Line type and user identity are filled in just before serializing, so they
                // always match the currently logged-in user.
                lines_cp.setLine_type(LINE_TYPE_CPA);
                lines_cp.setUser_mobile(m_app.GetUser().getMobile());
                lines_cp.setUser_id(m_app.GetUser().getId());

                params.put("userid", m_app.GetUser().getId());
                params.put("token", m_app.GetUser().getToken());
                fastjson_helper json_help = new fastjson_helper();
                String jsonString = json_help.serialize(lines_cp);
                params.put("params", jsonString);
                params.put("params_passenger_info", passengerJson);
                // The answer is handled asynchronously by responseHandler; nothing here waits for
                // it.
                TXAsyncHttpClient.post(m_strURL, params, responseHandler);
            }
        }
    };


    @Override
    public void onListItemSelected(CharSequence value, int number,
                                   int requestCode) {

    }

    /**
     * Rebuilds the weekday flags and the label from the checked items. For example, checking 周一
     * and 周三 gives the label "周一, 周三", Mon and Wed set to 1 and the other five days set to 0.
     */
    @Override
    public void onListItemsSelected(CharSequence[] values, int[] number,
                                    int requestCode) {
        if (requestCode == REQUEST_LIST_MULTIPLE) {

            StringBuilder sb = new StringBuilder();
            TXCycle                         txcycle;
            txcycle = new TXCycle();
            // Clears all days first, since the loop only ever sets flags to 1.
            ResetCycle();

            for (CharSequence value : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(value);
                if (value.equals("周一")) { lines_cp.setMon(1); }
                if (value.equals("周二")) { lines_cp.setTue(1); }
                if (value.equals("周三")) { lines_cp.setWed(1); }
                if (value.equals("周四")) { lines_cp.setThu(1); }
                if (value.equals("周五")) { lines_cp.setFri(1); }
                if (value.equals("周六")) { lines_cp.setSat(1); }
                if (value.equals("周日")) { lines_cp.setSun(1); }

            }

            // With nothing checked the label becomes empty; CheckSubmit then replaces it with a
            // prompt once the other fields are complete.
            m_cycle.setText(sb);
        }
        // Runs for any list request code, so the button state is recomputed after every list
        // answer.
        CheckSubmit();
    }

    @Override
    public void onCancelled(int requestCode) {
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        if (requestCode == REQUEST_SIMPLE_DIALOG) {
            Toast.makeText(m_activity, "Positive button clicked",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == REQUEST_SIMPLE_DIALOG) {
            Toast.makeText(m_activity, "Negative button clicked",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    /**
     * Only the return-time picker reacts to its negative button. Setting the end time to "NO"
     * marks the field as filled and makes CheckSubmit skip the time comparison; cancelling the
     * to-work picker only re-validates.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode, Date date) {
        switch (requestCode)
        {
            case REQUEST_TIME_PICKER_BACK:
                m_backTime.setText("NO");
                lines_cp.setEnd_time("NO");
                break;
        }
        CheckSubmit();
    }

    /**
     * Stores the chosen time twice: as "HH:MM" text built from the Format2Byte results, in the
     * record's start or end time, and as a label with the GetTimeName prefix. The raw Date is kept
     * for the comparison in CheckSubmit.
     */
    @Override
    public void onPositiveButtonClicked(int resultCode, Date date) {
        Calendar  calendar = Calendar.getInstance();
        String    strName;
        String    strResult;
        String    strHour;
        String    strMinute;
        switch (resultCode)
        {
            case REQUEST_TIME_PICKER:
                calendar.setTime(date);
                // Kept because CheckSubmit compares enddate with startdate whenever the return
                // time is not "NO".
                startdate = date;
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                strName = TXCommon.GetTimeName(hour);
                strHour = TXCommon.Format2Byte(hour);
                strMinute = TXCommon.Format2Byte(minute);
                strResult = String.format("%s:%s", strHour, strMinute);
                lines_cp.setStart_time(strResult);
                strResult = String.format("%s %s点%s分 上班", strName, strHour, strMinute);
                m_endTime.setText(strResult);
                break;
            case REQUEST_TIME_PICKER_BACK:
                calendar.setTime(date);
                enddate = date;
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                strName = TXCommon.GetTimeName(hour);
                strHour = TXCommon.Format2Byte(hour);
                strMinute = TXCommon.Format2Byte(minute);
                strResult = String.format("%s:%s", strHour, strMinute);
                lines_cp.setEnd_time(strResult);
                strResult = String.format("%s %s点%s分 下班", strName, strHour, strMinute);
                m_backTime.setText(strResult);
                break;
        }
        CheckSubmit();
    }

    /**
     * Decides whether the submit button is enabled. Both addresses and titles and both times must
     * be non-empty, the two places must differ, a real return time must come after the to-work
     * time, and at least one weekday must be set. It also writes warning texts into the views as a
     * side effect.
     */
    private boolean CheckSubmit()
    {
        boolean bSubmit = true;
        // The address null checks come first, so the title and time comparisons below never run
        // without both addresses.
        if ((lines_cp.getStart_address() != null) && (lines_cp.getEnd_address() != null))
        {
            if ((lines_cp.getStart_title() == null) || (lines_cp.getStart_title().equals("")))
            {
                bSubmit = false;
            }
            if ((lines_cp.getEnd_title() == null) || (lines_cp.getEnd_title().equals("")))
            {
                bSubmit = false;
            }
            if ((lines_cp.getStart_time() == null) || (lines_cp.getStart_time().equals("")))
            {
                bSubmit = false;
            }
            if ((lines_cp.getEnd_time() == null) || (lines_cp.getEnd_time().equals("")))
            {
                bSubmit = false;

            }
        }
        else
        {
            bSubmit = false;
        }
        if (bSubmit == true)
        {
            // A route counts as repeating only when both the title and the street address match;
            // the same title at a different address passes.
            if ((lines_cp.getStart_title().equals(lines_cp.getEnd_title())) && (lines_cp.getStart_address().equals(lines_cp.getEnd_address())))
            {
                Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
                bSubmit = false;
            }
            if (!(lines_cp.getEnd_time().equals("NO")))
            {
                // Example: to-work 08:30 and return 17:30 pass, but a return of 07:00 puts the
                // warning into the return-time label and disables submit.
                if (enddate.getTime() <= startdate.getTime())
                {
                    m_backTime.setText("呀！我作为返程，不能比到达时间还早的");
                    bSubmit = false;
                }
            }
            // The weekday flags are 0 or 1, so a sum of 0 means no day is selected.
            if (lines_cp.getMon() + lines_cp.getTue() + lines_cp.getWed() + lines_cp.getThu() + lines_cp.getFri() + lines_cp.getSat() + lines_cp.getSun() == 0)
            {
                m_cycle.setText("请至少选择一项。");
                bSubmit = false;
            }
        }
        // The button state is always refreshed, even when an earlier check failed.
        m_btnSubmit.setEnabled(bSubmit);
        return bSubmit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles the submit response on success or failure. A body without an error code is read as
     * the updated user, saved to the local database and reloaded into the application, and the app
     * then returns to the main screen.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String resultString = new String(responseBody);
            try {
                // The body is first read as an error code. A non-null code shows its message and
                // stops here; otherwise the same body is read as a user and the flow below continues.
                tx_errorcode errorCode = fastjson_helper.deserialize(resultString, tx_errorcode.class);
                if (errorCode.getErrorcode() != null)
                {
                    Toast.makeText(TXApplication.GetApp(), errorCode.getErrormsg(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same response text is parsed a second time as the user record after the
                // error-code check has passed.
                app_user = fastjson_helper.deserialize(resultString, tx_app_user.class);
                SQLiteDatabase m_db = m_app.GetDBW();
                DBTbUser user = new DBTbUser();
                user.Update(m_db, app_user);

                // Reloads the application's cached user after the database row is updated, so
                // later screens see the server's version.
                m_app.RefreshUser();

                //跳转主页面
                Intent intent = new Intent(ReleaseCPActivity.this, MainActivity.class);
                startActivity(intent);
                // Refreshes the existing main screen's fragment and closes this screen so the
                // published route shows up there.
                TXApplication.GetMain().RefreshFragment();
                ReleaseCPActivity.this.finish();

            }catch (Exception e ) {

            }
        }
        // Any transport or HTTP failure shows one generic message; the form stays filled, so the
        // user can submit again.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(m_activity, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {

    }

    /**
     * Reported asynchronously after a calculation request was accepted; the distance is left
     * unchanged.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Toast.makeText(m_activity, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the full route length as the record's distance; if no path is available, the earlier
     * distance stays.
     */
    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = m_mapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }
        lines_cp.setDistance(naviPath.getAllLength());
    }

    /**
     * This and the remaining navigation callbacks do nothing; only route calculation results are
     * used here.
     */
    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onStartNavi(int naviType) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }
}
