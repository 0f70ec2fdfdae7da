/*
 * Broadcast receiver whose only work is to log each received intent under the tag
 * "DBPushReceiver".
 */
package com.evdedor.android.helpers.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DBPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DBPushReceiver", "Push Received : \n" + intent.toString());
    }
}
