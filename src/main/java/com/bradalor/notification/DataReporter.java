/*
 * Builds and sends an app-initialization analytics event. A lazily created singleton gets a
 * Reporter from ReportManager under APP_KEY. At construction it fills a map of shared fields:
 * device id, device model read through reflection, log stamp, report version, and app version code
 * and name. reportInit is the public entry point. It creates the instance on the first call,
 * copies the shared map, adds the event code, position, type and time plus the package name and
 * MAC, and passes the map to the reporter.
 */
package com.bradalor.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bradalor.cloud.sdk.utils.DeviceConfig;
import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.Reporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DataReporter {

    private static final String TAG = DataReporter.class.getSimpleName();

    private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Keys of the report map; logstamp and version are sent with LOGSTAMP_VALUE and VERSION_VALUE
     * in every event because they sit in the shared map.
     */
    static final String LOGSTAMP = "logstamp";
    static final String REPORT_VERSION = "version";
    static final String EVENTCODE = "eventcode";
    static final String EVENTTYPE = "eventType";
    static final String EVENTPOS = "eventPos";
    static final String EVENTTIME = "eventtime";

    static final String DEVICEID = "deviceid";
    static final String DEVICEMSG = "devicemsg";
    static final String DURATION = "duration";
    static final String VERSION_CODE = "versioncode";
    static final String VERSION_NAME = "versionname";

    static final String LOGSTAMP_VALUE = "165";
    static final String VERSION_VALUE = "1.0";


    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static DataReporter sInstance;

    private Reporter mReporter;
    /**
     * Built once in the constructor; setupReportEvent copies it, so per-event keys never leak into
     * later events.
     */
    private Map<String ,String> mCommonParams;

    private DataReporter(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Fallbacks used when the package lookup throws; any exception is swallowed, so
        // construction never fails here.
        int versionCode = 1;
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            // keep the default version values
        }
        mReporter = ReportManager.getInstance(context.getApplicationContext(), DeviceConfig.getDeviceId(context), versionName).getReporter(APP_KEY);
        initCommonReportParams(context, versionCode, versionName);
    }

    private void initCommonReportParams(Context context, int versionCode, String versionName) {
        mCommonParams = new HashMap<>();
        mCommonParams.put(DEVICEID, DeviceConfig.getDeviceId(context));
        mCommonParams.put(DEVICEMSG, getDeviceModel(context));
        mCommonParams.put(LOGSTAMP, LOGSTAMP_VALUE);
        mCommonParams.put(REPORT_VERSION, VERSION_VALUE);
        mCommonParams.put(VERSION_CODE, String.valueOf(versionCode));
        mCommonParams.put(VERSION_NAME, versionName);
    }

    /**
     * Prefers the vendor model property and falls back to ro.product.model when the first is
     * empty, including when the reflective read failed and returned "".
     */
    private String getDeviceModel(Context context) {
        String model = getSystemProperty(context, "ro.product.hisense.model");
        if (!TextUtils.isEmpty(model)) {
            return model;
        }
        return getSystemProperty(context, "ro.product.model");
    }

    /**
     * SystemProperties is not public SDK API, so its static get(String) is found and called
     * through reflection. Reflection failures are logged and give ""; IllegalArgumentException is
     * logged and rethrown.
     */
    private String getSystemProperty(Context context, String key){
        String ret = "";
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass(SYSTEM_PROPERTIES_CLASS);
            //参数类型
            Class<?>[] type = new Class<?>[1];
            type[0] = String.class;
            Method get = SystemProperties.getMethod("get", type);
            //参数
            Object[] params = new Object[1];
            params[0] = key;
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            Log.e(TAG, "Exception on get() with key = " + key, iAE);
            throw iAE;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "Exception on get() with key = " + key, e);
        }
        return ret;
    }


    /**
     * Event time is in whole seconds, e.g. currentTimeMillis 1234567 becomes "1234"; type and
     * position come from splitting the event code.
     */
    private Map<String ,String> setupReportEvent(EventCode eventCode) {
        Map<String, String> params = new HashMap<>(mCommonParams);
        params.put(EVENTCODE, eventCode.getEventCode());
        params.put(EVENTPOS, eventCode.getEventPos());
        params.put(EVENTTIME, String.valueOf(System.currentTimeMillis() / 1000));
        params.put(EVENTTYPE, eventCode.getEventType());
        return params;
    }

    /**
     * Double-checked locking; the context is used only when the first instance is created and is
     * ignored on later calls.
     */
    private static DataReporter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataReporter.class) {
                if (sInstance == null) {
                    sInstance = new DataReporter(context);
                }
            }
        }
        return sInstance;
    }

    private void _reportInit(Context context) {
        Map<String, String> params = setupReportEvent(EventCode.APP_INIT);
        params.put("packagename", context.getPackageName());
        String macAddress = DeviceConfig.getMacAddress(context);
        // A null MAC is sent as an empty string so the key is always present.
        params.put("mac", (macAddress != null ? macAddress : ""));
        Log.d(TAG, "reportInit: " + params);
        mReporter.report(params);
    }

    public static void reportInit(Context context) {
        // With no context nothing is created or reported.
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        getInstance(context)._reportInit(context);
    }



    /**
     * Codes are six characters: the first three are the event type and the last three the
     * position, so APP_INIT "200000" gives type "200" and position "000". A code of any other
     * length gives "" for both.
     */
    enum EventCode {

        APP_INIT("200000");

        String mEventCode;

        EventCode(String eventCode) {
            mEventCode = eventCode;
        }

        String getEventCode() {
            return mEventCode;
        }

        String getEventType() {
            if (!TextUtils.isEmpty(mEventCode) && mEventCode.length() == 6) {
                return mEventCode.substring(0, 3);
            }
            return "";
        }

        String getEventPos() {
            if (!TextUtils.isEmpty(mEventCode) && mEventCode.length() == 6) {
                return mEventCode.substring(3);
            }
            return "";
        }
    }
}
