/*
 * Drives DataReporter.reportInit against Robolectric's application and checks the event line it
 * yields, read back from the log that the stubbed Reporter writes under the tag "Reporter". The
 * @Before hook clears the static sInstance through reflection, so each test builds a fresh
 * reporter.
 */
package com.bradalor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataReporterTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetReporter() throws Exception {
        // DataReporter keeps one instance, and its device model, for the life of the process
        Field instance = DataReporter.class.getDeclaredField("sInstance");
        // getDeclaredField finds the field whatever its access, and setAccessible lets the test
        // write it even if it is private.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void reportsAppInitEvent() {
        DataReporter.reportInit(context);

        String event = reported();
        // Fields such as "eventtime=", "deviceid=" and "mac=" are checked only for presence,
        // because their values vary by run and device.
        for (String field : new String[]{"eventcode=200000", "eventType=200", "eventPos=000", "eventtime=",
                "logstamp=165", "version=1.0", "versioncode=", "versionname=", "deviceid=", "mac=",
                "packagename=" + context.getPackageName(), "devicemsg=" + Build.MODEL}) {
            assertTrue(field + " in " + event, event.contains(field));
        }
    }

    @Test
    public void deviceModelIsHeadsetPropertyWhereSet() {
        // Expects the headset model property to win over Build.MODEL, which can only show because
        // the @Before reset makes the model be read again.
        NotificationHelper.setProp("ro.product.hisense.model", "VR-One");
        DataReporter.reportInit(context);
        assertTrue(reported().contains("devicemsg=VR-One"));
    }

    @Test
    public void nullContextReportsNothing() {
        DataReporter.reportInit(null);
        // A null context is expected to produce no log line at all, neither a crash nor a report
        // with empty fields.
        assertTrue(ShadowLog.getLogsForTag("Reporter").isEmpty());
    }

    private static String reported() {
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Reporter");
        // Exactly one report is expected per test, so a second logging of the init event fails
        // here.
        assertEquals(1, reports.size());
        return reports.get(0).msg;
    }
}
