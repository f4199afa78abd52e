/*
 * Shows a received ride-share order request, with the current user's route and the other party's
 * route side by side. onCreate reads serialized params from the launching Intent, looks up the
 * views, then deserializes the attached JSON into a request, a request/answer pair of lines and an
 * optional order. initData decides which line is "mine" by comparing the request line's owner id
 * with the logged-in user's id. It then fills both route cards, the price and time labels, two
 * head photos and a clickable agreement link. The call order in onCreate matters: initData reads
 * m_params and writes into views that InitUI looks up.
 */
package com.melsator.txapp;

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

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.tx_app_order;
import com.melsator.txapp.txstructs.tx_app_order_request;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.txstructs.tx_message_params;

import java.util.ArrayList;
import java.util.List;

public class OrderRequestReaderActivity extends FragmentActivity {

    private TextView    m_btn_submit;
    private EditText    m_edt_price;

    private TextView m_tv_agreement;
    private TextView m_tv_request;
    private TextView m_tv_request_time;
    private ImageView m_img_head_photo_other;
    private LinearLayout m_ll_back;
    private CheckBox m_cb_agreement;
    private String m_strNameMine;

    /**
     * Set only by initPrevData. It supplies the attach JSON and the two display titles: title_a
     * always labels the "mine" card and title_b always labels the "other" card.
     */
    private TXSerialParams m_params;
    private String m_strUserTypeOther;
    private String m_strUserTypeMine;
    private TextView m_tv_price;
    /**
     * These start as empty objects and are replaced in initData by the deserialized lines. OnClick
     * reads their id and type when a card is tapped, so a tap before initData succeeds sees these
     * defaults.
     */
    private tx_line_info m_lineInfoMine = new tx_line_info();
    private tx_line_info m_lineInfoOther = new tx_line_info();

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

    private LinearLayout m_ll_line_mine;
    private LinearLayout m_ll_line_other;

    private ImageLoader m_imageLoader;
    private LinearLayout m_ll_loading_mine;
    private LinearLayout m_ll_loading_other;
    private TextView m_tv_loading_mine;
    private TextView m_tv_loading_other;
    private TextView m_tv_change_mine;
    private TextView m_tv_change_other;
    private TextView m_tv_max_price;
    /**
     * Ends up holding the order's maximum if there is an order, otherwise the request's, otherwise
     * the other line's maximum for driver types 1 and 2. Later writes in initData overwrite
     * earlier ones.
     */
    private int m_price_max;
    private int m_price;

    private final int AC_CHANGE_LINE_MINE = 0;
    private final int AC_CHANGE_LINE_OTHER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before InitUI, because findViewById returns views only from the
        // inflated content.
        setContentView(R.layout.activity_order_request_reader);
        // This must run before initData, which dereferences m_params on its first step.
        initPrevData();


        InitUI();
        initData();

        // Keeps the soft keyboard closed when the screen opens, even if the layout holds an
        // editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }



    /**
     * 初始化UI控件
     */
    private void InitUI() {
        m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // The back row just finishes this activity and returns to whatever screen launched it.
        m_ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderRequestReaderActivity.this.finish();
            }
        });

        m_ll_line_mine = (LinearLayout) findViewById(R.id.ll_line_mine);
        m_ll_line_other = (LinearLayout) findViewById(R.id.ll_line_other);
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
        m_tv_request_time = (TextView) findViewById(R.id.tv_request_time);

        // Both cards share one listener, and OnClick branches on the view id.
        m_ll_line_mine.setOnClickListener(OnClick);
        m_ll_line_other.setOnClickListener(OnClick);
    }

    /**
     * 获取上一个界面传回的数据
     */
    public void initPrevData() {
        Intent intent = getIntent();
        // With no intent or no "params" extra, m_params stays null; initData's first use then
        // throws inside its try block, so no data is shown.
        if(intent != null) {
            m_params = (TXSerialParams)intent.getSerializableExtra("params");
        }
    }

    /**
     * 初始化UI数据
     */
    private void initData() {

        try
        {
            tx_app_order_request order_request = new tx_app_order_request();

            tx_message_params message_params = null;
            // fastjson_helper turns the attach JSON string into a tx_message_params, which carries
            // the request, the request/answer line pair and the order used below.
            message_params = (tx_message_params)fastjson_helper.deserialize(m_params.getAttach(),tx_message_params.class);
            order_request = message_params.getRequest();
            tx_line_info lineInfo = new tx_line_info();
            lineInfo = message_params.getRequest_lines().getLine_request();
            String str;
            // The request line belongs to whoever sent the request. If that is the logged-in user,
            // the request line is "mine" and the answer line is "other"; otherwise the two are
            // swapped. The requester label then takes title_a or title_b to match the card it
            // describes.
            if(TXApplication.GetApp().GetUser().getId().equals(lineInfo.getLine_user_id())){
                m_lineInfoMine = lineInfo;

                m_lineInfoOther = message_params.getRequest_lines().getLine_answer();
                // Line types 1 and 2 are labelled as car owner (车主) and any other type as
                // passenger (乘客). For example, type 2 with title "X" gives "请求发起：车主 · X".
                if (lineInfo.getLine_type() == 1 || lineInfo.getLine_type() == 2) {
                    str = String.format("请求发起：车主 · %s",m_params.getTitle_a());
                }else{
                    str = String.format("请求发起：乘客 · %s",m_params.getTitle_a());
                }
                m_tv_request.setText(str);
            }else {
                m_lineInfoOther = lineInfo;
                m_lineInfoMine = message_params.getRequest_lines().getLine_answer();
                if (lineInfo.getLine_type() == 1 || lineInfo.getLine_type() == 2) {
                    str = String.format("请求发起：车主 · %s",m_params.getTitle_b());
                }else{
                    str = String.format("请求发起：乘客 · %s",m_params.getTitle_b());
                }
                m_tv_request.setText(str);
            }

            // These run only after the mine/other assignment above, since each one reads its own
            // tx_line_info field.
            updateLineMine(  );
            updateLineOther(  );

            tx_app_order order = message_params.getOrder();


            // When both request and order are present, the order block runs second and wins. Its
            // build time replaces the request time, and its price replaces the request price:
            // request 20 and order 25 display "分摊油费：25元".
            if(order_request != null) {
                m_price = order_request.getPrice();
                m_price_max = order_request.getPrice_max();
                str = String.format("申请发起时间：%s",order_request.getRequest_time());
                m_tv_request_time.setText(str);
                str = String.format("分摊油费：%d元",m_price);
                m_tv_price.setText(str);
            }
            if(order != null) {
                m_price = order.getPrice();
                m_price_max = order.getPrice_max();
                str = String.format("订单创建时间：%s",order.getBuild_time());
                m_tv_request_time.setText(str);
                str = String.format("分摊油费：%d元",m_price);
                m_tv_price.setText(str);
            }

            // Each head photo URL is built from the line owner's user id plus "_base.png".
            // ImageLoader fetches the images asynchronously with the application's shared display
            // options.
            m_imageLoader = ImageLoader.getInstance();
            str = "http://carpool.example/upload/images/headphoto/"+m_lineInfoMine.getLine_user_id()+"_base.png";
            m_imageLoader.displayImage(str, m_img_head_photo_mine, TXApplication.GetApp().getImageOptions());

            str = "http://carpool.example/upload/images/headphoto/"+m_lineInfoOther.getLine_user_id()+"_base.png";
            m_imageLoader.displayImage(str, m_img_head_photo_other, TXApplication.GetApp().getImageOptions());

            // LinkBuilder looks for each Link's text inside the agreement TextView's existing text
            // and makes the matches clickable once build() is called.
            LinkBuilder builder = LinkBuilder.on(m_tv_agreement);

            builder.addLinks(getLinks());

            builder.build();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 更新我的线路数据
     */
    private void updateLineMine() {
        String str;
        // The card is shown and its loading placeholder hidden before the switch. So a line type
        // outside 1 to 4 leaves a visible card with the layout's default texts.
        m_ll_line_mine.setVisibility(View.VISIBLE);
        m_ll_loading_mine.setVisibility(View.GONE);
        // All four cases fill the same time, start, end and cycle fields and differ only in the
        // role label. Types 1 and 2 are labelled 车主 and types 3 and 4 乘客. Start "08:00" with back
        // "18:00" shows "上班：08:00 下班18:00".
        switch (this.m_lineInfoMine.getLine_type()) {
            case 1:
                str = String.format("上班：%s 下班%s",m_lineInfoMine.getStart_time(),m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("车主 · "+m_params.getTitle_a());
                break;
            case 2:
                str = String.format("上班：%s 下班%s",m_lineInfoMine.getStart_time(),m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("车主 · "+m_params.getTitle_a());
                break;
            case 3:
                str = String.format("上班：%s 下班%s",m_lineInfoMine.getStart_time(),m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("乘客 · "+m_params.getTitle_a());
                break;
            case 4:
                str = String.format("上班：%s 下班%s",m_lineInfoMine.getStart_time(),m_lineInfoMine.getBack_time());
                m_tv_time_mine.setText(str);
                m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
                m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
                m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
                m_tv_name_mine.setText("乘客 · "+m_params.getTitle_a());
                break;
        }
    }

    /**
     * 更新对方线路数据
     */
    private void updateLineOther() {
        String str;
        m_ll_line_other.setVisibility(View.VISIBLE);
        m_ll_loading_other.setVisibility(View.GONE);
        // This mirrors updateLineMine, but for driver types 1 and 2 it also shows the other line's
        // maximum price and stores it in m_price_max. initData runs this before its request and
        // order blocks, so either of those overwrites the stored maximum.
        switch (this.m_lineInfoOther.getLine_type()) {
            case 1:
                str = String.format("上班：%s 下班%s",m_lineInfoOther.getStart_time(),m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                // A line maximum of 30 displays as "最高30元".
                str = String.format("最高%d元",m_lineInfoOther.getLine_price_max());
                m_tv_max_price.setText(str);
                m_price_max = m_lineInfoOther.getLine_price_max();

                m_tv_name_other.setText("车主 · "+m_params.getTitle_b());
                break;
            case 2:
                str = String.format("上班：%s 下班%s",m_lineInfoOther.getStart_time(),m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());

                str = String.format("最高%d元",m_lineInfoOther.getLine_price_max());
                m_tv_max_price.setText(str);
                m_price_max = m_lineInfoOther.getLine_price_max();

                m_tv_name_other.setText("车主 · "+m_params.getTitle_b());
                break;
            case 3:
                str = String.format("上班：%s 下班%s",m_lineInfoOther.getStart_time(),m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
                m_tv_name_other.setText("乘客 · "+m_params.getTitle_b());
                break;
            case 4:
                str = String.format("上班：%s 下班%s",m_lineInfoOther.getStart_time(),m_lineInfoOther.getBack_time());
                m_tv_time_other.setText(str);
                m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
                m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
                m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
                m_tv_name_other.setText("乘客 · "+m_params.getTitle_b());
                break;
        }
    }

    /**
     * 数据转换
     */
    private void TXLine2LineInfo(tx_line_info txLine,tx_line_info lineInfo) {
        // Writes each listed field of txLine into the existing lineInfo in place, so lineInfo must
        // be non-null and keeps any field not copied here. The target's max price is taken from
        // the source's line_price.
        lineInfo.setLine_id(txLine.getLine_id());
        lineInfo.setLine_type(txLine.getLine_type());
        lineInfo.setLine_start_title(txLine.getLine_start_title());
        lineInfo.setLine_end_title(txLine.getLine_end_title());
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
     * 用户协议
     */
    private List<Link> getLinks() {
        // Builds the single link for the agreement text. The text "《拼车协议》" must appear literally
        // in tv_agreement's text, or LinkBuilder finds nothing to make clickable.
        List<Link> links = new ArrayList<>();

        Link link = new Link("《拼车协议》");

        // Shown orange and without an underline, so it matches plain text apart from its color.
        link.setTextColor(Color.parseColor("#F4982E"));
        link.setUnderlined(false);

        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                // Opens WebkitActivity with "from", "title" and "url" extras packed into one
                // Bundle; the target screen presumably reads them by these keys.
                Intent intent = new Intent( OrderRequestReaderActivity.this, WebkitActivity.class);
                Bundle bd = new Bundle();
                bd.putString("from", "");
                bd.putString("title", "拼车协议");
                bd.putString("url", "http://carpool.example/app/tx0003.html ");
                intent.putExtras(bd);
                OrderRequestReaderActivity.this.startActivity(intent);
            }
        });

        links.add(link);

        return links;
    }

    /**
     * Dispatches on the tapped card's id, and both branches put a fresh TXSerialParams under
     * "params", the same key initPrevData reads. The user's own card opens myLineDetailActivity,
     * while the other party's opens LineDetailActivity. Both set target_to to "LineDetailActivity"
     * and pass the line's id and type from the tx_line_info chosen in initData.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            TXSerialParams params;
            switch (v.getId()) {
                case R.id.ll_line_mine:
                    intent = new Intent(OrderRequestReaderActivity.this,myLineDetailActivity.class);
                    params = new TXSerialParams();
                    params.setTarget_to("LineDetailActivity");
                    params.setTarget_line_id(m_lineInfoMine.getLine_id());
                    params.setTarget_line_type(m_lineInfoMine.getLine_type());
                    intent.putExtra("params", params);
                    startActivity(intent);
                    break;
                case R.id.ll_line_other:
                    intent = new Intent(OrderRequestReaderActivity.this,LineDetailActivity.class);
                    params = new TXSerialParams();
                    params.setTarget_to("LineDetailActivity");
                    params.setTarget_line_id(m_lineInfoOther.getLine_id());
                    params.setTarget_line_type(m_lineInfoOther.getLine_type());
                    intent.putExtra("params", params);
                    startActivity(intent);
                    break;
                // Any other view id does nothing, since only the two line cards are registered
                // with this listener.
                default:
                    break;
            }
        }
    };
}
