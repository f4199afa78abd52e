/*
 * Delivers one message to a user in two ways. send posts the message to push/pushchatmsg.htm
 * through TXAsyncHttpClient, along with the signed-in user's id, mobile and token, and shows a
 * toast only on failure. sendNotify works only when the network is up: it runs AsyncTaskNotify in
 * the background to push a notification through mBaiduPush. While the result reports an error it
 * retries after 100 ms, and on success it calls the listener. The Handler made in the constructor
 * runs those retries.
 */
package com.melsator.txapp.util;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.baidu.BaiduPush;
import com.melsator.txapp.txbase.TXAsyncHttpClient;

import org.apache.http.Header;

public class SendMsgAsyncTask  {

	private Handler mHandler ;
	private MyAsyncTask mTask ;
	private String mMessage ;
	private String mUserId ;
	private BaiduPush mBaiduPush ;
	private OnSendScuessListener mListener ;
	private AsyncTaskNotify m_taskNotify ;
	private int m_messageType = 0 ; 
	private String m_strCustomContent = "" ;  
    
	/**
	 * MyAsyncTask uses this after an error; it repeats the HTTP send, not the push.
	 */
	Runnable reSend = new Runnable() {
		@Override
		public void run() {
			L.i("resend msg...");
			send();
		}
	};

	public SendMsgAsyncTask(String jsonMsg,String useId) {
		mMessage = jsonMsg ;
		mUserId = useId ;
		// new Handler() binds to the constructing thread's Looper, so the object must be built on
		// a thread that has one, normally the main thread.
		mHandler = new Handler();
	}

	public void SetCustomContent(String customContent)
	{
		m_strCustomContent = customContent ;
	}
	
	public String GetCustomContent()
	{
		return m_strCustomContent ;
	}

	public void setOnSendScuessListener(OnSendScuessListener listener) {
		mListener = listener;
	}

	public interface OnSendScuessListener {
		void sendScuess();
	}
	
	
	//主功能
	public void send(){
		String url = "push/pushchatmsg.htm";  
		RequestParams params = new RequestParams() ;
		// mUserId is sent both as client_id and as user_id_to.
		params.put("client_id", mUserId) ;
		params.put("message", mMessage);
		params.put("user_id_to", mUserId) ;
		params.put("userid", TXApplication.GetApp().GetUser().getId()) ;
		params.put("mobile", TXApplication.GetApp().GetUser().getMobile()) ;
		params.put("token", TXApplication.GetApp().GetUser().getToken()) ;
		TXAsyncHttpClient.post(url, params, responseHandler);
	}
	
	public void sendNotify() {
		if(NetUtil.isNetConnected(TXApplication.GetApp())){
			m_taskNotify = new AsyncTaskNotify();
			m_taskNotify.execute();
		}else{
			T.showLong(TXApplication.GetApp(), "网络错误，没网啦");
		}
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {   					
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {						
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(TXApplication.GetApp(), "消息发送失败",1).show();	
		}
	};  
	
	public void stop(){
		if(mTask!=null){
			mTask.cancel(true);
		}
	}

	class MyAsyncTask extends android.os.AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String result ;
			// A null or empty mUserId pushes to everyone; otherwise the push goes only to that
			// user.
			if(TextUtils.isEmpty(mUserId)){
				result = mBaiduPush.PushMessage(mMessage);
			}else{
				result = mBaiduPush.PushMessage(mMessage, mUserId);
				
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:"+result);
			
			// Any result without the error marker counts as success, and the listener, if set, is
			// told once per successful run.
			if(result.contains("send_msg_error")){
				mHandler.postDelayed(reSend, 100);
			}else{
				if(mListener!=null){
					mListener.sendScuess();
				}
			}
		}
		

	}

	class AsyncTaskNotify extends android.os.AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result ;
			if(TextUtils.isEmpty(mUserId)){
				result = mBaiduPush.PushNotifyAll("同行拼车" , mMessage );
			}else{
				result = mBaiduPush.PushNotify("同行拼车" , mMessage, mUserId, GetCustomContent());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:"+result);

			// Retries go through sendNotify again, so each retry rechecks the network and starts a
			// new AsyncTaskNotify, because an AsyncTask instance can run only once.
			if(result.contains("send_msg_error")){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendNotify();
					}
				}, 100);
			}else{
				if(mListener!=null){
					mListener.sendScuess();
				}
			}
		}
	}


	

}
