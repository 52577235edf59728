// Stand-in for the data-report client, whose server can't be had: one manager for the device id and version.
package com.ju.lib.datareport;

import android.content.Context;

public class ReportManager {

    private static ReportManager sInstance;

    private final String mDeviceId;
    private final String mVersionName;

    private ReportManager(String deviceId, String versionName) {
        mDeviceId = deviceId;
        mVersionName = versionName;
    }

    public static synchronized ReportManager getInstance(Context context, String deviceId, String versionName) {
        if (sInstance == null) {
            sInstance = new ReportManager(deviceId, versionName);
        }
        return sInstance;
    }

    public Reporter getReporter(String appKey) {
        return new Reporter(appKey, mDeviceId, mVersionName);
    }
}
