package org.dalrifen.lib_api.servertime;

import android.os.SystemClock;

/**
 * 记录最近一次获取的服务器时间，十秒内直接复用
 */
public class TenSecondUtil {

    public static long serverTime;
    // 保存时的开机时长，0 表示还没有保存过
    private static long saveElapsed;

    public static void save(long serverTime) {
        TenSecondUtil.serverTime = serverTime;
        saveElapsed = SystemClock.elapsedRealtime();
    }

    public static boolean isTenSecond() {
        if (saveElapsed == 0) {
            return false;
        }
        long passed = SystemClock.elapsedRealtime() - saveElapsed;
        return passed >= 0 && passed < 10 * 1000;
    }
}
