package org.welvelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test helper: runs the main looper while the app's background calls (servers, downloads) finish.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper for the given app time, letting background work land in between. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis of real time. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** What the device gives an installed app: its uid's package and, when asked, the network. */
    public static void host(boolean connected) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        // the signature permissions the app declares and uses itself, granted at install
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        for (PermissionInfo declared : info.permissions) {
            if (declared.getProtection() == PermissionInfo.PROTECTION_SIGNATURE
                    && Arrays.asList(info.requestedPermissions).contains(declared.name)) {
                shadowOf((Application) app).grantPermissions(declared.name);
            }
        }
        connectNetwork(connected);
    }

    /** The user's answer on the all-files-access settings page (API 30+). */
    public static void allowAllFilesAccess(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The default network comes or goes while the app runs; Robolectric tells callbacks of a coming one only. */
    public static void network(boolean on) {
        connectNetwork(on);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (!on) callback.onLost(cm.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A copy of stubs/server-data that a test may edit before StubServers.start(copy). */
    public static File copyServerData() throws IOException {
        File data = Files.createTempDirectory("server-data").toFile();
        try (Stream<Path> files = Files.walk(Path.of("stubs/server-data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(Path.of("stubs/server-data").relativize(p).toString());
                if (!Files.isDirectory(to)) Files.copy(p, to);
            }
        }
        return data;
    }

    /** Gives the default network Wi-Fi (connected) or takes it away. */
    public static void connectNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (connected) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setDefaultNetworkActive(true);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Robolectric keeps the app's static singletons from one test to the next while each test gets
     * a new Application: forget them after each test, as a new process would.
     */
    public static void forgetStatics() throws Exception {
        String[] fields = {
                "org.galravo.loadinglibrary.LoadingDialog#loadingDialog", "org.galravo.loadinglibrary.LoadingDialog#tv_loadingName",
                "org.galravo.loadinglibrary.LoadingDialog#rootView", "org.welvelix.util.UserInfoManager#manager",
                "org.welvelix.util.DZTokenManager#manager", "org.welvelix.util.RequestPermissionExplainUtil#requestPermissionExplainUtil",
                "org.welvelix.util.PlayMp3Manager#mp3Manager", "org.welvelix.util.NetworkUtils#instance",
                "org.welvelix.util.ObservableManager#manager", "org.welvelix.dialog.updateapp.InsertBroadCast#insertBroadCast",
                "org.welvelix.dialog.updateapp.UpDataApkDialog#upDataApkDialog", "org.welvelix.dialog.updateapp.UpDataApkDialog#result",
                "org.welvelix.dialog.updateapp.UpDataApkDialog#isMustUpdate", "org.welvelix.api.AppImpl#app",
                "org.welvelix.uni.UniManager#context", "org.welvelix.uni.UniManager#manager",
                "org.welvelix.uni.UniVersionTableManager#manager", "org.welvelix.receiver.TopActivityManager#sInstance",
                "org.welvelix.activity.LauncherActivity#isHasPermission", "org.welvelix.activity.LauncherActivity#isAgreeXYDialog",
                "org.welvelix.activity.LauncherActivity#isFromNotification", "org.welvelix.activity.LauncherActivity#mCategoryType",
                "org.welvelix.receiver.MyMessageReceiver#lastTime",
                "org.dalrifen.lib_storage.StorageFileManager#manager", "org.dalrifen.lib_downfile.m.AppSQLiteManager#manager",
                "org.dalrifen.lib_downfile.m.DownFileManager#manager", "org.dalrifen.lib_api.servertime.TenSecondUtil#serverTime",
                "org.dalrifen.lib_api.servertime.TenSecondUtil#saveElapsed", "com.alibaba.sdk.android.push.noonesdk.PushServiceFactory#context",
                "io.dcloud.feature.sdk.DCUniMPSDK#instance"};
        for (String name : fields) {
            java.lang.reflect.Field f = Class.forName(name.substring(0, name.indexOf('#'))).getDeclaredField(name.substring(name.indexOf('#') + 1));
            f.setAccessible(true);
            Class<?> t = f.getType();
            f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
        }
    }
}
