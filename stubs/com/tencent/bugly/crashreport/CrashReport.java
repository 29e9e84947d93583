/*
 * Plain stand-in for the crash-report SDK, which is served only as an AAR: a caught exception is
 * written to the log instead of being uploaded.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void postCatchedException(Throwable throwable) {
        Log.e("CrashReport", "caught exception", throwable);
    }
}
