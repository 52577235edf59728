package com.bradalor.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.android.systemui.AgeingModeReceiver;
import com.android.systemui.NotificationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the hosts' part: the headset sends its broadcasts and holds SystemUI, the Unity game calls the plugin.
 * Unity's messages show in the log under the tag "Unity". It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void run() {
        // Set first, so log lines from every later call are echoed as they are written.
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(NotificationProvider.class, "com.android.systemui");
        context.registerReceiver(new AgeingModeReceiver(), new IntentFilter("vr.intent.action.AGEING_MODE"));
        shadowOf(context).grantPermissions("android.permission.STATUS_BAR_SERVICE"); // sends as SystemUI

        // True turns volume forwarding on, so the music volume broadcast below reaches Unity.
        NotificationHelper.init(context, true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        send(new Intent("vr.intent.action.PROXIMITY_CHANGED").putExtra("positive", 1));
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        send(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 8));
        send(new Intent("action_send_notification_to_unity").putExtra("key_content_id", "{\"title\":\"Welcome\"}"));

        // Inserted straight into the provider, so the list reads below print these two rows in _id
        // order.
        post("{\"title\":\"Battery low\"}");
        post("{\"title\":\"Update ready\"}");

        DataReporter.reportInit(context);
        System.out.println("getStreamVolume: " + NotificationHelper.getStreamVolume(context));
        System.out.println("getNotificationList: " + NotificationHelper.getNotificationList(context));
        System.out.println("getNotificationListByJson: " + NotificationHelper.getNotificationListByJson(context));
        // -1 clears every row, so the next print is expected to show null.
        NotificationHelper.deleteNotification(context, -1);
        System.out.println("after deleteNotification(-1): " + NotificationHelper.getNotificationList(context));
        System.out.println("checkOS: " + NotificationHelper.checkOS());
        NotificationHelper.setAgeingModeEnabled(context, true);
        // Lets AgeingModeReceiver store the setting before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getAgeingModeEnabled: " + NotificationHelper.getAgeingModeEnabled(context));
        NotificationHelper.setProp("persist.example.key", "on");
        System.out.println("setProp(persist.example.key, on)");
        NotificationHelper.startApplication("com.example.game", "com.example.game.MainActivity");
        // Prints the Intent that Robolectric recorded; no activity actually runs.
        System.out.println("startApplication: " + shadowOf(context).getNextStartedActivity());
        NotificationHelper.stopApplication("com.example.game");
        System.out.println("stopApplication(com.example.game)");
        // Pairs with the init above, so nothing stays registered after the run.
        NotificationHelper.destroy();
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Idling after each send runs the receivers before the next broadcast, keeping the Unity
        // messages in send order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void post(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        context.getContentResolver().insert(Uri.parse("content://com.android.systemui/notification"), values);
    }
}
