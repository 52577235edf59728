/*
 * Bridges Android system events and a SystemUI notification store to a Unity scene. init registers
 * one static receiver for the chosen volume, screen and battery broadcasts. It also registers the
 * notification and proximity actions, which require a sender permission. Each event is forwarded
 * to the Unity object "AndroidTools" as a string message. init and destroy share mRegistered and
 * mContext under mLock: registration happens once until destroy undoes it, and destroy before init
 * does nothing. The remaining static methods act directly on the caller's context: they query or
 * delete notification rows, read the music volume or ageing mode, and start or stop apps through
 * HxCommonUtils.
 */
package com.bradalor.notification;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hxcommon.HxCommonUtils;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class NotificationHelper {

    private static final String TAG = "NotificationHelper";

    private static final String ACTION_SEND_NOTIFICATION_TO_UNITY = "action_send_notification_to_unity";
    private static final String KEY_CONTENT_ID = "key_content_id";
    private static final String ACTION_PROXIMITY_CHANGED = "vr.intent.action.PROXIMITY_CHANGED";
    // The headset's own actions are taken only from the system and SystemUI, which hold this signature permission.
    private static final String PERMISSION_SENDER = "android.permission.STATUS_BAR_SERVICE";

    /**
     * Rows carry a "content" column; appending a row id addresses a single notification.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.systemui/notification");

    /**
     * The context from the init call that registered; destroy unregisters through it.
     */
    private static Context mContext;
    private static boolean mRegistered = false;
    private static final Object mLock = new Object();

    /**
     * -1 means no battery broadcast has been seen since init; otherwise it holds EXTRA_PLUGGED,
     * where 0 means unplugged.
     */
    private static int mPlugType;

    private static final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The first battery broadcast after init is always forwarded; later ones only on a
                // plugged/unplugged change. For example, going from 1 to 2 sends nothing, while
                // going from 2 to 0 sends "0". A missing extra counts as AC, which means plugged.
                int oldPlugType = mPlugType;
                mPlugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                if (oldPlugType == -1) {
                    onUsbPlugStateChanged(mPlugType != 0);
                } else {
                    boolean plugged = (mPlugType != 0);
                    boolean oldPlugged = (oldPlugType != 0);
                    if (plugged != oldPlugged) {
                        onUsbPlugStateChanged(plugged);
                    }
                }
            } else if (ACTION_PROXIMITY_CHANGED.equals(action)) {
                // A missing extra counts as positive, reported as "1".
                boolean positive = (intent.getIntExtra("positive", 1) == 1);
                onProximityStateChanged(positive);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenStateChanged(false);
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Only music-stream changes are forwarded; a missing value arrives as -1.
                int streamType =  intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    int streamValue = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                    Log.d(TAG, "streamValue=" + streamValue);
                    onVolumeChanged(streamValue);
                }
            } else if (ACTION_SEND_NOTIFICATION_TO_UNITY.equals(action)) {
                String content = intent.getStringExtra(KEY_CONTENT_ID);
                setNotificationContent(content);
            }
        }
    };

    public static void init(Context context) {
        init(context, false);
    }

    public static void init(Context context, boolean bRegisterVolumeChanged) {
        init(context, bRegisterVolumeChanged, true, true);
    }

    public static void init(Context context, boolean bRegisterVolumeChanged, boolean bRegisterScreen, boolean bRegisterUSB) {
        // Reset before the registered check, so even a repeated init makes the next battery
        // broadcast report the current state.
        mPlugType = -1;
        synchronized (mLock) {
            if (mRegistered) {
                // already registered.
                return;
            }
            Log.d(TAG, "init");
            mRegistered = true;
            mContext = context;
            IntentFilter intentFilter = new IntentFilter();
            if (bRegisterVolumeChanged) {
                intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            }
            if (bRegisterScreen) {
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            }
            if (bRegisterUSB) {
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            }
            // Actions whose flags are false are left out of this filter. Because battery status is
            // sticky, the receiver gets the current state shortly after registering.
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
            IntentFilter senderFilter = new IntentFilter(ACTION_SEND_NOTIFICATION_TO_UNITY);
            senderFilter.addAction(ACTION_PROXIMITY_CHANGED);
            // Same receiver, second filter, accepting these two actions only from senders holding
            // PERMISSION_SENDER.
            mContext.registerReceiver(mBroadcastReceiver, senderFilter, PERMISSION_SENDER, null);
        }
    }

    public static void destroy() {
        synchronized (mLock) {
            if (!mRegistered) {
                // never registered.
                return;
            }
            Log.d(TAG, "uninit");
            mRegistered = false;
            // Unregistering removes both filters registered for this receiver.
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    public static int getStreamVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns the "content" value of each row, or null when the query gives no cursor, no rows or
     * an SQLiteException. It never returns an empty list, and the cursor is closed in every case.
     */
    public static ArrayList<String> getNotificationList(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String> array = new ArrayList<String>();
                do {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    Log.w(TAG, "content=" + content);
                    array.add(content);
                } while (cursor.moveToNext());
                return array;
            } else {
                Log.d(TAG, "cursor is null");
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "SQLiteException", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Joins raw content values between brackets with commas and adds no quotes, so three rows a,
     * b, c give "[a,b,c]". The result is a JSON array only if each value is already JSON; it is
     * null when there are no rows.
     */
    public static String getNotificationListByJson(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int i = 0;
                int count = cursor.getCount();
                StringBuilder sb = new StringBuilder();
                sb.append('[');
                do {
                    i++;
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    sb.append(content);
                    if (i < count) {
                        sb.append(',');
                    }
                } while (cursor.moveToNext());
                sb.append(']');
                return sb.toString();
            } else {
                Log.d(TAG, "cursor is null");
            }
        } catch (SQLiteException ex) {
            Log.e(TAG, "SQLiteException", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void deleteNotification(Context context, int id) {
        // -1 deletes every row; any other id deletes only the row at CONTENT_URI with that id
        // appended, e.g. 5 gives ".../notification/5".
        if (id == -1) {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        } else {
            context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
        }
    }

    public static int checkOS() {
        // Maps the boolean to 1 or 0 for callers that need an int.
        if (SignatureUtil.checkOs()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void setAgeingModeEnabled(Context context, boolean enabled) {
        // Sent only to the SystemUI package; the state is read back from the global "ageing_mode"
        // setting.
        context.sendBroadcast(new Intent("vr.intent.action.AGEING_MODE").
                putExtra("enable", enabled).setPackage("com.android.systemui"));
    }

    public static boolean getAgeingModeEnabled(Context context) {
        // An absent setting reads as 0, meaning disabled.
        int value = Settings.Global.getInt(context.getContentResolver(), "ageing_mode", 0);
        return value != 0;
    }

    public static void setProp(String key, String value) {
        HxCommonUtils.setProp(key, value);
    }

    public static void startApplication(String packageName, String className) {
        HxCommonUtils.startOrStopApplication(true, packageName, className);
    }

    public static void stopApplication(String packageName) {
        // Stopping passes no class name; only the package identifies the app.
        HxCommonUtils.startOrStopApplication(false, packageName, null);
    }

    /**
     * Every forwarder targets the Unity object "AndroidTools" and passes its value as a string:
     * "on"/"off" for the screen, "1"/"0" for USB and proximity.
     */
    private static void setNotificationContent(String content) {
        UnityPlayer.UnitySendMessage("AndroidTools", "setNotificationContent", content);
    }

    private static void onVolumeChanged(int streamValue) {
        UnityPlayer.UnitySendMessage("AndroidTools", "UpdateSystemVolume", String.valueOf(streamValue));
    }

    private static void onScreenStateChanged(boolean bScreenOn) {
        UnityPlayer.UnitySendMessage("AndroidTools", "UpdateScreenStatus", bScreenOn ? "on" : "off");
    }

    private static void onUsbPlugStateChanged(boolean bPlugged) {
        UnityPlayer.UnitySendMessage("AndroidTools", "UsbPlugStateChanged", bPlugged ? "1" : "0");
    }

    private static void onProximityStateChanged(boolean bWearing) {
        Log.d(TAG, "onProximityStateChanged positive=" + bWearing);
        UnityPlayer.UnitySendMessage("AndroidTools", "ProximityStateChanged", bWearing ? "1" : "0");
    }
}
