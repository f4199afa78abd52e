/*
 * Shows an incoming carpool order request and lets the user accept or decline it. onCreate reads
 * the launching intent's extras, binds the views, then decodes the JSON attach of "params" into
 * the requesting and answering lines. It decides which line is the user's own by comparing user
 * ids. A decline goes through OrderAnswerNoActivity and is relayed back by onActivityResult. An
 * accept is allowed only once the agreement box is ticked, and both paths end by setting RESULT_OK
 * with an "answer" extra of "NO" or "YES" and finishing.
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
import android.widget.Toast;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.tx_app_order_request;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.txstructs.tx_message_params;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field is bound in InitUI, and every data field is filled in initPrevData and
 * initData, before any click can arrive.
 */
public class OrderRequestAskActivity extends FragmentActivity {

	/* 声明控件部分 */
	private LinearLayout m_ll_back;
	/**
	 * Each side has a line panel and a loading panel; updateLineMine and updateLineOther show the
	 * line panel and hide the loading panel whatever the line type.
	 */
	private LinearLayout 		m_ll_line_mine;
	private LinearLayout 		m_ll_line_other;
	private LinearLayout 		m_ll_loading_mine;
	private LinearLayout 		m_ll_loading_other;
	private TextView			m_tv_loading_mine;
	private TextView			m_tv_loading_other;
    private TextView            m_tv_title_mine;
    private TextView            m_tv_time_mine;
    private TextView            m_tv_start_title_mine;
    private TextView            m_tv_end_title_mine;
    private TextView            m_tv_cycle_mine;
    private TextView            m_tv_name_mine;
    private ImageView			m_img_head_photo_mine;
    private TextView 			m_tv_title_other;
    private TextView 			m_tv_time_other;
    private TextView 			m_tv_start_title_other;
    private TextView 			m_tv_end_title_other;
    private TextView 			m_tv_cycle_other;
    private TextView 			m_tv_name_other;
    private ImageView			m_img_head_photo_other;
    /**
     * There is a single max-price view for both sides, so when both lines are driver types (1 or
     * 2) the other side's value wins because updateLineOther runs second.
     */
    private TextView			m_tv_max_price;
    private TextView			m_tv_price;
    
	private TextView 			m_tv_change_mine;			/* 车主申请 切换另*/
	private TextView 			m_tv_change_other;			/* 车主申请 切换另*/
	
	private TextView			m_tv_agreement;				/* 拼车协议	*/
	private CheckBox			m_cb_agreement;				/* 同意拼车协议 cb */
	
	private TextView			m_tv_request;				/* 请求发起 */
	private TextView			m_tv_request_time;			/* 请求发起时间 */
	
	private TextView			m_btn_answer_no;
	private TextView			m_btn_answer_yes;
	
	private EditText			m_edt_price;				/* 约定拼车价格 */
	
	/* 临时数据 */
	private TXSerialParams	m_params;							/* 传值时临时变量 */
	/**
	 * These start as empty objects but are replaced in initData by the request or answer line,
	 * depending on whether the current user owns the request line.
	 */
	private tx_line_info	m_lineInfoMine = new tx_line_info();	/* 我的line信息 */
	private tx_line_info	m_lineInfoOther = new tx_line_info();/* 他的line信息 */
	private String m_strUserTypeMine;
	private String m_strUserTypeOther;
	private String m_strNameMine;
	/**
	 * m_price and m_price_max end up holding the order request's values, because initData assigns
	 * them after the updateLine calls that also write m_price_max.
	 */
	private int m_price;
	private int m_price_max;
	
	/**
	 * Rebuilt on each line-panel click and passed to the detail screen, so each click sends only
	 * the tapped line's id and type.
	 */
	TXSerialParams params;
	/**
	 * Carries the attach that the YES path copies into m_params; it is also forwarded to
	 * OrderAnswerNoActivity on NO.
	 */
	TXSerialParams paramsposition;
	
	/**
	 * The library's shared singleton, fetched in initData before either avatar is loaded.
	 */
	private ImageLoader m_imageLoader;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_request_ask);
		
		// The order matters: initData needs m_params from initPrevData and the views from InitUI,
		// so swapping these calls would leave null fields.
		initPrevData();					/* 获取传值 */
		
		InitUI();						/* 控件对象获取 */
		
		initData();						/* 初始化界面数据 */
		
		//防止弹出键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/**
	 * Binds every view and wires the shared OnClick listener. It must run before initData, which
	 * writes text into these views.
	 */
	private void InitUI()
	{
		m_ll_back = (LinearLayout)findViewById(R.id.ll_back);
		// The back area simply finishes without setting a result, so the caller sees the default
		// result (RESULT_CANCELED when none is set).
		m_ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderRequestAskActivity.this.finish();
			}
		});
		
		m_ll_line_mine = (LinearLayout) findViewById(R.id.ll_line_mine);
		m_ll_line_other = (LinearLayout)findViewById(R.id.ll_line_other);
		m_ll_loading_mine = (LinearLayout) findViewById(R.id.ll_loading_mine);
		m_ll_loading_other = (LinearLayout)findViewById(R.id.ll_loading_other);
		m_tv_loading_mine = (TextView) findViewById(R.id.tv_loading_mine);
		m_tv_loading_other = (TextView) findViewById(R.id.tv_loading_other);
        m_tv_title_mine = (TextView)findViewById(R.id.tv_title_mine);
        m_tv_time_mine = (TextView) findViewById(R.id.tv_time_mine);
        m_tv_start_title_mine = (TextView)findViewById(R.id.tv_start_title_mine);
        m_tv_end_title_mine = (TextView)findViewById(R.id.tv_end_title_mine);
        m_tv_cycle_mine = (TextView) findViewById(R.id.tv_cycle_mine);
        m_tv_name_mine = (TextView) findViewById(R.id.tv_name_mine);
        m_img_head_photo_mine = (ImageView)findViewById(R.id.img_head_photo_mine);
        m_tv_title_other = (TextView)findViewById(R.id.tv_title_other);
        m_tv_time_other = (TextView) findViewById(R.id.tv_time_other);
        m_tv_start_title_other = (TextView)findViewById(R.id.tv_start_title_other);
        m_tv_end_title_other = (TextView)findViewById(R.id.tv_end_title_other);
        m_tv_cycle_other = (TextView) findViewById(R.id.tv_cycle_other);
        m_tv_name_other = (TextView) findViewById(R.id.tv_name_other);
        m_img_head_photo_other = (ImageView)findViewById(R.id.img_head_photo_other);
        m_tv_max_price = (TextView)findViewById(R.id.tv_max_price);
        m_tv_price = (TextView)findViewById(R.id.tv_price);
        
        
        m_tv_agreement = (TextView)findViewById(R.id.tv_agreement);
        m_cb_agreement = (CheckBox)findViewById(R.id.cb_agreement);
        
        m_tv_request = (TextView) findViewById(R.id.tv_request);		/* 发起人 */
        m_tv_request_time = (TextView) findViewById(R.id.tv_request_time);	/* 订单发起时间 */

        m_btn_answer_no = (TextView)findViewById(R.id.btn_answer_no);
        m_btn_answer_yes = (TextView)findViewById(R.id.btn_answer_yes);
                
        /* 监听 */
        m_ll_line_mine.setOnClickListener(OnClick);
        // Both line panels, when tapped, open a detail screen for that side's line.
        m_ll_line_other.setOnClickListener(OnClick);
        
        // The two answer buttons are TextViews that share the same listener as the panels.
        m_btn_answer_no.setOnClickListener(OnClick);
        m_btn_answer_yes.setOnClickListener(OnClick);
	}
	
	/* 获取前一个activity传值 */
	public void initPrevData() 
	{
		// With no intent, both m_params and paramsposition stay null, and initData will then fail
		// inside its try block.
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}   
		// Holds the message whose attach is decoded in initData and whose title_a and title_b give
		// the two display names.
		m_params = (TXSerialParams)intent.getSerializableExtra("params");

		Intent getintent = getIntent(); 
        if (getintent != null) 
        {
        	// getIntent() is read a second time here; a missing "paramsposition" extra simply
        	// leaves the field null.
        	paramsposition = (TXSerialParams) getintent.getSerializableExtra("paramsposition");
        } 		

	}
	
	/* 初始化界面数据 */
	private void initData()
	{
		// Any failure in here, such as a null m_params, bad JSON or a missing request line, is
		// caught below. The steps after the failing one are then skipped, so the screen may be
		// left half-filled.
		try {
			tx_app_order_request order_request = new tx_app_order_request();
			// The attach is a JSON string deserialized into tx_message_params. It carries the
			// order request together with the request and answer lines.
			tx_message_params message_params = fastjson_helper.deserialize(m_params.getAttach(), tx_message_params.class);
			order_request = message_params.getRequest();
			tx_line_info lineInfo = new tx_line_info();
			lineInfo = message_params.getRequest_lines().getLine_request();
			String str;
			// If the logged-in user owns the request line, that line is "mine" and the answer line
			// is "other". Otherwise the roles swap, and the label uses title_b instead of title_a.
			if (TXApplication.GetApp().GetUser().getId().equals(lineInfo.getLine_user_id())) {
				m_lineInfoMine = lineInfo;
				m_lineInfoOther = message_params.getRequest_lines().getLine_answer();
				// Types 1 and 2 are treated as driver lines and any other type as a passenger
				// line. For example, type 3 with title "Li" gives "请求发起：乘客 · Li".
				if (lineInfo.getLine_type() == 1 || lineInfo.getLine_type() == 2) {
					str = String.format("请求发起：车主 · %s", m_params.getTitle_a());
				}
				else {
					str = String.format("请求发起：乘客 · %s", m_params.getTitle_a());
				}
				m_tv_request.setText(str);
			}
			else {
				// The other user sent the request, so the current user's line is the answer line.
				m_lineInfoOther = lineInfo;
				m_lineInfoMine = message_params.getRequest_lines().getLine_answer();	
				if (lineInfo.getLine_type() == 1 || lineInfo.getLine_type() == 2) {
					str = String.format("请求发起：车主 · %s", m_params.getTitle_b());
				}
				else {
					str = String.format("请求发起：乘客 · %s", m_params.getTitle_b());
				}
				m_tv_request.setText(str);
			}
			
			// Both panels are filled only after the mine/other roles are settled above.
			updateLineMine();
			updateLineOther();
			
			// These assignments come after the updateLine calls, so they override the max price
			// those calls may have written.
			m_price = order_request.getPrice();
			m_price_max = order_request.getPrice_max();
			
			str = String.format("发起时间：%s", order_request.getRequest_time());
			m_tv_request_time.setText(str);
			
			// The price is shown as a plain integer. For example, 25 is shown as "25", with no
			// unit.
			str = String.format("%d", m_price);
			m_tv_price.setText(str);
			
			// Each avatar URL is built from that line's user id plus a "_base.png" suffix. The
			// loader then fills the view asynchronously using the application's shared display
			// options.
			m_imageLoader = ImageLoader.getInstance();
			
			//初始化mine的头像
			str = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", m_lineInfoMine.getLine_user_id());
			m_imageLoader.displayImage(str, m_img_head_photo_mine, TXApplication.getImageOptions());
			
			//初始化other的头像
			str = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", m_lineInfoOther.getLine_user_id());
			m_imageLoader.displayImage(str, m_img_head_photo_other, TXApplication.getImageOptions());
		  
			//初始化拼车协议Link
	        LinkBuilder link = LinkBuilder.on(m_tv_agreement);
	        link.addLinks(getLinks());
	        link.build();
	        
        } catch (Exception e) {
        	// The error is only printed; the activity stays open with whatever was set before the
        	// failure.
        	e.printStackTrace();
		}

	}
	
    /**
     * These are request codes for startActivityForResult. onActivityResult acts only on
     * AC_ORDER_ANSWER_NO.
     */
    private final int AC_CHANGE_LINE_MINE = 0;
    private final int AC_CHANGE_LINE_OTHER = 1;
    public final int AC_ORDER_ANSWER_NO = 2;
    public final int AC_ORDER_ANSWER_YES = 3;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result is set only in the decline case below; any other request code, result code or
		// null data leaves the activity open.
		Intent intent = new Intent();
		if(data != null){
			Bundle bd = data.getExtras();
			switch (requestCode) {
			// OrderAnswerNoActivity must return RESULT_OK with a "params" extra. That object, not
			// m_params, is what gets forwarded with "NO".
			case AC_ORDER_ANSWER_NO:{
				if (resultCode == RESULT_OK) {
					// bd comes from data.getExtras(); data was checked for null but bd was not.
					TXSerialParams paramsp = (TXSerialParams)bd.getSerializable("params");
					intent.putExtra("params", paramsp);
					intent.putExtra("answer", "NO");
					setResult(RESULT_OK, intent);
					finish();
				}
			}break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * A single listener that dispatches on view id for the two line panels and the two answer
	 * buttons.
	 */
	View.OnClickListener OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            switch (v.getId()) 
            {
            
            // The own line opens myLineDetailActivity, while the other side's line opens
            // LineDetailActivity, yet both set Target_to to "LineDetailActivity".
            case R.id.ll_line_mine:	{
            	Intent intent = new Intent(OrderRequestAskActivity.this, myLineDetailActivity.class);
            	
            	// A new params object per tap replaces the field, so no earlier target values
            	// carry over.
            	params = new TXSerialParams();
                params.setTarget_to("LineDetailActivity");
                params.setTarget_line_id(m_lineInfoMine.getLine_id());
                params.setTarget_line_type(m_lineInfoMine.getLine_type());
                intent.putExtra("params", params);
                startActivity(intent);
            }break;
            
            case R.id.ll_line_other:{
            	Intent intent = new Intent(OrderRequestAskActivity.this, LineDetailActivity.class);
            	params = new TXSerialParams();
                params.setTarget_to("LineDetailActivity");
                params.setTarget_line_id(m_lineInfoOther.getLine_id());
                params.setTarget_line_type(m_lineInfoOther.getLine_type());
                intent.putExtra("params", params);
                startActivity(intent);
            }break;
            
            // The decline flow runs in a separate screen for a result, and onActivityResult
            // handles its return.
            case R.id.btn_answer_no:{
            	Intent intent = new Intent(OrderRequestAskActivity.this, OrderAnswerNoActivity.class);
            	// This forwards the paramsposition extra received at launch; it is null if the
            	// caller did not supply it.
            	intent.putExtra("paramsposition", paramsposition);
            	startActivityForResult(intent, AC_ORDER_ANSWER_NO);
            }break;
            
            case R.id.btn_answer_yes:{
            	
            	// Accepting is blocked until the agreement checkbox is ticked: a long toast is
            	// shown and nothing is returned.
            	if (!m_cb_agreement.isChecked()) {
            		String strz = String.format("拼车请求需要同意拼车协议");
            		Toast.makeText(OrderRequestAskActivity.this, strz, Toast.LENGTH_LONG).show();
            		break;
            	}
            	
            	Intent intent = new Intent();
            	// The returned m_params keeps its own fields but takes paramsposition's attach.
            	// This needs paramsposition to be non-null, or the click throws.
            	m_params.setAttach(paramsposition.getAttach());
                intent.putExtra("params", m_params);
        		intent.putExtra("answer", "YES");
        		// RESULT_OK together with answer "YES" tells the caller that the request was
        		// accepted.
        		setResult(RESULT_OK, intent);
    			finish();
            }break;
            
            
                default:
                    break;
            }
        }
    };
    
    /**
     * Fills the user's panel according to line type. Types 1 and 3 are commute lines with go and
     * return times and a cycle, and 2 and 4 are single trips with a date, time and seat count.
     * Only the driver types 1 and 2 write the max price, and the name is always prefixed by role
     * and uses title_a.
     */
    private void updateLineMine()
    {
		 m_ll_line_mine.setVisibility(View.VISIBLE);
		 m_ll_loading_mine.setVisibility(View.GONE);
		 String strz;
         // Unknown types hit default, which leaves the panel visible but with its texts unchanged.
         switch (m_lineInfoMine.getLine_type()) {
		    // Type 1 is a driver commute. For example, a start of "08:00" and a back time of
		    // "18:00" give "上班：08:00 下班18:00".
		    case 1:
		    {
		    	  strz = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(),m_lineInfoMine.getBack_time()) ;
		          m_tv_time_mine.setText(strz);
		          
		          m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
		          m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
		          m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
		          
		          // %d needs an integer max price. For example, 30 becomes "最高30元".
		          strz = String.format("最高%d元", m_lineInfoMine.getLine_price_max());
		          m_tv_max_price.setText(strz);
		          
		          // This value is later overwritten by initData with the order request's max
		          // price.
		          m_price_max = m_lineInfoMine.getLine_price_max();
		          
		          m_tv_name_mine.setText(" 车主 · " + m_params.getTitle_a());
		    }
		    	break;

		    // Type 2 is a single driver trip. For example, date "06-01" and time "07:30" give
		    // "出发：06-01 07:30（单次）".
		    case 2: 
		    {
		    	  strz = String.format("出发：%s %s（单次）", m_lineInfoMine.getStart_date(),m_lineInfoMine.getStart_time());
		          m_tv_time_mine.setText(strz);
		          
		          m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
		          m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());

		          // %s accepts the seat value whatever its type. For example, 3 gives "提供3个座位".
		          strz = String.format("提供%s个座位", m_lineInfoMine.getSeats());
		          m_tv_cycle_mine.setText(strz);
		          
		          strz = String.format("最高%d元", m_lineInfoMine.getLine_price_max());
		          m_tv_max_price.setText(strz);
		          
		          m_price_max = m_lineInfoMine.getLine_price_max();
		          
		          m_tv_name_mine.setText(" 车主 · " + m_params.getTitle_a());
		    }
		    
		    	break;
		    	
		    // The passenger types 3 and 4 mirror types 1 and 2, but they never touch the shared
		    // max-price view or m_price_max.
		    case 3: 
		       
		    {
		    	  strz = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(),m_lineInfoMine.getBack_time()) ;
		          m_tv_time_mine.setText(strz);
		          
		          m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
		          m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
		          m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
		          
		          m_tv_name_mine.setText(" 乘客 · " + m_params.getTitle_a());
		    }
		    	break;

		    case 4: 
		    {
		    	  strz = String.format("出发：%s %s（单次）", m_lineInfoMine.getStart_date(),m_lineInfoMine.getStart_time());
		          m_tv_time_mine.setText(strz);
		          
		          m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
		          m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
		          strz = String.format("需要%s个座位", m_lineInfoMine.getSeats());
		          m_tv_cycle_mine.setText(strz);
		          
		          m_tv_name_mine.setText(" 乘客 · " + m_params.getTitle_a());

		    }
		    	
		    break;
		    	
		    // The name view is also left blank here, because only the four known types set it.
		    default: 
		    	 
		    	 break;
         }//end of switch
    }
    
    /**
     * This mirrors updateLineMine for the other side's panel and uses title_b for the name.
     */
    private void updateLineOther()
    {
		 m_ll_line_other.setVisibility(View.VISIBLE);
		 m_ll_loading_other.setVisibility(View.GONE);
		 String strz;
         // Because this runs after updateLineMine, a driver-type other line decides the shared
         // max-price text.
         switch (m_lineInfoOther.getLine_type()) {
		    case 1:
		    {
		    	  strz = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(),m_lineInfoOther.getBack_time()) ;
		          m_tv_time_other.setText(strz);
		          
		          m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
		          m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
		          m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
		          
		          strz = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
		          // This overwrites any text updateLineMine put in the same shared view.
		          m_tv_max_price.setText(strz);
		          
		          m_price_max = m_lineInfoOther.getLine_price_max();
		          
		          m_tv_name_other.setText(" 车主 · " + m_params.getTitle_b());
		    }
		    	break;

		    case 2: 
		    {
		    	  strz = String.format("出发：%s %s（单次）", m_lineInfoOther.getStart_date(),m_lineInfoOther.getStart_time());
		          m_tv_time_other.setText(strz);
		          
		          m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
		          m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());

		          strz = String.format("提供%s个座位", m_lineInfoOther.getSeats());
		          m_tv_cycle_other.setText(strz);
		          
		          strz = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
		          m_tv_max_price.setText(strz);
		          
		          m_price_max = m_lineInfoOther.getLine_price_max();
		          
		          m_tv_name_other.setText(" 车主 · " + m_params.getTitle_b());
		    }
		    
		    	break;
		    	
		    case 3: 
		       
		    {
		    	  strz = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(),m_lineInfoOther.getBack_time()) ;
		          m_tv_time_other.setText(strz);
		          
		          m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
		          m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
		          m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
		          
		          m_tv_name_other.setText(" 乘客 · " + m_params.getTitle_b());
		    }
		    	break;

		    case 4: 
		    {
		    	  strz = String.format("出发：%s %s（单次）", m_lineInfoOther.getStart_date(),m_lineInfoOther.getStart_time());
		          m_tv_time_other.setText(strz);
		          
		          m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
		          m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
		          strz = String.format("需要%s个座位", m_lineInfoOther.getSeats());
		          m_tv_cycle_other.setText(strz);
		          
		          m_tv_name_other.setText(" 乘客 · " + m_params.getTitle_b());

		    }
		    	
		    break;
		    	
		    default: 
		    	 
		    	 break;
         }//end of switch
    }
    
    //txLine转LineInfo。
    private void TXLine2LineInfo(tx_line_info txLine, tx_line_info lineInfo)
    {
    	// Copies the route, user, schedule and seat fields from one tx_line_info into another,
    	// leaving the target's other fields unchanged.
    	lineInfo.setLine_id(txLine.getLine_id());
    	lineInfo.setLine_type(txLine.getLine_type());

    	lineInfo.setLine_start_title(txLine.getLine_start_title());
    	lineInfo.setLine_end_title(txLine.getLine_end_title());
    	// The target's max price is taken from the source's line price, not from its max price.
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
     * Returns a one-element list that LinkBuilder applies to the agreement text view.
     */
    private List<Link> getLinks() {
        List<Link> links = new ArrayList<Link>();

        // The link matches the literal bracketed phrase. If the view's text does not contain it,
        // nothing becomes clickable.
        Link reg = new Link("《拼车协议》");
        reg.setTextColor(Color.parseColor("#F4982E"));
        reg.setUnderlined(false);
        // Tapping the phrase opens the agreement page in WebkitActivity, passing from, title and
        // url in a Bundle.
        reg.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Intent intent = new Intent(OrderRequestAskActivity.this, WebkitActivity.class);
                Bundle bd = new Bundle();
                // "from" is passed as an empty string alongside the page title and URL.
                bd.putString("from", "");
                bd.putString("title", "拼车协议");
                bd.putString("url", "http://www.carpool.example/pinchexieyi.html");
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
        links.add(reg);

        return links;
    }
}
