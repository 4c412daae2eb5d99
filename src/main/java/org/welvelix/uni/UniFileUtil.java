/*
 * Asks the server which resource package belongs to an app version code. It downloads the package
 * when the locally recorded copy is missing or has a different version ID, unzips it and records
 * the result in the version table. checkUpdateUniVersion stores the callback, code and name in
 * fields and prepares the directory. GetUniAppVersionTask then fetches the record,
 * isCheckNewVersion decides on a download, and downUniFileByOkHttp writes the bytes and calls
 * unzip. Each end of that path reports through successCallBack or failureCallBack, which post to
 * the main looper and dismiss the loading dialog. A second check started before the first ends
 * overwrites the shared fields.
 */
package org.welvelix.uni;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.galravo.loadinglibrary.LoadingDialog;
import org.welvelix.api.ApiRequest;
import org.welvelix.api.AppImpl;
import org.welvelix.util.CallBack;
import org.welvelix.util.LogUtils;
import org.welvelix.util.NetworkUtils;
import org.welvelix.util.SDCardUtil;
import org.dalrifen.zip4jlibrary.CompressOperate_zip4j;
import org.dalrifen.zip4jlibrary.exception.ZipException;

/**
 * uni文件工具类
 */
public class UniFileUtil implements UniListener {
    /**
     * Static, and reassigned by every constructor call, so the most recently built instance's
     * context decides it for all instances.
     */
    public static String uniPath;// uni资源文件根目录
    private String desFilePath;      // wgt文件保存根目录

    /**
     * Set true when a download starts and false once the bytes are written or the download or
     * write fails; isUniLoading reports it.
     */
    private boolean isLoading = false;
    private Context context;
    private String AppVersionCode;   // 包版本号
    private String uniName;          // wgt文件名称（工程文件夹名称）
    /**
     * Set from the server response in GetUniAppVersionTask; currentZipPath and unzip read it, so
     * it must be set before either runs.
     */
    private UniAppVersionBean uniAppVersionBean;
    private CallBack callBack;

    public UniFileUtil(Context context) {
        this.context = context;
        // 初始化应用专属存储目录
        initAppSpecificDir();
    }
    
    /**
     * 初始化应用专属存储目录
     */
    private void initAppSpecificDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用应用专属存储
            File appSpecificDir = context.getExternalFilesDir(null);
            if (appSpecificDir != null) {
                uniPath = appSpecificDir.getAbsolutePath() + File.separator + "jbh_wisdom_stores" + File.separator + "uni";
            } else {
                // 如果无法获取应用专属存储，使用旧版路径
                uniPath = SDCardUtil.getSaveDir(context) + File.separator + "uni";
                UniManager.showLog("使用旧版存储路径: " + uniPath);
            }
        } else {
            // Android 10以下使用原有路径
            uniPath = SDCardUtil.getSaveDir(context) + File.separator + "uni";
        }
        
        UniManager.showLog("应用专属存储路径: " + uniPath);
    }

    // 初始化根目录
    private void initRootFile() {
        // Versions are kept apart by folder, for example uniPath ".../uni" and code "1.2.0" give
        // ".../uni/1.2.0".
        desFilePath = uniPath + File.separator + AppVersionCode; // wgt文件保存根目录
        File desFile = new File(desFilePath);

        if (!desFile.exists()) {
            if (!desFile.mkdirs()) {
                // 如果创建失败，尝试使用SDCard路径
                UniManager.showLog("目录创建失败，尝试使用SDCard路径");
                desFilePath = SDCardUtil.getSaveDir(context) + File.separator + "uni" + File.separator + AppVersionCode;
                File sdcardDir = new File(desFilePath);
                sdcardDir.mkdirs();
            }
        }
    }

    private String getWgtFileName() {
        return uniName;
    }

    /**
     * Matching is an exact, case-sensitive suffix test, so a URL ending in ".zip?v=2" yields ""
     * and the saved file gets no extension.
     */
    public String getWgtFileType(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith(".zip")) {
                return ".zip";
            } else if (url.endsWith(".wgt")) {
                return ".wgt";
            }
        }
        return "";
    }

    @Override
    public boolean isUniLoading() {
        return isLoading;
    }

    /**
     * Returns true when there is no row, the row has an empty path, or the file is gone (the stale
     * row is then deleted), or when the IDs differ. The test is inequality, so stored 6 against
     * server 5 also triggers a download.
     */
    private boolean isCheckNewVersion(String appVersionCode, int uniVersionId) {
        UniFileInfoBean uniFileInfoBean = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode(appVersionCode);

        boolean mIsUpdate = false;
        if (uniFileInfoBean == null || TextUtils.isEmpty(uniFileInfoBean.UniWgtFilePath) || !new File(uniFileInfoBean.UniWgtFilePath).exists()) {
            if (uniFileInfoBean != null) {
                UniVersionTableManager.newInstance().deleteByAppVersionCode(uniFileInfoBean.AppVersionCode);
            }
            UniManager.showLog("表示文件不存在 需要下载");
            mIsUpdate = true;
        } else if (uniVersionId != uniFileInfoBean.UniVersionId) {
            UniManager.showLog("有新版本需要更新");
            mIsUpdate = true;
        } else {
            UniManager.showLog("已是最新版本，无需更新");
        }
        return mIsUpdate;
    }

    /**
     * 下载文件
     * @param wgtFileUrl 下载链接
     */
    private void downUniFileTask(String wgtFileUrl) {
        isLoading = true;
        UniManager.showLog("开始下载");
        downUniFileByOkHttp(wgtFileUrl);
    }

    /**
     * 下载文件并保存到本地，完成后解压
     */
    private void downUniFileByOkHttp(String wgtFileUrl) {
        LogUtils.LOG_V("downUniFileTask->wgtFileUrl = " + wgtFileUrl);
        // A null path from createWgtZipFile means the directory could not be made; it is turned
        // into FileNotFoundException so it takes the same -100 failure path as a write error.
        ApiRequest.GET_RequestToByte(wgtFileUrl, new CallBack<byte[]>() {
            @Override
            public void success(byte[] data) {
                LogUtils.LOG_V("downUniFileTask->success = " + wgtFileUrl);
                try {
                    String zipFile = createWgtZipFile(wgtFileUrl);
                    if (zipFile == null) {
                        throw new FileNotFoundException("父目录创建失败");
                    }
                    // try-with-resources closes the stream before unzip reads the file.
                    try (FileOutputStream fos = new FileOutputStream(zipFile)) {
                        fos.write(data);
                    }
                    // Cleared before extraction, so isUniLoading already reports false while unzip
                    // runs.
                    isLoading = false;
                    // unzip rebuilds the path through currentZipPath from
                    // uniAppVersionBean.UniFileUrl, the same URL passed here, so it finds the file
                    // just written.
                    unzip();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    isLoading = false;
                    failureCallBack(-100, e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoading = false;
                    failureCallBack(-100, e.getMessage());
                }
            }

            @Override
            public void error(int code, String msg) {
                LogUtils.LOG_V("downUniFileTask》error=" + msg);
                // isLoading is cleared on the main thread here, and failureCallBack then posts a
                // second task for the callback.
                runMainUiThread(() -> {
                    isLoading = false;
                    failureCallBack(-3, "downUniFileTask》error=" + msg);
                });
            }
        });
    }

    public String createWgtZipFile(String wgtFileUrl) {
        // The extension comes from the URL, for example name "shop" with a ".zip" URL gives
        // shop.zip, and any shop.wgt is also deleted, so only the new download remains under that
        // name.
        File file = new File(desFilePath, getWgtFileName() + getWgtFileType(wgtFileUrl));
        File fileRemove = new File(desFilePath, getWgtFileName() + ".wgt");

        // 创建父目录
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                UniManager.showLog("父目录创建失败，路径: " + file.getParentFile().getAbsolutePath());
                return null;
            }
        }
        
        try {
            if (file.exists()) {
                file.delete();
            }
            if (fileRemove.exists()) {
                fileRemove.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            UniManager.showLog("创建文件异常: " + e.getMessage());
        }
        UniManager.showLog("createWgtZipFile = " + file.getPath());
        return file.getAbsolutePath();
    }

    // 失败回调
    private void failureCallBack(int type, String msg) {
        runMainUiThread(() -> {
            if (callBack != null) {
                callBack.error(type, msg);
            }
            // 关闭加载动画
            LoadingDialog.dismissLoading();
        });
    }

    public String currentZipPath() {
        // Must match the name built in createWgtZipFile, or unzip would look for a different file.
        return desFilePath + File.separator + getWgtFileName() + getWgtFileType(uniAppVersionBean.UniFileUrl);
    }

    @Override
    public File[] unzip() {
        File[] srcFile = null;
        try {
            String zipFilePath = currentZipPath();
            UniManager.showLog("开始解压zip = " + zipFilePath);
            // Extracts with UniManager.wgtPassWd into the same versioned folder, and the first
            // returned entry is taken as the wgt path.
            srcFile = CompressOperate_zip4j.unzip(zipFilePath, desFilePath, UniManager.wgtPassWd);
            if (srcFile != null && srcFile.length > 0) {
                File file = srcFile[0];
                UniManager.showLog("zip解压成功 = " + file.getPath());
                UniFileInfoBean item = new UniFileInfoBean();
                item.UniWgtFilePath = file.getPath();
                item.UniZipFilePath = zipFilePath;
                item.UniFileUrl = uniAppVersionBean.UniFileUrl;
                item.UniFileName = uniAppVersionBean.VersionName;
                item.UniVersionId = uniAppVersionBean.UniVersionId;
                item.UniVersionCode = uniAppVersionBean.UniVersionCode;
                item.AppVersionCode = AppVersionCode;
                // The row is keyed by AppVersionCode, which lets isHaveUni and isCheckNewVersion
                // find this copy later.
                UniVersionTableManager.newInstance().insertOrUpdate(item);
                successCallBack();
            } else {
                failureCallBack(-3, "wgt文件解压失败！");
                UniManager.showLog("unzip 解压失败");
            }
        } catch (ZipException e) {
            e.printStackTrace();
            UniManager.showLog("unzip error is" + e.getMessage());
            failureCallBack(-3, "wgt文件解压失败！");
        }
        return srcFile;
    }

    @Override
    public boolean isHaveUni(String appVersionCode) {
        UniFileInfoBean uniFileInfoBean = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode(appVersionCode);
        // Same existence test as isCheckNewVersion but without comparing versions. It also deletes
        // a stale row, so it is not free of side effects.
        if (uniFileInfoBean == null || TextUtils.isEmpty(uniFileInfoBean.UniWgtFilePath) || !new File(uniFileInfoBean.UniWgtFilePath).exists()) {
            if (uniFileInfoBean != null) {
                UniVersionTableManager.newInstance().deleteByAppVersionCode(uniFileInfoBean.AppVersionCode);
            }
            return false;
        } else {
            return true;
        }
    }

    private void successCallBack() {
        runMainUiThread(() -> {
            if (callBack != null) {
                callBack.success(true);
            }

            // 关闭加载动画
            LoadingDialog.dismissLoading();
        });
    }

    /**
     * 执行到主线程
     *
     * @param runnable 要在主线程执行的任务
     */
    public void runMainUiThread(Runnable runnable) {
        // Posting defers the task even when called on the main thread, so callbacks run only after
        // the current call returns.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void checkUpdateUniVersion(String appVersionCode, String uniName, CallBack callBack) {
        // Fields are assigned before the checks so that early failures reach this callback.
        this.callBack = callBack;
        AppVersionCode = appVersionCode;
        this.uniName = uniName;
        // Runs before the network and empty-code checks, so the directory is created even when the
        // check then fails.
        initRootFile();

        if (!NetworkUtils.getInstance(context).isNetworkConnected()) {
            failureCallBack(-1, "网络不可以！！");
            return;
        }

        if (TextUtils.isEmpty(appVersionCode)) {
            failureCallBack(-1, "AppVersionCode不能为空！！");
            return;
        }
        GetUniAppVersionTask();
    }

    //获取资源包版本数据，更新资源包
    public void GetUniAppVersionTask() {
        AppImpl.getInstance().GetUniAppVersionTask(AppVersionCode, new CallBack<UniAppVersionResponse>() {
            @Override
            public void success(UniAppVersionResponse data) {
                UniManager.showLog("GetAppUniVersionTask success = " + new Gson().toJson(data));
                uniAppVersionBean = data.Data;
                // A record without a download URL is treated as a failure rather than as nothing
                // to update.
                if (uniAppVersionBean != null && !TextUtils.isEmpty(uniAppVersionBean.UniFileUrl)) {
                    if (isCheckNewVersion(AppVersionCode, uniAppVersionBean.UniVersionId)) {
                        downUniFileTask(uniAppVersionBean.UniFileUrl);
                    } else {
                        // The local copy matches the server ID, so success is reported without
                        // downloading.
                        successCallBack();
                    }
                } else {
                    failureCallBack(-1, "打开失败！");
                }
            }

            @Override
            public void error(int code, String msg) {
                UniManager.showLog("GetAppUniVersionTask error = " + msg);
                failureCallBack(-2, "[GetAppUniVersionTask]->error=" + msg);
            }
        });
    }
}
