/*
 * Keeps one process-wide manager that sets up the uni mini-program SDK and opens wgt packages.
 * init stores the context, creates a UniFileUtil and runs initUni2, which initializes DCUniMPSDK
 * and builds the UniMPSDKImpl wrapper. Every open path depends on init having run first, because
 * dcUniMPSDK and uniFileUtil are null before it. To open a package, the code checks that no update
 * is in progress, asks the file util to check for a new version, then looks up the stored wgt path
 * by channel key in UniVersionTableManager and passes that file to the wrapper. The static context
 * is shared by the toast helper T and the error callbacks.
 */
package org.welvelix.uni;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galravo.permissionlibrary.PermissionManager;
import com.galravo.permissionlibrary.i.CheckPermissionListener;
import com.galravo.permissionlibrary.i.PermissionRequestCode;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.MenuActionSheetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galravo.loadinglibrary.LoadingDialog;
import org.welvelix.util.CallBack;
import org.welvelix.util.LogUtils;
import org.welvelix.util.ToastUtil;

public class UniManager {

    /**
     * Static so that the static T helper can show toasts, so every instance shares it. It is
     * written by init through an instance method, which makes it process-wide.
     */
    private static Context context;
    private static UniManager manager;
    //解压密码
    public static String wgtPassWd = "WGT_PASSWORD_PLACEHOLDER";
    private UniMPSDKImpl dcUniMPSDK;
    private UniListener uniFileUtil;
    public Activity activity;

    private UniManager() {
    }


    /**
     * Uses double-checked locking: the second null check inside the lock stops two threads that
     * both passed the first check from each creating a manager.
     */
    public static UniManager getInstance() {
        //double check
        if (manager == null) {
            synchronized (UniManager.class) {
                if (manager == null) {
                    manager = new UniManager();
                }
            }
        }
        return manager;
    }

    public static final String TAG = "[AppUniVersion]->";

    /**
     * Must run before isUniLoading, getUniFileUtil or any openWgt call, because those dereference
     * the fields set here.
     */
    public void init(Context context) {
        this.context = context;
        uniFileUtil = new UniFileUtil(context);
        initUni2(context);
    }


    /**
     * Calls init only while no context is stored, so calling it again after init does not
     * initialize the SDK a second time.
     */
    public void initAgain(Context context) {
        if (this.context == null) {
            init(context);
        }
    }


    /**
     * Logs instead of failing when called before init has created the wrapper.
     */
    public void closeUni() {

        if (dcUniMPSDK != null) {
            dcUniMPSDK.closeUniMPSdk();
        } else {
            Log.v("[closeUniMPSdk]", "dcUniMPSDK is null");

        }
    }


    /**
     * Builds a bare config with no capsule button, no background running and no launch from
     * recents. The items list made here is not given to the builder.
     */
    private void initUni(Context context) {

        ArrayList<MenuActionSheetItem> items = new ArrayList<MenuActionSheetItem>();

        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(false)  //右上角按钮浮窗[胶囊]
                .setEnableBackground(false) //开启后台
                .setUniMPFromRecents(false) //是否支持从最近任务界面启动
                .build();
        // 初始化
        DCUniMPSDK.getInstance().initialize(context, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                showLog("[initUni]->" + success);
            }
        });

        // The wrapper is created as soon as initialize has been called, without waiting for
        // onInitFinished. The callback's success flag is only logged.
        dcUniMPSDK = new UniMPSDKImpl(context);


        dcUniMPSDK.closeUniMPSdk();
    }

    /**
     * Same flags as initUni, plus a bottom action sheet menu with one item whose id is "gy", and
     * its font size, colour and weight.
     */
    private void initUni2(Context context) {

        MenuActionSheetItem item = new MenuActionSheetItem("关于", "gy");

        List<MenuActionSheetItem> items = new ArrayList<MenuActionSheetItem>();
        items.add(item);
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(false)  //右上角按钮浮窗[胶囊]
                .setMenuDefFontSize("16px") //可选
                .setMenuDefFontColor("#ff00ff") //可选
                .setMenuDefFontWeight("normal") //可选
                .setMenuActionSheetItems(items)     //可选 默认底部弹出 的弹窗
                .setEnableBackground(false) //开启后台
                .setUniMPFromRecents(false) //是否支持从最近任务界面启动
                .build();

        // 初始化
        DCUniMPSDK.getInstance().initialize(context, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                showLog("[initUni]->" + success);
            }
        });

        dcUniMPSDK = new UniMPSDKImpl(context);

        dcUniMPSDK.closeUniMPSdk();
    }

    /**
     * Delegates to the file util, so it needs init to have run.
     */
    public boolean isUniLoading() {
        return uniFileUtil.isUniLoading();
    }

    public static void showLog(String msg) {
        LogUtils.LOG_V(TAG + msg);
    }

    public static void T(String msg) {
        ToastUtil.T(context, msg);
    }

    /**
     * Binds the wrapper to this activity and refuses to open while a package update is running.
     * Otherwise it shows a loading dialog and always runs an update check before opening. For
     * example, if isUniLoading returns true, the user gets a toast and nothing opens.
     */
    public void openWgt(Activity activity, String ChannelKey, String uniID, String page) {
        Log.e("sss", "openWgt--------------------");
        this.activity = activity;
        dcUniMPSDK.setContext(activity);
        showLog("准备打开小程序 uniID = " + uniID + ",page=" + page);

        if (isUniLoading()) {
            T("请稍后再试，uni正在更新中...");
            return;
        }

        showLog("准备打开小程序 ChannelKey = " + ChannelKey);
        LoadingDialog.loading(activity, "加载中...");
        uniFileUtil.checkUpdateUniVersion(ChannelKey, uniID, new CallBack<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                // Reads the row whose AppVersionCode column equals ChannelKey and opens the wgt
                // path stored in it. This relies on the update check having stored a row for that
                // key.
                UniFileInfoBean uniFileInfoBean = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode(ChannelKey);
                dcUniMPSDK.openWgt(uniID, new File(uniFileInfoBean.UniWgtFilePath), page);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void error(int code, String msg) {
                LoadingDialog.dismissLoading();
                ToastUtil.T(context, msg);
            }
        });
    }


    /**
     * Passes straight to the wrapper, with no activity binding, update check or database lookup.
     */
    public void openWgtPush(String appid, String path, int category) {
        dcUniMPSDK.openUniMPPush(appid, path, category);
    }


    public UniListener getUniFileUtil() {
        return uniFileUtil;
    }


    /**
     * Runs its work only from the permission library's onNoNeedCheckPermission callback. isNoCheck
     * skips the update check only when a package for ChannelKey already exists. For example,
     * isNoCheck true with no stored package still checks for an update before opening.
     */
    public void openWgt(Activity activity, String ChannelKey, String uniID, String page, boolean isNoCheck) {

        this.activity = activity;
        dcUniMPSDK.setContext(activity);
        showLog("准备打开小程序 uniID = " + uniID + ",page=" + page);

        PermissionManager.newInstance().checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new CheckPermissionListener() {
            @Override
            public void onNoNeedCheckPermission() {
                showLog("是否存在小程序 = " + uniFileUtil.isHaveUni(ChannelKey));
                if (isNoCheck && uniFileUtil.isHaveUni(ChannelKey)) {
                    showLog("不需要检测是否更新uni包 ");
                    // The three-argument overload does the database lookup and the null-wrapper
                    // check.
                    openWgt(ChannelKey, uniID, page);
                } else {
                    showLog("需要检测更新uni包");
                    LoadingDialog.loading(activity, "加载中...");
                    uniFileUtil.checkUpdateUniVersion(ChannelKey, uniID, new CallBack<Boolean>() {
                        @Override
                        public void success(Boolean aBoolean) {
                            openWgt(ChannelKey, uniID, page);
                            // The dialog is dismissed only after the open call has returned.
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void error(int code, String msg) {
                            LoadingDialog.dismissLoading();
                            ToastUtil.T(context, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the wgt path stored for ChannelKey. If the wrapper is null because init never ran, it
     * shows a toast instead. Any exception from the toast is caught and printed, so it does not
     * escape to the caller.
     */
    public void openWgt(String ChannelKey, String uniID, String page) {
        UniFileInfoBean uniFileInfoBean = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode(ChannelKey);
        if (dcUniMPSDK != null) {
            dcUniMPSDK.openWgt(uniID, new File(uniFileInfoBean.UniWgtFilePath), page);
        } else {
            try {
                ToastUtil.T(context, "初始化Uni失败，请退出app重试!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like the overload above, but opens a file the caller supplies, without a database
     * lookup.
     */
    public void openWgt2(File file, String uniID, String page) {
        if (dcUniMPSDK != null) {
            dcUniMPSDK.openWgt(uniID, file, page);
        } else {
            try {
                ToastUtil.T(context, "初始化Uni失败，请退出app重试!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
