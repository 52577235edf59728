// Stand-in for the maker's cloud SDK: the device's id and MAC address, read from Android.
package com.bradalor.cloud.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceConfig {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
        return (info != null) ? info.getMacAddress() : null;
    }
}
