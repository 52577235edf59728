package com.bradalor.notification;

import android.os.Build;

public class SignatureUtil {

    /** Whether the running OS is a build signed with release keys. */
    public static boolean checkOs() {
        return Build.TAGS != null && Build.TAGS.contains("release-keys");
    }
}
