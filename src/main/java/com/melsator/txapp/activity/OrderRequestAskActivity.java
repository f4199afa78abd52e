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
import com.melsator.txapp.model.c_message_params;
import com.melsator.txapp.model.c_order_request;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_order_price;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the user answers a carpool request: it shows both lines and the price, then hands
 * "YES" or "NO" back to the caller through setResult and closes.
 */
public class OrderRequestAskActivity extends FragmentActivity {
	private LinearLayout 	m_ll_back;			//返回
	private LinearLayout 	m_ll_line_mine;		//我的拼命（线路）
	private LinearLayout 	m_ll_line_other;	//他人的拼命（线路）
	private TextView 	 	m_tv_start_title_mine;	//起点
	private TextView 	 	m_tv_end_title_mine;	//终点
	private TextView 	 	m_tv_name_mine;	//名字
	private ImageView 		m_img_head_photo_mine;	//头像
	private TextView 	 	m_tv_start_title_other;	//起点
	private TextView 	 	m_tv_end_title_other;	//终点
	private TextView 	 	m_tv_name_other;	//名字
	private ImageView 		m_img_head_photo_other;	//头像
	private TextView 	 	m_tv_price;		//意向价格
	private CheckBox  			m_cb_agreement;	//勾选框
	private TextView			m_tv_agreement; //协议
	private TextView			m_btn_answer_no;//拒绝
	private TextView			m_btn_answer_yes;//同意
	private LinearLayout 	m_ll_price;		//拼命价格
	
	private int m_price;
	private int m_price_max;
	
	private sc_line_info m_lineInfoMine = new sc_line_info();
	private sc_line_info m_lineInfoOther = new sc_line_info();
	
	
	private TXSerialParams m_params;
	private ImageLoader m_imageLoader;
	TXSerialParams params;
	TXSerialParams paramsposition;
	
	private ProgressDialog pd;
	private Context c = this;
	
	private OrderRequestManager requestManager;
	
	c_order_request order_request = new c_order_request();
	
	sc_order_price orderPrice = new sc_order_price();
	
	/**
	 * Request code for OrderAnswerNoActivity; onActivityResult only acts on this value.
	 */
	public final int AC_ORDER_ANSWER_NO = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_request_ask);
		// Order matters: initData reads m_params set here and uses the views and requestManager
		// that InitUI creates.
		initPrevData();
		InitUI();
		initData();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void InitUI() {
		// Only the price callback's success hides this dialog, so after a failure or error it
		// stays until the user cancels it.
		pd = ProgressDialog.show(c, "", "拼命加载中...");
		pd.setCancelable(true);
		
		requestManager = new OrderRequestManager();
		
		m_ll_back = (LinearLayout)findViewById(R.id.ll_back);
		m_ll_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		m_ll_line_mine = (LinearLayout)findViewById(R.id.ll_line_mine);
		m_ll_line_other = (LinearLayout)findViewById(R.id.ll_line_other);
		m_tv_start_title_mine = (TextView)findViewById(R.id.tv_start_title_mine);
		m_tv_end_title_mine = (TextView)findViewById(R.id.tv_end_title_mine);
		m_tv_name_mine = (TextView)findViewById(R.id.tv_name_mine);
		m_img_head_photo_mine = (ImageView)findViewById(R.id.img_head_photo_mine);
		
		m_tv_start_title_other = (TextView)findViewById(R.id.tv_start_title_other);
		m_tv_end_title_other = (TextView)findViewById(R.id.tv_end_title_other);
		m_tv_name_other = (TextView)findViewById(R.id.tv_name_other);
		m_img_head_photo_other = (ImageView)findViewById(R.id.img_head_photo_other);
		
		m_tv_price = (TextView)findViewById(R.id.tv_price);
		m_cb_agreement = (CheckBox)findViewById(R.id.cb_agreement);
		
		m_tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		m_btn_answer_no = (TextView)findViewById(R.id.btn_answer_no);
		m_btn_answer_yes = (TextView)findViewById(R.id.btn_answer_yes);
		
		m_ll_price = (LinearLayout)findViewById(R.id.ll_price);
		
		m_ll_line_mine.setOnClickListener(OnClick);
		m_ll_line_other.setOnClickListener(OnClick);
		m_btn_answer_no.setOnClickListener(OnClick);
		m_btn_answer_yes.setOnClickListener(OnClick);
		m_ll_price.setOnClickListener(OnClick);
	}
	
	public void initPrevData(){
		Intent intent = this.getIntent();
		if(intent != null){
			// Either extra may be absent, leaving its field null.
			m_params = (TXSerialParams)intent.getSerializableExtra("params");
			
			Intent getintent = this.getIntent();
			if(getintent != null){
				paramsposition = (TXSerialParams)getintent.getSerializableExtra("paramsposition");
			}
			
		}
	}
	
	private void initData() {
		// Any exception here, including a null m_params, is only printed; the screen keeps
		// whatever was filled in before it.
		try{
			c_message_params message_params = fastjson_helper.deserialize(m_params.getAttach(), c_message_params.class);
			order_request = message_params.getRequest();
			sc_line_info line_info = new sc_line_info();
			line_info = message_params.getRequest_lines().getLine_request();
			
			// If the current user owns the request line, that line is "mine" and the answer line
			// belongs to the other party; otherwise the roles swap.
			if(TXApplication.GetApp().GetUser().getId().equals(line_info.getLine_user_id()))
			{
				m_lineInfoMine = line_info;
				m_lineInfoOther = message_params.getRequest_lines().getLine_answer();
				// Types 1 and 2 are drivers and all others passengers, the same split
				// updateLineMine uses.
				if(line_info.getLine_type()==1 || line_info.getLine_type()==2)
				{
					//车主
					String strStatus = String.format("请求发起：车主 · %s", this.m_params.getTitle_a());
				}
				else 
				{
					//乘客
					String strStatus = String.format("请求发起：乘客 · %s", this.m_params.getTitle_a());
				}
			}
			else{
				m_lineInfoOther = line_info;
				m_lineInfoMine = message_params.getRequest_lines().getLine_answer();
				if(line_info.getLine_type()==1 || line_info.getLine_type()==2)
				{
					//车主
					String strStatus = String.format("请求发起：车主 · %s", this.m_params.getTitle_b());
				}
				else 
				{
					//乘客
					String strStatus = String.format("请求发起：乘客 · %s", this.m_params.getTitle_b());
				}
			}
			updateLineMine();
			updateLineOther();
			
			m_price = order_request.getPrice();
			// Runs after updateLineMine and updateLineOther, so the request's price_max replaces
			// any driver-line value they set.
			m_price_max = order_request.getPrice_max();
			String strTV = String.format("发起时间：%s", order_request.getRequest_time());
			
			// Shown as a whole number, e.g. 35 becomes "35".
			String price = String.format("%d", m_price);
			m_tv_price.setText(price);
			
			this.m_imageLoader = ImageLoader.getInstance();
			// The head photo file name is appended to the fixed image path.
			String url = String.format("http://carpool.example/upload/images/headphoto/%s", m_lineInfoMine.getHead_photo());
			m_imageLoader.displayImage(url, m_img_head_photo_mine, TXApplication.GetApp().getImageOptions());
			
			url = String.format("http://carpool.example/upload/images/headphoto/%s", m_lineInfoOther.getHead_photo());
			m_imageLoader.displayImage(url, m_img_head_photo_other, TXApplication.GetApp().getImageOptions());
			
			// LinkBuilder only styles text in m_tv_agreement that matches the link text from
			// getLinks.
			LinkBuilder builder = LinkBuilder.on(m_tv_agreement);
			builder.addLinks(getLinks());
			builder.build();
			if(orderPrice!=null){
				getOrderPrice();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void getOrderPrice() {
		// On success the callback replaces the empty default orderPrice, which the price click
		// would otherwise serialize.
		requestManager.getOrderPrice(order_request.getId());
		
		requestManager.setCallBack3(new ICallBack() {
			
			@Override
			public void success(Object object) {
				orderPrice = (sc_order_price) object;
				pd.hide();
			}
			
			@Override
			public void failure() {
				Toast.makeText(c,"服务器繁忙，请稍后再试!" ,Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void error(sc_errorcode object) {
				Toast.makeText(c, object.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			switch (v.getId()) {
			case R.id.ll_line_mine:
				Intent intentMyLineDetail = new Intent(OrderRequestAskActivity.this, myLineDetailActivity.class);
				params = new TXSerialParams();
				// Only the own-line path sets target_from.
				params.setTarget_from("OrderRequestAskActivity");
				params.setTarget_to("LineDetailActivity");
				params.setTarget_line_id(m_lineInfoMine.getLine_id());
				params.setTarget_line_type(m_lineInfoMine.getLine_type());
				intentMyLineDetail.putExtra("params", params);
				startActivity(intentMyLineDetail);
				break;
			case R.id.ll_line_other:
				Intent intent = new Intent(OrderRequestAskActivity.this, LineDetailActivity.class);
				params = new TXSerialParams();
				params.setTarget_to("LineDetailActivity");
				params.setTarget_line_id(m_lineInfoOther.getLine_id());
				params.setTarget_line_type(m_lineInfoOther.getLine_type());
				intent.putExtra("params", params);
				startActivity(intent);
				break; 
			case R.id.btn_answer_no:
				//拒绝
				Intent no_intent = new Intent(OrderRequestAskActivity.this,OrderAnswerNoActivity.class);
				// The refusal screen gets paramsposition; its result returns through
				// onActivityResult under AC_ORDER_ANSWER_NO.
				no_intent.putExtra("paramsposition", paramsposition);
				startActivityForResult(no_intent,	AC_ORDER_ANSWER_NO);
				break;
			case R.id.btn_answer_yes:
				//同意
				if(!m_cb_agreement.isChecked())
				{
					String sss = String.format("拼车请求需要同意拼车协议");
					Toast.makeText(OrderRequestAskActivity.this, sss, Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent data = new Intent();
					// The returned params carry paramsposition's attach in place of their own.
					m_params.setAttach(paramsposition.getAttach());
					data.putExtra("params", m_params);
					data.putExtra("answer", "YES");
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case R.id.ll_price:
				Intent priceintent = new Intent(c, OrderPriceDetailActivity.class);
				// Passed on as a JSON string rather than as a Serializable.
				String str = fastjson_helper.serialize(orderPrice);
				priceintent.putExtra("orderPrice", str);
				startActivity(priceintent);
				break;
			default:
				break;
			}
			
		}
	};

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Intent data = new Intent();
		// A cancelled or empty result leaves this screen open; only RESULT_OK closes it with "NO"
		// and the params from the refusal screen.
		if (intent != null) {
			Bundle bd = intent.getExtras();
			switch (requestCode) {
			case AC_ORDER_ANSWER_NO:
				if (resultCode == RESULT_OK) {
					TXSerialParams params = (TXSerialParams) bd.getSerializable("params");
					data.putExtra("params", params);
					data.putExtra("answer", "NO");
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			}
		}
	}
	
	private void updateLineMine()
	{
		m_ll_line_mine.setVisibility(View.VISIBLE);
		// Types 1 and 2 fill the driver label and take the line's price_max, 3 and 4 the passenger
		// label; any other type leaves the texts as laid out while the block is still shown.
		switch(m_lineInfoMine.getLine_type())
		{
		case 1://车主
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
			m_price_max = m_lineInfoMine.getLine_price_max();
			// This side always uses title_a and the other side title_b, whichever party sent the
			// request.
			m_tv_name_mine.setText(" 车主 · " + m_params.getTitle_a());
			break;
		case 2://车主
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
			m_price_max = m_lineInfoMine.getLine_price_max();
			m_tv_name_mine.setText(" 车主 · " + m_params.getTitle_a());
			break;
		case 3://乘客
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
			m_tv_name_mine.setText(" 乘客 · " + m_params.getTitle_a());
			break;
		case 4://乘客
			m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
			m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
			m_tv_name_mine.setText(" 乘客 · " + m_params.getTitle_a());
			break;
		}
	}
	
	private void updateLineOther()
	{
		m_ll_line_other.setVisibility(View.VISIBLE);
		switch(m_lineInfoOther.getLine_type())
		{
		case 1://车主
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
			m_price_max = m_lineInfoOther.getLine_price_max();
			m_tv_name_other.setText(" 车主 · " + m_params.getTitle_b());
			break;
		case 2://车主
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
			m_price_max = m_lineInfoOther.getLine_price_max();
			m_tv_name_other.setText(" 车主 · " + m_params.getTitle_b());
			break;
		case 3://乘客
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
			m_tv_name_other.setText(" 乘客 · " + m_params.getTitle_b());
			break;
		case 4://乘客
			m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
			m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
			m_tv_name_other.setText(" 乘客 · " + m_params.getTitle_b());
			break;
		}
	}
	
	private List<Link> getLinks() {
        List<Link> links = new ArrayList<Link>();
        // This text must appear in m_tv_agreement for the link to be applied.
        Link link = new Link("《拼车协议》");
        link.setTextColor(Color.parseColor("#F4982E"));
        link.setUnderlined(false);
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
            	Intent intent = new Intent(OrderRequestAskActivity.this, WebkitActivity.class);
    			Bundle bd = new Bundle();
    			bd.putString("from", "");
    			bd.putString("title", "拼车协议");
    			bd.putString("url", "http://carpool.example/app/tx0003.html ");
    			intent.putExtras(bd);
    			startActivity(intent);
            }
        });
        links.add(link);
        return links;
    }
	
	@Override  
	protected void onResume() {
		super.onResume();
		// Kept paired with StatService.onPause so each visit to this page is timed from start to
		// end.
		StatService.onResume(this);
	}
	
	@Override  
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
