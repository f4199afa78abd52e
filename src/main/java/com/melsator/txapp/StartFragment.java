/*
 * Builds the app's start screen: it inflates a layout, labels its entry panels by whether the user
 * type is 1 or another value, and opens other activities when panels, rows or popup items are
 * tapped. On first creation it posts a request for the user's lines. OnMyResponseHandler then
 * fills row a from lines of type 1 or 3 and row b from the rest, and sets a_tip and b_tip, which
 * later decide where a tap on each row leads. Release and edit screens are started for result
 * under Alter_OK, so a RESULT_OK reply triggers a new line request. A connectivity receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.db.DBTbBroadcast;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_lines;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Keeps its inflated view in m_view so that setup runs once per instance. Later calls to
 * onCreateView return the same view.
 */
public class StartFragment extends Fragment {
    private static final int USER_LINES_ACTIVITY_AGAINST = 0;
    private static final int USER_LINES_ACTIVITY_SAME = 1;
    private ListView m_list;
    /**
     * Wraps the view inflated from tx_pop_list_menu, which also holds m_list and m_userType. It is
     * dismissed before any item's action runs.
     */
    private TXPopListMenu m_popup;
    private LinearLayout m_llRadio;
    private LinearLayout m_llAgainstNear;
    private LinearLayout m_llSame;
    private LinearLayout m_llTxService;
    private LinearLayout m_llPay;
    private LinearLayout m_llZqcj;
    private View m_view;
    private TextView m_userType;
    private TextView m_tv_radio_info;
    private TextView m_tv_service_time;
    private TextView m_tv_service_msg_count;
    private TXApplication m_app;
    private TextView m_tv_against_near = null;
    private TextView m_tv_against_info_near = null;
    private ImageView m_img_against_near = null;
    private TextView m_tv_same = null;
    private TextView m_tv_same_info = null;
    private ImageView m_img_same = null;
    /**
     * Static, so every instance shares these row views, and each Init overwrites them with the
     * views of the instance that ran it.
     */
    public static TableRow m_tableRow_a;
    public static TableRow m_tableRow_b;
    private TextView m_tv_setother;
    public static LinearLayout m_ll_end;
    private ImageView m_btn_alter_a;
    private ImageView m_btn_alter_b;
    private TextView m_tv_cycle_a;
    private TextView m_tv_cycle_b;
    public static LinearLayout m_ll_error_info;
    private TextView m_tv_start_title_a;
    private TextView m_tv_start_title_b;
    private TextView m_tv_end_title_a;
    private TextView m_tv_end_title_b;
    private TextView m_tv_start_title_a_l;
    private TextView m_tv_start_title_b_l;
    private TextView m_tv_end_title_a_l;
    private TextView m_tv_end_title_b_l;
    /**
     * Replaced by every successful response, including one that carries an error code, because the
     * assignment happens before the error check.
     */
    private List<tx_line_info> list;
    /**
     * These hold the last line seen for each slot. They are not cleared between responses, and
     * OnAlterClick reads their id and type.
     */
    private tx_line_info line_a;
    private tx_line_info line_b;
    private Gson mGson;
    /**
     * Request code 0 is used for every startActivityForResult here. onActivityResult reacts only
     * to this code.
     */
    public final int Alter_OK=0;
    private ConnectionChangeReceiver m_receiver;
    /**
     * Both start true. A true value makes a tap on the row open a search screen; a line status of
     * 1 sets it false, and the tap then opens InfoActivity.
     */
    private Boolean a_tip=true,b_tip=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view keeps Init, the receiver registration and the line request
        // from running again when the fragment's view is requested a second time.
        if (m_view != null) {
            //视图已创建过，直接复用
            return m_view;
        }

        // Must be set before Init and BuildPopupListMenu, since both read the Gson instance and
        // the current user from it.
        m_app = (TXApplication)getActivity().getApplication();
        m_view = inflater.inflate(R.layout.fragment_start, container, false);

        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
		/*注册广播接收器*/
        registerReceiver();

        // Inflated without a parent because it becomes the popup's content. m_list and m_userType
        // must be found before BuildPopupListMenu, which writes to both.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tx_pop_list_menu, null);
        m_list = (ListView) view.findViewById(R.id.list_view);
        m_userType = (TextView) view.findViewById(R.id.tv_user_type);
        BuildPopupListMenu();
        m_list.setOnItemClickListener(OnListItemClick);
        m_popup = new TXPopListMenu(view);

        // Init has to come before the next lines, which use views that Init looks up.
        Init();
        // Sets the default state shown until a response arrives: the end panel is visible, and row
        // b and its edit button are hidden.
        m_ll_end.setVisibility(View.VISIBLE);
        m_tableRow_b.setVisibility(View.GONE);
        m_btn_alter_b.setVisibility(View.GONE);
        //如果用户类型为车主，不显示支付入口
        if(TXApplication.GetApp().GetUser().getUser_type()==1){
            m_llPay.setVisibility(View.GONE);
        }else{
            m_llPay.setVisibility(View.VISIBLE);
        }
        //请求用户线路
        try {
            // The request is asynchronous, so the rows are filled later by OnMyResponseHandler,
            // not before this method returns.
            GetMyNet();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the newest broadcast and the unread count from the local table, not from the
        // server.
        refreshBroadcast();
        return m_view;
    }

    /**
     * Looks up every view once and attaches the shared click listeners. Refresh repeats the
     * per-type label step at the end but not the lookups.
     */
    private void Init() {
        mGson=m_app.GetGson();
        m_llAgainstNear = (LinearLayout) m_view.findViewById(R.id.ll_against_near);
        m_llSame = (LinearLayout) m_view.findViewById(R.id.ll_same);
        m_llTxService = (LinearLayout) m_view.findViewById(R.id.ll_tx_service);
        m_llPay = (LinearLayout) m_view.findViewById(R.id.ll_pay);
        m_llZqcj = (LinearLayout) m_view.findViewById(R.id.ll_zqcj);
        m_llRadio = (LinearLayout) m_view.findViewById(R.id.ll_radio);
        m_tableRow_a=(TableRow)m_view.findViewById(R.id.tableRow_a);
        m_tableRow_b=(TableRow)m_view.findViewById(R.id.tableRow_b);

        m_llRadio.setOnClickListener(OnLLClick);
        m_llAgainstNear.setOnClickListener(OnLLClick);
        m_llSame.setOnClickListener(OnLLClick);
        m_llTxService.setOnClickListener(OnLLClick);
        m_llPay.setOnClickListener(OnLLClick);
        m_llZqcj.setOnClickListener(OnLLClick);
        m_tableRow_a.setOnClickListener(OnLLClick);
        m_tableRow_b.setOnClickListener(OnLLClick);

        m_tv_radio_info = (TextView) m_view.findViewById(R.id.tv_radio_info);
        m_tv_service_time = (TextView) m_view.findViewById(R.id.tv_tx_service_time);
        m_tv_service_msg_count = (TextView) m_view.findViewById(R.id.tv_tx_service_msg_cunt);

        m_tv_against_near = (TextView) m_view.findViewById(R.id.tv_against_near);
        m_tv_against_info_near = (TextView) m_view.findViewById(R.id.tv_against_info_near);
        m_img_against_near = (ImageView)m_view.findViewById(R.id.img_against_near);
        m_tv_same = (TextView) m_view.findViewById(R.id.tv_same);
        m_tv_same_info = (TextView) m_view.findViewById(R.id.tv_same_info);
        m_img_same = (ImageView)m_view.findViewById(R.id.img_same);

        m_btn_alter_a=(ImageView)m_view.findViewById(R.id.btn_alter_a);
        m_btn_alter_b=(ImageView)m_view.findViewById(R.id.btn_alter_b);

        m_tv_cycle_a=(TextView)m_view.findViewById(R.id.tv_cycle_a);
        m_tv_cycle_b=(TextView)m_view.findViewById(R.id.tv_cycle_b);

        m_tv_start_title_a=(TextView)m_view.findViewById(R.id.tv_start_title_a);
        m_tv_start_title_b=(TextView)m_view.findViewById(R.id.tv_start_title_b);
        m_tv_end_title_a=(TextView)m_view.findViewById(R.id.tv_end_title_a);
        m_tv_end_title_b=(TextView)m_view.findViewById(R.id.tv_end_title_b);
        m_tv_start_title_a_l=(TextView)m_view.findViewById(R.id.tv_start_title_a_l);
        m_tv_start_title_b_l=(TextView)m_view.findViewById(R.id.tv_start_title_b_l);
        m_tv_end_title_a_l=(TextView)m_view.findViewById(R.id.tv_end_title_a_l);
        m_tv_end_title_b_l=(TextView)m_view.findViewById(R.id.tv_end_title_b_l);

        m_ll_end=(LinearLayout)m_view.findViewById(R.id.ll_end);
        m_tv_setother=(TextView)m_view.findViewById(R.id.tv_setother);

        m_tv_setother.setOnClickListener(OnSetOtherClick);
        m_btn_alter_a.setOnClickListener(OnAlterClick);
        m_btn_alter_b.setOnClickListener(OnAlterClick);

        m_ll_error_info=(LinearLayout)m_view.findViewById(R.id.ll_error_info);
        m_ll_error_info.setOnClickListener(errorClick);

        // Type 1 gets labels about nearby passengers and same-route car owners, with the driver
        // icon; any other type gets the reverse, with the passenger icon.
        if(m_app.GetUser().getUser_type()==1) {
            m_tv_against_near.setText("附近乘客");
            m_tv_against_info_near.setText("起点在附近，终点四面八方的乘客们");
            m_tv_same.setText("与我线路相近的车主");
            m_tv_same_info.setText("试试和同路车主联系，交替开车也不错");
            m_img_same.setImageResource(R.drawable.icon_driver);

        }else {
            m_tv_against_near.setText("附近车主");
            m_tv_against_info_near.setText("起点在附近，终点四面八方的车主们");
            m_tv_same.setText("与我线路相近的乘客");
            m_tv_same_info.setText("试试和同路乘客联系，人多价更低");
            m_img_same.setImageResource(R.drawable.icon_passenger);
        }
    }

    /**
     * Picks the endpoint through a command code. User type 2 gives command 1 and
     * "search/userlinesp.htm"; any other type gives command 2 and "search/userlinesd.htm". It then
     * posts only the user id. The params object is used for this choice and is not sent.
     */
    private void GetMyNet() throws JSONException{
        TXSerialParams myparams=new TXSerialParams();
        if(TXApplication.GetApp().GetUser().getUser_type()==2) {
            myparams.setCommand(1);
        }else{
            myparams.setCommand(2);
        }
        String strURL="";
        switch(myparams.getCommand())
        {
            case 1:
                strURL="search/userlinesp.htm";
                break;
            case 2:
                strURL="search/userlinesd.htm";
                break;
        }
        RequestParams params = new RequestParams();
        params.add("userid", TXApplication.GetApp().GetUser().getId());
        TXAsyncHttpClient.post(strURL, params, OnMyResponseHandler);
    }
    /**
     * Parses the same body twice, once as an error code and once as a line list, so the same reply
     * can be read either way.
     */
    AsyncHttpResponseHandler OnMyResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // Decodes the bytes with the platform default charset.
            String rc = new String(responseBody);

            // An exception from parsing or from filling views ends this update where it happens.
            // The catch at the end absorbs it, and the panels keep the state they had reached.
            try {
                tx_errorcode errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
                sc_lines operate = fastjson_helper.deserialize(rc, sc_lines.class);
                list = operate.getLines();
                // A non-null error code means the server refused. Only a toast with its message is
                // shown, and the rows keep their earlier content.
                if(errorcode.getErrorcode()!=null){
                    //服务器返回错误
                    Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
                }else{
                    // The panels are reset to their default state once, then each line fills slot
                    // a (type 1 or 3) or slot b (any other type). A later line of the same slot
                    // overwrites an earlier one, so the last one in the list is what is shown.
                    m_ll_end.setVisibility(View.VISIBLE);
                    // These two lines finish the reset, so a response with no type-2 line leaves
                    // row b hidden even if an earlier response had shown it.
                    m_tableRow_b.setVisibility(View.GONE);
                    m_btn_alter_b.setVisibility(View.GONE);
                    for(tx_line_info l : list){
                        if(l.getLine_type()==1||l.getLine_type()==3){
                            if(l!=null){
                                line_a = l;
                            }
                            m_tv_cycle_a.setText(line_a.getCycle());
                            m_tv_start_title_a.setText(line_a.getLine_start_title());
                            m_tv_end_title_a.setText(line_a.getLine_end_title());
                            // Each row also shows a short form of its titles. By default that is
                            // the first two characters, but the short form drops to one character
                            // if either title is shorter than two. For example, start "Xyz" and
                            // end "Q" give endcount 1, so the short forms are "X" and "Q". An
                            // empty title makes substring throw.
                            int startcount=0,endcount=2;
                            if((line_a.getLine_start_title().length()<2)||(line_a.getLine_end_title().length()<2)){
                                endcount = 1;
                            }
                            String start_l=line_a.getLine_start_title().substring(startcount,endcount);
                            String end_l=line_a.getLine_end_title().substring(startcount,endcount);
                            m_tv_start_title_a_l.setText(start_l);
                            m_tv_end_title_a_l.setText(end_l);
                            // Status 1 sends the next tap on row a to InfoActivity instead of the
                            // weekday search.
                            if(line_a.getLine_status()==1){
                                a_tip=false;
                            }else{
                                a_tip=true;
                            }
                            // Row a is only made visible here. onFailure and the reset above never
                            // hide it.
                            m_tableRow_a.setVisibility(View.VISIBLE);

                        }else {
                            if(l!=null){
                                line_b = l;
                            }

                            // Once line_b holds a line, the end panel is hidden and row b is shown
                            // together with its edit button.
                            if(line_b==null){
                                m_ll_end.setVisibility(View.VISIBLE);
                                m_tableRow_b.setVisibility(View.GONE);
                                m_btn_alter_b.setVisibility(View.GONE);
                            }else {
                                m_ll_end.setVisibility(View.GONE);
                                m_tableRow_b.setVisibility(View.VISIBLE);
                                m_btn_alter_b.setVisibility(View.VISIBLE);
                            }
                            m_tv_cycle_b.setText(line_b.getCycle());
                            m_tv_start_title_b.setText(line_b.getLine_start_title());
                            m_tv_end_title_b.setText(line_b.getLine_end_title());
                            // Uses the same one-or-two-character rule as row a.
                            int startcount=0,endcount=2;
                            if((line_b.getLine_start_title().length()<2)||(line_b.getLine_end_title().length()<2)){
                                endcount = 1;
                            }
                            String start_l=line_b.getLine_start_title().substring(startcount,endcount);
                            String end_l=line_b.getLine_end_title().substring(startcount,endcount);
                            m_tv_start_title_b_l.setText(start_l);
                            m_tv_end_title_b_l.setText(end_l);
                            // Status 1 sends the next tap on row b to InfoActivity instead of the
                            // other-day search.
                            if(line_b.getLine_status()==1){
                                b_tip=false;
                            }else{
                                b_tip=true;
                            }


                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // A failed request hides the end panel, row b and its edit button. Row a and any titles
        // already shown stay as they were.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            m_ll_end.setVisibility(View.GONE);
            m_tableRow_b.setVisibility(View.GONE);
            m_btn_alter_b.setVisibility(View.GONE);
        }
    };
    /**
     * Re-applies everything that depends on the user type, reloads broadcast info, refreshes the
     * user and requests the lines again. It is public and is also reached from the error panel. It
     * assumes the views exist, so it is meant to be called only after onCreateView.
     */
    public void Refresh() {
        BuildPopupListMenu();
        if(m_app.GetUser().getUser_type()==1) {
            m_tv_against_near.setText("附近乘客");
            m_tv_against_info_near.setText("起点在附近，终点四面八方的乘客们");
            m_tv_same.setText("与我线路相近的车主");
            m_tv_same_info.setText("试试和同路车主联系，交替开车也不错");
            m_img_same.setImageResource(R.drawable.icon_driver);

        }else {
            m_tv_against_near.setText("附近车主");
            m_tv_against_info_near.setText("起点在附近，终点四面八方的车主们");
            m_tv_same.setText("与我线路相近的乘客");
            m_tv_same_info.setText("试试和同路乘客联系，人多价更低");
            m_img_same.setImageResource(R.drawable.icon_passenger);
        }
        // This applies the same payment-entry rule as onCreateView.
        if(TXApplication.GetApp().GetUser().getUser_type()==1){
            m_llPay.setVisibility(View.GONE);
        }else{
            m_llPay.setVisibility(View.VISIBLE);
        }
        refreshBroadcast();


        //更新用户数据
        TXApplication.GetApp().RefreshUser();
        //请求用户线路
        try {
            GetMyNet();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds two menu rows, each a map with the single key "item" that SimpleAdapter binds to
     * R.id.item. Position 0 is the long-term option and position 1 is the one-time option;
     * OnListItemClick depends on this order. Type 2 gets passenger wording, and any other type
     * gets car-owner wording.
     */
    private void BuildPopupListMenu() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (m_app.GetUser().getUser_type() == 2) {
            m_userType.setText("我是乘客");
            map.put("item", "我要长期拼车，如上下班、上下学");
            listItem.add(map);

            map = new HashMap<String, Object>();
            map.put("item", "搭一次顺风车，如单次外出、长途");
            listItem.add(map);

        }else {
            m_userType.setText("我是车主");
            map.put("item", "找长期拼友，如上下班、上下学");
            listItem.add(map);

            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("item", "发一次顺风车，如单次外出、长途");
            listItem.add(map1);
        }

        // getActivity is null while the fragment is detached. In that case no adapter is set, and
        // the list keeps its previous items, although m_userType has already been updated.
        if(getActivity()!=null) {
            SimpleAdapter listItemAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.tx_list_menu_item, new String[]{"item"}, new int[]{R.id.item});
            m_list.setAdapter(listItemAdapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_start, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver is registered and an activity is available. Clearing
        // the field keeps a second onDestroy from unregistering it again.
        if (m_receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(m_receiver);
            m_receiver = null;
        }
    }


    /**
     * One listener serves every panel and both table rows, and it branches on the view id. Ids not
     * listed do nothing.
     */
    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=null;
            Bundle bd=new Bundle();
            TXSerialParams myparams = new TXSerialParams();
            TXSerialParams tx_params = new TXSerialParams();

            switch(v.getId())
            {
                case R.id.ll_tx_service:
                    intent = new Intent(getActivity(), NewsActivity.class);
                    // The "caller" extra is the only data passed to NewsActivity.
                    bd.putString("caller", "START_FRAGMENT_AGAINST");
                    intent.putExtras(bd);
                    startActivity(intent);
                    break;
                case R.id.ll_radio:
                    intent = new Intent(getActivity(), BroadcastActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_against_near:
                    intent = new Intent(getActivity(), SearchLinesNearActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_same:
                    intent = new Intent(getActivity(), SearchLinesActivity.class);
                    startActivity(intent);
                    break;
                // Opens order selection configured for payment with command 7, with the current
                // user as the target, and passes the params as the "params" extra.
                case R.id.ll_pay:
                    intent = new Intent(getActivity(), SelectOrdersActivity.class);	//订单列表
                    tx_params = new TXSerialParams();
                    tx_params.setTarget_from("StartFragment");
                    tx_params.setTarget_to("PayActivity");
                    tx_params.setTitle("选择支付对象");
                    tx_params.setCommand(7);
                    tx_params.setTarget_user_id(TXApplication.GetApp().GetUser().getId());

                    intent.putExtra("params", tx_params);

                    startActivity(intent);
                    break;
                // Both branches show the same toast. Type 2 opens the OP screen, and any other
                // type opens the OD screen.
                case R.id.ll_zqcj:
                    if(TXApplication.GetApp().GetUser().getUser_type()==2){
                        Toast.makeText(getActivity(), "春节快乐",Toast.LENGTH_SHORT).show();
                        intent = new Intent(getActivity(), SelectZQCJOPFunction.class);
                        startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(), "春节快乐",Toast.LENGTH_SHORT).show();
                        intent = new Intent(getActivity(), SelectZQCJODFunction.class);
                        startActivity(intent);
                    }
                    break;
                // a_tip was set by the last response. Before any response it is true, so the
                // weekday search opens.
                case R.id.tableRow_a:
                    intent=null;
                    if(a_tip){
                        intent = new Intent(getActivity(), SearchWeekdayLinesActivity.class);
                        startActivity(intent);
                    }else {
                        gotoInfoActivity(intent);
                    }
                    break;
                // b_tip follows the same rule as row a, but a true value opens the other-day
                // search.
                case R.id.tableRow_b:
                    intent=null;
                    if(b_tip){
                        intent = new Intent(getActivity(), SearchOtherdayLinesActivity.class);
                        startActivity(intent);
                    }else {
                        gotoInfoActivity(intent);
                    }
                    break;
            }
        }
    };
    /**
     * Starts the one-time release screen for result. Type 1 gets the OD screen and other types get
     * the OP screen, so that a RESULT_OK return reloads the lines.
     */
    View.OnClickListener OnSetOtherClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent;
            if(m_app.GetUser().getUser_type()==1) {
                intent = new Intent(getActivity(), ReleaseODActivity.class);
            }else {
                intent = new Intent(getActivity(), ReleaseOPActivity.class);
            }
            startActivityForResult(intent, Alter_OK);
        }
    };
    /**
     * Passes the chosen line's id and type to the detail screen, with "UserLinesActivity" as the
     * origin. btn_alter_b becomes visible only after line_b is set, but btn_alter_a relies on
     * line_a having been filled by an earlier response.
     */
    View.OnClickListener OnAlterClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.btn_alter_a:
                    Intent intent=new Intent(getActivity(), myLineDetailActivity.class);
                    TXSerialParams tx_params = new TXSerialParams();
                    tx_params.setTarget_from("UserLinesActivity");
                    tx_params.setTarget_line_id(line_a.getLine_id());
                    tx_params.setTarget_line_type(line_a.getLine_type());
                    intent.putExtra("params",tx_params);

                    startActivityForResult(intent, Alter_OK);
                    break;
                case R.id.btn_alter_b:
                    Intent intent1=new Intent(getActivity(), myLineDetailActivity.class);
                    TXSerialParams tx_params1 = new TXSerialParams();
                    tx_params1.setTarget_from("UserLinesActivity");
                    tx_params1.setTarget_line_id(line_b.getLine_id());
                    tx_params1.setTarget_line_type(line_b.getLine_type());
                    intent1.putExtra("params",tx_params1);
                    startActivityForResult(intent1, Alter_OK);
                    break;
            }
        }
    };
    /**
     * The popup is dismissed first, so it closes whichever branch runs.
     */
    private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            m_popup.dismiss();
            Intent intent = null;
            switch (position) {
                //发长期拼车单
                case 0:
                    // Car owners (type 1) with a verification state of 1, 2 or 3 go straight to
                    // the long-term release screen. Any other state, for example 0, opens driver
                    // verification instead. Other user types open the passenger release screen.
                    if(m_app.GetUser().getUser_type()==1) {
                        //判断司机认证状态
                        switch(m_app.GetUser().getDriver_rerification()){
                            case 1:
                                intent = new Intent(getActivity(), ReleaseCDActivity.class);

                                break;
                            case 2:
                                intent = new Intent(getActivity(), ReleaseCDActivity.class);
                                break;
                            case 3:
                                intent = new Intent(getActivity(), ReleaseCDActivity.class);
                                break;
                            default:
                                intent = new Intent(getActivity(), DriverVerificationActivity.class);
                                break;

                        }
                    }else {
                        intent = new Intent(getActivity(), ReleaseCPActivity.class);
                    }

                    startActivity(intent);
                    break;
                //发一次顺风车单
                case 1:
                    // Uses the same verification check as position 0, but leads to the one-time
                    // release screens.
                    if(m_app.GetUser().getUser_type()==1) {
                        //判断司机认证状态
                        switch(m_app.GetUser().getDriver_rerification()){
                            case 1:
                                intent = new Intent(getActivity(), ReleaseODActivity.class);

                                break;
                            case 2:
                                intent = new Intent(getActivity(), ReleaseODActivity.class);
                                break;
                            case 3:
                                intent = new Intent(getActivity(), ReleaseODActivity.class);
                                break;
                            default:
                                intent = new Intent(getActivity(), DriverVerificationActivity.class);
                                break;

                        }
                    }else {
                        intent = new Intent(getActivity(), ReleaseOPActivity.class);
                    }
                    startActivity(intent);
                    break;
                // This branch is never reached, because BuildPopupListMenu adds only two rows.
                case 2:
                    intent = new Intent(getActivity(), ReleaseOkActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * The time view is hidden first and shown again only when the last broadcast has an id. So
     * with no stored broadcast the title keeps its layout text and no time is shown.
     */
    private void refreshBroadcast(){
        DBTbBroadcast db=new DBTbBroadcast();
        int count=db.query_broadcast_new_count();
        tx_notify notify=new tx_notify();
        db.query_broadcast_last(notify);
        m_tv_service_time.setVisibility(View.INVISIBLE);
        if(notify!=null && notify.getNotify_id()!=null){
            m_tv_service_time.setVisibility(View.VISIBLE);
            m_tv_radio_info.setText(notify.getNotify_title());
            // The broadcast time is turned into chat-style text by TimeUtil before it is
            // displayed.
            String b_time= TimeUtil.getChatTime(notify.getNotify_time());
            String str = b_time;
            m_tv_service_time.setText(str);
        }
        if(count>0){
            // The count is joined to a String because setText(int) would treat the number as a
            // resource id.
            m_tv_service_msg_count.setText("" + count);
            m_tv_service_msg_count.setVisibility(View.VISIBLE);
        }else{
            m_tv_service_msg_count.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Only Alter_OK results with RESULT_OK reload the lines. Cancelled returns and other request
     * codes change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Alter_OK:
                if(resultCode==Activity.RESULT_OK){
                    try {
                        GetMyNet();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /**
     * Replaces whatever intent is passed in (callers pass null) with a new one for InfoActivity.
     */
    private void gotoInfoActivity(Intent intent){
        intent = new Intent(getActivity(), InfoActivity.class);
        startActivity(intent);

    }
    /**
     * A tap on the error panel refreshes only while getNetStatus is non-zero. With status 0 the
     * tap does nothing.
     */
    View.OnClickListener errorClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(TXApplication.GetApp().getNetStatus()!=0){
                Refresh();
            }
        }
    };
    /**
     * The receiver is registered on the hosting activity, not on the fragment, so it stays active
     * until onDestroy unregisters it.
     */
    private void registerReceiver()
    {
		/*注册网络状态监听器*/
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        m_receiver = new ConnectionChangeReceiver();
        getActivity().registerReceiver(m_receiver, filter);

    }
}
