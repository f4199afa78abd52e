/*
 * Fetches a list of lines from the server for the user id carried in the launching intent, then
 * either forwards the tapped line to a search screen or returns it as JSON to the caller. onCreate
 * reads the two serialized parameter objects first, because Init and GetLinesNet both read
 * m_params. The command value picks which endpoint is posted to. OnResponseHandler fills the list,
 * or shows the server's error text, when the reply arrives. OnListClick then branches on the
 * target name in m_params to either launch SearchLinesActivity or finish with a result.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txadapter.LinesAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXNotifyInfo;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_lines;
import com.melsator.txapp.txstructs.tx_line_info;

import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class SelectLinesActivity extends FragmentActivity {		
	private TXApplication m_app = null;

	private ListView m_listc = null;  
	private TextView m_tv_msg = null;
    private TextView m_tv_title = null;
  
	private LinesAdapter m_adapter_c;
		

	private LinearLayout m_ll_noline;
	private LinearLayout m_ll_back;
	/**
	 * m_params drives this screen: its title, command, user id and click target. m_params_transmit
	 * is edited and passed on only when the click target is SearchLinesActivity.
	 */
	TXSerialParams  m_params;  
	TXSerialParams  m_params_transmit;  
	TXNotifyInfo m_info;
	SelectLinesActivity c = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_lines);	
		// Must run before Init and GetLinesNet, which both read m_params.
		initPrevData();
		m_app = (TXApplication)getApplication();
		m_listc = (ListView) findViewById(R.id.ls_c);
		m_listc.setOnItemClickListener(OnListClick);  	
		m_tv_msg = (TextView) findViewById(R.id.tv_msg);	
		m_info = new TXNotifyInfo();
		Init();
		// A JSONException here is ignored, so the screen just stays without data.
		try {
			GetLinesNet();
		} catch (JSONException e) {
		}
	}
	private void Init() {
		m_ll_back = (LinearLayout)findViewById(R.id.ll_back);
		m_ll_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}			
         }); 
		m_tv_title = (TextView) findViewById(R.id.title);	
		m_tv_title.setText(m_params.getTitle());	
		m_ll_noline = (LinearLayout) findViewById(R.id.ll_no_line);
	}
	
	public void initPrevData()
	{		 
		Intent intent = getIntent();
		if (intent != null)
		{		    
 		   m_params = (TXSerialParams) intent.getSerializableExtra("params");	
 		   m_params_transmit = (TXSerialParams) intent.getSerializableExtra("params_transmit");	
		}		
	}
  
	AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler(){  
		 @Override  
		 public void onSuccess(int statusCode, Header[] headers, byte[] response) {  
		  // The same body is deserialized twice, once for an error code and once for the line
		  // list. A non-null error code takes priority over the list.
		  String rc = new String(response);		
		  try {
			  tx_errorcode err = fastjson_helper.deserialize(rc, tx_errorcode.class); 
			  sc_lines lines = fastjson_helper.deserialize(rc, sc_lines.class);
			  List<tx_line_info> ss = lines.getLines();
			  if (err.getErrorcode() != null)
			  {
				// A toast duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(TXApplication.GetApp(), err.getErrormsg(), 0).show();	
			  } else {			
				// Each successful reply builds a new adapter that replaces any previous one.
				m_adapter_c = new LinesAdapter(getApplicationContext(), ss);
				m_listc.setAdapter(m_adapter_c);
				// Visibility 8 is View.GONE and 0 is View.VISIBLE. The message text is hidden in
				// both branches, and the no-line panel shows only when the list is empty.
				if (ss.size()>0) {
				   m_tv_msg.setVisibility(8);	
				   m_ll_noline.setVisibility(8);
				} else {
				  m_tv_msg.setVisibility(8);	
				  m_ll_noline.setVisibility(0);
				}		   
			  }
		  } catch (Exception e) { 
		      // Parse or UI errors are only printed, and the list stays as it was.
		      e.printStackTrace();	  
		  }			  
		 }  
		 @Override  
		 public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {   
			 // Network or HTTP failures show a long toast asking the user to retry later, and the
			 // list is left unchanged.
			 Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
		}  
	}; 
	AdapterView.OnItemClickListener OnListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {				
		    if (i>=0) {
		         tx_line_info line = (tx_line_info) parent.getItemAtPosition(i);			         
		    	 // Branches on the target screen name carried in the launching params.
		    	 switch(m_params.getTarget_to()){ 		    	            		           	
		    	     // Passes the tapped line's id and type to the search screen through
		    	     // m_params_transmit, retargeted to LineDetailActivity. This activity is not
		    	     // finished, so Back returns here.
		    	     case "SearchLinesActivity":   		    	    		    	 
		  			      Intent mainintent = new Intent(SelectLinesActivity.this,SearchLinesActivity.class); 
		  					m_params_transmit.setTarget_to("LineDetailActivity");
		  					m_params_transmit.setTarget_line_id(line.getLine_id());
		  					m_params_transmit.setTarget_line_type(line.getLine_type());
		  		   			mainintent.putExtra("params", m_params_transmit);   		  	
		  		   			startActivity(mainintent); 	    	         		    	         		    
		    	         break;
		     	// This case and default both behave the same way. They return the tapped line,
		     	// serialized as JSON under "params", with RESULT_OK and then close, so the caller
		     	// gets it in its onActivityResult.
		     	case "OrderRequestActivity":
		     		Intent intent = new Intent();
		     		String lineJson = fastjson_helper.serialize(line);
		     		intent.putExtra("params", lineJson);  
		     		SelectLinesActivity.this.setResult(Activity.RESULT_OK, intent);
		     		finish();
			            break;
			    default:
			    	Intent intent2 = new Intent();
		     		String lineJson2 = fastjson_helper.serialize(line);
		     		intent2.putExtra("params", lineJson2);  
		     		SelectLinesActivity.this.setResult(Activity.RESULT_OK, intent2);
		     		finish();
		    }	         		    	         	
		    }		
		}
	};  
	
	private void GetLinesNet() throws JSONException{
		String strURL;
		// Commands 1 and 3 post to the userlinesp endpoint, and commands 2 and 4 post to
		// userlinesd. Any other value returns without sending a request, so the list stays empty.
		// For example, command 4 posts userid to search/userlinesd.htm.
		switch (m_params.getCommand()){		
		 case 1:
			  strURL = "search/userlinesp.htm";  
	          break;
		 case 2:
			  strURL = "search/userlinesd.htm";  
			  break;
		 case 3:
			  strURL = "search/userlinesp.htm";  
			  break;
		 case 4:
			  strURL = "search/userlinesd.htm";  
			  break;
	     default:     	  	  	
			  return;
		} 
		RequestParams params = new RequestParams();
		params.add("userid", m_params.getTarget_user_id());
		// The reply is delivered to OnResponseHandler on success or failure.
		TXAsyncHttpClient.post(strURL, params, OnResponseHandler);	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
   	      	
	}
	@Override
	public void finish() {
	  super.finish();
		 
	} 	
	
	View.OnClickListener OnLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Bundle b = new Bundle();	
			Calendar ca = Calendar.getInstance();
			switch(view.getId()){ 
			    case R.id.ll_back: 
			    	break;
			
			}
		}		
	};
}
