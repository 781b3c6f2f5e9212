package com.priterex.android.essentialkit.utilities;

import android.app.ActivityManager;
import android.content.Context;

public class ApplicationUtil {
    /**
     * @return 1 while the app's process is in the foreground, else 0.
     */
    public static int getAppState(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
    }
}
