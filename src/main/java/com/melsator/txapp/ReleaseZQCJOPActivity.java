/*
 * Screen for publishing a ride line. It gathers a start point, an end point, a departure date, a
 * seat count and pet, luggage and smoking choices into one tx_app_lines_sp_op record. The start
 * point is first filled from an AMap location fix and can be replaced through
 * SelectAddressActivity. Each picker writes into that shared record from its own callback, and
 * CheckSubmit re-evaluates the record after most changes to enable or disable the submit button.
 * Whenever both addresses are present after an activity result, a driving route is requested from
 * AMapNavi, and its length is stored as the line's distance when the route callback arrives.
 * Submitting posts the record as JSON with the user id and token; a user without a real name first
 * goes through PassengerVerificationActivity, and the post is sent only if it returns RESULT_OK.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.avast.android.dialogs.iface.IDateDialogListener;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.IMultiChoiceListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.activity.PassengerVerificationActivity;
import com.melsator.txapp.activity.SelectAddressActivity;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.txstructs.tx_app_lines_sp_op;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * Acts as listener for location, navigation and dialog callbacks; the answer from each dialog is
 * told apart by the request code set on its builder.
 */
public class ReleaseZQCJOPActivity extends FragmentActivity implements AMapLocationListener
        , AMapNaviListener
        , ISimpleDialogListener, IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener{


    /**
     * Each LinearLayout row opens a picker through OnLLClick, and the TextView of the same name
     * shows the chosen value.
     */
    private LinearLayout            m_llStart, m_llEnd, m_llStartDate, m_llSeats, m_llPet, m_llBaggage, m_llSmoking;
    private TextView                m_start, m_end, m_startDate, m_seats, m_pet, m_baggage, m_smoking;
    private TextView                m_btnSubmit;

    private ImageView               m_back   = null;
    private TXApplication           m_app    = null;

    /**
     * Request codes for startActivityForResult. OnLLClick passes the literals 0 and 1, which equal
     * AC_ADDR_START and AC_ADDR_END, so onActivityResult routes them to these cases.
     */
    private final int AC_ADDR_START         = 0;
    private final int AC_ADDR_END           = 1;
    private final int AC_PASSENGER_VERIFICATION   = 2;

    /**
     * Request codes the dialog builders are tagged with; the listener callbacks switch on them to
     * tell which dialog answered.
     */
    private static final int REQUEST_SIMPLE_DIALOG = 42;
    private static final int REQUEST_PROGRESS = 1;
    private static final int REQUEST_LIST_SIMPLE = 9;
    private static final int REQUEST_LIST_MULTIPLE = 10;
    private static final int REQUEST_LIST_SINGLE = 11;
    private static final int REQUEST_LIST_PET_SINGLE = 14;
    private static final int REQUEST_LIST_BAGGAGE_SINGLE = 15;
    private static final int REQUEST_LIST_SMOKING_SINGLE = 16;

    private static final int REQUEST_DATE_PICKER = 12;
    private static final int REQUEST_TIME_PICKER = 13;


    /**
     * Line type written into the record just before each post, on both the direct and the verified
     * submit path.
     */
    private static final int LINE_TYPE_SPOP_CNY = 17;

    /**
     * Builders are created once in onCreate and fully reconfigured on each row click, so every
     * showing starts from the same title, items and default choice.
     */
    private DatePickerDialogFragment.SimpleDialogBuilder    m_datePicker = null;
    private ListDialogFragment.SimpleListDialogBuilder      m_seatsDlg = null;
    private ListDialogFragment.SimpleListDialogBuilder      m_petDlg = null;
    private ListDialogFragment.SimpleListDialogBuilder      m_baggageDlg = null;
    private ListDialogFragment.SimpleListDialogBuilder      m_smokingDlg = null;

    private LocationManagerProxy       m_location;

    /**
     * Route engine used here only to measure the driving distance between the chosen start and
     * end.
     */
    private AMapNavi m_mapNavi = null;
    /**
     * Reused for each route request: both lists are cleared and given exactly one point before
     * each calculation.
     */
    private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>();
    /**
     * Lets the anonymous listeners and the dialog builders refer to the activity without
     * qualifying this.
     */
    ReleaseZQCJOPActivity m_activity = this;
    /**
     * Single record that every callback fills in and that is serialized whole on submit; seats
     * start at 1, so a user who never opens the seat dialog still posts one seat.
     */
    private tx_app_lines_sp_op lines_sp_op;

    /**
     * Relative path given to TXAsyncHttpClient.post by both submit paths.
     */
    private String m_strURL = "release/releasespop.htm";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_zqcj_op);

        // Application object that holds the signed-in user, read at submit time for id, mobile,
        // token and real name, and given the located city.
        m_app = (TXApplication) getApplication();

        // Views must be bound before LocationStart runs, because it writes placeholder text into
        // the start field.
        Init();
        // The record must exist before the location request is made, since the location callback
        // writes the start fields into it.
        lines_sp_op = new tx_app_lines_sp_op();
        lines_sp_op.setSeats(1);
        m_datePicker = DatePickerDialogFragment.createBuilder(this, getSupportFragmentManager());
        m_seatsDlg = ListDialogFragment.createBuilder(m_activity, getSupportFragmentManager());
        m_petDlg = ListDialogFragment.createBuilder(m_activity, getSupportFragmentManager());
        m_baggageDlg = ListDialogFragment.createBuilder(m_activity, getSupportFragmentManager());
        m_smokingDlg = ListDialogFragment.createBuilder(m_activity, getSupportFragmentManager());

        // The fix arrives later in onLocationChanged(AMapLocation), not on this call.
        LocationStart();
        // Route results come back to this activity through onCalculateRouteSuccess and
        // onCalculateRouteFailure.
        m_mapNavi = AMapNavi.getInstance(this);
        m_mapNavi.setAMapNaviListener(this);

        m_back = (ImageView) findViewById(R.id.btn_back);
        m_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();   //return to last activity
            }
        });
    }

    /**
     * Binds the views and sends every row to the shared OnLLClick handler, which tells the rows
     * apart by view id; the submit button gets its own handler.
     */
    private void Init() {
        m_start = (TextView) findViewById(R.id.start);
        m_end = (TextView) findViewById(R.id.end);
        m_startDate = (TextView)findViewById(R.id.startdate);
        m_seats = (TextView)findViewById(R.id.seats);
        m_pet = (TextView)findViewById(R.id.pet);
        m_baggage = (TextView)findViewById(R.id.baggage);
        m_smoking = (TextView)findViewById(R.id.smoking);
        m_btnSubmit = (TextView) findViewById(R.id.btn_submit);

        m_llStart = (LinearLayout) findViewById(R.id.ll_start);
        m_llStart.setOnClickListener(OnLLClick);
        m_llEnd = (LinearLayout) findViewById(R.id.ll_end);
        m_llEnd.setOnClickListener(OnLLClick);
        m_llStartDate = (LinearLayout) findViewById(R.id.ll_start_date);
        m_llStartDate.setOnClickListener(OnLLClick);
        m_llSeats = (LinearLayout) findViewById(R.id.ll_seats);
        m_llSeats.setOnClickListener(OnLLClick);
        m_llPet = (LinearLayout) findViewById(R.id.ll_pet);
        m_llPet.setOnClickListener(OnLLClick);
        m_llBaggage = (LinearLayout) findViewById(R.id.ll_baggage);
        m_llBaggage.setOnClickListener(OnLLClick);
        m_llSmoking = (LinearLayout) findViewById(R.id.ll_smoking);
        m_llSmoking.setOnClickListener(OnLLClick);


        m_btnSubmit.setOnClickListener(OnSubmitClick);
    }
    /**
     * Shows a placeholder in the start field until a fix arrives, then requests lbs location data
     * with this activity as the listener.
     */
    private void LocationStart() {
        m_start.setText("正在定位起点...");
        m_location = LocationManagerProxy.getInstance(this);

        m_location.requestLocationData("lbs", -1, 15, this);
    }
    /**
     * Required by the listener interface; only the AMapLocation overload below acts on a fix.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * On a fix with error code 0, copies the POI id, province, city, title, address, coordinates
     * and district into the start fields of the record, so a user can submit without picking a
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

            lines_sp_op.setStart_id(amapLocation.getPoiId());
            lines_sp_op.setStart_province(amapLocation.getProvince());
            lines_sp_op.setStart_city(amapLocation.getCity());
            lines_sp_op.setStart_title(amapLocation.getPoiName());
            lines_sp_op.setStart_address(amapLocation.getAddress());
            lines_sp_op.setStart_lng(amapLocation.getLongitude());
            lines_sp_op.setStart_lat(amapLocation.getLatitude());
            lines_sp_op.setStart_district(amapLocation.getDistrict());

            // An empty POI name or the literal text "null" shows a prompt to enter the start by
            // hand instead of a blank, while the record keeps the located fields.
            if ( str.equals("null") || str.equals("")) {
                str = "定位起始地点失败，请手动输入";
            }
            m_start.setText(str);

            // The city is passed to the application only when it is a real value, neither empty
            // nor the text "null".
            if ( !amapLocation.getCity().equals("null") && !amapLocation.getCity().equals("")) {
                m_app.SetLocalCity(amapLocation.getCity()); //for SelectAddressAcitivty to get the local city name
            }

        } else if (amapLocation != null) {
            // 定位错误
            Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
        } else {
            // In both failure branches only a log line is written, and the start field keeps its
            // placeholder text.
            Log.e("AmapErr", "Location ERR: null location");
        }

    }

    /*----------- Activity Result Handle -------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Handles the three child activities. Then, on every result including cancelled ones, it
        // re-checks the submit button and, when both addresses are set, asks for a new driving
        // route.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case AC_ADDR_START:
            {
                if ( resultCode == RESULT_OK){
                    Bundle bd = data.getExtras();
                    // The picked address comes back as a Parcelable extra under TXAddress, the
                    // same key the end-point case reads.
                    c_address addr = (c_address)bd.getParcelable("TXAddress");
                    lines_sp_op.setStart_province(addr.getProvinceName());
                    lines_sp_op.setStart_city(addr.getCityName());
                    lines_sp_op.setStart_title(addr.getTitle());
                    lines_sp_op.setStart_address(addr.getStreet());
                    lines_sp_op.setStart_lng(addr.getLongitude());
                    lines_sp_op.setStart_lat(addr.getLatitude());
                    lines_sp_op.setStart_district(addr.getDistrictName());

                    m_start.setText(addr.getTitle());
                }
            }
            break;

            case AC_ADDR_END:
            {
                if ( resultCode == RESULT_OK){
                    Bundle bd = data.getExtras();
                    c_address addr = (c_address) bd.getParcelable("TXAddress");
                    lines_sp_op.setEnd_province(addr.getProvinceName());
                    lines_sp_op.setEnd_city(addr.getCityName());
                    lines_sp_op.setEnd_title(addr.getTitle());
                    lines_sp_op.setEnd_address(addr.getStreet());
                    lines_sp_op.setEnd_lng(addr.getLongitude());
                    lines_sp_op.setEnd_lat(addr.getLatitude());
                    lines_sp_op.setEnd_district(addr.getDistrictName());

                    m_end.setText(addr.getTitle());
                }
            }
            break;

            // Returning from verification with RESULT_OK sends the same post the direct submit
            // path sends; any other result sends nothing.
            case AC_PASSENGER_VERIFICATION:
            {
                if ( resultCode == RESULT_OK){
                    RequestParams params = new RequestParams();
                    lines_sp_op.setUser_id(m_app.GetUser().getId());
                    lines_sp_op.setUser_mobile(m_app.GetUser().getMobile());
                    lines_sp_op.setLine_type(LINE_TYPE_SPOP_CNY);
                    params.put("userid", m_app.GetUser().getId());
                    params.put("token", m_app.GetUser().getToken());

                    fastjson_helper helper = new fastjson_helper();
                    String jsonString = helper.serialize(lines_sp_op);
                    params.put("params", jsonString);

                    TXAsyncHttpClient.post(m_strURL, params, responseHandler);

                }
            }
            break;
        }

        // The button state is refreshed after each result, since an address may just have been
        // filled in.
        CheckSubmit();
        //check distance
        if ( lines_sp_op.getStart_address() != null && lines_sp_op.getEnd_address() != null ) {

            // NaviLatLng takes latitude first; both points come from the record, so a start from
            // the location fix and one from the picker are handled alike.
            NaviLatLng ptStart = new NaviLatLng(lines_sp_op.getStart_lat(), lines_sp_op.getStart_lng());
            NaviLatLng ptEnd = new NaviLatLng(lines_sp_op.getEnd_lat(), lines_sp_op.getEnd_lng());

            m_startPoints.clear();
            m_endPoints.clear();

            m_startPoints.add(ptStart);
            m_endPoints.add(ptEnd);

            // A false return is reported at once; a started request reports through the route
            // callbacks, so the distance is not yet set when this line returns.
            if(!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints,null, AMapNavi.DrivingDefault)){
                Toast.makeText(m_activity, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /*----------- Click Event Handle -------------*/
    View.OnClickListener OnLLClick = new View.OnClickListener() {

        // One handler for all rows, chosen by view id. The address rows launch
        // SelectAddressActivity with a prompt under address_type, and the other rows show their
        // dialog.
        public void onClick(View v) {
            Intent intent;
            Bundle bd = new Bundle();
            Calendar calendar = Calendar.getInstance();
            switch (v.getId()) {
                case R.id.ll_start:
                    intent = new Intent(ReleaseZQCJOPActivity.this, SelectAddressActivity.class);
                    bd.putString("address_type", "从哪里出发？");
                    intent.putExtras(bd);
                    // Literal 0 equals AC_ADDR_START, which onActivityResult uses to fill the
                    // start fields.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.ll_end:
                    intent = new Intent(ReleaseZQCJOPActivity.this, SelectAddressActivity.class);
                    bd.putString("address_type", "要到哪儿去？");
                    intent.putExtras(bd);
                    // Literal 1 equals AC_ADDR_END, which onActivityResult uses to fill the end
                    // fields.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.ll_start_date:
                    //popup the date picker dlg
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    // The picker opens on the current day: calendar holds the present moment, and
                    // set() writes back its own year, month and day.
                    m_datePicker.setDate(calendar.getTime());
                    m_datePicker.setTitle("设置出发日期");
                    m_datePicker.setPositiveButtonText(android.R.string.ok);
                    m_datePicker.setNegativeButtonText(android.R.string.cancel);
                    m_datePicker.setRequestCode(REQUEST_DATE_PICKER);
                    m_datePicker.show();
                    break;
                case R.id.ll_seats:
                    //popup dlg to select the seats it requires
                    m_seatsDlg.setTitle("需要几个座？");
                    // onListItemSelected turns an item index into a seat count as index + 1, so
                    // these labels must stay in ascending order starting from one seat.
                    m_seatsDlg.setItems(new String[] { "1个座", "2个座", "3个座", "4个座" });
                    m_seatsDlg.setRequestCode(REQUEST_LIST_SINGLE);
                    m_seatsDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // The first item is pre-checked each time a dialog opens, whatever was chosen
                    // before.
                    m_seatsDlg.setCheckedItems(new int[] { 0 });
                    m_seatsDlg.setCancelButtonText("取消");
                    m_seatsDlg.show();

                    break;
                case R.id.ll_pet:
                    m_petDlg.setTitle("是否携带宠物？");
                    m_petDlg.setItems(new String[] { "没有宠物", "携带宠物" });
                    m_petDlg.setRequestCode(REQUEST_LIST_PET_SINGLE);
                    m_petDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    m_petDlg.setCheckedItems(new int[] { 0 });
                    m_petDlg.setCancelButtonText("取消");
                    m_petDlg.show();
                    break;
                case R.id.ll_baggage:
                    m_baggageDlg.setTitle("是否携带行李？");
                    m_baggageDlg.setItems(new String[] { "没有行李", "行李较小", "行李适中", "行李较大" });
                    m_baggageDlg.setRequestCode(REQUEST_LIST_BAGGAGE_SINGLE);
                    m_baggageDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    m_baggageDlg.setCheckedItems(new int[] { 0 });
                    m_baggageDlg.setCancelButtonText("取消");
                    m_baggageDlg.show();

                    break;
                case R.id.ll_smoking:
                    m_smokingDlg.setTitle("是否吸烟？");
                    m_smokingDlg.setItems(new String[] { "不吸烟", "吸烟" });
                    m_smokingDlg.setRequestCode(REQUEST_LIST_SMOKING_SINGLE);
                    m_smokingDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    m_smokingDlg.setCheckedItems(new int[] { 0 });
                    m_smokingDlg.setCancelButtonText("取消");
                    m_smokingDlg.show();
                    break;
                default:
                    break;
            }
        }
    };

    /*----------- Data Response Handle -------------*/
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            // The body is decoded with the platform default charset before JSON parsing.
            String rc = new String(binaryData);
            try {
                // The body is parsed as sc_errorcode; a non-null error code shows the server
                // message as a toast, and the screen then closes either way.
                sc_errorcode data = fastjson_helper.deserialize(rc, sc_errorcode.class);
                if (data.getErrorcode() != null) {
                    Toast.makeText(TXApplication.GetApp(),data.getErrormsg(),Toast.LENGTH_SHORT).show();
                }

                // A body that fails to parse throws before this line, so the screen stays open and
                // no message is shown.
                finish();
            }
            catch(Exception e) {

            }
        }

        // An HTTP failure only shows a toast; the record and the screen stay as they are, so the
        // user can submit again.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                              Throwable error) {
            Toast.makeText(m_activity, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();

        }

    };

    private View.OnClickListener OnSubmitClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Without a real name the passenger is verified first; otherwise the line is posted directly
            if (m_app.GetUser().getReal_name() == null || m_app.GetUser().getReal_name().equals("") || m_app.GetUser().getReal_name().equals("null") ) {
                // The record is posted only when this child returns RESULT_OK, in
                // onActivityResult.
                Intent intent = new Intent(ReleaseZQCJOPActivity.this, PassengerVerificationActivity.class);
                startActivityForResult(intent, AC_PASSENGER_VERIFICATION);
            }
            else {
                // This path sets the user id, mobile and line type on the line, as the verification
                // path does.
                RequestParams req  = new RequestParams();
                lines_sp_op.setUser_id(m_app.GetUser().getId());
                lines_sp_op.setUser_mobile(m_app.GetUser().getMobile());
                lines_sp_op.setLine_type(LINE_TYPE_SPOP_CNY);
                req.put("userid", m_app.GetUser().getId());
                req.put("token", m_app.GetUser().getToken());

                fastjson_helper helper = new fastjson_helper();
                String jsonString = helper.serialize(lines_sp_op);
                req.put("params", jsonString);
                // Sends userid and token as plain fields and the whole record as a JSON string
                // under params; the reply goes to responseHandler.
                TXAsyncHttpClient.post(m_strURL, req, responseHandler);
            }

        }
    };

    /*-------------- Listener -------------*/

    @Override
    public void onListItemSelected(CharSequence value, int number, int requestCode) {

        // number is the zero-based index of the chosen item, and value is its label text.
        String str;
        switch (requestCode) {
            case REQUEST_LIST_SINGLE:
                // Seats are derived from the index: the third item, index 2, gives 3 seats and the
                // label " 3 个座位".
                lines_sp_op.setSeats(number + 1);
                str = String.format(" %d 个座位", number + 1);
                m_seats.setText(str);
                CheckSubmit();
                break;
            case REQUEST_LIST_PET_SINGLE:
                // Pet, luggage and smoking store the chosen label itself, so the server receives
                // display text rather than an index; CheckSubmit only requires it to be non-empty.
                lines_sp_op.setPet(value + "");
                str = (String)value;
                m_pet.setText(str);
                CheckSubmit();
                break;
            case REQUEST_LIST_BAGGAGE_SINGLE:
                lines_sp_op.setLuggage(value + "");
                str = (String)value;
                m_baggage.setText(str);
                CheckSubmit();
                break;
            case REQUEST_LIST_SMOKING_SINGLE:
                lines_sp_op.setSmoke(value + "");
                str = (String)value;
                m_smoking.setText(str);
                CheckSubmit();
                break;
        }
    }

    /**
     * Required by IMultiChoiceListDialogListener; every list this screen opens is single-choice.
     */
    @Override
    public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {

    }

    @Override
    public void onCancelled(int requestCode) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }

    /**
     * Reacts only to REQUEST_SIMPLE_DIALOG; the list dialogs and the date picker report through
     * their own callbacks.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case REQUEST_SIMPLE_DIALOG:
                Toast.makeText(m_activity, "Positive button clicked", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

        switch (requestCode) {
            case REQUEST_SIMPLE_DIALOG:
                Toast.makeText(m_activity, "Negative button clicked", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Cancelling the date picker leaves any earlier date in the record.
     */
    @Override
    public void onNegativeButtonClicked(int resultCode, Date date) {

    }

    /**
     * resultCode carries the request code the picker was built with, and only REQUEST_DATE_PICKER
     * is handled.
     */
    @Override
    public void onPositiveButtonClicked(int resultCode, Date date) {
        Calendar calendar = Calendar.getInstance();
        String str;
        switch (resultCode) {
            case REQUEST_DATE_PICKER:

                calendar.setTime(date);

                int year = calendar.get(Calendar.YEAR);
                // Calendar months start at 0, so 1 is added before both formatting and display.
                int month = 1 + calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);

                String strMonth, strDay;
                // The record gets a zero-padded month and day: month 3 becomes "03" and day 7
                // becomes "07", giving year-03-07. The label uses the unpadded numbers instead.
                if ( month < 10 ) {
                    strMonth = String.format("0%d", month);
                }
                else {
                    strMonth = month + "";
                }
                if ( day < 10 ) {
                    strDay = String.format("0%d", day);
                }
                else {
                    strDay = day +"";
                }

                str = String.format("%d-%s-%s", year, strMonth, strDay);
                lines_sp_op.setStart_date(str);
                str = String.format("%d月%d日 出发", month, day);
                m_startDate.setText(str);
                break;
        }
        // Runs for any request code, after the date has been stored.
        CheckSubmit();
    }

    /**
     * Enables submit only when both addresses are non-null and the start and end titles, the date,
     * and the pet, luggage and smoking choices are all non-empty. Seats are not checked, and the
     * record starts at 1. Returns the same flag it applies.
     */
    private boolean CheckSubmit() {
        boolean bSubmit = true;

        if ( lines_sp_op.getStart_address() != null && lines_sp_op.getEnd_address() != null ) {


            String str = lines_sp_op.getStart_id();
            if ( lines_sp_op.getStart_title() == null || lines_sp_op.getStart_title().equals("") ) {
                bSubmit = false;
            }
            if ( lines_sp_op.getEnd_title() == null|| lines_sp_op.getEnd_title().equals("")) {
                bSubmit = false;
            }
            if ( lines_sp_op.getStart_date() == null || lines_sp_op.getStart_date().equals("") ) bSubmit = false;


            if ( lines_sp_op.getPet() == null || lines_sp_op.getPet().equals("") ) bSubmit = false;
            if ( lines_sp_op.getLuggage() == null || lines_sp_op.getLuggage().equals("")) bSubmit = false;
            if ( lines_sp_op.getSmoke() == null || lines_sp_op.getSmoke().equals("")) bSubmit = false;
        }
        else {
            bSubmit = false;
        }
        m_btnSubmit.setEnabled(bSubmit);
        return bSubmit;
    }
    /**
     * Inflates the shared main menu; onOptionsItemSelected handles no item and passes every
     * selection to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*----------- MAP Delegate Call Back --------------*/
    @Override
    public void onArriveDestination() {

    }

    /**
     * AMapNaviListener callbacks other than the two route results take no action, because this
     * screen only measures a route.
     */
    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    /**
     * Shows the same message as a failed start in onActivityResult; the record keeps any earlier
     * distance.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Toast.makeText(m_activity, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the total length of the engine's current path as the line distance; a null path
     * leaves the distance unchanged.
     */
    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = m_mapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }
        lines_sp_op.setDistance(naviPath.getAllLength());

    }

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
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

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
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

}
