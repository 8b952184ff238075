package com.norrino.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrino.android.service.AutoSynService;
import com.norrino.android.util.AppSession;
import com.norrino.android.util.InternetDetect;

/**
 * Registered by HomeActivity for CONNECTIVITY_ACTION: when the connection comes back and someone is
 * logged in, it starts AutoSynService, which sends the ready drafts.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (InternetDetect.isConnected(context) && AppSession.getMySession(context).isLoggedIn()) {
            Log.e("ConnectivityChange", "Connected: sync drafts");
            context.startService(new Intent(context, AutoSynService.class));
        }
    }
}
