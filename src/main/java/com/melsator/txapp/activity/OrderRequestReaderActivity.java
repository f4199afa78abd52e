/*
 * Shows a carpool request or order between the current user and another user side by side: each
 * party's line, the shared fuel price and an agreement link. onCreate reads a serialized
 * TXSerialParams from the intent, binds the views, then initData deserializes the params' attach
 * JSON into c_message_params. It decides which of the two lines belongs to the current user by
 * comparing user ids, then fills both line panels, the price and time texts and both avatars. The
 * fields m_lineInfoMine and m_lineInfoOther are shared by the panel updaters and the click
 * listener, which opens a detail screen for the tapped panel.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_message_params;
import com.melsator.txapp.model.c_order;
import com.melsator.txapp.model.c_order_request;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.List;

public class OrderRequestReaderActivity extends FragmentActivity {
    private LinearLayout m_ll_back;//返回上一层
    /**
     * Read from the intent extra "params". Its attach string holds the message JSON; title_a names
     * the current user's side and title_b the other side.
     */
    private TXSerialParams m_params;

    //请求双方的线路信息
    private sc_line_info m_lineInfoMine = new sc_line_info();
    /**
     * Both line fields are replaced in initData by the request line or the answer line, depending
     * on which one the current user owns. The panel updaters and the click listener read them
     * afterwards.
     */
    private sc_line_info m_lineInfoOther = new sc_line_info();
    private ImageLoader m_imageLoader;

    //布局
    private LinearLayout m_ll_line_mine;
    private LinearLayout m_ll_line_other;
    private LinearLayout m_ll_loading_mine;
    private LinearLayout m_ll_loading_other;
    private TextView m_tv_loading_mine;
    private TextView m_tv_loading_other;

    private TextView m_tv_title_mine;
    private TextView m_tv_time_mine;
    private TextView m_tv_start_title_mine;
    private TextView m_tv_end_title_mine;
    private TextView m_tv_cycle_mine;
    private TextView m_tv_name_mine;
    private ImageView m_img_head_photo_mine;


    private TextView m_tv_title_other;
    private TextView m_tv_time_other;
    private TextView m_tv_start_title_other;
    private TextView m_tv_end_title_other;
    private TextView m_tv_cycle_other;
    private TextView m_tv_name_other;
    private ImageView m_img_head_photo_other;

    private TextView m_tv_max_price;

    private TextView m_tv_price;
    private CheckBox m_cb_agreement;
    private TextView m_tv_agreement;
    private TextView m_tv_request;

    private TextView m_tv_request_time;
    private EditText m_edt_price;
    private TextView m_btn_submit;


    /**
     * Set first by updateLineOther from a driver line. It is then replaced by the request's value
     * and then the order's value whenever those exist, so the last of these assignments wins.
     */
    private int m_price_max;//拼车最高价
    /**
     * Fuel share shown in m_tv_price; when an order exists, its price replaces the request's.
     */
    private int m_price;

    private String m_strNameMine;
    private String m_strUserTypeMine;
    private String m_strUserTypeOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPrevData must run before initData, which dereferences m_params. InitUI must also run
        // before initData, which writes to the views it looks up.
        setContentView(R.layout.activity_order_request_reader);
        initPrevData();
        InitUI();
        initData();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//软键盘不弹出输入模式
    }

    private void InitUI() {
        m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
        m_ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //线路详情
        m_ll_line_mine = (LinearLayout) findViewById(R.id.ll_line_mine);
        m_ll_line_other = (LinearLayout) findViewById(R.id.ll_line_other);

        //加载
        m_ll_loading_mine = (LinearLayout) findViewById(R.id.ll_loading_mine);
        m_ll_loading_other = (LinearLayout) findViewById(R.id.ll_loading_other);
        m_tv_loading_mine = (TextView) findViewById(R.id.tv_loading_mine);
        m_tv_loading_other = (TextView) findViewById(R.id.tv_loading_other);

        m_tv_title_mine = (TextView) findViewById(R.id.tv_title_mine);
        m_tv_time_mine = (TextView) findViewById(R.id.tv_time_mine);
        m_tv_start_title_mine = (TextView) findViewById(R.id.tv_start_title_mine);
        m_tv_end_title_mine = (TextView) findViewById(R.id.tv_end_title_mine);
        m_tv_cycle_mine = (TextView) findViewById(R.id.tv_cycle_mine);
        m_tv_name_mine = (TextView) findViewById(R.id.tv_name_mine);
        m_img_head_photo_mine = (ImageView) findViewById(R.id.img_head_photo_mine);

        m_tv_title_other = (TextView) findViewById(R.id.tv_title_other);
        m_tv_time_other = (TextView) findViewById(R.id.tv_time_other);
        m_tv_start_title_other = (TextView) findViewById(R.id.tv_start_title_other);
        m_tv_end_title_other = (TextView) findViewById(R.id.tv_end_title_other);
        m_tv_cycle_other = (TextView) findViewById(R.id.tv_cycle_other);
        m_tv_name_other = (TextView) findViewById(R.id.tv_name_other);
        m_img_head_photo_other = (ImageView) findViewById(R.id.img_head_photo_other);

        m_tv_max_price = (TextView) findViewById(R.id.tv_max_price);
        m_tv_price = (TextView) findViewById(R.id.tv_price);

        m_tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        m_tv_request = (TextView) findViewById(R.id.tv_request);

        m_tv_request_time = (TextView) findViewById(R.id.tv_request_time);//请求发起时间。

        //监听
        m_ll_line_mine.setOnClickListener(OnClick);
        m_ll_line_other.setOnClickListener(OnClick);
    }

    public void initPrevData() {
        Intent intent = this.getIntent();
        // If there is no intent or no "params" extra, m_params stays null and initData fails on
        // its first use, ending in its catch block.
        if (intent != null) {
            m_params = (TXSerialParams) intent.getSerializableExtra("params");
        }
    }

    //初始化数据内容，===============================================================================
    private void initData() {
        // All setup runs inside one try block. Any exception, such as a missing part of the attach
        // JSON, skips every remaining step and is only printed, so later views keep their layout
        // text.
        try {
            c_order_request l_request = new c_order_request();
            c_message_params l_messageParams = fastjson_helper.deserialize(m_params.getAttach(), c_message_params.class);

            //请求发起
            l_request = l_messageParams.getRequest();

            sc_line_info l_info = new sc_line_info();
            l_info = l_messageParams.getRequest_lines().getLine_request();

            //初始化请求双方线路信息
            if (TXApplication.GetApp().GetUser().getId().equals(l_info.getLine_user_id())) {
                m_lineInfoMine = l_info;
                m_lineInfoOther = l_messageParams.getRequest_lines().getLine_answer();

                //判断请求发起方类型
                String req_name_other = "";
                // Line types 1 and 2 get the car-owner word and any other type gets the passenger
                // word, matching the panel switches. The word describes the request line's owner,
                // who started the request.
                if (l_info.getLine_type() == 1 || l_info.getLine_type() == 2) {
                    req_name_other = "车主";
                } else {
                    req_name_other = "乘客";
                }
                // The role word is concatenated into the format string, so only %s takes the
                // title. The current user started the request here, so title_a is used: type 3
                // with title_a "X" gives 请求发起：乘客 · X.
                req_name_other = String.format("请求发起：" + req_name_other + " · %s", m_params.getTitle_a());
                m_tv_request.setText(req_name_other);
            } else {
                m_lineInfoOther = l_info;
                m_lineInfoMine = l_messageParams.getRequest_lines().getLine_answer();

                String req_name_mine = "";
                if (l_info.getLine_type() == 1 || l_info.getLine_type() == 2) {
                    req_name_mine = "车主";
                } else {
                    req_name_mine = "乘客";
                }
                // The other party started the request here, so title_b is used instead.
                req_name_mine = String.format("请求发起：" + req_name_mine + " · %s", m_params.getTitle_b());
                m_tv_request.setText(req_name_mine);
            }

            // Both panels are filled before the price block, so the request and order values below
            // override the maximum that updateLineOther takes from a driver line.
            updateLineMine();
            updateLineOther();

            //核心数据
            c_order l_order = l_messageParams.getOrder();
            String strRequest = "";
            //初始化拼车价格以及最高价格
            if (null != l_request) {
                m_price = l_request.getPrice();
                m_price_max = l_request.getPrice_max();
                strRequest = String.format("申请发起时间：%s", l_request.getRequest_time());
                m_tv_request_time.setText(strRequest);//申请发起时间。

                // %d takes the int m_price, so 35 gives 分摊油费：35元.
                strRequest = String.format("分摊油费：%d元", m_price);
                m_tv_price.setText(strRequest);
            }

            //初始化处理价格,以及订单创建时间
            if (null != l_order) {
                m_price = l_order.getPrice();
                m_price_max = l_order.getPrice_max();
                strRequest = String.format("订单创建时间：%s", l_order.getBuild_time());
                m_tv_request_time.setText(strRequest);//订单创建时间。

                strRequest = String.format("分摊油费：%d元", m_price);
                m_tv_price.setText(strRequest);
            }

            //加载头像。
            m_imageLoader = ImageLoader.getInstance();
            String temp = "";
            temp = String.format("http://carpool.example/upload/images/headphoto/%s", m_lineInfoMine.getHead_photo());
            ImageLoader imageLoader = m_imageLoader;
            ImageView imageView = m_img_head_photo_mine;
            TXApplication app = TXApplication.GetApp();
            imageLoader.displayImage(temp, imageView, app.getImageOptions());

            // The other avatar reuses the same loader and options; only the file name and the
            // target view change.
            temp = String.format("http://carpool.example/upload/images/headphoto/%s", m_lineInfoOther.getHead_photo());
            imageLoader = m_imageLoader;
            imageView = m_img_head_photo_other;
            app = TXApplication.GetApp();
            imageLoader.displayImage(temp, imageView, app.getImageOptions());


            // LinkBuilder searches m_tv_agreement's current text for each Link's text and styles
            // and wires up the matches it finds.
            LinkBuilder builder = LinkBuilder.on(m_tv_agreement);  // Start building the link
            builder.addLinks(getLinks());  // Add the links to the builder
            builder.build();  // Create the links


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //我方线路=============================================================================
    private void updateLineMine() {
        // The panel is shown and its loading placeholder hidden before filling. For a line type
        // outside 1–4 this leaves the fields blank.
        m_ll_line_mine.setVisibility(View.VISIBLE);
        m_ll_loading_mine.setVisibility(View.GONE);
        String strDesc = "";
        //1、2车主，3、4乘客
        switch (m_lineInfoMine.getLine_type()) {
            case 1:
                // A start time of 08:00 and a back time of 18:00 give 上班：08:00 下班18:00.
                strDesc = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(strDesc);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("车主 · " + m_params.getTitle_a());
                break;
            case 2:
                strDesc = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(strDesc);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("车主 · " + m_params.getTitle_a());
                break;
            case 3:
                //显示设置内容
                strDesc = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(strDesc);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("乘客 · " + m_params.getTitle_a());
                break;
            case 4:
                //显示设置内容
                strDesc = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(strDesc);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("乘客 · " + m_params.getTitle_a());
                break;
            default:
                break;
        }

    }

    //对方线路=========================================================================
    private void updateLineOther() {
        m_ll_line_other.setVisibility(View.VISIBLE);
        m_ll_loading_other.setVisibility(View.GONE);

        String strDesc = "";
        //1、2车主，3、4乘客
        switch (m_lineInfoOther.getLine_type()) {
            case 1:
                strDesc = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(strDesc);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                //最高价格
                strDesc = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
                m_tv_max_price.setText(strDesc);
                m_price_max = m_lineInfoOther.getLine_price_max();

                m_tv_name_other.setText("车主 · " + m_params.getTitle_b());
                break;
            case 2:
                strDesc = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(strDesc);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                strDesc = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
                m_tv_max_price.setText(strDesc);
                m_price_max = m_lineInfoOther.getLine_price_max();

                m_tv_name_other.setText("车主 · " + m_params.getTitle_b());
                break;
            case 3:
                //显示设置内容
                strDesc = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(strDesc);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                m_tv_name_other.setText("乘客 · " + m_params.getTitle_b());
                break;
            case 4:
                //显示设置内容
                strDesc = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(strDesc);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                m_tv_name_other.setText("乘客 · " + m_params.getTitle_b());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the single link for the agreement title. Clicking it opens WebkitActivity with an
     * empty "from" value, the title and the agreement page address in a Bundle.
     */
    private List<Link> getLinks() {
        List<Link> links = new ArrayList<Link>();
        Link gplus = new Link("《拼车协议》");
        gplus.setTextColor(Color.parseColor("#F4982E"));
        gplus.setUnderlined(false);
        gplus.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                //打开webkit浏览器显示协议。

                Intent intent = null;
                intent = new Intent(OrderRequestReaderActivity.this, WebkitActivity.class);
                Bundle bd = new Bundle();
                bd.putString("from","");
                bd.putString("title","拼车协议");
                bd.putString("url","http://carpool.example/app/tx0003.html ");
                intent.putExtras(bd);
                OrderRequestReaderActivity.this.startActivity(intent);
            }
        });
        links.add(gplus);

        return links;
    }

    /**
     * The own panel opens myLineDetailActivity, and the other panel opens LineDetailActivity. Each
     * passes the line id and type in a fresh TXSerialParams under "params".
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.ll_line_mine:
                    intent = new Intent(OrderRequestReaderActivity.this, myLineDetailActivity.class);
                    TXSerialParams tparams = new TXSerialParams();
                    // Only the own-line screen receives a target_from tag.
                    tparams.setTarget_from("OrderRequestReaderActivity");
                    tparams.setTarget_to("LineDetailActivity");
                    tparams.setTarget_line_id(m_lineInfoMine.getLine_id());
                    tparams.setTarget_line_type(m_lineInfoMine.getLine_type());

                    intent.putExtra("params", tparams);
                    startActivity(intent);
                    break;
                case R.id.ll_line_other:
                    intent = new Intent(OrderRequestReaderActivity.this, LineDetailActivity.class);
                    tparams = new TXSerialParams();
                    tparams.setTarget_to("LineDetailActivity");
                    tparams.setTarget_line_id(m_lineInfoOther.getLine_id());
                    tparams.setTarget_line_type(m_lineInfoOther.getLine_type());
                    intent.putExtra("params", tparams);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // StatService's onResume here and onPause below are paired on the lifecycle, so the
        // statistics library sees when each visit to this screen starts and ends.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
