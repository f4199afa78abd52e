/*
 * Reacts to connectivity broadcasts by reading the mobile and Wi-Fi network state and recording a
 * status code on the application object. It then shows or hides the main screen's error banner
 * through a static view on MainActivity. After a mobile or Wi-Fi connection it also asks the main
 * screen to refresh its fragment, but after a disconnect it only shows the banner.
 */
package com.melsator.txapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.MainActivity;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //获取WIFI网络连接状态
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Does nothing while no application instance is available, so a broadcast that arrives
        // then leaves the status unchanged.
        if (TXApplication.GetApp() != null) {
            // 2: mobile, 1: wifi, 0: no network
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                TXApplication.GetApp().setNetStatus(2);

                // The static banner view must already exist. onReceive runs on the main thread, so
                // this view change is made there.
                MainActivity.ll_error_info.setVisibility(View.GONE);
                TXApplication.GetMain().RefreshFragment();
            } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                TXApplication.GetApp().setNetStatus(1);

                MainActivity.ll_error_info.setVisibility(View.GONE);
                TXApplication.GetMain().RefreshFragment();
            } else {
                // A disconnect does not trigger a refresh. Only the banner is shown.
                TXApplication.GetApp().setNetStatus(0);

                MainActivity.ll_error_info.setVisibility(View.VISIBLE);
            }

        }

    }

}
