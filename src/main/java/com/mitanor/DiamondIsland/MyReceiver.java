/*
 * Starts BackgroundService when the device finishes booting; every other broadcast is only logged.
 */
package com.mitanor.DiamondIsland;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
        Log.i("MyReceiver", "constructor");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MyReceiver", "onReceive type=" + intent.getType() + " action=" + intent.getAction() + " flags=" + intent.getFlags());

        String action = intent.getAction();
        // The null check comes first because a broadcast may carry no action; exceptions from
        // startService are only printed.
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            try {
                Intent serviceIntent = new Intent(context, BackgroundService.class);
                context.startService(serviceIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
