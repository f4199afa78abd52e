/*
 * Lets the current user fill in and publish a shared ride offer: start and end places, a departure
 * date, seat count, pet, luggage and smoking rules, and a price. Every answer goes into one
 * tx_app_lines_sp_od record, which the location callback, the address-picker results, the dialog
 * callbacks and the submit handler all write into. After each change, CheckSubmit re-reads that
 * record and enables the submit button only when every required field is set and the two ends
 * differ. When both ends are known, a driving route between them is requested from AMapNavi. On
 * submit, the record is serialized to JSON and posted with the user's id and token, and a reply
 * that parses closes the screen.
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
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.melsator.txapp.activity.SelectAddressActivity;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.txstructs.tx_app_lines_sp_od;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * The activity is its own listener for AMap location and navigation callbacks and for every dialog
 * it builds, so all results come back through the methods below, told apart by request code.
 */
public class ReleaseZQCJODActivity extends FragmentActivity implements AMapLocationListener,AMapNaviListener, ISimpleDialogListener, IDateDialogListener, ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener {
	private LinearLayout m_llStart, m_llEnd, m_llStartDate, m_llSeats, m_llPet, m_llBaggage, m_llSmoking;
	private TextView m_start, m_end, m_startDate, m_seats, m_pet, m_baggage, m_smoking, m_price, m_btnSubmit, m_priceMsg;
	private EditText m_edtPrice;
	private LocationManagerProxy m_location;
	/**
	 * Relative endpoint path passed to TXAsyncHttpClient.post on submit.
	 */
	private String m_strURL = "release/releasespod.htm";
	private ImageView m_back = null;
	private TXApplication m_app = null;
    /**
     * Request codes for SelectAddressActivity; OnLLClick passes the literals 0 and 1, which must
     * stay equal to these for onActivityResult to tell the start from the end.
     */
    private final int AC_ADDR_START = 0;
    private final int AC_ADDR_END = 1;
    private ImageView m_plus, m_minus;

    /**
     * Shared state of the form: the callbacks write into it, and CheckSubmit and the submit
     * handler read from it.
     */
    private tx_app_lines_sp_od lines_sp_od;
    private static final int REQUEST_PROGRESS = 1;
    private static final int REQUEST_SIMPLE_DIALOG = 42;
    private static final int REQUEST_LIST_SIMPLE= 9;
    private static final int REQUEST_LIST_MULTIPLE = 10;
    /**
     * Request codes tag each dialog so the shared callbacks can route its result; the seat list
     * uses REQUEST_LIST_SINGLE, the other lists their own codes, and the date picker
     * REQUEST_DATE_PICKER.
     */
    private static final int REQUEST_LIST_SINGLE = 11;
    private static final int REQUEST_DATE_PICKER = 12;
    private static final int REQUEST_TIME_PICKER = 13;
    private static final int REQUEST_LIST_PET_SINGLE = 14;
    private static final int REQUEST_LIST_BAGGAGE_SINGLE = 15;
    private static final int REQUEST_LIST_SMOKING_SINGLE = 16;

    /**
     * Line type written into the record just before it is serialized on submit.
     */
    private static final int LINE_TYPE_SPOD_CNY     = 16;

    /**
     * Each builder is created once in onCreate and reconfigured on every click in OnLLClick before
     * show().
     */
    private DatePickerDialogFragment.SimpleDialogBuilder m_datePicker = null;
    private ListDialogFragment.SimpleListDialogBuilder m_seatsDlg = null;
    private ListDialogFragment.SimpleListDialogBuilder m_petDlg = null;
    private ListDialogFragment.SimpleListDialogBuilder m_baggageDlg = null;
    private ListDialogFragment.SimpleListDialogBuilder m_smokingDlg = null;

    private AMapNavi m_mapNavi = null;
    /**
     * Route endpoints for calculateDriveRoute; they are cleared and refilled with one point each
     * whenever an address result arrives.
     */
    private ArrayList<NaviLatLng> m_startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> m_endPoints = new ArrayList<NaviLatLng>() ;

    ReleaseZQCJODActivity c = this; // 为了方便Inner class的Context使用
    /**
     * Inclusive upper bound the submit handler accepts for the price; a price above it shows a
     * message and sends nothing.
     */
    private int m_topPrice = 0;

	/**
	 * Order matters here: views and listeners first, then the record and the dialog builders, and
	 * only then location, whose callback writes into the record.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_zqcj_od);
		m_app = (TXApplication) this.getApplication();		
		Init();
        lines_sp_od = new tx_app_lines_sp_od();
        lines_sp_od.setSeats(1); // 默认为一个座位

        m_datePicker = DatePickerDialogFragment.createBuilder(c, getSupportFragmentManager());
        m_seatsDlg = ListDialogFragment.createBuilder(c, getSupportFragmentManager());
        m_petDlg = ListDialogFragment.createBuilder(c, getSupportFragmentManager());
        m_baggageDlg = ListDialogFragment.createBuilder(c, getSupportFragmentManager());
        m_smokingDlg = ListDialogFragment.createBuilder(c, getSupportFragmentManager());

        LocationStart(); // 开始定位

        // Registering this activity on the AMapNavi instance routes route-calculation results to
        // onCalculateRouteFailure and onCalculateRouteSuccess below.
        m_mapNavi = AMapNavi.getInstance(this);
		m_mapNavi.setAMapNaviListener(this);  //设置导航监听

		m_back = (ImageView) this.findViewById(R.id.btn_back);
		m_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();				
			}			 
		});	
	}
	
	
	/**
	 * Binds the form views and attaches their listeners; every row shares OnLLClick, which
	 * dispatches on the clicked view's id.
	 */
	private void Init(){
        m_start = (TextView) this.findViewById(R.id.start);
        m_end = (TextView) this.findViewById(R.id.end);
        m_startDate = (TextView) this.findViewById(R.id.startdate);
        m_seats = (TextView) this.findViewById(R.id.seats);
        m_pet = (TextView) this.findViewById(R.id.pet);
        m_baggage = (TextView) this.findViewById(R.id.baggage);
        m_smoking = (TextView) this.findViewById(R.id.smoking);
        m_price = (TextView)this.findViewById(R.id.price);
        m_priceMsg = (TextView)this.findViewById(R.id.tv_price_msg);
        m_btnSubmit = (TextView)this.findViewById(R.id.btn_submit);
        // Looks up the same id as m_price, so both fields refer to one view: plus and minus edit
        // the text that the submit handler later parses.
        m_edtPrice = (EditText)this.findViewById(R.id.price);

        m_llStart = (LinearLayout) this.findViewById(R.id.ll_start);
        m_llStart.setOnClickListener(OnLLClick);

        m_llEnd = (LinearLayout) this.findViewById(R.id.ll_end);
        m_llEnd.setOnClickListener(OnLLClick);

        m_llStartDate = (LinearLayout) this.findViewById(R.id.ll_start_date);
        m_llStartDate.setOnClickListener(OnLLClick);

        m_llSeats = (LinearLayout) this.findViewById(R.id.ll_seats);
        m_llSeats.setOnClickListener(OnLLClick);

        m_llPet = (LinearLayout) this.findViewById(R.id.ll_pet);
        m_llPet.setOnClickListener(OnLLClick);

        m_llBaggage = (LinearLayout) this.findViewById(R.id.ll_baggage);
        m_llBaggage.setOnClickListener(OnLLClick);

        m_llSmoking = (LinearLayout) this.findViewById(R.id.ll_smoking);
        m_llSmoking.setOnClickListener(OnLLClick);

        m_btnSubmit.setOnClickListener(OnSubmitClick);

        m_plus = (ImageView)this.findViewById(R.id.btn_plus);
        m_plus.setOnClickListener(OnPlusMinusClick);
        m_minus = (ImageView)this.findViewById(R.id.btn_minus);
        m_minus.setOnClickListener(OnPlusMinusClick);
	}

    /**
     * Shows a placeholder in the start field and asks the AMap location proxy for "lbs" location
     * data, delivered to onLocationChanged(AMapLocation).
     */
    private void LocationStart() {
        // 开始定位
        m_start.setText("正在定位起点...");
        m_location = LocationManagerProxy.getInstance(this);
        m_location.requestLocationData("lbs", -1L, 15.0F, this);
    }


	/**
	 * The plain android Location callbacks are required by the listener interface but stay empty,
	 * because fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {}
	@Override
	public void onProviderDisabled(String arg0) {}
	@Override
	public void onProviderEnabled(String arg0) {}
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
	/**
	 * Copies a fix with error code 0 into the start fields of the record, so the start is filled
	 * before the user picks one; a later start pick in onActivityResult overwrites it. No
	 * CheckSubmit call happens here, so the button state changes only on the next edit.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
        c_address addr = new c_address();

        if(aLocation != null && aLocation.getAMapException().getErrorCode()==0){
		    String str = aLocation.getPoiName();
            addr.setPoiId(aLocation.getPoiId());
            addr.setProvinceName(aLocation.getProvince());
            addr.setCityName(aLocation.getCity());
            addr.setTitle(aLocation.getPoiName());
            addr.setStreet(aLocation.getAddress());
            addr.setLongitude(aLocation.getLongitude());
            addr.setLatitude(aLocation.getLatitude());
            addr.setDistrictName(aLocation.getDistrict());

            lines_sp_od.setStart_province(aLocation.getProvince());
            lines_sp_od.setStart_city(aLocation.getCity());
            lines_sp_od.setStart_title(aLocation.getPoiName());
            lines_sp_od.setStart_address(aLocation.getAddress());
            lines_sp_od.setStart_lng(aLocation.getLongitude());
            lines_sp_od.setStart_lat(aLocation.getLatitude());
            lines_sp_od.setStart_district(aLocation.getDistrict());

            // A POI name that is the literal text "null" or empty shows a prompt to enter the
            // start by hand, while the fields already written keep the raw values.
            if (str.equals("null") || str.equals("")){
                str = "定位起始地点失败，请手动输入";
            }
            m_start.setText(str);

            // Only a city name that is neither empty nor "null" is pushed to TXApplication as the
            // local city.
            if (!aLocation.getCity().equals("null") && !aLocation.getCity().equals("")){
                m_app.SetLocalCity(aLocation.getCity());
            }
		} else {
            // A failed or missing fix is only logged, and the start field keeps its placeholder
            // text.
            Log.e("AmapErr","Location ERR:" + (aLocation == null ? "null" : aLocation.getAMapException().getErrorCode()));
        }
	}


	/**
	 * Applies an address returned by SelectAddressActivity to the start or end fields, then
	 * revalidates and, when both ends have an address, requests a driving route. A cancelled
	 * picker leaves the fields unchanged but still runs the validation and route steps.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch( requestCode ) {
            case AC_ADDR_START:
                if (resultCode == RESULT_OK) { // address selected OK
                    // data is read only on RESULT_OK; the picker returns the chosen c_address as
                    // the parcelable "TXAddress".
                    Bundle extras = data.getExtras();
                    c_address addr = extras.getParcelable("TXAddress");
                    lines_sp_od.setStart_province(addr.getProvinceName());
                    lines_sp_od.setStart_city(addr.getCityName());
                    lines_sp_od.setStart_title(addr.getTitle());
                    lines_sp_od.setStart_address(addr.getStreet());
                    lines_sp_od.setStart_lng(addr.getLongitude());
                    lines_sp_od.setStart_lat(addr.getLatitude());
                    lines_sp_od.setStart_district(addr.getDistrictName());

                    m_start.setText(addr.getTitle());
                }
                break;
            case AC_ADDR_END:
                if (resultCode == RESULT_OK) { // address selected OK
                    Bundle extras = data.getExtras();
                    c_address addr = extras.getParcelable("TXAddress");
                    lines_sp_od.setEnd_province(addr.getProvinceName());
                    lines_sp_od.setEnd_city(addr.getCityName());
                    lines_sp_od.setEnd_title(addr.getTitle());
                    lines_sp_od.setEnd_address(addr.getStreet());
                    lines_sp_od.setEnd_lng(addr.getLongitude());
                    lines_sp_od.setEnd_lat(addr.getLatitude());
                    lines_sp_od.setEnd_district(addr.getDistrictName());
                    m_end.setText(addr.getTitle());
                }
                break;
        }

        // Runs for every request code, so the button state reflects whatever the ends are now.
        CheckSubmit();

        // The start address may already come from the location fix, so picking only an end is
        // enough to trigger a route request.
        if (lines_sp_od.getStart_address() != null && lines_sp_od.getEnd_address() != null ) {
            // 起始点和终点均不为空
            NaviLatLng ptStart = new NaviLatLng(lines_sp_od.getStart_lat(), lines_sp_od.getStart_lng());
            NaviLatLng ptEnd = new NaviLatLng(lines_sp_od.getEnd_lat(), lines_sp_od.getEnd_lng());

            // Cleared first so each request holds exactly one start and one end point.
            m_startPoints.clear();
            m_endPoints.clear();
            m_startPoints.add(ptStart);
            m_endPoints.add(ptEnd);

            // A false return means the request was not started; a started request that fails later
            // reports through onCalculateRouteFailure with the same message.
            if (!m_mapNavi.calculateDriveRoute(m_startPoints, m_endPoints, null, AMapNavi.DrivingDefault)) {
                Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
            }
        }
	}// onActivityResult

    /**
     * The navigation progress callbacks are empty: this screen only requests a route and shows a
     * message when calculation fails.
     */
    @Override
    public void onArriveDestination() {
    }
    @Override
    public void onArrivedWayPoint(int arg0) {
    }
    @Override
    public void onCalculateRouteFailure(int arg0) {
        Toast.makeText(c, "计算起终点距离失败，请稍候再试!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCalculateRouteSuccess() {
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
    public void onNaviInfoUpdate(NaviInfo arg0) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {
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
    public void onTrafficStatusUpdate() {
    }

    /**
     * Receives the single choice from each list dialog, routed by request code. It stores the
     * choice in the record, shows it in the matching label and revalidates. number is the
     * zero-based position, so picking "3个座" (position 2) stores 3 seats and shows " 3 个座位".
     */
    @Override
    public void onListItemSelected(CharSequence text, int number, int requestCode) {
        String str;

        switch (requestCode) {
            case REQUEST_LIST_SINGLE:
                lines_sp_od.setSeats(number+1);
                str = String.format(" %d 个座位", number+1);
                m_seats.setText(str);
                CheckSubmit();
                break;
            case REQUEST_LIST_PET_SINGLE:
                // Pet, luggage and smoking rules are stored as the chosen label text itself, not
                // as its position.
                lines_sp_od.setPet(""+text);
                str = (String) text;
                m_pet.setText(str);
                CheckSubmit();
                break;
            case REQUEST_LIST_BAGGAGE_SINGLE:
                lines_sp_od.setLuggage(""+text);
                str = ""+text;
                m_baggage.setText(str);
                CheckSubmit();
                break;
            case REQUEST_LIST_SMOKING_SINGLE:
                lines_sp_od.setSmoke(""+text);
                str = (String) text;
                m_smoking.setText(str);
                CheckSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Multi-choice results are ignored; every list here is shown in single-choice mode.
     */
    @Override
    public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {}

    /**
     * Cancelling a dialog keeps the previously chosen value and does not revalidate.
     */
    @Override
    public void onCancelled(int requestCode) {
    }

    /* Positive Button按下时执行 */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only REQUEST_SIMPLE_DIALOG is handled by this overload, which comes from the
        // simple-dialog interface; the date picker's result arrives in the overload that takes a
        // Date.
        if( requestCode == REQUEST_SIMPLE_DIALOG ) {
            Toast.makeText(c, "Positive button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    /* Negative Button按下时执行 */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if( requestCode == REQUEST_SIMPLE_DIALOG ) {
            Toast.makeText(c, "Negative button clicked", Toast.LENGTH_SHORT).show();
        }
    }

    /* Neutral Button按下时执行 */
    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    @Override
    public void onNegativeButtonClicked(int resultCode, Date date) {
    }

    /**
     * Handles date-picker confirmation. It stores the date as a zero-padded yyyy-mm-dd string in
     * the record and shows a shorter month/day label. For example, March 5 gives Calendar month 2,
     * plus 1 = 3, so the record gets "<year>-03-05" and the label reads "3月5日 出发".
     */
    @Override
    public void onPositiveButtonClicked(int resultCode, Date date) {
        Calendar calendar = Calendar.getInstance();

        switch (resultCode) {
            case REQUEST_DATE_PICKER:
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, hence the +1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String strMonth = "";
                String strDay = "";

                if (month < 10) {
                    strMonth = String.format("0%d", month);
                } else {
                    strMonth = "" + month;
                }

                if (day < 10) {
                    strDay = String.format("0%d", day);
                } else {
                    strDay = "" + day;
                }
                String str = String.format("%d-%s-%s", year, strMonth, strDay); // 时间格式化为 yyyy-mm-dd

                lines_sp_od.setStart_date(str);

                str = String.format("%d月%d日 出发", month, day);
                m_startDate.setText(str);

                break;

            default:
                break;
        }
        // Runs for any request code; for codes other than the date picker it only revalidates.
        CheckSubmit();
    }

    /**
     * Handles every form row. The two address rows open SelectAddressActivity with a prompt under
     * "address_type"; the other rows reconfigure their dialog builder and show it.
     */
    View.OnClickListener OnLLClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Bundle bd = new Bundle();
            Calendar calendar = Calendar.getInstance();

            switch (v.getId()) {
                case R.id.ll_start:
                    Intent intent = new Intent(ReleaseZQCJODActivity.this, SelectAddressActivity.class);
                    bd.putString("address_type", "从哪里出发？");
                    intent.putExtras(bd);
                    // 0 here and 1 below are AC_ADDR_START and AC_ADDR_END.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.ll_end:
                    Intent intent2 = new Intent(ReleaseZQCJODActivity.this, SelectAddressActivity.class);
                    bd.putString("address_type", "要到哪儿去？");
                    intent2.putExtras(bd);
                    startActivityForResult(intent2, 1);
                    break;
                case R.id.ll_start_date:
                    // Re-sets today's year, month and day, so the picker opens on the current date
                    // each time rather than on the last date chosen; the time of day is left
                    // unchanged.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    m_datePicker.setDate(calendar.getTime());
                    m_datePicker.setTitle("设置出发日期");
                    m_datePicker.setPositiveButtonText(android.R.string.ok);
                    m_datePicker.setNegativeButtonText(android.R.string.cancel);
                    m_datePicker.setRequestCode(REQUEST_DATE_PICKER);
                    m_datePicker.show();
                    break;

                case R.id.ll_seats:
                    m_seatsDlg.setTitle("提供几个座？");
                    m_seatsDlg.setItems(new String[] { "1个座", "2个座", "3个座", "4个座" });
                    m_seatsDlg.setRequestCode(REQUEST_LIST_SINGLE);
                    m_seatsDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    // Each list always opens with its first item checked, whatever was chosen
                    // before.
                    m_seatsDlg.setCheckedItems(new int[]{0});
                    m_seatsDlg.setCancelButtonText("取消");
                    m_seatsDlg.show();
                    break;

                case R.id.ll_pet:
                    m_petDlg.setTitle("是否允许携带宠物？");
                    m_petDlg.setItems(new String[] { "允许携带", "禁止携带" });
                    m_petDlg.setRequestCode(REQUEST_LIST_PET_SINGLE);
                    m_petDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    m_petDlg.setCheckedItems(new int[]{0});
                    m_petDlg.setCancelButtonText("取消");
                    m_petDlg.show();
                    break;

                case R.id.ll_baggage:
                    m_baggageDlg.setTitle("提供多大行李空间？");
                    m_baggageDlg.setItems(new String[] { "没有空间", "较小空间", "适中空间", "较大空间" });
                    m_baggageDlg.setRequestCode(REQUEST_LIST_BAGGAGE_SINGLE);
                    m_baggageDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    m_baggageDlg.setCheckedItems(new int[]{0});
                    m_baggageDlg.setCancelButtonText("取消");
                    m_baggageDlg.show();
                    break;

                case R.id.ll_smoking:
                    m_smokingDlg.setTitle("是否允许吸烟？");
                    m_smokingDlg.setItems(new String[] { "禁止吸烟", "可以吸烟" });
                    m_smokingDlg.setRequestCode(REQUEST_LIST_SMOKING_SINGLE);
                    m_smokingDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    m_smokingDlg.setCheckedItems(new int[]{0});
                    m_smokingDlg.setCancelButtonText("取消");
                    m_smokingDlg.show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Steps the price field by one. Empty or non-numeric text makes both buttons do nothing. Minus
     * stops at 0, so 1 becomes 0 and then 0 stays 0.
     */
    View.OnClickListener OnPlusMinusClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int price;
            try {
                price = Integer.parseInt(m_edtPrice.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_plus: // 加号
                    m_edtPrice.setText(""+(price+1)); // 原始分享价+1
                    break;
                case R.id.btn_minus: // 减号
                    if (price > 0) {
                        m_edtPrice.setText("" + (price - 1)); // 原始分享价-1
                    }
                    break;
                default:
                    break;
            } // end of switch
        }
    };

    /**
     * Parses the price from the shared price view; unparseable text returns silently and nothing
     * is sent. A price outside 0..m_topPrice shows a message and sends nothing. Otherwise user id,
     * mobile and line type are added and the whole record is serialized as JSON.
     */
    private View.OnClickListener OnSubmitClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            int price;
            try {
                price = Integer.parseInt("" + m_price.getText());
            } catch (NumberFormatException e) {
                return;
            }
            if (price < 0 || price > m_topPrice) {
                Toast.makeText(c, "分摊价格不能超过最高限价", Toast.LENGTH_LONG).show();
                return;
            }
            lines_sp_od.setPrice(price);
            RequestParams params = new RequestParams();
            lines_sp_od.setUser_id(m_app.GetUser().getId());
            lines_sp_od.setUser_mobile(m_app.GetUser().getMobile());
            lines_sp_od.setLine_type(LINE_TYPE_SPOD_CNY);
            // Id and token go as separate form fields, alongside the JSON under "params".
            params.put("userid", m_app.GetUser().getId());
            params.put("token", m_app.GetUser().getToken());
            fastjson_helper hp = new fastjson_helper();
            String jsonLines = hp.serialize(lines_sp_od);
            params.put("params", jsonLines);

            TXAsyncHttpClient.post(m_strURL, params, responseHandler);
        }
    };

    /**
     * Handles the publish reply. A body that parses as sc_errorcode closes the screen, after a
     * toast of errormsg whenever errorcode is non-null. A body that fails to parse throws into the
     * empty catch and leaves the screen open with no message.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            String rc = new String(bytes);

            try {
                sc_errorcode errorCode = fastjson_helper.deserialize(rc, sc_errorcode.class);
                if (errorCode.getErrorcode() != null) {
                    // The application context keeps the toast independent of this activity, which
                    // finish() closes right after.
                    Toast.makeText(TXApplication.GetApp(), errorCode.getErrormsg(), Toast.LENGTH_SHORT).show();
                }
                finish();
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // On network or HTTP failure the screen stays open, so the user can submit again.
            Toast.makeText(c, "非常抱歉，与服务器通信失败！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Decides whether the form is complete, applies the result to the submit button and returns
     * it; callers here use only the button effect. It requires non-null start and end addresses,
     * then non-empty start and end titles, date, pet, luggage and smoking values. Seats need no
     * check because onCreate defaults them to 1, and the price is checked only at submit time.
     */
    private boolean CheckSubmit(){
        boolean bSubmit = true;

        // Null addresses skip the other checks, so the equality test below never sees a null title
        // or address.
        if (lines_sp_od.getStart_address() == null || lines_sp_od.getEnd_address() == null) {
            bSubmit = false;
        } else {
            if( lines_sp_od.getStart_title()==null || lines_sp_od.getStart_title().equals("") ){
                bSubmit = false;
            }

            if (lines_sp_od.getEnd_title() == null || lines_sp_od.getEnd_title().equals("")) {
                bSubmit = false;
            }

            if (lines_sp_od.getStart_date() == null || lines_sp_od.getStart_date().equals("")) {
                bSubmit = false;
            }

            if (lines_sp_od.getPet() == null || lines_sp_od.getPet().equals("")) {
                bSubmit = false;
            }

            if (lines_sp_od.getLuggage() == null || lines_sp_od.getLuggage().equals("")) {
                bSubmit = false;
            }

            if (lines_sp_od.getSmoke() == null || lines_sp_od.getSmoke().equals("")) {
                bSubmit = false;
            }
        }

        if (bSubmit) {
            // A matching title and address count as the same place. The toast then appears on
            // every revalidation while they match, for example after each list pick.
            if(lines_sp_od.getStart_title().equals(lines_sp_od.getEnd_title()) && lines_sp_od.getStart_address().equals(lines_sp_od.getEnd_address())){
                Toast.makeText(getApplicationContext(), "起止地点不能相同哦！", Toast.LENGTH_LONG).show();
                bSubmit = false;
            }
        }

        m_btnSubmit.setEnabled(bSubmit);
        return bSubmit;
    }


	/**
	 * Inflates R.menu.main; item selection falls through to the default handling.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
