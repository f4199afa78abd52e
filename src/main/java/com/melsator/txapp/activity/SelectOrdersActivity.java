/*
 * Loads orders for the parameters passed in the launching intent through SelectOrderManager and
 * shows them in a list. onCreate opens a cancelable progress dialog, checks the network status,
 * then reads the params and starts the request. The reply arrives in OnResponseHandler. A
 * successful reply replaces list and its adapter, then calls refreshnotify, which hides the dialog
 * and toggles the empty-state panel. Choosing an order hands it on and closes this screen.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.OrderAdapter;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.SelectOrderManager;
import com.melsator.txapp.model.c_view_order;
import com.melsator.txapp.model.c_wallet_view;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_orders;
import com.melsator.txapp.utils.fastjson_helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in user's orders behind a loading dialog. Tapping an order opens PayActivity.
 */
public class SelectOrdersActivity extends TXActivity {		
	private TXApplication m_app = null;

	private ListView m_listview = null;
    private TextView m_tv_msg = null;
    private TextView m_tv_title = null;
    private TextView m_tv_top_msg = null;

	private OrderAdapter m_adapter;
	
	private LinearLayout m_ll_back;
	TXSerialParams  m_params; 
	c_wallet_view m_info;
	private LinearLayout m_ll_friend;
	SelectOrdersActivity c = this;
	private ImageView m_img_radar;
	private ProgressDialog pd;
	/**
	 * Holds the orders currently shown. A successful reply swaps this reference for the manager's
	 * list, so any earlier adapter keeps the old, cleared list.
	 */
	private List<c_view_order> list = new ArrayList<c_view_order>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择订单", R.layout.activity_select_orders);	
		initUI();
		 //显示提示动画
	    pd = ProgressDialog.show(this, null, "拼命加载中...");
	    // Back dismisses the dialog. This is the only way to close it after an error, failure or
	    // exception reply, because those paths do not hide it.
	    pd.setCancelable(true);

	    int net = TXApplication.GetApp().getNetStatus();
	    // A status of 0 shows the no-network text and icon. Execution continues past this branch,
	    // so the order request is still sent.
	    if (net == 0) {
	    //判断当前的网络连接状态
	       pd.hide();	    
	       m_tv_msg.setVisibility(View.VISIBLE);
	       m_tv_msg.setText("网络状况不佳，请检查网络");
           m_img_radar.setVisibility(View.VISIBLE);
           m_img_radar.setImageResource(R.drawable.icon_nonet);
	    } 
		// Must precede initData, which reads the title and the other user id from m_params.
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
		//获取订单列表: the manager identifies the caller by the stored user id and token, and sends
		// the driver filter only when the caller supplied another user id.
		m_orderManager.setCallBack(OnResponseHandler);
		m_orderManager.getorders(m_params);
	}
	
	/**
	 * Created along with the activity instance, so it exists before onCreate reaches GetLinesNet.
	 * The callback is re-attached on every request.
	 */
	private SelectOrderManager m_orderManager = new SelectOrderManager();
	ICallBack OnResponseHandler = new ICallBack(){  
		 @Override  
		 public void success(Object response) {  
			 //加载完成
			 String content = (String) response;
			 sc_errorcode error = new sc_errorcode();
			 sc_orders orders = new sc_orders();
			 try {
				 // Content is parsed twice, once as an error envelope and once as an order list. A
				 // non-null error code shows its message and leaves the old list and the dialog as
				 // they are.
				 error = fastjson_helper.deserialize(content, sc_errorcode.class); 
				 orders = fastjson_helper.deserialize(content, sc_orders.class);
				 if(error.getErrorcode() != null){
					   Toast.makeText(getApplicationContext(), error.getErrormsg(), Toast.LENGTH_LONG).show();
				 }else {
					   // Clearing first empties the list that the previous adapter holds, before
					   // the reference is swapped.
					   list.clear();
					   list = orders.getOrders();
					   m_adapter = new OrderAdapter(getApplicationContext(), list);
		               m_listview.setAdapter(m_adapter);
		               //刷新
		               refreshnotify();
				 }
			}catch(Exception e) { 
			      // Exceptions are only printed, so refreshnotify is skipped and the dialog stays
			      // up until cancelled.
			      e.printStackTrace();	  
		    }			  
		 }  
		 @Override  
		 public void error(sc_errorcode error) {  
			 // Errors reported by the manager only show their message; the list and dialog are
			 // unchanged.
			 Toast.makeText(getApplicationContext(), error.getErrormsg(), Toast.LENGTH_LONG).show();
		 }  
		 @Override  
		 public void failure() {  
			 //错误信息 
			 Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}  	 
	}; 
	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {				
		    if (i>=0) {
		    	 c_view_order order = (c_view_order) parent.getItemAtPosition(i);			         
		    	 // Every caller picks an order to pay, so a tap always opens PayActivity.
							Intent mainintent = new Intent(SelectOrdersActivity.this,PayActivity.class);
							// The chosen order travels as an extra under "params". Finishing here
							// means Back from the payment screen skips this list.
							mainintent.putExtra("params", order);  
				   			startActivity(mainintent); 
				   			finish();
		     }		    
		 }
	};  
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
			c_view_order userInfo = fastjson_helper.deserialize(arrJson.getJSONObject(i).toString(), c_view_order.class);
			list.add(userInfo);
		}
		m_adapter = new OrderAdapter(getApplicationContext(),list);
		m_listview.setAdapter(m_adapter); 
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
