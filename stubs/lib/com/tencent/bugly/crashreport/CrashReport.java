// Stand-in for Tencent Bugly's CrashReport: keeps the values and logs them locally; nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;
    private static String userId;

    private CrashReport() {}

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        Log.i(TAG, "init appId=" + appId + " debug=" + isDebug);
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
        Log.i(TAG, "userId=" + userId);
    }
}
