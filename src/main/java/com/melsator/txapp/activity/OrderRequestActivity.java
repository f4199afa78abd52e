/*
 * Shows the current user's route next to the other party's route, lets the user switch between the
 * first two routes on either side, and sends a ride-share request with a price. onCreate binds the
 * views, reads the launching params and labels both sides, then GetLinesNet asks
 * OrderRequestManager for both route lists. Its success callback passes the JSON to DecodeJson,
 * which fills lines_mine and lines_other, shows the avatars and routes, and calls getOrderPirce to
 * fetch the price breakdown into orderPrice. The price row opens an adjust screen whose result
 * replaces orderPrice and the shown total. Callbacks share state through m_lineInfoMine,
 * m_lineInfoOther, m_price_max and orderPrice.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.OrderRequestManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_order_price;
import com.melsator.txapp.model.sc_request_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 请求订单页面
 * */

public class OrderRequestActivity extends FragmentActivity {

	/*控件定义*/
	private LinearLayout m_ll_back; //左上角返回按钮
	private LinearLayout m_ll_line_mine; //我的路线框
	private LinearLayout m_ll_line_other; //对方的路线框
	private LinearLayout m_ll_loading_mine; //加载我的路线框
	private LinearLayout m_ll_loading_other; //加载对方的路线框
	private LinearLayout m_ll_price; //价格设置框
	private TextView m_tv_loading_mine;//我的路线加载状态
	private TextView m_tv_loading_other;//对方的路线的加载状态
	private TextView m_tv_change_mine;//我的换路线
	private TextView m_tv_start_title_mine; //我的开始地点
	private TextView m_tv_end_title_mine;  //我的结束地点
	private TextView m_tv_name_mine;  //我的姓名 - 昵称(车主/乘客)
	private ImageView m_img_head_photo_mine; //我的头像
	private TextView m_tv_change_other; //对方的换路线
	private TextView m_tv_start_title_other; //对方的开始地点
	private TextView m_tv_end_title_other;   //对方的结束地点
	private TextView m_tv_name_other;   //对方的姓名 - 昵称(车主/乘客)
	private ImageView m_img_head_photo_other; //对方的头像
	private TextView m_edt_price; //拼车价格设置
	private CheckBox m_cb_agreement; //拼车协议的勾选框
	private TextView m_btn_submit;  //确认请求按钮
	private TextView m_tv_agreement; //拼车协议 + 服务协议
    private ProgressDialog pd;


	
	/*变量定义*/
	private ImageLoader m_imageLoader;
	private String m_strUserTypeMine; //用户身份 如 - 车主/乘客
	private String m_strUserTypeOther;//对方身份 如 - 车主/乘客
	private String m_strNameMine; //用户的姓名
	/**
	 * Starts as an empty object and is replaced by an entry of lines_mine once DecodeJson runs;
	 * the submit and route-switch handlers read whatever is held here.
	 */
	private sc_line_info m_lineInfoMine = new sc_line_info(); //我的路线信息(用于发送至服务器)
	private sc_line_info m_lineInfoOther = new sc_line_info(); //对方的路线信息(用于发送至服务器)
	private sc_request_lines linesList; //路线信息总表(从服务器端返回的Json解析)
	private List<sc_line_info> lines_mine; //我的详细路线列表
	private List<sc_line_info>  lines_other; //对方的详细路线列表
	private TXSerialParams m_params; //上个页面传来的数据
	
	
	/*变量定义*/
	private final int AC_CHANGE_LINE_MINE = 0; //修改自己路线
	private final int AC_CHANGE_LINE_OTHER = 1; //修改对方路线
	/**
	 * Request code for the price adjust screen; onActivityResult acts only on this code.
	 */
	private final int AC_ADJUST_PRICE = 2; // 调整拼车路线价格
	/**
	 * One manager serves the route fetch, the price fetch and the submit, each through its own
	 * callback slot (setCallBack, setCallBack3, setCallBack2).
	 */
	private OrderRequestManager orderRequestManager = new OrderRequestManager();
	
	/**
	 * Activity context kept for the toasts, dialogs and intents built inside anonymous listener
	 * classes, where "this" would be the listener.
	 */
	private Context c = this;


    /**
     * Taken from the last updated route of type 1 or 2, on either side. It is written into the
     * normal item of orderPrice and sent alongside the chosen price on submit.
     */
    private int m_price_max; //拼车价格的最高价格(本地用)
	
	
	
	
	/*****************************************************
	 * @Override
	 * onCreate
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before Init, because Init looks up every view by id.
		setContentView(R.layout.activity_order_request);
	
		/*布局初始化*/
		Init();
		
		/*预先取值 */
		initPrevData();
		
		/*设置开始键盘不自动弹出*/
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/*载入图片框架*/
		m_imageLoader= ImageLoader.getInstance();
		
		/*载入用户类型*/
		if(TXApplication.GetApp().GetUser().getUser_type() == 1){
			m_strUserTypeMine = " 车主 · ";
			m_strUserTypeOther = " 乘客 · ";
		}else{
			m_strUserTypeMine = " 乘客 · ";
			m_strUserTypeOther = " 车主 · ";
		}
		
		
		/*载入用户姓名 - 昵称*/
		if(TXApplication.GetApp().GetUser().getSex().equals("男")){
			// The display name is the first character of the real name plus 先生 or 女士, chosen by
			// sex. substring(0, 1) throws on an empty real name.
			m_strNameMine = String.format("%s先生", TXApplication.GetApp().GetUser().getReal_name().substring(0, 1));
		}else{
			m_strNameMine = String.format("%s女士", TXApplication.GetApp().GetUser().getReal_name().substring(0, 1));
		}
		
		m_tv_name_mine.setText(m_strUserTypeMine + m_strNameMine);
	
		
		/*载入对方姓名*/
		m_tv_name_other.setText(m_strUserTypeOther + m_params.getTarget_user_nick()); 
		
	
			
		/*下载双方信息*/
		try {
			// GetLinesNet declares JSONException, but here it is dropped with no message.
			GetLinesNet();
		} catch (JSONException e) {
		}
		
	}
	
	
	
	/**
	 * Builds each avatar URL from the head_photo of the first entry in each list, so both lists
	 * must be non-empty. An empty list throws inside DecodeJson's try, which ends decoding
	 * silently.
	 */
	private void initImageLoader(){
		/*我的头像*/
		String strUrl= String.format("http://rideshare.example/upload/images/headphoto/%s",lines_mine.get(0).getHead_photo());
		m_imageLoader.displayImage(strUrl, m_img_head_photo_mine, TXApplication.GetApp().getImageOptions());
		
		
		/*对方头像*/
		strUrl= String.format("http://rideshare.example/upload/images/headphoto/%s",lines_other.get(0).getHead_photo());
		m_imageLoader.displayImage(strUrl, m_img_head_photo_other, TXApplication.GetApp().getImageOptions());
		
	}
	
	
	/***********************************
	 * Init
	 * 控件初始化
	 * */
	private void Init(){
        // Shown before any view is bound. It is hidden only on the success path of GetLinesNet,
        // and being cancelable lets the user dismiss it after a failure toast.
        pd = ProgressDialog.show(c, "", "拼命加载中...");
        pd.setCancelable(true);

		/*左上角返回按钮*/
		m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
		m_ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The back button only closes this screen; no result is set.
				finish();
			}
		});
		
		
		/*以下为主窗口初始化*/
		m_ll_line_mine = (LinearLayout) findViewById(R.id.ll_line_mine);
		m_ll_line_other = (LinearLayout) findViewById(R.id.ll_line_other);
		m_ll_loading_mine = (LinearLayout) findViewById(R.id.ll_loading_mine);
		m_ll_loading_other = (LinearLayout) findViewById(R.id.ll_loading_other);
		m_ll_price = (LinearLayout) findViewById(R.id.ll_price);
		

		m_tv_loading_mine = (TextView) findViewById(R.id.tv_loading_mine);;
		m_tv_loading_other = (TextView) findViewById(R.id.tv_loading_other);;
		
		m_tv_change_mine = (TextView) findViewById(R.id.tv_change_mine);
		m_tv_start_title_mine = (TextView) findViewById(R.id.tv_start_title_mine);
		m_tv_end_title_mine = (TextView) findViewById(R.id.tv_end_title_mine);
		m_tv_name_mine = (TextView) findViewById(R.id.tv_name_mine);
		m_img_head_photo_mine = (ImageView) findViewById(R.id.img_head_photo_mine);
		
		m_tv_change_other = (TextView) findViewById(R.id.tv_change_other);
		m_tv_start_title_other = (TextView) findViewById(R.id.tv_start_title_other);
		m_tv_end_title_other = (TextView) findViewById(R.id.tv_end_title_other);
		m_tv_name_other = (TextView) findViewById(R.id.tv_name_other);
		m_img_head_photo_other = (ImageView) findViewById(R.id.img_head_photo_other);
		
		m_edt_price = (TextView) findViewById(R.id.edt_price);
		m_cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		m_btn_submit = (TextView) findViewById(R.id.btn_submit);
		m_tv_agreement = (TextView) findViewById(R.id.tv_agreement);

		
		/*设定监听函数*/
		m_ll_line_mine.setOnClickListener(OnClick);
		m_ll_line_other.setOnClickListener(OnClick);
		m_tv_change_mine.setOnClickListener(OnClick);
		m_tv_change_other.setOnClickListener(OnClick);
		m_btn_submit.setOnClickListener(OnClick);
		m_ll_price.setOnClickListener(OnClick);
		m_img_head_photo_mine.setOnClickListener(OnClick);
		m_img_head_photo_other.setOnClickListener(OnClick);

		
		
		// LinkBuilder makes the two bracketed agreement titles found in the agreement text
		// clickable, using the Link objects from getLinks.
		LinkBuilder link = LinkBuilder.on(m_tv_agreement);
		link.addLinks(getLinks());
		link.build();
		
		
		
	}




	/********************************************
	 * 获取拼车报价
	 */
	private void getOrderPirce(){
		// Asks for the price breakdown with an empty argument, then registers callback slot 3 for
		// the reply.
		orderRequestManager.getOrderPrice("");
		orderRequestManager.setCallBack3(new ICallBack() {
			
			@Override
			public void success(Object object) {
				// Keeps the server breakdown, then overwrites every normal-price item (price_type
				// 0) with the current price field and m_price_max. Example: with a field of 50 and
				// a max of 50, that item's value and value_max both become 50. parseInt throws on
				// non-integer text.
				orderPrice = (sc_order_price) object;
				for(int i=0; i<orderPrice.getItem().size();i++){
					if(orderPrice.getItem().get(i).getPrice_type() == 0){ //正常价格 - 无优惠
						orderPrice.getItem().get(i).setValue(Integer.parseInt(m_edt_price.getText().toString()));
						orderPrice.getItem().get(i).setValue_max(m_price_max);
					}
				}
			}
			
			@Override
			public void failure() {
				// On failure orderPrice keeps its previous value, which stays null if no fetch has
				// succeeded yet.
				Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_LONG).show();
				
			}
			
			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	


	/*获取上个页面传递的参数*/
	public void initPrevData(){
		Intent intent = getIntent();
		if(intent != null){
			// m_params stays null when no intent or no "params" extra is present; onCreate and
			// GetLinesNet both depend on it.
			m_params = (TXSerialParams)intent.getSerializableExtra("params");
		}
		
	}

	
	
	
	/*******************************
	 * GetLinesNet
	 * 获取双方路线列表从服务器段
	 * */
	private void GetLinesNet() throws JSONException{		
		// Asks for the opposite role's routes: a user type of 1 requests other_line_type 2, and
		// any other value requests 1. This writes into the shared m_params before it is sent.
		if(TXApplication.GetApp().GetUser().getUser_type() == 1){
    		/*当前的用户为车主 - 乘客*/
    		m_params.setOther_line_type(2);
    	}else{
    		/*当前的用户为乘客 - 车主*/
    		m_params.setOther_line_type(1);
    	}
		orderRequestManager.getRequestLines(m_params);
		
		orderRequestManager.setCallBack(new ICallBack() {
			
			@Override
			public void success(Object object) {
				String rc = (String)object;
				/*字符串解码 - 解析JSON保存到类*/
				try {
					DecodeJson(rc);
                    // DecodeJson catches all exceptions itself, so the dialog is hidden after
                    // every success reply, even when decoding failed.
                    pd.hide();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failure() {
				// Failure and error only show a toast; the loading dialog stays until the user
				// cancels it.
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				
			}
		});
		
			
	}


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void finish(){
		super.finish();
	}
	
	
	/*解码JSON - 保存至类*/
	private void DecodeJson(String rc) throws JSONException, ParseException{
		try {
			// Parses the reply into linesList. A null result or null lists throw here or below and
			// end in the silent catch.
			linesList  = fastjson_helper.deserialize(rc, sc_request_lines.class);
			
			/*初始化lines_mine和lines_other指针*/
			lines_mine = linesList.getLines_mine();
			lines_other = linesList.getLines_other();
			
			/*加载头像*/
			initImageLoader();
	
			/*判断双方的路线可选择状态*/
			if(lines_other.size() == 1){
				m_tv_change_other.setEnabled(false);
			}else{
				m_tv_change_other.setEnabled(true);
			}
			
			if(lines_mine.size() == 1){
				m_tv_change_mine.setEnabled(false);
			}else{
				m_tv_change_mine.setEnabled(true);
			}
			
			//依次显示各条路线，最终保留最后一条；遇到无效路线则提示并停止
			for(sc_line_info l : lines_mine){
				m_lineInfoMine = l;
				
				
				// A line id that is null, empty or the text "null" means the user has no open
				// route in that role. Returning here also skips the other side and the price
				// fetch.
				if(m_lineInfoMine.getLine_id() == null || m_lineInfoMine.getLine_id().equals("")
						|| m_lineInfoMine.getLine_id().equals("null")){
					String str = String.format("未找到您以%s身份发布的任何线路，或您已将全部线路关闭!", m_strUserTypeMine);
					m_tv_loading_mine.setText(str);
					return;
				}
				
				/*显示我的路线信息*/
				updateLineMine();
			}
				
			
			/*显示另一个人的路线*/
			for(sc_line_info l : lines_other){
				m_lineInfoOther = l;
				
				if(m_lineInfoOther.getLine_id() == null || m_lineInfoOther.getLine_id().equals("")
						|| m_lineInfoOther.getLine_id().equals("null")){
					// An invalid route on the other side stops before getOrderPirce, so orderPrice
					// stays unset.
					String str = String.format("未找到对方以%s身份发布的任何线路，或对方已将全部线路关闭!", m_strUserTypeOther);
					m_tv_loading_other.setText(str);
					return;
				}
				
				/*更新/显示对方路线信息*/
				updateLineOther();
			}

			
			// Reached only when every route in both lists has a usable line id; the price
			// breakdown is then built from the price field set by the update calls.
			getOrderPirce();
			
			return;
		} catch (Exception e) {
			
			// Any exception, such as an empty list in initImageLoader, ends decoding with the
			// loading panels still shown and nothing reported.
			return ;
		}
	}


	
	/**
	 * Swaps the loading panel for the route panel. Types 1 and 2 also reset m_price_max and the
	 * price field to line_price_max. Types 3 and 4 show only the titles, and other types leave
	 * every field as it was.
	 */
	private void updateLineMine(){
		/*显示我的路线*/
		m_ll_line_mine.setVisibility(View.VISIBLE);
		m_ll_loading_mine.setVisibility(View.GONE);
		
					
			//显示路线状态及其路线信息
		switch (m_lineInfoMine.getLine_type()) {
		case 1:
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
            m_price_max = m_lineInfoMine.getLine_price_max();
            m_edt_price.setText("" + m_lineInfoMine.getLine_price_max());

			break;
		case 2:
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
            m_price_max = m_lineInfoMine.getLine_price_max();
            m_edt_price.setText("" + m_lineInfoMine.getLine_price_max());
			break;
		case 3:
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());

			break;
		case 4:
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());

			break;

		default:
			break;
		}

	}

	/**
	 * Works like updateLineMine for the other side. Since DecodeJson calls it after the user's own
	 * routes, a type 1 or 2 route here wins. Example: own type 1 with max 30 and other type 2 with
	 * max 40 leaves the field at 40 and m_price_max at 40.
	 */
	private void updateLineOther(){
		//显示对方路线部分
		m_ll_line_other.setVisibility(View.VISIBLE);
		m_ll_loading_other.setVisibility(View.GONE);
		
			//显示路线状态及其路线信息
		switch (m_lineInfoOther.getLine_type()) {
		case 1:
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
            m_price_max = m_lineInfoOther.getLine_price_max();
            m_edt_price.setText("" + m_lineInfoOther.getLine_price_max());

			break;
		case 2:
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
            m_price_max = m_lineInfoOther.getLine_price_max();
            m_edt_price.setText("" + m_lineInfoOther.getLine_price_max());

			break;
		case 3:
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());

			break;
		case 4:
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());

			break;

		default:
			break;
		}
		
		
	}
	
	
	/*******************************************************
	 * 价格调整页面回传
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){	
			case AC_ADJUST_PRICE:
				// Only a confirmed adjustment counts; a cancelled screen keeps the old breakdown
				// and price.
				if (resultCode == RESULT_OK)
				{
					String str = data.getStringExtra("order_price");
					
					// The returned JSON fully replaces orderPrice, and the field shows the sum of
					// all item values. Example: items of 30 and 10 give 40. m_price_max is left
					// unchanged.
					orderPrice = fastjson_helper.deserialize(str, sc_order_price.class);
					int i;
					int p = 0;
					for(i=0; i< orderPrice.getItem().size(); i++){
						p =  p + orderPrice.getItem().get(i).getValue();
					}
					
					/*跟新拼车价格栏*/
					m_edt_price.setText(""+p);
				}
				break;
			
			default:break;
		
		}
	}
	
	
	/****************************************************
	 * 点击事件响应
	 * */
	View.OnClickListener OnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			
			switch (v.getId()) {
			case R.id.ll_line_other:
				/*对方路线点击事件 - 查看对方路线详细情况*/
				Intent intent_other = new Intent(OrderRequestActivity.this,LineDetailActivity.class);
				
				/*传递的参数*/
				TXSerialParams params = new TXSerialParams();
				params.setTarget_to("LineDetailActivity");
				
				// The detail screen receives the id and type of the other route currently shown,
				// not necessarily the first in the list.
				params.setTarget_line_id(m_lineInfoOther.getLine_id());
				params.setTarget_line_type(m_lineInfoOther.getLine_type());
				
				intent_other.putExtra("params", params);
				
				/*启动页面*/
				startActivity(intent_other);			
				
				break;
				
			case R.id.btn_submit:
				
				/*确认提交*/
				int p = Integer.parseInt(m_edt_price.getText().toString());

				// A zero price only shows a warning and stops; nothing is sent.
				if(p == 0){
					

					String str = String.format("请注意，您的价格为 0");

					Toast.makeText(OrderRequestActivity.this, str, Toast.LENGTH_LONG).show();
					break;
				}

				// The request goes out only with the agreement box ticked; otherwise a toast asks
				// for consent.
				if(m_cb_agreement.isChecked()){
					
					/*JSON格式*/
					String json_mine = fastjson_helper.serialize(m_lineInfoMine);
					String json_other = fastjson_helper.serialize(m_lineInfoOther);
					
					// The other party's route JSON comes before the user's own, followed by the
					// breakdown that may still be null if the price fetch has not succeeded.
					orderRequestManager.sendRequest(p,m_price_max,json_other,json_mine,orderPrice);
					
					// The submit callback goes into slot 2, separate from the route and price
					// slots.
					orderRequestManager.setCallBack2(submitCallBack);
					
				}else{
					String str = String.format("拼车请求需要同意拼车协议");

					Toast.makeText(OrderRequestActivity.this, str, Toast.LENGTH_LONG).show();
				}
				
				
				break;
				
			case R.id.ll_price:
				/*转换至设置价格页面*/
				Intent	intent_order_price = new Intent(OrderRequestActivity.this,OrderPriceAdjustActivity.class);	
				
				// The current breakdown is serialized so the adjust screen can edit it; the result
				// returns through onActivityResult under AC_ADJUST_PRICE.
				String orderPriceString = fastjson_helper.serialize(orderPrice);
				
				intent_order_price.putExtra("orderPriceString", ""+orderPriceString);
				
				/*订单价格设置页面返回调整后的报价*/
				startActivityForResult(intent_order_price,AC_ADJUST_PRICE);					
				
				break;
			case R.id.ll_line_mine:
				/*我的路线点击事件 - 查看详细情况*/
				Intent intent = new Intent(OrderRequestActivity.this,myLineDetailActivity.class);

				
				/*传递的参数*/
				TXSerialParams params2 = new TXSerialParams();
				params2.setTarget_from("OrderRequestActivity");
                params2.setTarget_to("LineDetailActivity");
				// Passes this screen as the source so the detail screen can tell where it was
				// opened from.
				params2.setTarget_line_id(m_lineInfoMine.getLine_id());
				params2.setTarget_line_type(m_lineInfoMine.getLine_type());
				
				intent.putExtra("params", params2);
			
				/*启动页面*/
				startActivity(intent);
			
				break;
				
			case R.id.tv_change_mine:
				/*我的路线变换路线事件，点击切换1-2号路线*/
				if(lines_mine == null || lines_mine.size() <=1) break;

				sc_line_info line_mine_one = lines_mine.get(0);
				sc_line_info line_mine_two = lines_mine.get(1);
				
				
				if(m_lineInfoMine.getLine_id().equals(line_mine_one.getLine_id())){
					/*切换至二号路线*/
					m_lineInfoMine = line_mine_two;
					
					/*保存路线信息至本地*/
					TXLine2LineInfo(line_mine_two,m_lineInfoMine);
					
					/*更新路线信息*/
					updateLineMine();
					
					// Fetches the price again so the normal-price item picks up the price field
					// the new route may have set.
					getOrderPirce();
					
				}else if(m_lineInfoMine.getLine_id().equals(line_mine_two.getLine_id())){
					/*切换至一号路线*/
					m_lineInfoMine = line_mine_one;
					
					/*保存路线信息至本地*/
					TXLine2LineInfo(line_mine_one,m_lineInfoMine);
					
					/*更新路线信息*/
					updateLineMine();
					
					getOrderPirce();
					
					
				}
			
				break;
			
			case R.id.tv_change_other:

				/*对方路线变换事件，点击切换1-2号路线*/
				if(lines_other == null || lines_other.size() <=1) break;
				
				sc_line_info line_other_one = lines_other.get(0);
				sc_line_info line_other_two = lines_other.get(1);
				
				
				if(m_lineInfoOther.getLine_id().equals(line_other_one.getLine_id())){
					/*切换至二号路线*/
					m_lineInfoOther = line_other_two;
					
					/*保存路线信息至本地*/
					TXLine2LineInfo(line_other_two,m_lineInfoOther);
					
					/*更新路线信息*/
					updateLineOther();
					
					// The other side's route can also reset the price field, so the breakdown is
					// fetched again here too.
					getOrderPirce();
					
					
				}else if(m_lineInfoOther.getLine_id().equals(line_other_two.getLine_id())){
					/*切换至一号路线*/
					m_lineInfoOther = line_other_one;
					
					/*保存路线信息至本地*/
					TXLine2LineInfo(line_other_one,m_lineInfoOther);
					
					/*更新路线信息*/
					updateLineOther();
					
					getOrderPirce();
					
					
				}

				break;
			
			default:
				break;
			}			
		}
	}; 
	
	
	
	/**
	 * 将路线信息复制到目标路线对象中
	 * */
	private void TXLine2LineInfo(sc_line_info txLine,sc_line_info lineInfo){
		/** 服务器上该路线的id*/
		lineInfo.setLine_id(txLine.getLine_id());
		
		/** 路线类型*/
		lineInfo.setLine_type(txLine.getLine_type());
		
		 /** 开始位置*/
		lineInfo.setLine_start_title(txLine.getLine_start_title());
		
		 /** 结束位置*/
		lineInfo.setLine_end_title(txLine.getLine_end_title());
		
		 /** 拼车价格 最高拼车价格 */
		lineInfo.setLine_price_max(txLine.getLine_price_max());
		
		/** 路线的用户id*/
		lineInfo.setLine_user_id(txLine.getLine_user_id());
		
		/** 周期 */
		lineInfo.setCycle(txLine.getCycle());
		
		/** 座位数*/
		lineInfo.setSeats(txLine.getSeats());
		
		/** 返程日期*/
		lineInfo.setBack_date(txLine.getBack_date());
		
		/** 返程时间 */
		lineInfo.setBack_time(txLine.getBack_time());
		
		/** 去程日期 */
		lineInfo.setStart_date(txLine.getStart_date());

		/** 去程时间*/
		lineInfo.setStart_time(txLine.getStart_time());
		
		
		
	}


	
	/**
	 * Used for the submit reply. Only success closes the screen; failure and error leave it open
	 * so the user can retry.
	 */
	ICallBack submitCallBack = new ICallBack() {
		@Override
		public void success(Object object) {
			Toast.makeText(getApplicationContext(), "已成功发送拼车请求！", Toast.LENGTH_LONG).show();
			/*finish*/
			finish();	
		}
		
		@Override
		public void failure() {
			Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void error(sc_errorcode errorcode) {
			Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
			
		}
	};
	


	/*报价列表*/
	sc_order_price orderPrice;	
	
	
	
	/*协议*/
	private List<Link> getLinks(){
		// Each Link matches its exact bracketed title in the agreement text; text that does not
		// match stays plain.
		List<Link> links = new ArrayList<Link>();
		Link link1 = new Link("《拼车协议》");
		Link link2 = new Link("《服务协议》");
		
		link1.setTextColor(Color.parseColor("#F4982E"));
		link1.setUnderlined(false);
		link1.setOnClickListener(new Link.OnClickListener() {
			
			@Override
			public void onClick(String clickedText) {
				// Opens the in-app web view, passing the agreement title and page address as
				// bundle extras and an empty "from".
				Intent intent = new Intent(c,WebkitActivity.class);
				Bundle bd = new Bundle();
				bd.putString("from", "");
				bd.putString("title", "拼车协议");
				bd.putString("url", "http://rideshare.example/app/tx0003.html ");
				intent.putExtras(bd);
				startActivity(intent);
				
			}
		});
		
		link2.setTextColor(Color.parseColor("#F4982E"));
		link2.setUnderlined(false);
		link2.setOnClickListener(new Link.OnClickListener() {
			
			@Override
			public void onClick(String clickedText) {
				Intent intent = new Intent(c,WebkitActivity.class);
				Bundle bd = new Bundle();
				bd.putString("from", "");
				bd.putString("title", "服务协议");
				bd.putString("url", "http://rideshare.example/app/tx0002.html ");
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		
		
		links.add(link1);
		links.add(link2);
			
		return links;
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Baidu mobile statistics tracks page time by pairing this resume call with the pause call
		// in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
