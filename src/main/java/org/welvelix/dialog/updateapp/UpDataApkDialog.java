/*
 * Checks the server for a newer build and shows one reusable, non-cancelable dialog that moves
 * from an update-info page to a downloading page. When the user confirms and no permission request
 * is needed, it registers an observer with YxjObservableManager and starts UpDataApkServer.
 * Download states from the service come back through that observer and are posted to the main
 * looper to drive the progress bar and the install button. A second path, downApk1, downloads
 * directly with OkHttp and reports progress and failure through a Handler. Static state (the
 * current dialog, the version data, the mandatory flag) is set by showUpDataApk before showDialog
 * reads it. Dismissal clears the static dialog, removes the observer and drops queued handler
 * messages.
 */
package org.welvelix.dialog.updateapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.galravo.permissionlibrary.PermissionManager;
import com.galravo.permissionlibrary.i.CheckPermissionListener;
import com.galravo.permissionlibrary.i.PermissionRequestCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Response;

import org.welvelix.R;
import org.welvelix.api.AppImpl;
import org.welvelix.api.OkHttpUtil;
import org.welvelix.base.Constants;
import org.welvelix.bean.APPVersionResponse;
import org.welvelix.bean.AppInfo;
import org.welvelix.dialog.DialogRemindListener2;
import org.welvelix.dialog.TextPromptDialog;
import org.welvelix.observer.DownApkBean;
import org.welvelix.observer.ObservableBean;
import org.welvelix.observer.ObservableConstant;
import org.welvelix.observer.YxjObservableManager;
import org.welvelix.util.AppUtils;
import org.welvelix.util.CallBack3;
import org.welvelix.util.LogUtils;
import org.welvelix.util.ProgressModel;
import org.welvelix.util.ScreenUtil;
import org.welvelix.util.SharedPreferencesUtil;
import org.welvelix.util.ToastUtil;
import org.welvelix.util.Util;
import org.dalrifen.lib_api.i.CallBack;

/**
 * 检查更新
 */
public class UpDataApkDialog extends Dialog implements DialogInterface.OnDismissListener {


    /**
     * The one dialog that showDialog reuses; onDismiss sets it back to null so that a later
     * version check can build a new one.
     */
    private static UpDataApkDialog upDataApkDialog;
    //不隐藏 版本升级更新信息界面
    private static boolean isMustShowUpdateView = true;
    /**
     * Last version data handed to showDialog; it is stored even when no new dialog is built.
     */
    private static APPVersionResponse.DataResult result;
    //是否强制更新
    private static boolean isMustUpdate;
    /**
     * SharedPreferences key that onDismissUpdate stores as true when the user skips the update.
     */
    public static final String isNoUpdate = "isNoUpdate";

    /**
     * Receives confirm, cancel and install outcomes; every call site checks for null except the
     * cancel calls in showUpDataApk.
     */
    private DialogRemindListener2 dialogRemindListener;

    public void setDialogRemindListener(DialogRemindListener2 dialogRemindListener) {
        this.dialogRemindListener = dialogRemindListener;
    }

    /**
     * App 更新信息页面
     */
    private ShowUpdateAppInfoView mShowUpdateAppInfoView;
    /**
     * App 下载中页面
     */
    private ShowAppUpdatingView mShowAppUpdatingView;

    /**
     * Back presses and outside touches cannot close the dialog, and registering itself as dismiss
     * listener makes onDismiss cleanup run on every dismissal path.
     */
    public UpDataApkDialog(Context context) {
        super(context, R.style.dialog_0);
        setContentView(R.layout.dialog_down_apk_layout);
        setOnDismissListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initWindow();
    }


    /**
     * 配置 dialog 窗体
     */
    private void initWindow() {
        Window window = getWindow();//得到窗口引用
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window takes the screen width minus the pixel size of 60 dp, so 30 dp is left on
        // each side; if dp2Px returns 180 on a 1080 px wide screen, the dialog is 900 px wide.
        wl.width = getContext().getResources().getDisplayMetrics().widthPixels - ScreenUtil.dp2Px(10 * 6);
        window.setGravity(Gravity.CENTER);//中间
        window.setAttributes(wl);
    }


    private void initView() {
        mShowUpdateAppInfoView = findViewById(R.id.mShowUpdateAppInfoView);
        // Each page gets its own listener instance, but both forward to the same dialog methods.
        mShowUpdateAppInfoView.setUpdateAppListener(new MyUpdateAppListener());
        mShowAppUpdatingView = findViewById(R.id.mShowAppUpdatingView);
        mShowAppUpdatingView.setUpdateAppListener(new MyUpdateAppListener());
        // The dialog always opens on the info page.
        showCurrentView(0);
    }

    /**
     * Index 0 shows the info page and 1 shows the download page. Index 3 hides both and dismisses
     * the dialog. Any other value, including 2, falls back to the info page.
     */
    private void showCurrentView(int index) {
        switch (index) {
            case 0:
                //默认显示(App 更新信息页面)
                mShowUpdateAppInfoView.setVisibility(View.VISIBLE);
                mShowAppUpdatingView.setVisibility(View.GONE);
                break;
            case 1:
                //下载中页面
                mShowUpdateAppInfoView.setVisibility(View.GONE);
                mShowAppUpdatingView.setVisibility(View.VISIBLE);
                break;
            case 3:
                //下载出错
                mShowUpdateAppInfoView.setVisibility(View.GONE);
                mShowAppUpdatingView.setVisibility(View.GONE);
                dismiss();
                break;
            default:
                //默认显示(App 更新信息页面)
                mShowUpdateAppInfoView.setVisibility(View.VISIBLE);
                mShowAppUpdatingView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the dialog; downApk1 callbacks post here so that view updates happen there and not on the
     * download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10000:
                    ProgressModel model = (ProgressModel) msg.obj;
                    // The percentage comes from a double division and is then truncated to int.
                    // For example, 512 of 2048 bytes gives 0.25 × 100 = 25. The completion branch
                    // runs only when bytesWritten equals contentLength exactly.
                    int progress = (int) (model.bytesWritten * 1.0 / model.contentLength * 100);
                    mShowAppUpdatingView.showCurrentProgress(progress);
                    if (progress == 100) {
                        //下载完成
                        mShowAppUpdatingView.setProgressBarVisibility(View.GONE);
                        mShowAppUpdatingView.showBfb("下载完成");
                        mShowAppUpdatingView.setInstantApkVisibility(View.VISIBLE);
                    }
                    break;
                case 20000:
                    // Message 20000 asks the user to retry; pressing OK restarts downApk1 with the
                    // stored ApkUrl.
                    TextPromptDialog textPromptDialog = new TextPromptDialog(getContext());
                    textPromptDialog.setTitle("温馨提示")
                            .setMessage("更新升级失败了！您可以点击“确定”按钮尝试重新更新！")
                            .setOk("确定", new TextPromptDialog.TextOnClickListener() {
                                @Override
                                public void onClick(TextPromptDialog dialog, View mView) {
                                    downApk1(ApkUrl);
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
            }
        }
    };

    /**
     * Streams the response body straight into AppUtils.getApkPath(), overwriting that file, and
     * reports every chunk through onProgress. Both stream errors and request errors end in message
     * 20000.
     */
    public void downApk1(final String apkUrl) {
        OkHttpUtil.downFile(apkUrl, new CallBack3<Response>() {
            @Override
            public void onSuccess(Response response) {
                File file = new File(AppUtils.getApkPath());
                InputStream in = response.body().byteStream();
                if (in == null) {
                    return;
                }
                // Try-with-resources closes both streams even when writing fails;
                // FileNotFoundException covers a target file that cannot be opened.
                try (in; FileOutputStream out = new FileOutputStream(file)) {
                    byte[] b = new byte[1024];
                    int temp;
                    long totallen = 0;
                    long len = response.body().contentLength();
                    while ((temp = in.read(b)) != -1) {
                        out.write(b, 0, temp);
                        totallen += temp;
                        // Reads are at most 1024 bytes, so a 3000-byte body reports progress three
                        // times (1024, 2048, 3000); the third argument is true only once the
                        // totals match.
                        ProgressModel model = new ProgressModel(totallen, len, totallen == len);
                        onProgress(model);
                    }
                    // Without a content length (-1), the bytes read are the whole file.
                    onProgress(new ProgressModel(totallen, len < 0 ? totallen : len, totallen == len || len < 0));
                    out.close();
                    in.close();

                    //下载完毕 发送广播到系统
                    InsertBroadCast.sendBroadCast(getContext());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(20000);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(20000);
                }
            }

            @Override
            public void onProgress(ProgressModel progressModel) {
                super.onProgress(progressModel);
                // Progress goes through the handler rather than touching views here, because these
                // callbacks are not guaranteed to run on the UI thread.
                Message message = Message.obtain();
                message.obj = progressModel;
                message.what = 10000;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String error) {
                LogUtils.LOG_V("[downApk1] -> error=" + error);
                ToastUtil.T(getContext(), error);
                // A request failure shows the error as a toast and then offers the same retry
                // prompt as a stream failure.
                handler.sendEmptyMessage(20000);
            }
        });
    }


    /**
     * Entry point. The dialog is shown only when the server versionId is strictly greater than the
     * installed version code. An equal or lower version, or a request error, goes straight to the
     * listener's onCancel.
     */
    public static void showUpDataApk(Activity activity, DialogRemindListener2 dialogRemindListener) {
        AppImpl.getInstance().APPVersionTask(new CallBack<APPVersionResponse>() {
            @Override
            public void onSuccess(APPVersionResponse appVersionResponse) {
                LogUtils.LOG_V("appVersionResponse->" + new Gson().toJson(appVersionResponse));
                APPVersionResponse.DataResult result = appVersionResponse.data;
                if (result.versionId > AppInfo.getAppInfo().getVersionCode()) {
                    //判断当前数据
                    int versionGap = result.versionId - AppInfo.getAppInfo().getVersionCode();
                    //如果版本比较老，则设置强制升级
                    if (versionGap > 2) {
                        result.UpdateMark = 1;
                    }
                    // This must be set before showDialog, which reads the static flag to lock the
                    // dialog and choose the page mode.
                    isMustUpdate = result.UpdateMark == 1;
                    showDialog(activity, result, dialogRemindListener);
                } else {
                    //关闭
                    dialogRemindListener.onCancel();
                }
            }

            @Override
            public void onError(String error) {
                isMustUpdate = false;
                dialogRemindListener.onCancel();
            }
        });
    }

    /**
     * 显示 APP 更新提示内容
     *
     * @param activity
     * @param dataResult
     */
    private static void showDialog(Activity activity, APPVersionResponse.DataResult dataResult, DialogRemindListener2 dialogRemindListener) {
        result = dataResult;
        // When a dialog is already showing, only result changes; this keeps repeated checks from
        // stacking dialogs.
        if (upDataApkDialog == null || !upDataApkDialog.isShowing()) {
            upDataApkDialog = new UpDataApkDialog(activity);
            upDataApkDialog.setDialogRemindListener(dialogRemindListener);
            // The mandatory block runs after this one and overrides it, so the final
            // isMustUpdateApp value follows isMustUpdate whenever that flag is set.
            if (isMustShowUpdateView) {
                upDataApkDialog.setCancelable(false);
                upDataApkDialog.setCanceledOnTouchOutside(false);
                upDataApkDialog.mShowUpdateAppInfoView.isMustUpdateApp(false);
            }
            if (isMustUpdate) {
                upDataApkDialog.setCancelable(false);
                upDataApkDialog.setCanceledOnTouchOutside(false);
                upDataApkDialog.mShowUpdateAppInfoView.isMustUpdateApp(true);
            }
            // The URL is kept on the instance for startUpdateTask and for the retry prompt.
            upDataApkDialog.ApkUrl = dataResult.apkUrl;
            upDataApkDialog.mShowUpdateAppInfoView.showVersionCode("v" + dataResult.versionCode);
            upDataApkDialog.mShowUpdateAppInfoView.showVersionInfo(dataResult.updateMsg);
            upDataApkDialog.show();
        }
    }

    private String ApkUrl;

    @Override
    public void onDismiss(DialogInterface dialog) {
        upDataApkDialog = null;
        // Removing the observer stops service updates from reaching a closed dialog. Clearing the
        // handler drops queued progress or retry messages that would otherwise touch the dismissed
        // views.
        YxjObservableManager.newInstance().remove(observer);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private class MyUpdateAppListener implements UpdateAppListener {
        @Override
        public void onUpdate() {
            //开始下载
            startUpdateTask();
            // onConfirm fires as soon as the permission check starts, not when the download
            // finishes.
            if (dialogRemindListener != null) {
                dialogRemindListener.onConfirm();
            }
        }

        @Override
        public void onDismissUpdate() {
            // The skip choice is saved before dismissal, and onCancel runs after it.
            SharedPreferencesUtil.saveBoolean(isNoUpdate, true);
            dismiss();
            if (dialogRemindListener != null) {
                dialogRemindListener.onCancel();
            }
        }

        @Override
        public void onReStartUpdate() {

            // Only an IllegalStateException from dismissing or showing the toast is caught, and it
            // is just printed.
            try {
                dismiss();
                ToastUtil.T(getContext(), "更新失败！");
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onInstall() {
            // dismiss triggers onDismiss, which removes the observer once installation has been
            // handed off.
            AppUtils.install(getContext());
            dismiss();
            if (dialogRemindListener != null) {
                dialogRemindListener.onInstall();
            }
        }
    }

    /**
     * 开始 App 更新任务
     */
    private void startUpdateTask() {
        // Only onNoNeedCheckPermission is handled. It switches to the download page and starts the
        // service only when the URL is non-empty, contains ".apk", and either flag is true. The
        // observer is added before the service starts, so the first states the service publishes
        // can reach it.
        PermissionManager.newInstance().checkPermission(Util.getAppCompatActivity(getContext()),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new CheckPermissionListener() {
                    @Override
                    public void onNoNeedCheckPermission() {
                        showCurrentView(1);
                        if (!TextUtils.isEmpty(ApkUrl) && ApkUrl.contains(".apk")) {
                            if (isMustUpdate || isMustShowUpdateView) {
                                YxjObservableManager.newInstance().add(observer);
                                Intent intent = new Intent(getContext(), UpDataApkServer.class);
                                Bundle bundle = new Bundle();
                                bundle.putString(UpDataApkServer.APK_URL, ApkUrl);
                                intent.putExtra(Constants.DATA, bundle);
                                getContext().startService(intent);
                            }
                        } else {
                            // View index 3 dismisses this dialog first; the error prompt then
                            // appears on its own.
                            showCurrentView(3);
                            new TextPromptDialog(getContext()).setMessage("下载地址为空或者错误！" + ApkUrl).setOk("确定", new TextPromptDialog.TextOnClickListener() {
                                @Override
                                public void onClick(TextPromptDialog dialog, View mView) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }
                });
    }


    /**
     * 只适用逻辑1
     */
    private void downApkTask(final DownApkBean downApkBean) {
        // Observer callbacks may arrive on any thread, so the state is applied on the main looper.
        // Fail shows the message and closes the dialog. Complete pins the bar at 100, hides it and
        // reveals the install button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (downApkBean.downApkEnum) {
                    case Fail:
                        mShowAppUpdatingView.showBfb(downApkBean.msg);
                        //下载失败
                        dismiss();
                        break;
                    case Prepare:
                        mShowAppUpdatingView.showBfb("下载准备中...");
                        break;
                    case Downing:
                        mShowAppUpdatingView.showBfb((int) downApkBean.progress + "%");
                        mShowAppUpdatingView.showCurrentProgress((int) downApkBean.progress);
                        break;
                    case Complete:
                        //下载完成
                        mShowAppUpdatingView.showCurrentProgress(100);
                        mShowAppUpdatingView.setProgressBarVisibility(View.GONE);
                        mShowAppUpdatingView.showBfb("下载完成");
                        mShowAppUpdatingView.setInstantApkVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Acts only on down_apk events that carry a payload; any other non-null argument is still cast
     * to ObservableBean first.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (arg != null) {
                ObservableBean bean = (ObservableBean) arg;
                if (bean.type == ObservableConstant.down_apk && bean.obj != null) {
                    DownApkBean d = (DownApkBean) bean.obj;
                    downApkTask(d);
                    org.dalrifen.lib_log.LogUtils.LOG_V("[DownApkBean]-> d = " + new Gson().toJson(d));
                }
            }
        }
    };

    /**
     * A fresh main-looper Handler is made on each call, so the runnable runs later, never inline.
     */
    public void runOnUiThread(Runnable runnable) {
        new Handler(getContext().getMainLooper()).post(runnable);
    }

}
