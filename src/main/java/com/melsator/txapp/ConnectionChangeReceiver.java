/*
 * Records connectivity changes in a global network status: 2 for mobile, 1 for wifi, 0 for
 * neither. Mobile is checked first, so it wins when both are up. On connecting, the receiver hides
 * the start screen's error banner and refreshes the main screen; on losing the connection it shows
 * the banner.
 */
package com.melsator.txapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Nothing is updated until the application object exists.
        if(TXApplication.GetApp() == null) return;

        // Devices without a mobile or wifi radio report no NetworkInfo for that type
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            TXApplication.GetApp().setNetStatus(2);
            // The banner is a static view on StartFragment, so it is reached without a fragment
            // instance.
            StartFragment.m_ll_error_info.setVisibility(View.GONE);

            TXApplication.GetMain().RefreshFragment();
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            TXApplication.GetApp().setNetStatus(1);
            StartFragment.m_ll_error_info.setVisibility(View.GONE);

            TXApplication.GetMain().RefreshFragment();
        } else {
            TXApplication.GetApp().setNetStatus(0);
            StartFragment.m_ll_error_info.setVisibility(View.VISIBLE);
        }
    }
}
