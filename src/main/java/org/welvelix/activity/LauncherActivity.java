/*
 * Runs the splash screen: it fits the background to the window shape, waits for a network, then
 * takes the user through the privacy agreement and storage permission before opening the uni
 * mini-app. Control moves through delayed posts: checkNetworkConnection leads to
 * proceedWithSplash, which sends a first launch to the privacy dialog and local package load, and
 * later launches to init, which ends in toUni, toUniWithoutPermission or a settings prompt.
 * Agreement and permission answers persist in SharedPreferences under Tag_XY,
 * TAG_PERMISSION_DENIED and TAG_HAS_PERMISSION_REMIND, while unAllowIndex and the dialog guards
 * last only for this instance.
 */
package org.welvelix.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.galravo.permissionlibrary.PermissionManager;
import com.galravo.permissionlibrary.i.CheckPermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welvelix.R;
import org.welvelix.base.MyApplication;
import org.welvelix.dialog.DialogRemindListener;
import org.welvelix.dialog.DialogRemindListener2;
import org.welvelix.dialog.LoginRemindDialog;
import org.welvelix.dialog.PermissionErrorRemindDialog;
import org.welvelix.dialog.PermissionRemindDialog;
import org.welvelix.dialog.TextPromptDialog;
import org.welvelix.dialog.updateapp.InsertBroadCast;
import org.welvelix.dialog.updateapp.UpDataApkDialog;
import org.welvelix.uni.UniManager;
import org.welvelix.util.NetworkUtils;
import org.welvelix.util.ScreenUtil;
import org.welvelix.util.SharedPreferencesUtil;
import org.welvelix.util.ToastUtil;
import org.welvelix.util.Util;
import org.welvelix.view.NoNetworkFragment;

/**
 * 启动页
 */
public class LauncherActivity extends AppCompatActivity implements NetworkUtils.NetworkStateListener {
    /**
     * Results of jsScreenMode, taken from the window's width/height ratio; each one selects a
     * single splash background in updateSplashBackground1.
     */
    private static final int MODE_EXPANDED = 2;
    private static final int MODE_FOLDED = 1;
    private static final int MODE_UNKNOWN = 0;
    /**
     * Only onRequestPermissionsResult increments it and nothing resets it, so after one denial
     * init shows the settings prompt instead of asking again, for the life of this instance.
     */
    private int unAllowIndex = 0;//拒绝读写权限次数
    /**
     * Created while the activity is constructed on the main thread, so its posts run there;
     * onDestroy clears them.
     */
    private Handler handler = new Handler();
    /**
     * Shared by the all-files-access settings launch in showPermissionView and the runtime
     * WRITE_EXTERNAL_STORAGE request, so onActivityResult and onRequestPermissionsResult both
     * match on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 10002;
    /**
     * Keeps showRemindPermissionDialog to one showing per instance.
     */
    private boolean isShowPermissionDialog;
    /**
     * Created lazily and reused by onceYSXY and showXYDialog, which attach different confirm
     * actions to it.
     */
    private LoginRemindDialog loginRemindDialog;

    /**
     * Static, so it outlives this activity instance; set true whenever start-up reaches toUni or
     * finds the permission granted.
     */
    private static boolean isHasPermission;
    private static boolean isAgreeXYDialog;

    /**
     * SharedPreferences key set true once storage access was refused; init then skips asking and
     * goes to toUniWithoutPermission.
     */
    private static final String TAG_PERMISSION_DENIED = "isPermissionDenied";
    /**
     * SharedPreferences key holding whether the privacy agreement was accepted; loadLocalUni and
     * init both read it before loading anything.
     */
    public static final String Tag_XY = "isShowLoginRemindDialog";
    /**
     * SharedPreferences key set true once storage access is known to be granted; with it set and
     * no denial in this instance, init goes straight to toUni.
     */
    private static final String TAG_HAS_PERMISSION_REMIND = "isHasPermissionRemind";

    private String assetName = "__UNI__D7824BE.wgt";
    private int initCount;
    private int hasExecuted = 0;
    private int jjCount;
    private ImageView iv_bg;
    /**
     * Set only after the first delayed check finishes; until then a disconnect event shows the
     * dialog directly, afterwards only when the fragment already exists.
     */
    private boolean isNetworkChecked = false;
    private boolean isSplashProceeded; // 启动流程是否已执行
    /**
     * Set from outside this class; onNewIntent consumes it once, skipping the start-up path for
     * that intent.
     */
    public static boolean isFromNotification = false;
    public static int mCategoryType;
    private NoNetworkFragment noNetworkFragment; // 无网络提示对话框
    private boolean isShowXYDialog; // 用户协议对话框是否已显示过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // 读取启动次数并更新
        initCount = SharedPreferencesUtil.readInt("initCount", 0);
        // initCount holds the count from before this launch, so it is 0 only on the first launch.
        // For example, the first launch reads 0 and stores 1, and the second reads 1.
        SharedPreferencesUtil.saveInt("initCount", initCount + 1);

        // 初始化启动页背景
        iv_bg = findViewById(R.id.iv_bg);
        // Each mode from jsScreenMode has its own background, e.g. a width/height ratio below
        // 0.45 gives img_launcher_long. The mode is recorded for checkScreenMode.
        currentScreenMode = jsScreenMode();
        updateSplashBackground1(currentScreenMode);

        // 开始监听网络状态
        NetworkUtils.getInstance(this).startNetworkMonitoring();
        // Registering this activity lets connection changes reach onNetworkStateChanged, which can
        // happen before the 1-second first check below.
        NetworkUtils.getInstance(this).addNetworkStateListener(this);

        // 初始检查网络连接（添加延时）
        checkNetworkConnection();
    }

    /**
     * 检查网络连接状态（带延时）
     * 延迟1秒后检查网络，如果无网络则显示无网络对话框
     */
    private void checkNetworkConnection() {
        // A fresh main-looper Handler rather than the field, so onDestroy's
        // removeCallbacksAndMessages does not cancel this post; the isFinishing check keeps it
        // from acting after the activity finishes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                if (!NetworkUtils.getInstance(this).isNetworkConnected()) {
                    showNoNetworkDialog();
                } else {
                    proceedWithSplash();
                }
                // Set even when the dialog is shown, so onResume, onRestart and
                // onNetworkStateChanged switch to their re-show logic from then on.
                isNetworkChecked = true;
            }
        }, 1000); // 延时1秒
    }

    /**
     * 显示无网络提示对话框
     * 网络恢复时自动继续启动流程
     */
    private void showNoNetworkDialog() {
        // The fragment is created once and reused, so the connect listener and the observer below
        // are attached once. The isAdded check keeps the same fragment from being shown twice.
        // While the activity is in the background (state saved) it is not shown; onRestart and
        // onResume show it on return.
        if (noNetworkFragment == null) {
            noNetworkFragment = new NoNetworkFragment();
            // One of three routes back into start-up, with the observer below and
            // onNetworkStateChanged; the guard in proceedWithSplash keeps them from running it
            // twice.
            noNetworkFragment.setOnNetworkConnectedListener(() -> proceedWithSplash());
            NetworkUtils.getInstance(this).getNetworkLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isConnected) {
                    // Proceeds only while the dialog is on screen; a connected value delivered
                    // before it is shown is ignored.
                    if (isConnected != null && isConnected && noNetworkFragment != null && noNetworkFragment.isVisible()) {
                        noNetworkFragment.dismiss();
                        proceedWithSplash();
                    }
                }
            });
        }
        if (!noNetworkFragment.isAdded() && !isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            noNetworkFragment.show(getSupportFragmentManager(), "NoNetworkFragment");
        }
    }


    /**
     * 继续执行后续启动操作（添加延时）
     */
    private void proceedWithSplash() {
        // A non-first launch goes through init. The first launch shows the privacy dialog
        // directly. Start-up runs once per activity instance; a later network return runs it again
        // only after a storage denial here (unAllowIndex), to offer the app's settings page.
        if (isSplashProceeded && unAllowIndex < 1) return;
        isSplashProceeded = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                if (initCount >= 1) {
                    init();
                } else {
                    onceYSXY();
                }
            }
        }, 500); // 延时0.5秒后继续执行
    }

    /**
     * 首次启动时的隐私协议显示逻辑
     */
    private void onceYSXY() {
        // Unlike showXYDialog this has no shown-once guard, so each call shows the dialog again
        // and attaches its listener again.
        if (loginRemindDialog == null) loginRemindDialog = new LoginRemindDialog(LauncherActivity.this);
        loginRemindDialog.show();
        loginRemindDialog.setDialogRemindListener(new DialogRemindListener() {
            @Override
            public void onConfirm() {
                // Agreeing on first launch goes straight to loading the local package with no
                // permission prompt; later launches reach the permission flow through init.
                isAgreeXYDialog = true;
                SharedPreferencesUtil.saveBoolean(Tag_XY, true);  //点击同意后保存状态
                onceAgreeYSXY();
            }

            @Override
            public void onCancel() {
                // Saving false makes each later launch's init show the agreement again via
                // showXYDialog, and makes loadLocalUni show the refusal notice instead of loading.
                SharedPreferencesUtil.saveBoolean(Tag_XY, false);  //点击拒绝后，保存不同意状态
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remindYsxyErrorInfo();
                    }
                }, 500);
            }
        });
    }

    /**
     * 隐私政策拒绝提示逻辑
     */
    private void remindYsxyErrorInfo() {

        // Shown at the top and as wide as the screen; no button actions are attached here, and
        // nothing further of start-up is scheduled after it.
        new TextPromptDialog(this)
                .windowGravity(Gravity.TOP, ScreenUtil.getScreenWidth(this))
                .setMessageTextSize(14)
                .setMessage("\t\t\t\t您已拒绝隐私政策，当前仅支持基础浏览，如需使用完整功能请退出APP重新登录并同意。")
                .setButtonOkBg(R.drawable.gray_kuang_radiu_25)
                .setButtonCancelBg(R.drawable.red_radius_25)
                .setCancelBtnColor(Color.WHITE)
                .setOkWeight(1)
                .setCancelWeight(1)
                .setSize(ScreenUtil.dp2Px(60), ScreenUtil.dp2Px(30), ScreenUtil.dp2Px(10))
                .show();
    }

    /**
     * 同意隐私政策后加载本地资源
     */
    private void onceAgreeYSXY() {
        // Waits 1 s before loadLocalUni, which re-reads the Tag_XY value just saved.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载本地资源
                loadLocalUni();
            }
        }, 1000);
    }

    /**
     * 加载本地Unif资源（带重试逻辑）
     */
    private int loadLocalCount = 0;

    /**
     * At most two attempts per instance: with the cached file missing, the first call toasts and
     * retries after 1.5 s with loadLocalCount at 1; if the file is still missing, the second
     * toasts again and stores isInitApp true instead of retrying. When Tag_XY is not true it loads
     * nothing and shows the refusal notice.
     */
    private void loadLocalUni() {
        if (SharedPreferencesUtil.readBoolean(Tag_XY)) {
            // 初始化Uni引擎
            MyApplication.init();
            // A null result from Util.getAssetsCacheFile is treated like a missing file.
            File cacheFile = Util.getAssetsCacheFile(this, WGT_ASSET_NAME);
            if (cacheFile != null && cacheFile.exists()) {
                UniManager.getInstance().openWgt2(cacheFile, "__UNI__D7824BE", "null");
            } else if (loadLocalCount < 1) {
                ToastUtil.T(LauncherActivity.this, "加载Uni资源失败,请稍等或退出App重试");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalCount++;
                        loadLocalUni();
                    }
                }, 1500);
            } else {
                ToastUtil.T(LauncherActivity.this, "加载Uni资源失败,请退出App重试");
                SharedPreferencesUtil.saveBoolean("isInitApp", true);
            }
        } else {
            remindYsxyErrorInfo();
        }
    }

    /**
     * 初始化核心方法：处理权限逻辑并跳转
     * 流程：检查XY状态 → 检查权限状态 → 请求权限 → 加载Uni或提示设置
     */
    private void init() {
        initExecuteCommonMethod();
    }

    /**
     * Decision order: no saved agreement shows the agreement dialog; otherwise, with the granted
     * flag not set and no denial this instance, access is checked by API level; a denial in this
     * instance offers the app settings page; and a saved granted flag goes straight to toUni. For
     * example, on Android 10 with permission already held, it saves the granted flag, so the next
     * launch takes the final toUni branch directly.
     */
    private void initExecuteCommonMethod() {
        if (!SharedPreferencesUtil.readBoolean(Tag_XY)) {
            showXYDialog(); // 未同意隐私协议，显示协议对话框
        }
        else if (!SharedPreferencesUtil.readBoolean(TAG_HAS_PERMISSION_REMIND) && unAllowIndex < 1) { // 未弹出权限提示窗口且用户未拒绝权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11及以上版本
                // On Android 11 and up all-files access is checked live and the granted flag is
                // never saved on this path, so this branch runs again on every launch.
                if (Environment.isExternalStorageManager()) { // 有存储权限则继续加载app
                    toUni();
                } else {
                    if (!SharedPreferencesUtil.readBoolean(TAG_PERMISSION_DENIED)) {
                        showRemindPermissionDialog(); // 未弹出权限提示窗口，显示权限说明对话框
                    } else {
                        toUniWithoutPermission(); // 用户已拒绝权限，跳转到无权限状态
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0到Android 10
                if (!hasStoragePermission()) { //需要获取读写权限
                    if (!SharedPreferencesUtil.readBoolean(TAG_PERMISSION_DENIED)) { //用户未拒绝读写权限，申请用户读写权限
                        // The toast explains the request and the system prompt follows 2 s later;
                        // its answer arrives in onRequestPermissionsResult.
                        ToastUtil.T(LauncherActivity.this, "用户获取读写权限说明：\n 当前需加载最新Uni资源,需开启用户读写权限!!");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                            }
                        }, 2000);
                    } else { //用户已拒绝权限
                        toUniWithoutPermission();
                    }
                } else {
                    isHasPermission = true;
                    SharedPreferencesUtil.saveBoolean(TAG_HAS_PERMISSION_REMIND, true);
                    toUni();
                }
            } else {
                // Below Android 6 permissions are granted at install, so access is treated as
                // held.
                isHasPermission = true;
                SharedPreferencesUtil.saveBoolean(TAG_HAS_PERMISSION_REMIND, true);
                toUni();
            }
        } else if (unAllowIndex >= 1) {
            // Reached only after a denial in this instance; the system prompt is not shown again,
            // so this dialog sends the user to the app's details page, and cancelling does nothing
            // further.
            PermissionErrorRemindDialog dialog = new PermissionErrorRemindDialog(LauncherActivity.this); //拒绝权限，手动跳转到设置界面弹出权限对话框
            dialog.show();
            dialog.setDialogRemindListener(new DialogRemindListener() {
                @Override
                public void onConfirm() {
                    //开启app详细设置页面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // Reached with the agreement given, the granted flag saved and no denial in this
            // instance.
            toUni();
        }
    }


    /**
     * 检查应用是否有存储读写权限
     *
     * @return true：有权限，false：无权限
     */
    private boolean hasStoragePermission() {
        // Any exception from the check counts as not granted.
        try {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 显示权限说明对话框
     */
    public void showRemindPermissionDialog() {
        if (isShowPermissionDialog) return;
        isShowPermissionDialog = true;
        PermissionRemindDialog dialog = new PermissionRemindDialog(LauncherActivity.this);
        dialog.setTitle("用户读写权限说明:");
        dialog.show();
        dialog.setDialogRemindListener(new DialogRemindListener() {
            @Override
            public void onConfirm() {
                showPermissionView(); //显示真正的权限提示窗口
            }

            @Override
            public void onCancel() {
                // Cancelling skips the request and loads the local package without saving a
                // denial, so a later init asks again.
                loadLocalUni();  //点击取消时，加载原始本地资源
            }
        });
    }

    /**
     * 真正的权限提示逻辑（区分Android版本）
     * - Android 11+：引导用户到系统设置开启"所有文件访问"
     * - Android 11以下：通过PermissionManager请求标准读写权限
     */
    public void showPermissionView() {    //获取读写权限
        // On Android 11 and up the answer comes back through onActivityResult; if the settings
        // screen cannot be opened, start-up continues in toUni without access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {  //android 11
            //先判断有没有权限
            if (!Environment.isExternalStorageManager()) {
                try {  //跳转获取文件读写权限的界面
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                } catch (Exception e) {
                    toUni();
                    e.printStackTrace();
                }
            } else {
                toUni();
            }
        } else { //Android 11以下版本
            // Below Android 11 the request goes through PermissionManager; only its
            // no-check-needed callback is handled here, and it leads to toUni.
            PermissionManager.newInstance().checkPermission(LauncherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE, new CheckPermissionListener() {
                @Override
                public void onNoNeedCheckPermission() {
                    toUni();
                }
            });
        }
    }


    /**
     * 跳转到Uni页面（带延时）
     * 流程：初始化Uni引擎 → 显示升级对话框 → 暂不升级时打开Wgt包
     */
    private void toUni() {
        // Start-up ends here: after 500 ms the update dialog is offered, and only declining it
        // opens the mini-app page 1 s later; confirming or installing does nothing more in this
        // class.
        MyApplication.init();
        isHasPermission = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpDataApkDialog.showUpDataApk(LauncherActivity.this, new DialogRemindListener2() {
                    @Override
                    public void onCancel() {
                        // 暂不升级，打开Uni页面
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UniManager.getInstance().openWgt(LauncherActivity.this, "StoreClerk", "__UNI__D7824BE", null);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onInstall() {
                    }
                });

            }
        }, 500);
    }

    /**
     * 显示用户协议对话框
     * 用户确认后保存状态并继续权限流程
     */
    private void showXYDialog() {
        // Shown at most once per instance; agreeing here leads to the storage permission
        // explanation, unlike the first-launch path in onceYSXY.
        if (isShowXYDialog) return;
        isShowXYDialog = true;
        if (loginRemindDialog == null) {
            loginRemindDialog = new LoginRemindDialog(LauncherActivity.this);
        }
        loginRemindDialog.show();
        loginRemindDialog.setDialogRemindListener(new DialogRemindListener() {
            @Override
            public void onConfirm() {
                isAgreeXYDialog = true;
                SharedPreferencesUtil.saveBoolean(Tag_XY, true);  //点击同意后保存状态
                showRemindPermissionDialog(); //显示权限请求对话框
            }

            @Override
            public void onCancel() {
                SharedPreferencesUtil.saveBoolean(Tag_XY, false);  //点击拒绝后，保存不同意状态
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remindYsxyErrorInfo();
                    }
                }, 500);
            }
        });
    }

    /**
     * The package id passed to openWgt and openWgt2, with the .wgt extension added.
     */
    private static final String WGT_ASSET_NAME = "__UNI__D7824BE.wgt";

    /**
     * 复制assets中的文件到指定路径
     * 参数说明：assetsFilePath为assets中的文件名，targetDirPath为目标目录
     */
    public void copyAssetToFile(String assetsFilePath, String targetDirPath, String targetFileName) throws IOException {
        // The target path is plain concatenation, so targetDirPath must end with a separator:
        // "cache/" plus "a.wgt" gives "cache/a.wgt", while "cache" would give "cachea.wgt".
        // Results of mkdirs and delete are not checked; a failure there surfaces as an IOException
        // when the output stream opens.
        File targetDir = new File(targetDirPath);//创建目录
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File targetFile = new File(targetDirPath + targetFileName);//删除原文件
        if (targetFile.exists()) {
            targetFile.delete();
        }
        String target = targetDirPath + targetFileName;
        // IOException from opening or copying is thrown to the caller; both streams are closed
        // either way.
        try (OutputStream os = new FileOutputStream(target); //保存到本地
             InputStream is = getAssets().open(assetsFilePath)) {
            int readedBytes;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; each chunk is written with
            // the count actually read, at most 1024 bytes.
            while ((readedBytes = is.read(buf)) > 0) {
                os.write(buf, 0, readedBytes);
            }
            os.flush();
        }
    }
    /**
     * 所有文件访问权限设置页返回结果处理
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the all-files-access settings page: access is checked live, and a refusal
        // goes to toUniWithoutPermission, which also saves the denial.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (Environment.isExternalStorageManager()) {
                toUni();
            } else {
                toUniWithoutPermission();
            }
        }
    }

    @Override  //6到11权限请求的结果
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result, as when the request is interrupted, saves nothing and continues
            // nothing.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferencesUtil.saveBoolean(TAG_HAS_PERMISSION_REMIND, true);
                    SharedPreferencesUtil.saveBoolean(TAG_PERMISSION_DENIED, false);
                    toUni();
                } else {
                    // The denial is saved for later launches and counted for this instance, then
                    // start-up continues without access.
                    SharedPreferencesUtil.saveBoolean(TAG_HAS_PERMISSION_REMIND, false);
                    SharedPreferencesUtil.saveBoolean(TAG_PERMISSION_DENIED, true);
                    unAllowIndex++;
                    toUniWithoutPermission();
                }
            }
        }
    }

    /**
     * 拒绝权限时的处理逻辑（无读写权限时加载本地资源）
     */
    private void toUniWithoutPermission() {
        // Saves the denial so later launches skip asking, then loads the local package;
        // loadLocalUni still requires Tag_XY to be true.
        SharedPreferencesUtil.saveBoolean(TAG_PERMISSION_DENIED, true);
        MyApplication.initUni();
        loadLocalUni();
    }

    @Override
    protected void onPause() {
        super.onPause();
        InsertBroadCast.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InsertBroadCast.resume(this);
        // A fragment never created, because the network was present at the first check, is left
        // alone here, as in onRestart.
        if (isNetworkChecked && noNetworkFragment != null && !noNetworkFragment.isVisible()) {
            if (!NetworkUtils.getInstance(this).isNetworkConnected()) {
                showNoNetworkDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止网络监听
        NetworkUtils.getInstance(this).stopNetworkMonitoring();
        // Cancels pending posts of the field handler, such as the delayed toUni, retry and dialog
        // steps, so they do not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isNetworkChecked && noNetworkFragment != null && !noNetworkFragment.isVisible()) {
            if (!NetworkUtils.getInstance(this).isNetworkConnected()) {
                showNoNetworkDialog();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reapplies the current configuration and re-picks the background, since the window shape
        // may differ from the one seen in onCreate.
        Configuration config = getResources().getConfiguration();
        getResources().updateConfiguration(config, null);
        checkScreenMode();
        // A notification-triggered intent only clears the flag; any other intent re-enters
        // start-up directly, skipping the network check and init's flag checks.
        if (isFromNotification) {
            isFromNotification = false;
        } else {
            // initCount is the value read in this instance's onCreate.
            if (initCount >= 1) {
                // 非首次安装
                toUni();
            } else {
                // 首次安装解析本地Unif资源
                loadLocalUni();
            }
        }
    }

    private int currentScreenMode = MODE_UNKNOWN; // 0=未知, 1=窄屏, 2=宽屏

    /**
     * The background changes only when the mode differs from the one recorded in onCreate or at
     * the last change.
     */
    private void checkScreenMode() {
        // 获取新屏幕模式
        int newScreenMode = jsScreenMode();
        // 如果屏幕模式发生变化，才更新背景
        if (newScreenMode != currentScreenMode) {
            currentScreenMode = newScreenMode;
            updateSplashBackground1(newScreenMode);
        }
    }

    /**
     * Classifies by width over height: below 0.45 is MODE_FOLDED, above 1.30 MODE_EXPANDED,
     * anything between MODE_UNKNOWN. For example 1080×2520 gives 0.43 (FOLDED), 1768×2208 gives
     * 0.80 (UNKNOWN) and 2560×1600 gives 1.6 (EXPANDED). A zero height makes the ratio Infinity
     * (EXPANDED), or NaN when width is zero too, which fails both tests (UNKNOWN).
     */
    private int jsScreenMode() {
        Rect rect = getCurrentWindowBounds();
        float w = rect.width();
        float h = rect.height();
        double r = w / h;

        // 嵌套三目运算符获取模式
        return r < 0.450 ? MODE_FOLDED : (r > 1.30 ? MODE_EXPANDED : MODE_UNKNOWN);
    }

    /**
     * 获取当前窗口边界
     */
    private Rect getCurrentWindowBounds() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Rect bounds = new Rect();

        // Android 11 and up reads the current window's bounds; earlier versions fill the Rect from
        // the default display's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bounds = windowManager.getCurrentWindowMetrics().getBounds();
        } else {
            Display display = windowManager.getDefaultDisplay();
            display.getRectSize(bounds);
        }

        return bounds;
    }

    /**
     * 更新启动页背景
     *
     * @param screenMode 屏幕模式 1=窄屏, 2=宽屏
     */
    private void updateSplashBackground1(int screenMode) {
        // MODE_UNKNOWN and any other value fall to the default image.
        int backgroundResId = switch (screenMode) {
            case MODE_FOLDED ->
                // 窄屏
                    R.drawable.img_launcher_long;
            case MODE_EXPANDED ->
                // 宽屏
                    R.drawable.img_launcher_fold_long;
            default ->
                // 其他
                    R.drawable.img_launcher_default;
        };

        iv_bg.setBackgroundResource(backgroundResId);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // 在主线程更新UI
        runOnUiThread(() -> {
            // A reconnect resumes start-up only while the dialog is on screen. A disconnect before
            // the first check shows the dialog at once; after it, only a dialog created earlier is
            // shown again, so if the network was present at the first check noNetworkFragment
            // stays null and no dialog appears.
            if (isConnected) {
                // 网络恢复，隐藏无网络对话框并继续启动流程
                if (noNetworkFragment != null && noNetworkFragment.isVisible()) {
                    // The network may come back while the activity is in the background, e.g.
                    // in the network settings, after its state is saved.
                    noNetworkFragment.dismissAllowingStateLoss();
                    proceedWithSplash();
                }
            } else {
                // 网络断开，显示无网络对话框
                if (!isFinishing() && !isNetworkChecked) {
                    // 初始检查未完成
                    showNoNetworkDialog();
                } else if (!isFinishing()) {
                    // 初始检查已完成，对话框存在但未显示时重新显示
                    if (noNetworkFragment != null && !noNetworkFragment.isVisible()) {
                        showNoNetworkDialog();
                    }
                }
            }
        });
    }
}
