package com.melsator.txapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.OrderAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txbase.TXJsonHelper;
import com.melsator.txapp.txstructs.TXNotifyInfo;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_orders;
import com.melsator.txapp.txstructs.tx_app_response;
import com.melsator.txapp.txstructs.tx_app_view_order;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's orders behind a loading dialog. Tapping an order opens PayActivity
 * when the caller's target_to asks for it.
 */
public class SelectOrdersActivity extends FragmentActivity {		
	private TXApplication m_app = null;

	private ListView m_listview = null;
    private TextView m_tv_msg = null;
    private TextView m_tv_title = null;
    private TextView m_tv_top_msg = null;

	private OrderAdapter m_adapter;
	
	private LinearLayout m_ll_back;
	TXSerialParams  m_params; 
	TXNotifyInfo m_info;
	private LinearLayout m_ll_friend;
	SelectOrdersActivity c = this;
	private ImageView m_img_radar;
	private ProgressDialog pd;
	private List<tx_app_view_order> list = new ArrayList<tx_app_view_order>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_orders);	
		initUI();
		 //显示提示动画
	    pd = ProgressDialog.show(this, null, "拼命加载中...");
	    pd.setCancelable(true);

	    int net = TXApplication.GetApp().getNetStatus();
	    // A status of 0 swaps the dialog for the no-network message and icon, but the request
	    // below is still attempted.
	    if (net == 0) {
	    //判断当前的网络连接状态
	       pd.hide();	    
	       m_tv_msg.setVisibility(View.VISIBLE);
	       m_tv_msg.setText("网络状况不佳，请检查网络");
           m_img_radar.setVisibility(View.VISIBLE);
           m_img_radar.setImageResource(R.drawable.icon_nonet);
	    } 
		// Must precede initData, which reads the title and command from m_params.
		initPrevData();
		initData();
	}
	private void initUI() {
		m_ll_back = (LinearLayout)findViewById(R.id.ll_back);
		m_tv_title = (TextView) findViewById(R.id.title);	
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);	
		m_listview = (ListView) findViewById(R.id.ls_orders);	
		m_ll_friend = (LinearLayout) findViewById(R.id.ll_no_friend);
		m_img_radar = (ImageView) findViewById(R.id.img_radar); 
		
		m_ll_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}			
         });
		m_listview.setOnItemClickListener(OnListClick);		
	}
	private void initData() {
		m_tv_title.setText(m_params.getTitle());	
		try {
			GetLinesNet();
		} catch (JSONException e) {
		}
	}
	public void initPrevData()
	{		 
		Intent intent = getIntent();
		if (intent != null)
		{		    
 		   m_params = (TXSerialParams) intent.getSerializableExtra("params");	
		}		
	}
	
	private void GetLinesNet() throws JSONException{
		String strURL;
		// Only command 7 sends a request; any other command returns and leaves the screen as it
		// is.
		switch (m_params.getCommand()){		
		 case 7:	//获取订单列表	
			   strURL = "/order/selectorders.htm";  
			   RequestParams params = new RequestParams(); 
			   // Identifies the caller by the stored user id and token rather than by anything in
			   // the params.
			   params.add("userid", TXApplication.GetApp().GetUser().getId()); 
			   params.add("token", TXApplication.GetApp().GetUser().getToken()); 
			   // The driver filter is sent only when the caller supplied another user id.
			   if (m_params.getOther_user_id()!=null)
				   params.add("user_id_driver", m_params.getOther_user_id());
			   TXAsyncHttpClient.post(strURL, params, OnResponseHandler);	
	          break;    
	     default:     	  	  	
			  return;
		} 		
	}
	
	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler(){  
		 @Override  
		 public void onSuccess(int statusCode, Header[] headers, byte[] response) {  
			 //加载完成
			 String content = new String(response);
			 tx_app_response data = new tx_app_response();
			 tx_errorcode error = new tx_errorcode();
			 sc_orders orders = new sc_orders();
			 try {
				 error = fastjson_helper.deserialize(content, tx_errorcode.class); 
				 orders = fastjson_helper.deserialize(content, sc_orders.class);
				 // A non-null errorcode means the server rejected the call; the list and dialog
				 // are then left as they were.
				 if(error.getErrorcode() != null){
					   Toast.makeText(getApplicationContext(), error.getErrormsg(), Toast.LENGTH_LONG).show();
				 }else {
					   // Empties the old list object before the field is pointed at the freshly
					   // parsed one. refreshnotify then reads the new list's size.
					   list.clear();
					   list = orders.getOrders();
					   m_adapter = new OrderAdapter(getApplicationContext(), list);
		               m_listview.setAdapter(m_adapter);
		               //刷新
		               refreshnotify();
				 }
			}catch(Exception e) { 
			      e.printStackTrace();	  
		    }			  
		 }  
		 @Override  
		 public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {  
			 //错误信息 
			 Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}  	 
	}; 
	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {				
		    if (i>=0) {
		    	 tx_app_view_order order = (tx_app_view_order) parent.getItemAtPosition(i);			         
		    	 // Only target "PayActivity" reacts, and a tap does nothing for any other target.
		    	 // A null target throws NullPointerException in this String switch.
		    	 switch(m_params.getTarget_to()){ 
		    	     case "PayActivity":        		    	         		
							Intent mainintent = new Intent(SelectOrdersActivity.this,PayActivity.class);
							mainintent.putExtra("params", order);  
				   			startActivity(mainintent); 
				   			// Closing this screen means going back from payment skips the order
				   			// list.
				   			finish();
		    	         break;
		    	 }
		     }		    
		 }
	};  
	/**
	 * Parses an object holding an "items" array into list, then toggles the list and empty panels
	 * by the array's length.
	 */
	private void DecodeJsonArray(String src) throws JSONException, ParseException {
		JSONObject jsonContent = new JSONObject(src);
		if (jsonContent == null) 
		{
        	Toast.makeText(getApplicationContext(), "数据解析错误！", Toast.LENGTH_LONG).show();
            return;
		}
		JSONArray arrJson = jsonContent.getJSONArray("items");
		if (arrJson==null) 
		{
        	Toast.makeText(getApplicationContext(), "数据解析错误！", Toast.LENGTH_LONG).show();
            return;
		}
		list.clear();					
		for (int i = 0; i<arrJson.length(); i++) {
			tx_app_view_order userInfo = new tx_app_view_order();
			TXJsonHelper.toJavaBean(userInfo, arrJson.getJSONObject(i).toString());
			list.add(userInfo);
		}
		m_adapter = new OrderAdapter(getApplicationContext(),list);
		m_listview.setAdapter(m_adapter); 
		// An empty array hides the list and shows the no-friend panel instead.
		if (arrJson.length()>0) {
			m_tv_msg.setVisibility(View.GONE);
			m_listview.setVisibility(View.VISIBLE);
			m_ll_friend.setVisibility(View.GONE);
		} else {
			m_tv_msg.setVisibility(View.GONE);
			m_listview.setVisibility(View.GONE);
			m_ll_friend.setVisibility(View.VISIBLE);	
		}
	}
	/**
	 * Hides the loading dialog and shows the empty panel only when no orders came back.
	 */
	private void refreshnotify(){
        // 关闭提示
        pd.hide();	    	
	    // 没有订单时显示空列表提示
	    if(list.size() == 0 ) {
	    	m_tv_msg.setVisibility(View.VISIBLE);	    	  	     
	    	m_ll_friend.setVisibility(View.VISIBLE);
	    	m_tv_msg.setVisibility(View.GONE);	    	  	     
	    	m_ll_friend.setVisibility(View.VISIBLE);
	    } else {
	    	m_tv_msg.setVisibility(View.GONE);  
	        m_ll_friend.setVisibility(View.GONE);
	    }				
	}
}
