/*
 * Starts the AppGaurd service for every broadcast it receives, whatever the intent's action or
 * data.
 */
package com.solviza.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UninstallIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AppGaurd.class);
        context.startService(i);
    }
}
