/*
 * Base FragmentActivity adding one guard: checkNet opens InfoNetOffActivity and finishes the
 * current screen whenever the app reports ST_NET_OFF.
 */
package com.melsator.txapp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melsator.txapp.activity.InfoNetOffActivity;

public class TXFragmentActivity  extends FragmentActivity
{
    public void checkNet(Context context) {

        if (TXApplication.GetApp().getNetStatus() == TXDefines.ST_NET_OFF) {
            Intent intent = new Intent(context, InfoNetOffActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
