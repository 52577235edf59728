// Stand-in for the headset's system framework: does the work through Android's own calls.
package android.hxcommon;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

public class HxCommonUtils {

    public static void setProp(String key, String value) {
        SystemProperties.set(key, value);
    }

    public static void startOrStopApplication(boolean start, String packageName, String className) {
        Application application = ActivityThread.currentApplication();
        if (start) {
            application.startActivity(new Intent().setClassName(packageName, className)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
        }
    }
}
