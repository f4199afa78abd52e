/*
 * Lets the signed-in user send a shared-ride request to another user: it loads both sides' lines
 * from the server, shows one line for each side, lets the user adjust a price, and posts the
 * request. onCreate binds the views and reads the TXSerialParams from the launching Intent. It
 * then loads both head photos, builds the name labels and posts the line query, so m_params must
 * be set before that query runs. The reply goes through OnResponseHandler into DecodeJson, which
 * fills m_lineInfoMine and m_lineInfoOther and calls the update methods that render them. A change
 * button opens SelectLinesActivity for a result, and onActivityResult copies the chosen line back
 * into the same objects, which the submit button serializes along with the price.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_request_lines;
import com.melsator.txapp.txstructs.tx_line_info;

import java.text.ParseException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class OrderRequestActivity extends FragmentActivity {
    private LinearLayout m_ll_back;

    private LinearLayout m_ll_line_mine;
    private LinearLayout m_ll_line_other;
    private LinearLayout m_ll_loading_mine;
    private LinearLayout m_ll_loading_other;
    private TextView m_tv_loading_mine;
    private TextView m_tv_loading_other;
    private CheckBox m_cb_agreement;
    private TextView m_tv_max_price;
    private TextView m_btn_submit;

    /**
     * Price cap used by the plus button and sent as price_max on submit. It is set only by the
     * update methods for line types 1 and 2, so it stays 0 until such a line is shown; with a cap
     * of 0 the plus button always shows the range toast.
     */
    private int m_price_max;
    private ImageView m_btn_minut;
    private ImageView m_btn_plus;

    /**
     * Role labels chosen in onCreate from the user's type; DecodeJson puts them into its not-found
     * messages, so they must be set before the reply arrives.
     */
    private String m_strUserTypeMine;
    private String m_strUserTypeOther;
    private String m_strNameMine;
    private ImageLoader m_imageLoader;

    private TextView m_tv_title_mine;
    private TextView m_tv_change_mine;
    private TextView m_tv_time_mine;
    private TextView m_tv_start_title_mine;
    private TextView m_tv_end_title_mine;
    private TextView m_tv_cycle_mine;
    private TextView m_tv_name_mine;
    private ImageView m_img_head_photo_mine;

    private TextView m_tv_title_other;
    private TextView m_tv_change_other;
    private TextView m_tv_time_other;
    private TextView m_tv_start_title_other;
    private TextView m_tv_end_title_other;
    private TextView m_tv_cycle_other;
    private TextView m_tv_name_other;
    /**
     * Holds the price as text: readPrice parses it, the plus and minus buttons rewrite it, and
     * both update methods reset it to a line's max price.
     */
    private TextView m_edt_price;
    private ImageView m_img_head_photo_other;

    /**
     * Start as empty objects, so tapping a line row before the reply arrives sends a null id and
     * default type. DecodeJson later points them at entries of the reply's lists.
     */
    private tx_line_info m_lineInfoMine = new tx_line_info();
    private tx_line_info m_lineInfoOther = new tx_line_info();

    /**
     * The full line lists from the last reply; only their sizes and entries are read, in
     * DecodeJson.
     */
    private List<tx_line_info> lines_mine;
    private List<tx_line_info> lines_other;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult to decide which
     * side's line gets replaced.
     */
    private final int AC_CHANGE_LINE_MINE = 0;
    private final int AC_CHANGE_LINE_OTHER = 1;
    private sc_request_lines linesList;

    /**
     * Taken from the launching Intent's "params" extra. It supplies the other user's id and nick,
     * and GetLinesNet writes the other line type into it.
     */
    private TXSerialParams m_params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_request);

        // Init must run first because every later step writes into the views it binds, and
        // initPrevData must run before m_params is read for the other user's photo and name.
        Init();
        initPrevData();

        // Keeps the soft keyboard hidden when the window opens, even though a price field is
        // shown.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        m_imageLoader = ImageLoader.getInstance();
        String str;
        // The head-photo URL is built by putting the user's id into a fixed pattern; the second
        // URL uses the other user's id from m_params the same way.
        str = String.format("http://app-host.example/upload/images/headphoto/%s_base.png",TXApplication.GetApp().GetUser().getId());
        m_imageLoader.displayImage(str,m_img_head_photo_mine, TXApplication.GetApp().getImageOptions());
        str = String.format("http://app-host.example/upload/images/headphoto/%s_base.png",m_params.getOther_user_id());
        m_imageLoader.displayImage(str,m_img_head_photo_other, TXApplication.GetApp().getImageOptions());

        // User type 1 takes the first label for itself and gives the second to the other side; any
        // other type swaps them.
        if(TXApplication.GetApp().GetUser().getUser_type() == 1){
            m_strUserTypeMine = " 车主 · ";
            m_strUserTypeOther = " 乘客 · ";
        }else{
            m_strUserTypeMine = " 乘客 · ";
            m_strUserTypeOther = " 车主 · ";
        }
        // The honorific is chosen by comparing the sex string exactly, and the name shown is only
        // the first character of the real name followed by that honorific.
        if(TXApplication.GetApp().GetUser().getSex().equals("男")){
            m_strNameMine = String.format("%s先生",TXApplication.GetApp().GetUser().getReal_name().substring(0,1));
        }else{
            m_strNameMine = String.format("%s女士",TXApplication.GetApp().GetUser().getReal_name().substring(0,1));
        }
        m_tv_name_mine.setText(m_strUserTypeMine+m_strNameMine);
        m_tv_name_other.setText(m_strUserTypeOther+m_params.getTarget_user_nick());

        try{
            GetLinesNet();
        }catch (JSONException e){
        }
    }
    /**
     * Binds every view field and routes the line rows, change buttons, plus, minus and submit to
     * the one OnClick listener, which tells them apart by view id.
     */
    private void Init() {
        m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
        m_ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        m_ll_line_mine = (LinearLayout)findViewById(R.id.ll_line_mine);
        m_ll_line_other = (LinearLayout)findViewById(R.id.ll_line_other);
        m_ll_loading_mine = (LinearLayout)findViewById(R.id.ll_loading_mine);
        m_ll_loading_other = (LinearLayout)findViewById(R.id.ll_loading_other);
        m_tv_loading_mine = (TextView)findViewById(R.id.tv_loading_mine);
        m_tv_loading_other = (TextView)findViewById(R.id.tv_loading_other);

        m_tv_title_mine = (TextView)findViewById(R.id.tv_title_mine);
        m_tv_change_mine = (TextView)findViewById(R.id.tv_change_mine);
        m_tv_time_mine = (TextView)findViewById(R.id.tv_time_mine);
        m_tv_start_title_mine = (TextView)findViewById(R.id.tv_start_title_mine);
        m_tv_end_title_mine = (TextView)findViewById(R.id.tv_end_title_mine);
        m_tv_cycle_mine = (TextView)findViewById(R.id.tv_cycle_mine);
        m_tv_name_mine = (TextView)findViewById(R.id.tv_name_mine);
        m_img_head_photo_mine = (ImageView)findViewById(R.id.img_head_photo_mine);

        m_tv_title_other = (TextView)findViewById(R.id.tv_title_other);
        m_tv_change_other = (TextView)findViewById(R.id.tv_change_other);
        m_tv_time_other = (TextView)findViewById(R.id.tv_time_other);
        m_tv_start_title_other = (TextView)findViewById(R.id.tv_start_title_other);
        m_tv_end_title_other = (TextView)findViewById(R.id.tv_end_title_other);
        m_tv_cycle_other = (TextView)findViewById(R.id.tv_cycle_other);
        m_tv_name_other = (TextView)findViewById(R.id.tv_name_other);
        m_img_head_photo_other = (ImageView)findViewById(R.id.img_head_photo_other);

        m_edt_price = (TextView) findViewById(R.id.edt_price);
        m_cb_agreement = (CheckBox)findViewById(R.id.cb_agreement);
        m_tv_max_price = (TextView)findViewById(R.id.tv_max_price);
        m_btn_submit = (TextView)findViewById(R.id.btn_submit);
        m_btn_plus = (ImageView)findViewById(R.id.btn_plus);
        m_btn_minut = (ImageView)findViewById(R.id.btn_minus);

        m_ll_line_mine.setOnClickListener(OnClick);
        m_ll_line_other.setOnClickListener(OnClick);
        m_tv_change_mine.setOnClickListener(OnClick);
        m_tv_change_other.setOnClickListener(OnClick);
        m_btn_submit.setOnClickListener(OnClick);
        m_btn_plus.setOnClickListener(OnClick);
        m_btn_minut.setOnClickListener(OnClick);
    }
    /**
     * When the Intent lacks a "params" extra, m_params stays null, and onCreate and GetLinesNet
     * read it without a check.
     */
    public void initPrevData(){
        Intent intent = getIntent();
        if(intent != null){
            m_params = (TXSerialParams)intent.getSerializableExtra("params");
        }
    }
    /**
     * Asks the server for both users' lines. The other side's type is the opposite of the user's:
     * a user of type 1 sends user_type_other 2, and any other type sends 1.
     */
    private void GetLinesNet()throws JSONException{
        String strURL = "order/requestlines.htm";

        if(TXApplication.GetApp().GetUser().getUser_type() == 1){
            m_params.setOther_line_type(2);
        }else{
            m_params.setOther_line_type(1);
        }

        RequestParams params = new RequestParams();
        params.add("user_token_mine",TXApplication.GetApp().GetUser().getToken());
        params.add("user_id_mine",TXApplication.GetApp().GetUser().getId());
        params.add("user_type_mine",""+TXApplication.GetApp().GetUser().getUser_type());
        params.add("user_id_other",m_params.getOther_user_id());
        params.add("user_type_other",""+m_params.getOther_line_type());
        // The post is asynchronous; the result comes back later through OnResponseHandler, so
        // nothing after this call may rely on the lines being loaded.
        TXAsyncHttpClient.post(strURL,params,OnResponseHandler);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles the line query reply. An error object is parsed first, and only when it carries no
     * code is the same text parsed again as line data.
     */
    AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decodes the body with the platform default charset.
            String rc = new String(responseBody);
            System.currentTimeMillis();
            try{
                tx_errorcode errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
                // Any non-null error code, whatever its value, is treated as a failure and its
                // message is shown; DecodeJson is not called then.
                if(errorcode.getErrorcode() != null ){
                    Toast.makeText(getApplicationContext(),errorcode.getErrormsg(),Toast.LENGTH_LONG).show();
                }else{
                    DecodeJson(rc);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Parses the reply into the two lists and renders them. Any exception inside, such as a null
     * list, is caught and dropped, leaving the loading views as they were.
     */
    private void DecodeJson(String rc) throws JSONException,ParseException {
        try{
            linesList = fastjson_helper.deserialize(rc,sc_request_lines.class);
            lines_mine = linesList.getLines_mine();
            lines_other = linesList.getLines_other();

            // The change button is hidden only when exactly one line exists; with zero or two or
            // more lines it stays visible.
            if(lines_other.size() == 1){ //只有一条线路,隐藏掉修改按钮
                m_tv_change_other.setVisibility(View.GONE);
            }else{
                m_tv_change_other.setVisibility(View.VISIBLE);
            }
            if(lines_mine.size() == 1){ //只有一条线路,隐藏掉修改按钮
                m_tv_change_mine.setVisibility(View.GONE);
            }else{
                m_tv_change_mine.setVisibility(View.VISIBLE);
            }
            // Each entry overwrites m_lineInfoMine and is rendered in turn, so the last entry is
            // what stays shown and gets submitted: with three lines, the third wins. An entry
            // whose id is null, empty or the text "null" shows the not-found message and returns
            // at once, so the other side's list is then never rendered.
            for(tx_line_info l:lines_mine){
                m_lineInfoMine = l;
                if(m_lineInfoMine.getLine_id() == null
                        || m_lineInfoMine.getLine_id().equals("")
                        || m_lineInfoMine.getLine_id().equals("null")){
                    String msg = String.format("未找到您以%s身份发布的任何线路，或您已将全部线路关闭!",m_strUserTypeMine);
                    m_tv_loading_mine.setText(msg);
                    return;
                }
                updateLineMine();
            }
            // Runs after the user's own list, so for line types 1 and 2 this side's max price
            // overwrites the cap set from the user's line.
            for(tx_line_info l:lines_other){
                m_lineInfoOther = l;
                if(m_lineInfoOther.getLine_id() == null
                        || m_lineInfoOther.getLine_id().equals("")
                        || m_lineInfoOther.getLine_id().equals("null")){
                    String msg = String.format("未找到对方以%s身份发布的任何线路，或对方已将全部线路关闭!",m_strUserTypeOther);
                    m_tv_loading_other.setText(msg);
                    return;
                }
                updateLineOther();
            }
        }catch (Exception e){
        }
    }

    /**
     * Only RESULT_OK replies are used. The chosen line arrives as JSON in the "params" extra, and
     * the request code picks which side it replaces.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AC_CHANGE_LINE_MINE:
                if(resultCode == Activity.RESULT_OK){
                    String lineJson = data.getStringExtra("params");
                    tx_line_info params = fastjson_helper.deserialize(lineJson,tx_line_info.class);

                    // Copies field by field into the existing object instead of assigning a new
                    // one, so the entry it points to in the reply's list changes too.
                    TXLine2LineInfo(params,m_lineInfoMine);
                    updateLineMine();
                }
                break;
            case AC_CHANGE_LINE_OTHER:
                if(resultCode == Activity.RESULT_OK){
                    String lineJson = data.getStringExtra("params");
                    tx_line_info params = fastjson_helper.deserialize(lineJson,tx_line_info.class);

                    TXLine2LineInfo(params,m_lineInfoOther);
                    updateLineOther();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows the user's line row and hides its loading row before filling it in; a line type
     * outside 1 to 4 changes only this visibility.
     */
    private void updateLineMine() {
        m_ll_line_mine.setVisibility(View.VISIBLE);
        m_ll_loading_mine.setVisibility(View.GONE);
        String str;
        // Types 1 to 4 all fill the time, both titles and the cycle; only types 1 and 2 also reset
        // the cap, the cap label and the price field.
        switch (m_lineInfoMine.getLine_type()) {
            case 1:
                str = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);

                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());

                // %d needs an integer, and the same value becomes both the cap and the starting
                // price, so a line with max 15 shows a cap of 15 and a price of 15.
                str = String.format("最高%d元", m_lineInfoMine.getLine_price_max());
                m_tv_max_price.setText(str);
                m_price_max = m_lineInfoMine.getLine_price_max();
                m_edt_price.setText("" + m_lineInfoMine.getLine_price_max());
                break;
            case 2:
                str = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);

                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());

                str = String.format("最高%d元", m_lineInfoMine.getLine_price_max());
                m_tv_max_price.setText(str);
                m_price_max = m_lineInfoMine.getLine_price_max();
                m_edt_price.setText("" + m_lineInfoMine.getLine_price_max());
                break;
            // Types 3 and 4 leave the cap and price field as they were, so values from an earlier
            // line remain.
            case 3:
                str = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);

                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                break;
            case 4:
                str = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);

                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                break;
        }
    }
    /**
     * Mirrors updateLineMine for the other side, but writes into the same cap label, price field
     * and m_price_max, so whichever method runs last decides the price limits.
     */
    private void updateLineOther() {
        m_ll_line_other.setVisibility(View.VISIBLE);
        m_ll_loading_other.setVisibility(View.GONE);
        String str;
        switch (m_lineInfoOther.getLine_type()) {
            case 1:
                str = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);

                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                str = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
                m_tv_max_price.setText(str);
                m_price_max = m_lineInfoOther.getLine_price_max();
                m_edt_price.setText(""+m_lineInfoOther.getLine_price_max());
                break;
            case 2:
                str = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);

                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                str = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
                m_tv_max_price.setText(str);
                m_price_max = m_lineInfoOther.getLine_price_max();
                m_edt_price.setText(""+m_lineInfoOther.getLine_price_max());
                break;
            case 3:
                str = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);

                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
                break;
            case 4:
                str = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);

                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
                break;
        }
    }
    /**
     * Copies the selected line's fields into an existing line object; fields not listed here keep
     * their old values.
     */
    private void TXLine2LineInfo(tx_line_info txLine, tx_line_info lineInfo){
        lineInfo.setLine_id(txLine.getLine_id());
        lineInfo.setLine_type(txLine.getLine_type());
        lineInfo.setLine_start_title(txLine.getLine_start_title());
        lineInfo.setLine_end_title(txLine.getLine_end_title());
        // The target's max price is taken from the source's line price, not its max price.
        lineInfo.setLine_price_max(txLine.getLine_price());
        lineInfo.setLine_user_id(txLine.getLine_user_id());
        lineInfo.setCycle(txLine.getCycle());
        lineInfo.setSeats(txLine.getSeats());
        lineInfo.setBack_date(txLine.getBack_date());
        lineInfo.setBack_time(txLine.getBack_time());
        lineInfo.setStart_date(txLine.getStart_date());
        lineInfo.setStart_time(txLine.getStart_time());
    }
    /**
     * Handles the order reply. Success is an error code equal to integer 0 or the string "0",
     * which closes the screen; any other code shows the busy toast, and exceptions while parsing
     * are only printed.
     */
    AsyncHttpResponseHandler OnResponseHandlerSubmit = new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String rc = new String(responseBody);
            System.currentTimeMillis();
            try{
                tx_errorcode errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
                if(errorcode.getErrorcode().equals(0) || errorcode.getErrorcode().equals("0")){
                    Toast.makeText(getApplicationContext(),"已成功发送拼车请求！",Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！",Toast.LENGTH_LONG).show();
        }
    };
    /** The price field's number, or null after a toast when it holds none. */
    private Integer readPrice() {
        try {
            // parseInt accepts a leading sign, so "-3" gives -3, while empty text or surrounding
            // spaces throw and lead to the toast.
            return Integer.parseInt(m_edt_price.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(OrderRequestActivity.this, "请输入有效的价格", Toast.LENGTH_LONG).show();
            return null;
        }
    }
    /**
     * One listener for all clickable views, dispatched by view id; a row opens a detail screen, a
     * change button opens line selection for a result, and plus, minus and submit act on the price
     * field.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()){
                // The user's own row opens myLineDetailActivity and the other's row opens
                // LineDetailActivity, each given the currently shown line's id and type.
                case R.id.ll_line_mine:
                    intent = new Intent(OrderRequestActivity.this, myLineDetailActivity.class);
                    TXSerialParams params2 = new TXSerialParams();
                    params2.setTarget_to("LineDetailActivity");
                    params2.setTarget_line_id(m_lineInfoMine.getLine_id());
                    params2.setTarget_line_type(m_lineInfoMine.getLine_type());
                    intent.putExtra("params", params2);
                    startActivity(intent);
                    break;
                case R.id.ll_line_other:
                    intent = new Intent(OrderRequestActivity.this, LineDetailActivity.class);
                    TXSerialParams params3 = new TXSerialParams();
                    params3.setTarget_to("LineDetailActivity");
                    params3.setTarget_line_id(m_lineInfoOther.getLine_id());
                    params3.setTarget_line_type(m_lineInfoOther.getLine_type());
                    intent.putExtra("params", params3);
                    startActivity(intent);
                    break;
                // The command and title depend on the user's type: type 2 gets command 1 for the
                // user's own lines, any other type gets command 2; the other side's button uses 4
                // and 3 the same way.
                case R.id.tv_change_mine:
                    intent = new Intent(OrderRequestActivity.this,SelectLinesActivity.class);
                    TXSerialParams params = new TXSerialParams();
                    if(TXApplication.GetApp().GetUser().getUser_type() == 2){
                        params.setTarget_from("OrderRequestActivity");
                        params.setTarget_to("OrderRequestActivity");
                        params.setCommand(1);
                        params.setTitle("我的乘客线路");
                    }else{
                        params.setTarget_from("OrderRequestActivity");
                        params.setTarget_to("OrderRequestActivity");
                        params.setCommand(2);
                        params.setTitle("我的车主线路");
                    }
                    params.setTarget_user_id(TXApplication.GetApp().GetUser().getId());

                    // The same params object is passed under two extra names.
                    intent.putExtra("params", params);
                    intent.putExtra("params_transmit", params);
                    startActivityForResult(intent, AC_CHANGE_LINE_MINE);
                    break;
                case R.id.tv_change_other:
                    intent = new Intent(OrderRequestActivity.this,SelectLinesActivity.class);
                    TXSerialParams params1 = new TXSerialParams();
                    if(TXApplication.GetApp().GetUser().getUser_type() == 2){
                        params1.setTarget_from("OrderRequestActivity");
                        params1.setTarget_to("OrderRequestActivity");
                        params1.setCommand(4);
                        params1.setTitle("对方车主线路");
                    }else{
                        params1.setTarget_from("OrderRequestActivity");
                        params1.setTarget_to("OrderRequestActivity");
                        params1.setCommand(3);
                        params1.setTitle("对方乘客线路");
                    }
                    // Lines are listed for the other user's id from m_params rather than the
                    // signed-in user's.
                    params1.setTarget_user_id(m_params.getOther_user_id());

                    intent.putExtra("params", params1);
                    intent.putExtra("params_transmit", params1);
                    startActivityForResult(intent, AC_CHANGE_LINE_OTHER);
                    break;
                case R.id.btn_plus:
                    // Empty or non-numeric text is refused with a toast. Plus stops at m_price_max:
                    // with a cap of 20, a value of 19 becomes 20, and a value of 20 shows the range
                    // toast and stays unchanged.
                    Integer value = readPrice();
                    if(value == null){
                        break;
                    }
                    if(value>= m_price_max){
                        String str = String.format("请将价格设置在0-%d内",m_price_max);
                        Toast.makeText(OrderRequestActivity.this,str,Toast.LENGTH_LONG).show();
                        break;
                    }
                    ++value;
                    m_edt_price.setText(""+value);
                    break;
                case R.id.btn_minus:
                    // Minus stops at 0 but does not check the cap: 1 becomes 0, 0 stays 0, and 25
                    // with a cap of 20 becomes 24.
                    Integer value1 = readPrice();
                    if(value1 == null){
                        break;
                    }
                    if(value1>0){
                        --value1;
                    }
                    m_edt_price.setText("" + value1);
                    break;
                case R.id.btn_submit:
                    // Submits only with a parsed price and the agreement box ticked. A price of 0
                    // shows a warning toast but does not stop the request.
                    Integer price = readPrice();
                    if(price == null){
                        break;
                    }
                    if(price == 0){
                        String str = String.format("请注意，您的价格为 0");
                        Toast.makeText(OrderRequestActivity.this,str,Toast.LENGTH_LONG).show();
                    }
                    if(m_cb_agreement.isChecked()) {
                        String strURL = "order/orderrequest.htm";
                        int answer_user_type;
                        // The answering side's type is the opposite of the requester's: 1 gives 2,
                        // and any other type gives 1.
                        if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
                            answer_user_type = 2;
                        } else {
                            answer_user_type = 1;
                        }
                        // The two line objects are sent whole as JSON, so a line picked through
                        // onActivityResult goes out with the fields copied in by TXLine2LineInfo.
                        String request = fastjson_helper.serialize(m_lineInfoMine);
                        String answer = fastjson_helper.serialize(m_lineInfoOther);

                        RequestParams post_params = new RequestParams();
                        post_params.add("userid", TXApplication.GetApp().GetUser().getId());
                        post_params.add("token", TXApplication.GetApp().GetUser().getToken());
                        post_params.add("price",""+price);
                        post_params.add("price_max",""+m_price_max);
                        post_params.add("request_user_type",""+TXApplication.GetApp().GetUser().getUser_type());
                        post_params.add("answer_user_type",""+answer_user_type);
                        post_params.add("line_request",request);
                        post_params.add("line_answer",answer);
                        TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerSubmit);
                        break;
                    }else{
                        String str = String.format("拼车请求需要同意拼车协议");
                        Toast.makeText(OrderRequestActivity.this,str,Toast.LENGTH_LONG).show();
                    }
                default:
                    break;
            }
        }
    };
}
