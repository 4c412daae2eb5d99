// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves.
// A host program: it keeps the callbacks the host registers, really unpacks a wgt package (a zip) into
// <filesDir>/unimp/<appid>, and opens a released mini-program as a handle without running its pages: it shows
// and closes the splash, and keeps the open one. What the mini-program itself would do is played through
// sendEventToHost, clickMenuItem and clickCapsuleCloseButton; what the host sends it is kept for reading.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class DCUniMPSDK {

    private static DCUniMPSDK instance;

    private Context context;
    private IOnUniMPEventCallBack onUniMPEventCallBack;
    private IMenuButtonClickCallBack menuButtonClickCallBack;
    private IUniMPOnCloseCallBack uniMPOnCloseCallBack;
    private IDCUniMPOnCapsuleCloseButtontCallBack capsuleCloseButtonCallBack;
    private UniMP runningUniMP;
    private View lastSplashView;
    private ViewGroup lastSplashParent;
    private String lastEventToUniMP;
    private Object lastEventToUniMPData;

    public static synchronized DCUniMPSDK getInstance() {
        if (instance == null) {
            instance = new DCUniMPSDK();
        }
        return instance;
    }

    /**
     * Keeps the context (its files dir holds the run folders); a fresh engine has no mini-program open.
     * The settings only shape the capsule and menu, which the stand-in does not draw.
     */
    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context;
        runningUniMP = null;
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        onUniMPEventCallBack = callBack;
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        menuButtonClickCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        uniMPOnCloseCallBack = callBack;
    }

    public void setCapsuleCloseButtonClickCallBack(IDCUniMPOnCapsuleCloseButtontCallBack callBack) {
        capsuleCloseButtonCallBack = callBack;
    }

    /**
     * True once releaseWgtToRunPath has unpacked this appid.
     */
    public boolean isExistsApp(String appid) {
        return context != null && getRunPath(appid).isDirectory();
    }

    /**
     * Unpacks the wgt file into the appid's run folder, replacing an earlier release, and answers code 1;
     * -1 (with a message) when the engine is not initialised, the file is missing or it is not a zip package.
     */
    public void releaseWgtToRunPath(String appid, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        File wgt = configuration.wgtPath == null ? null : new File(configuration.wgtPath);
        if (context == null || wgt == null || !wgt.isFile()) {
            callBack.onCallBack(-1, "wgt not found: " + configuration.wgtPath);
            return;
        }
        File runDir = getRunPath(appid);
        File tmpDir = new File(runDir.getPath() + ".tmp");
        deleteDir(tmpDir);
        int entries = 0;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(wgt))) {
            String root = tmpDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(tmpDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    }
                }
                entries++;
            }
        } catch (IOException e) {
            deleteDir(tmpDir);
            callBack.onCallBack(-1, e.getMessage());
            return;
        }
        if (entries == 0) {
            deleteDir(tmpDir);
            callBack.onCallBack(-1, "not a wgt package: " + wgt.getPath());
            return;
        }
        deleteDir(runDir);
        tmpDir.renameTo(runDir);
        callBack.onCallBack(1, runDir.getPath());
    }

    /**
     * Opens a released mini-program and makes it the open one; refuses (throws) an unreleased appid. When
     * configuration.splashClass is set, its splash view is added to the Activity's content view (or to a
     * detached FrameLayout for any other context) and then closed through onCloseSplash.
     */
    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        if (!isExistsApp(appid)) {
            throw new Exception("uni-app " + appid + " is not released");
        }
        if (configuration.splashClass != null) {
            IDCUniMPAppSplashView splash = (IDCUniMPAppSplashView) configuration.splashClass.getDeclaredConstructor().newInstance();
            ViewGroup parent = null;
            if (context instanceof Activity) {
                parent = ((Activity) context).findViewById(android.R.id.content);
            }
            if (parent == null) {
                parent = new FrameLayout(context);
            }
            View view = splash.getSplashView(context, appid, getVersionName(appid), "");
            parent.addView(view);
            lastSplashView = view;
            lastSplashParent = parent;
            splash.onCloseSplash(parent);
        }
        runningUniMP = new UniMP(appid, configuration.redirectPath);
        return runningUniMP;
    }

    /**
     * The engine's entry for an event a mini-program sends to its host: hands it to the registered
     * IOnUniMPEventCallBack, whose reply reaches callback.invoke. False when no host callback is registered.
     * It does not check that appid is open.
     */
    public boolean sendEventToHost(String appid, String event, Object data, DCUniMPJSCallback callback) {
        if (onUniMPEventCallBack == null) {
            return false;
        }
        onUniMPEventCallBack.onUniMPEventReceive(appid, event, data, callback);
        return true;
    }

    /**
     * A click on an item (MenuActionSheetItem id) of the capsule menu: reaches the registered
     * IMenuButtonClickCallBack.
     */
    public void clickMenuItem(String appid, String id) {
        if (menuButtonClickCallBack != null) {
            menuButtonClickCallBack.onClick(appid, id);
        }
    }

    /**
     * A click on the capsule's close button: reaches the registered IDCUniMPOnCapsuleCloseButtontCallBack,
     * or, when none is registered, closes the open mini-program as the engine does by default.
     */
    public void clickCapsuleCloseButton(String appid) {
        if (capsuleCloseButtonCallBack != null) {
            capsuleCloseButtonCallBack.closeButtonClicked(appid);
        } else if (runningUniMP != null && runningUniMP.appid.equals(appid)) {
            runningUniMP.closeUniMP();
        }
    }

    /** The open mini-program, or null. */
    public IUniMP getRunningUniMP() {
        return runningUniMP;
    }

    /** The splash view the last openUniMP showed (its parent is null again once closed), or null. */
    public View getLastSplashView() {
        return lastSplashView;
    }

    /** The view group the last splash was shown in, or null. */
    public ViewGroup getLastSplashParent() {
        return lastSplashParent;
    }

    /** The last event the host sent to a mini-program through IUniMP.sendUniMPEvent, or null. */
    public String getLastEventToUniMP() {
        return lastEventToUniMP;
    }

    public Object getLastEventToUniMPData() {
        return lastEventToUniMPData;
    }

    private File getRunPath(String appid) {
        return new File(context.getFilesDir(), "unimp" + File.separator + appid);
    }

    /** version.name of the released manifest.json, or "". */
    private String getVersionName(String appid) {
        try {
            File manifest = new File(getRunPath(appid), "manifest.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
            JSONObject version = json.optJSONObject("version");
            return version == null ? "" : version.optString("name");
        } catch (Exception e) {
            return "";
        }
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    private class UniMP implements IUniMP {
        private final String appid;
        private final String redirectPath;
        private boolean closed;

        UniMP(String appid, String redirectPath) {
            this.appid = appid;
            this.redirectPath = redirectPath;
        }

        @Override
        public String getAppid() {
            return appid;
        }

        @Override
        public String getCurrentPageUrl() {
            return redirectPath;
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            if (closed) {
                return false;
            }
            lastEventToUniMP = event;
            lastEventToUniMPData = data;
            return true;
        }

        @Override
        public boolean closeUniMP() {
            if (closed) {
                return false;
            }
            closed = true;
            if (runningUniMP == this) {
                runningUniMP = null;
            }
            if (uniMPOnCloseCallBack != null) {
                uniMPOnCloseCallBack.onClose(appid);
            }
            return true;
        }
    }
}
