// Stand-in for the headset's SystemUI receiver of vr.intent.action.AGEING_MODE: stores the mode in Settings.Global.
package com.android.systemui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AgeingModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Settings.Global.putInt(context.getContentResolver(), "ageing_mode",
                intent.getBooleanExtra("enable", false) ? 1 : 0);
    }
}
