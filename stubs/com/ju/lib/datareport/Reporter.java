// Stand-in for the data-report client's reporter: logs each event instead of sending it to the report server.
package com.ju.lib.datareport;

import android.util.Log;

import java.util.Map;

public class Reporter {

    private final String mAppKey;
    private final String mDeviceId;
    private final String mVersionName;

    Reporter(String appKey, String deviceId, String versionName) {
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersionName = versionName;
    }

    public void report(Map<String, String> event) {
        Log.i("Reporter", "appKey=" + mAppKey + " deviceId=" + mDeviceId + " version=" + mVersionName + " " + event);
    }
}
