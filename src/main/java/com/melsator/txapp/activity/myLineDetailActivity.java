/*
 * Shows the details of one carpool line (price, distance, times, endpoints, weekday cycle, owner)
 * and marks its start and end on an AMap map. onCreate binds the views, reads the TXSerialParams
 * extra, attaches the map fragment and shows a progress dialog. Each time the window gains focus,
 * GetLineNet asks LineDetailManager for the line. The response is parsed by target line type and
 * handed to one of four DecodeJson methods, which fill the views, store both endpoints and the
 * owner profile, then call AddMarkers. The camera is fitted to the endpoints once per load, by
 * AddMarkers or onMapLoaded, guarded by m_bCameraMoved.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXFragmentActivity;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LineDetailManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_lines_ad;
import com.melsator.txapp.model.c_lines_ap;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_ad_detail;
import com.melsator.txapp.model.sc_line_ap_detail;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements OnMapLoadedListener so that onMapLoaded can dismiss the loading dialog and fit the
 * camera if a line was decoded before the map finished loading.
 */
public class myLineDetailActivity extends TXFragmentActivity implements AMap.OnMapLoadedListener {
    private TXApplication m_app = null;

    private String cycle;
    private TextView m_tv_price;
    private TextView m_tv_distance;
    private TextView m_tv_cp_distance;
    private TextView m_tv_start_title;
    private TextView m_tv_end_title;
    private TextView m_tv_start_time;
    private TextView m_tv_end_time;
    private TextView m_tv_cycle;
    private ImageLoader m_imageLoader;
    /**
     * Owner id and mobile of the displayed line, overwritten by every DecodeJson call and copied
     * into m_user_chat_with.
     */
    private String m_line_user_id = "";
    private String m_line_user_mobile = "";
    myLineDetailActivity m_activity = this;

    private AMap m_aMap = null;
    /**
     * Both endpoints stay null until a DecodeJson method runs; onMapLoaded checks them before
     * building bounds, while AddMarkers assumes they are already set.
     */
    private LatLng m_start_pos = null;
    private LatLng m_end_pos = null;
    /**
     * Ensures the camera is fitted to the endpoints only once per load; onActivityResult resets it
     * so the next AddMarkers refits after an edit.
     */
    private boolean m_bCameraMoved = false;
    private LinearLayout m_back = null;
    /**
     * Profile of the line's owner, rebuilt from each response: id, nick, mobile, sex guessed from
     * the nick, and user type 1 or 2.
     */
    private c_user m_user_chat_with = new c_user();
    private ProgressDialog pd;

    /**
     * Request parameters from the launching intent; target line type (1 to 4) selects the parser,
     * the decode method and the modify screen, and the line id is forwarded on modify.
     */
    private TXSerialParams m_params;
    final public int ModifySuccess = 0;
    private LineDetailManager lineDetailManager = new LineDetailManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myline_detail);
        checkNet(this);

        m_app = (TXApplication) this.getApplication();

        m_imageLoader = ImageLoader.getInstance();

        // Init must run before initPrevData, because initPrevData sets the visibility of
        // m_btn_modify, which Init looks up.
        Init();

        initPrevData();


        // The map is fetched from the fragment only once, and the loaded listener is registered so
        // onMapLoaded fires when tiles are ready.
        if (m_aMap == null) {
            m_aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            m_aMap.setOnMapLoadedListener(this);
        }

        m_back = (LinearLayout) this.findViewById(R.id.ll_back);

        m_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                myLineDetailActivity.this.finish();
            }
        });
        // Shown last and hidden in onMapLoaded; it is cancellable so the user can dismiss it if
        // the map never loads.
        pd = ProgressDialog.show(this, null, "拼命加载中...");
        pd.setCancelable(true);

    }

    private TextView m_car_info;
    private LinearLayout m_ll_car_info;
    /**
     * Binds all views used by the decode methods and wires the modify button; the lookups need the
     * layout set in onCreate first.
     */
    private void Init()
    {
        m_tv_price = (TextView)findViewById(R.id.tv_price);
        m_tv_distance = (TextView)findViewById(R.id.tv_distance);
        m_tv_cp_distance=(TextView)findViewById(R.id.tv_cp_distance);
        m_tv_start_time = (TextView)findViewById(R.id.tv_start_time);
        m_tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        m_tv_start_title = (TextView)findViewById(R.id.tv_start_title);
        m_tv_end_title = (TextView)findViewById(R.id.tv_end_title);
        m_tv_cycle = (TextView)findViewById(R.id.tv_cycle);
        m_car_info = (TextView) findViewById(R.id.tv_car_info);
        m_ll_car_info=(LinearLayout) findViewById(R.id.ll_car_info);
        m_btn_modify = (TextView) findViewById(R.id.btn_modify);
        m_btn_modify.setOnClickListener(OnModifyClick);
    }
    
    public void initPrevData() {
        Intent prev = getIntent();
        if(prev != null)
        {
            // Reads the serialized params under the key "params"; the code below assumes the extra
            // is present.
            m_params = (TXSerialParams)prev.getSerializableExtra("params");
                // The modify button is visible only when target_from equals "UserLinesActivity" by
                // content. The reference comparison alone never decides, because the equals test
                // also has to be false to hide it.
                if (m_params.getTarget_from() != "UserLinesActivity" && m_params.getTarget_from().equals("UserLinesActivity") == false)
                {
                    m_btn_modify.setVisibility(View.GONE);
                }
                else
                {
                    m_btn_modify.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Preconditions are that both endpoint positions are set and that the title views already hold
     * the start and end titles, since the marker titles are read back from those views.
     */
    private void AddMarkers()
    {
        MarkerOptions start_marker = new MarkerOptions();
        MarkerOptions end_marker = new MarkerOptions();

        start_marker.position(m_start_pos);
        // Concatenating with "" turns the view's CharSequence text into a String for the marker
        // title.
        start_marker.title("" + m_tv_start_title.getText());
        start_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_start));

        end_marker.position(m_end_pos);
        end_marker.title("" + m_tv_end_title.getText());
        end_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_end));

        m_aMap.addMarker(start_marker);
        m_aMap.addMarker(end_marker);

        // This fits the camera only if onMapLoaded has not already done so; padding 2 keeps both
        // markers just inside the view.
        if (m_bCameraMoved == false) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(m_start_pos)
                    .include(m_end_pos)
                    .build();

            m_aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));

            m_bCameraMoved = true;
        }
    }

    /**
     * Runs on every focus gain, including the return from the modify screen, so the line is
     * requested again and the views and markers are refreshed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The map null check skips the request if the map fragment produced no map.
        if (hasFocus && m_aMap != null)
        {
            try {
                GetLineNet();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Maps line type 1 to ReleaseADModifyActivity, 2 to ReleaseBDModifyActivity, 3 to
     * ReleaseAPModifyActivity and 4 to ReleaseBPModifyActivity. It passes the line id as "lineid"
     * and uses request code 0, which onActivityResult matches.
     */
    View.OnClickListener OnModifyClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = null;
            if(m_params.getTarget_line_type() == 1)
            {
                intent = new Intent(myLineDetailActivity.this, ReleaseADModifyActivity.class);
                intent.putExtra("lineid",m_params.getTarget_line_id());
            }
            if(m_params.getTarget_line_type() == 2)
            {
                intent = new Intent(myLineDetailActivity.this, ReleaseBDModifyActivity.class);
                intent.putExtra("lineid",m_params.getTarget_line_id());
            }
            if(m_params.getTarget_line_type() == 3)
            {
                intent = new Intent(myLineDetailActivity.this, ReleaseAPModifyActivity.class);
                intent.putExtra("lineid",m_params.getTarget_line_id());
            }
            if(m_params.getTarget_line_type() == 4)
            {
                intent = new Intent(myLineDetailActivity.this, ReleaseBPModifyActivity.class);
                intent.putExtra("lineid",m_params.getTarget_line_id());
            }
            startActivityForResult(intent,0);
        }
    };
    private TextView m_btn_modify;

    /**
     * After a successful edit (request 0, RESULT_OK), clears all markers and resets the camera
     * flag so the reload on the next focus gain redraws and refits. It also reports RESULT_OK to
     * this screen's caller so the caller can react to the change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 0:
                if ( resultCode == RESULT_OK )
                {
                    m_aMap.clear();
                    m_bCameraMoved = false;

                    setResult(RESULT_OK);
                }

                break;
        }
    }

    //
    //通过网络请求获取对应拼车信
    //
    private void GetLineNet() throws JSONException {
        // Issues the request with the current params, then registers the callback; the response
        // reaches success, failure or error below.
        lineDetailManager.getMyLines(m_params);
        lineDetailManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                // The success payload is treated as a raw JSON string.
                String rc = (String)object;
                c_lines_ap lines_cp = null;
                c_lines_ad lines_cd = null;
                try {
                            sc_line_ad_detail cd_detail = null;
                            sc_line_ap_detail cp_detail = null;
                            // Types 1 and 2 are parsed as sc_line_ad_detail and types 3 and 4 as
                            // sc_line_ap_detail; the string is parsed twice, once for the wrapper
                            // and once to take its line.
                            if (myLineDetailActivity.this.m_params.getTarget_line_type() == 1 || myLineDetailActivity.this.m_params.getTarget_line_type() == 2)
                            {
                                cd_detail = fastjson_helper.deserialize(rc, sc_line_ad_detail.class);
                                lines_cd = fastjson_helper.deserialize(rc,sc_line_ad_detail.class).getLine();
                            }
                            else
                            {
                                cp_detail = fastjson_helper.deserialize(rc, sc_line_ap_detail.class);
                                lines_cp = fastjson_helper.deserialize(rc,sc_line_ap_detail.class).getLine();
                            }


                            // Each type reaches exactly one decode method; types outside 1 to 4
                            // are parsed as ap detail but nothing is displayed. Any exception
                            // while parsing or filling views is caught and dropped, leaving the
                            // previous content on screen.
                            if(myLineDetailActivity.this.m_params.getTarget_line_type() == 1)
                            {
                                DecodeJsonCD(cd_detail,lines_cd);
                            }
                            if(myLineDetailActivity.this.m_params.getTarget_line_type() == 2)
                            {
                                DecodeJsonOD(cd_detail,lines_cd);
                            }
                            if(myLineDetailActivity.this.m_params.getTarget_line_type() == 3)
                            {
                                DecodeJsonCP(cp_detail,lines_cp);
                            }
                            if(myLineDetailActivity.this.m_params.getTarget_line_type() == 4)
                            {
                                DecodeJsonOP(cp_detail,lines_cp);
                            }

                }catch (Exception e) {

                }
            }

            @Override
            public void failure() {
                // Shows "Server busy, please try again later" when the request fails without a
                // server error code.
                Toast.makeText(myLineDetailActivity.this.getApplicationContext(),"服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                // Shows the server-supplied error message from the error code object.
                Toast.makeText(myLineDetailActivity.this.getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the cycle text from the seven day flags; a flag equal to 1 yields that weekday's
     * name, and any other value yields an empty string. The single-space separators are always
     * kept, so with only Monday and Wednesday set the result is "周一", two spaces, "周三", then four
     * trailing spaces.
     */
    public String getcdCycle(c_lines_ad lines_cd)
    {
        String mon = lines_cd.getMon()==1?"周一":"";
        String tue = lines_cd.getTue()==1?"周二":"";
        String wed = lines_cd.getWed()==1?"周三":"";
        String thu = lines_cd.getThu()==1?"周四":"";
        String fri = lines_cd.getFri()==1?"周五":"";
        String sat = lines_cd.getSat()==1?"周六":"";
        String sun = lines_cd.getSun()==1?"周日":"";

        return mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " + sun;
    }

    /**
     * Same day-flag formatting as getcdCycle, applied to the ap line type.
     */
    public String getcpCycle(c_lines_ap lines_cp)
    {
        String mon = lines_cp.getMon()==1?"周一":"";
        String tue = lines_cp.getTue()==1?"周二":"";
        String wed = lines_cp.getWed()==1?"周三":"";
        String thu = lines_cp.getThu()==1?"周四":"";
        String fri = lines_cp.getFri()==1?"周五":"";
        String sat = lines_cp.getSat()==1?"周六":"";
        String sun = lines_cp.getSun()==1?"周日":"";

        return mon + " " + tue + " " + wed + " " + thu + " " + fri + " " + sat + " " + sun;
    }

    /**
     * Fills the screen for line type 1 from the ad detail. It shows car info, price, distance,
     * work times, titles and cycle, stores both endpoints, builds the owner profile as user type 1
     * (car owner) and then calls AddMarkers.
     */
    private void DecodeJsonCD(sc_line_ad_detail cd_detail, c_lines_ad lines_cd) throws JSONException {
        String price=null;

        ArrayList<c_user> users = new ArrayList<c_user>();

            m_line_user_id = lines_cd.getUser_id();
            m_line_user_mobile = lines_cd.getUser_mobile();
            m_car_info.setText(cd_detail.getCar_info());

            price=String.valueOf(lines_cd.getTop_price());
            // The displayed price is the line's price.
            m_tv_price.setText(""+lines_cd.getPrice());
            // Converts the raw distance to whole kilometres rounding up, e.g. 12300 becomes 12.3,
            // ceil gives 13, and the text reads "共13公里".
            double dis=lines_cd.getDistance()/1000d;
            int distance=(int)Math.ceil(dis);
            String dis_str=String.format("共%d公里", distance);
            m_tv_distance.setText(dis_str);
            m_tv_start_time.setText("上班时间：" + lines_cd.getStart_time());
            m_tv_end_time.setText("下班时间：" + lines_cd.getEnd_time());

            // The titles must be set before AddMarkers, which reads them back for the marker
            // titles.
            m_tv_start_title.setText(lines_cd.getStart_title());
            m_tv_end_title.setText(lines_cd.getEnd_title());

            m_tv_cycle.setText(getcdCycle(lines_cd));

            double start_lat = lines_cd.getStart_lat();
            double start_lng = lines_cd.getStart_lng();
            double end_lat = lines_cd.getEnd_lat();
            double end_lng = lines_cd.getEnd_lng();


            m_start_pos = new LatLng(start_lat, start_lng);
            m_end_pos = new LatLng(end_lat, end_lng);

            m_user_chat_with.setTx_user_id(m_line_user_id);
            m_user_chat_with.setNick(cd_detail.getUser_name());
            m_user_chat_with.setHeadIcon(0);
            m_user_chat_with.setMobile(m_line_user_mobile);

            // Sex is inferred from the nick: any nick containing "先生" (Mr.) is stored as male, and
            // every other nick, including one with no honorific, as female.
            if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
                m_user_chat_with.setSex("男");
            } else {
                m_user_chat_with.setSex("女");
            }
            m_user_chat_with.setUser_type(1);  //车主


            AddMarkers();

    }

    /**
     * Fills the screen for line type 2 using the same ad-detail steps as DecodeJsonCD, including
     * the round-up distance and the owner stored as user type 1.
     */
    private void DecodeJsonOD(sc_line_ad_detail cd_detail, c_lines_ad lines_cd) throws JSONException {
        String price=null;

        ArrayList<c_user> users = new ArrayList<c_user>();

        m_line_user_id = lines_cd.getUser_id();
        m_line_user_mobile = lines_cd.getUser_mobile();

        m_car_info.setText(cd_detail.getCar_info());

        price=String.valueOf(lines_cd.getTop_price());
        m_tv_price.setText(""+lines_cd.getPrice());
        // Same conversion as in DecodeJsonCD, rounding up to the next whole kilometre: 12001 gives
        // 13.
        double dis=lines_cd.getDistance()/1000d;
        int distance=(int)Math.ceil(dis);
        String dis_str=String.format("共%d公里", distance);
        m_tv_distance.setText(dis_str);
        m_tv_start_time.setText("上班时间：" + lines_cd.getStart_time());
        m_tv_end_time.setText("下班时间：" + lines_cd.getEnd_time());

        m_tv_start_title.setText(lines_cd.getStart_title());
        m_tv_end_title.setText(lines_cd.getEnd_title());

        m_tv_cycle.setText(getcdCycle(lines_cd));

        double start_lat = lines_cd.getStart_lat();
        double start_lng = lines_cd.getStart_lng();
        double end_lat = lines_cd.getEnd_lat();
        double end_lng = lines_cd.getEnd_lng();


        m_start_pos = new LatLng(start_lat, start_lng);
        m_end_pos = new LatLng(end_lat, end_lng);

        m_user_chat_with.setTx_user_id(m_line_user_id);
        m_user_chat_with.setNick(cd_detail.getUser_name());
        m_user_chat_with.setHeadIcon(0);
        m_user_chat_with.setMobile(m_line_user_mobile);

        if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
            m_user_chat_with.setSex("男");
        } else {
            m_user_chat_with.setSex("女");
        }
        m_user_chat_with.setUser_type(1); //车主


        AddMarkers();

    }




    /**
     * Fills the screen for line type 3 from the ap detail. The distance moves to m_tv_cp_distance
     * at 20 sp, while the standard distance, price and car info views are hidden. The owner is
     * stored as user type 2 (carpool passenger).
     */
    private void DecodeJsonCP(sc_line_ap_detail cp_detail, c_lines_ap lines_cp) throws JSONException {
        String price=null;

        ArrayList<c_user> users = new ArrayList<c_user>();

        m_line_user_id = lines_cp.getUser_id();
        m_line_user_mobile = lines_cp.getUser_mobile();

        // The price text is set but then hidden below, so it is not visible for this type.
        m_tv_price.setText("" + lines_cp.getPrice());

        // Rounds up like the ad types: 12300 gives "共13公里".
        double dis=lines_cp.getDistance()/1000d;
        int distance=(int)Math.ceil(dis);
        String dis_str=String.format("共%d公里", distance);
        m_tv_distance.setVisibility(View.GONE);
        m_tv_cp_distance.setText(dis_str);
        m_tv_cp_distance.setTextSize(20);

        m_tv_start_time.setText("上班时间：" + lines_cp.getStart_time());
        m_tv_end_time.setText("下班时间：" + lines_cp.getEnd_time());

        m_tv_start_title.setText(lines_cp.getStart_title());
        m_tv_end_title.setText(lines_cp.getEnd_title());

        m_tv_cycle.setText(getcpCycle(lines_cp));

        double start_lat = lines_cp.getStart_lat();
        double start_lng = lines_cp.getStart_lng();
        double end_lat = lines_cp.getEnd_lat();
        double end_lng = lines_cp.getEnd_lng();


        m_start_pos = new LatLng(start_lat, start_lng);
        m_end_pos = new LatLng(end_lat, end_lng);

        m_user_chat_with.setTx_user_id(m_line_user_id);
        m_user_chat_with.setNick(cp_detail.getUser_name());
        m_user_chat_with.setHeadIcon(0);
        m_user_chat_with.setMobile(m_line_user_mobile);

        if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
            m_user_chat_with.setSex("男");
        } else {
            m_user_chat_with.setSex("女");
        }
        m_user_chat_with.setUser_type(2); //拼车人

        m_tv_price.setVisibility(View.GONE);
        m_ll_car_info.setVisibility(View.GONE);

        AddMarkers();

    }

    /**
     * Fills the screen for line type 4 with the same view changes as DecodeJsonCP, differing in
     * how the kilometre figure is computed.
     */
    private void DecodeJsonOP(sc_line_ap_detail cp_detail, c_lines_ap lines_cp) throws JSONException {
        String price=null;

        ArrayList<c_user> users = new ArrayList<c_user>();

        m_line_user_id = lines_cp.getUser_id();
        m_line_user_mobile = lines_cp.getUser_mobile();

        m_tv_price.setText("" + lines_cp.getPrice());

        int distance=lines_cp.getDistance();
        // Integer division truncates instead of rounding up, so 12800 gives "共12公里" here, while
        // DecodeJsonCP would show 13 for the same value.
        String dis_str=String.format("共%d公里", distance/1000);
        m_tv_distance.setVisibility(View.GONE);
        m_tv_cp_distance.setText(dis_str);
        m_tv_cp_distance.setTextSize(20);

        m_tv_start_time.setText("上班时间：" + lines_cp.getStart_time());
        m_tv_end_time.setText("下班时间：" + lines_cp.getEnd_time());

        m_tv_start_title.setText(lines_cp.getStart_title());
        m_tv_end_title.setText(lines_cp.getEnd_title());

        m_tv_cycle.setText(getcpCycle(lines_cp));

        double start_lat = lines_cp.getStart_lat();
        double start_lng = lines_cp.getStart_lng();
        double end_lat = lines_cp.getEnd_lat();
        double end_lng = lines_cp.getEnd_lng();


        m_start_pos = new LatLng(start_lat, start_lng);
        m_end_pos = new LatLng(end_lat, end_lng);

        m_user_chat_with.setTx_user_id(m_line_user_id);
        m_user_chat_with.setNick(cp_detail.getUser_name());
        m_user_chat_with.setHeadIcon(0);
        m_user_chat_with.setMobile(m_line_user_mobile);

        if (m_user_chat_with.getNick().indexOf("先生") >= 0) {
            m_user_chat_with.setSex("男");
        } else {
            m_user_chat_with.setSex("女");
        }
        m_user_chat_with.setUser_type(2);   //拼车人

        // Price and car info rows are hidden for the ap types, so only the distance, times, titles
        // and cycle remain visible.
        m_tv_price.setVisibility(View.GONE);
        m_ll_car_info.setVisibility(View.GONE);

        AddMarkers();

    }


    private void init() {
    }



    /**
     * Reports the page resume to StatService; it is paired with StatService.onPause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Called once the map tiles are ready; it hides the loading dialog whether or not a line has
     * arrived yet.
     */
    @Override
    public void onMapLoaded() {
        pd.hide();
        // Fits the camera here only when a decode has already set both endpoints and AddMarkers
        // has not yet moved the camera; otherwise AddMarkers does it later.
        if (m_start_pos != null && m_end_pos != null && m_bCameraMoved == false) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(m_start_pos)
                    .include(m_end_pos)
                    .build();

            m_aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 2));

            m_bCameraMoved = true;
        }
    }
}
