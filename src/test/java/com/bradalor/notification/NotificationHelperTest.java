package com.bradalor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemProperties;

import com.android.systemui.AgeingModeReceiver;
import com.android.systemui.NotificationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private static final String SYSTEM_UI_PERMISSION = "android.permission.STATUS_BAR_SERVICE";
    private static final Uri NOTIFICATIONS = Uri.parse("content://com.android.systemui/notification");

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpSystemUi() {
        Robolectric.setupContentProvider(NotificationProvider.class, "com.android.systemui");
        // The receiver stores the "enable" extra as Settings.Global "ageing_mode", which is what
        // lets getAgeingModeEnabled read the switch back.
        context.registerReceiver(new AgeingModeReceiver(), new IntentFilter("vr.intent.action.AGEING_MODE"));
        // Robolectric checks permissions against this grant; the permission test later denies it
        // to show which actions depend on it.
        shadowOf(context).grantPermissions(SYSTEM_UI_PERMISSION);
    }

    @After
    public void tearDown() {
        // Every init is paired with destroy, including in tests that call init twice, so each test
        // starts with forwarding stopped.
        NotificationHelper.destroy();
    }

    @Test
    public void forwardsDeviceEventsToUnity() {
        // The second argument turns volume forwarding on; the volume test shows that init(context)
        // alone forwards no volume.
        NotificationHelper.init(context, true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        // The "positive" extra is expected to be passed through unchanged as the
        // ProximityStateChanged argument.
        send(new Intent("vr.intent.action.PROXIMITY_CHANGED").putExtra("positive", 0));
        send(battery(BatteryManager.BATTERY_PLUGGED_USB));
        send(volume(AudioManager.STREAM_MUSIC, 6));
        send(new Intent("action_send_notification_to_unity").putExtra("key_content_id", "{\"id\":1}"));

        assertEquals(Arrays.asList("AndroidTools.UpdateScreenStatus(off)", "AndroidTools.UpdateScreenStatus(on)",
                "AndroidTools.ProximityStateChanged(0)", "AndroidTools.UsbPlugStateChanged(1)",
                "AndroidTools.UpdateSystemVolume(6)", "AndroidTools.setNotificationContent({\"id\":1})"), unity());
    }

    @Test
    public void plugStateIsSentOnFirstReadingThenOnlyWhenItChanges() {
        // Trace: the first 0 is sent, the repeated 0 is dropped, AC counts as plugged and sends 1,
        // USB after AC is still 1 and is dropped, and the last 0 is sent.
        NotificationHelper.init(context);
        send(battery(0));
        send(battery(0));
        send(battery(BatteryManager.BATTERY_PLUGGED_AC));
        send(battery(BatteryManager.BATTERY_PLUGGED_USB));
        send(battery(0));

        assertEquals(Arrays.asList("AndroidTools.UsbPlugStateChanged(0)", "AndroidTools.UsbPlugStateChanged(1)",
                "AndroidTools.UsbPlugStateChanged(0)"), unity());
    }

    @Test
    public void volumeIsSentForMusicOnlyAndOnlyWhenAsked() {
        NotificationHelper.init(context);
        send(volume(AudioManager.STREAM_MUSIC, 3));
        // The music volume of 3 sent under plain init must not appear; after the re-init with
        // volume on, the RING change is still dropped and only music 5 gets through.
        NotificationHelper.destroy();
        NotificationHelper.init(context, true);
        send(volume(AudioManager.STREAM_RING, 4));
        send(volume(AudioManager.STREAM_MUSIC, 5));

        assertEquals(Arrays.asList("AndroidTools.UpdateSystemVolume(5)"), unity());
    }

    @Test
    public void flagsOffSecondInitAndDestroyStopForwarding() {
        // The expected output shows that the second init does not switch the flags on: screen,
        // battery and volume stay silent, while proximity is forwarded until destroy.
        NotificationHelper.init(context, false, false, false);
        NotificationHelper.init(context, true, true, true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(battery(BatteryManager.BATTERY_PLUGGED_AC));
        send(volume(AudioManager.STREAM_MUSIC, 3));
        send(new Intent("vr.intent.action.PROXIMITY_CHANGED").putExtra("positive", 1));
        NotificationHelper.destroy();
        send(new Intent("vr.intent.action.PROXIMITY_CHANGED").putExtra("positive", 0));

        assertEquals(Arrays.asList("AndroidTools.ProximityStateChanged(1)"), unity());
    }

    @Test
    public void headsetActionsAreTakenOnlyFromSendersHoldingThePermission() {
        NotificationHelper.init(context);
        // With the permission denied, proximity and notification content are dropped, but the
        // system screen-off broadcast is still forwarded.
        shadowOf(context).denyPermissions(SYSTEM_UI_PERMISSION);
        send(new Intent("vr.intent.action.PROXIMITY_CHANGED").putExtra("positive", 0));
        send(new Intent("action_send_notification_to_unity").putExtra("key_content_id", "{\"id\":1}"));
        send(new Intent(Intent.ACTION_SCREEN_OFF));

        assertEquals(Arrays.asList("AndroidTools.UpdateScreenStatus(off)"), unity());
    }

    @Test
    public void readsMusicVolume() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        assertEquals(9, NotificationHelper.getStreamVolume(context));
    }

    @Test
    public void readsNotificationsInOrderAndNullWhenNone() {
        // An empty table is expected to give null from both forms, not an empty list or "[]".
        assertNull(NotificationHelper.getNotificationList(context));
        assertNull(NotificationHelper.getNotificationListByJson(context));
        post("{\"id\":1}");
        post("{\"id\":2}");

        assertEquals(Arrays.asList("{\"id\":1}", "{\"id\":2}"), NotificationHelper.getNotificationList(context));
        // The JSON form wraps the stored contents unchanged in an array, in _id order.
        assertEquals("[{\"id\":1},{\"id\":2}]", NotificationHelper.getNotificationListByJson(context));
    }

    @Test
    public void deletesNotificationByIdOrAll() {
        long first = post("{\"id\":1}");
        post("{\"id\":2}");
        // The id parsed from the insert URI is the row's _id, which deleteNotification takes as an
        // int.
        NotificationHelper.deleteNotification(context, (int) first);
        assertEquals(Arrays.asList("{\"id\":2}"), NotificationHelper.getNotificationList(context));

        post("{\"id\":3}");
        // -1 is expected to clear every row, so the following list read is null again.
        NotificationHelper.deleteNotification(context, -1);
        assertNull(NotificationHelper.getNotificationList(context));
    }

    @Test
    public void checkOsAnswersOneOnlyForReleaseKeys() {
        ShadowBuild.setTags("release-keys");
        // checkOS answers 1 or 0 rather than a boolean, following Build.TAGS as set on the shadow.
        assertEquals(1, NotificationHelper.checkOS());
        ShadowBuild.setTags("test-keys");
        assertEquals(0, NotificationHelper.checkOS());
    }

    @Test
    public void switchesAgeingModeAndReadsItBack() {
        NotificationHelper.setAgeingModeEnabled(context, true);
        // The switch travels as a broadcast to AgeingModeReceiver, so the looper must idle before
        // the setting can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationHelper.getAgeingModeEnabled(context));
        NotificationHelper.setAgeingModeEnabled(context, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NotificationHelper.getAgeingModeEnabled(context));
    }

    @Test
    public void setsSystemProperty() {
        NotificationHelper.setProp("persist.vr.test", "on");
        // Robolectric's SystemProperties keeps values set in the process, so this get reads what
        // setProp stored.
        assertEquals("on", SystemProperties.get("persist.vr.test"));
    }

    @Test
    public void startsAndStopsApplication() {
        NotificationHelper.startApplication("com.example.game", "com.example.game.MainActivity");
        // The start is expected to go through the application context, so its next started
        // activity names the requested class.
        assertEquals("com.example.game.MainActivity",
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        NotificationHelper.stopApplication("com.example.game");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package passed to killBackgroundProcesses, which shows that
        // stopApplication passed the name through.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Idling runs the queued receivers, so their Unity messages exist before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    private static Intent volume(int streamType, int value) {
        return new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", streamType)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value);
    }

    private long post(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // insert returns the row URI, and parseId reads its trailing _id.
        return ContentUris.parseId(context.getContentResolver().insert(NOTIFICATIONS, values));
    }

    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Each message is logged as object.method(message), the form the expected lists above use.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
