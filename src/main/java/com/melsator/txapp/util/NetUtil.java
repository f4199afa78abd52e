/*
 * Reports whether the device has an active network that is marked available, logging a message
 * when it does not.
 */
package com.melsator.txapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能： 判断网络状况
 */
public class NetUtil {
	
	//判断网络
	public static boolean isNetConnected(Context context){
		boolean isNetConnected;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) ;
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Null means there is no default network; both that case and an unavailable network yield
		// false.
		if (info != null&&info.isAvailable()) {
			isNetConnected = true;
		} else {
			isNetConnected = false;
			L.i("没有可用网络");
		}
		
		return isNetConnected;
	}
	
	
}
