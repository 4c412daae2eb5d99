/*
 * Prompts the user about a uni update and, on confirmation, opens a wgt through UniManager. Each
 * resume posts a non-cancellable prompt: OK opens the wgt and dismisses the prompt, while Cancel
 * dismisses it and finishes the activity. A version check asks AppImpl for the latest uni version
 * and compares its id with the record and wgt file stored locally. It then either shows the same
 * prompt or finishes. The handler runs the prompt after the current message, and onDestroy drops
 * anything still queued.
 */
package org.welvelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.File;

import org.welvelix.api.AppImpl;
import org.welvelix.dialog.TextPromptDialog2;
import org.welvelix.uni.UniAppVersionBean;
import org.welvelix.uni.UniAppVersionResponse;
import org.welvelix.uni.UniFileInfoBean;
import org.welvelix.uni.UniManager;
import org.welvelix.uni.UniVersionTableManager;
import org.welvelix.util.CallBack;

/**
 * 描述：弹窗专用Activity
 */
public class DialogActivity extends AppCompatActivity {
    /**
     * Created with no looper argument while the activity is built on the main thread, so every
     * posted prompt runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this activity, for example from the opened wgt,
        // posts another prompt.
        showRemindDialog();
    }

    private UniAppVersionBean uniAppVersionBean;

    /**
     * 检查版本
     *
     * @param UniVersionCode
     */
    private void checkUniVersionUpdate(Activity context, final String UniVersionCode) {
        AppImpl.getInstance().GetUniAppVersionTask(UniVersionCode, new CallBack<UniAppVersionResponse>() {
            @Override
            public void success(UniAppVersionResponse data) {
                UniManager.showLog("GetAppUniVersionTask success = " + new Gson().toJson(data));
                // Kept in a field for later use; a missing bean or empty file URL means there is
                // nothing to install, so the activity finishes.
                uniAppVersionBean = data.Data;
                if (uniAppVersionBean == null ||
                        TextUtils.isEmpty(uniAppVersionBean.UniFileUrl)) {
                    finish();
                } else {
                    // Only a true result keeps the activity open to show the prompt; false
                    // finishes it.
                    if (isCheckNewVersion(UniVersionCode, uniAppVersionBean.UniVersionId)) {
                        //需要更新
                        showRemindDialog();
                    } else {
                        //无需更新
                        finish();
                    }
                }
            }

            @Override
            public void error(int code, String msg) {
                UniManager.showLog("GetAppUniVersionTask error = " + msg);
                finish();
            }
        });
    }

    /**
     * 提示Uni版本更新
     */
    private void showRemindDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new TextPromptDialog2(DialogActivity.this)
                        .setTitle("Uni版本更新")
                        .setMessage("\t\t\t\tUni版本有更新,请退出重新登录")
                        .isSupportCancel(false)
                        .isCanceledOnTouchOutside(false)
                        .setCancel("取消", new TextPromptDialog2.TextOnClickListener() {
                            @Override
                            public void onClick(TextPromptDialog2 dialog, View view) {
                                dialog.dismiss();
                                // Cancel is the only button that finishes this activity.
                                finish();
                            }
                        })
                        .setOk("确定", new TextPromptDialog2.TextOnClickListener() {
                            @Override
                            public void onClick(TextPromptDialog2 dialog, View view) {
                                // Opens the wgt before dismissing. This activity stays open, as the
                                // open shows its loading dialog on it; Cancel also finishes it.
                                UniManager.getInstance().openWgt(DialogActivity.this, "StoreClerk", "__UNI__D7824BE", null);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 检查是否需要更新
     *
     * @param appVersionCode 原生的版本号
     * @param newVersionCode 更新的版本号
     * @return true为需要更新，false为无需更新
     */
    private boolean isCheckNewVersion(String appVersionCode, int newVersionCode) {
        //判断是否已经下载该uni版本的wgt文件
        UniFileInfoBean uniFileInfoBean = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode(appVersionCode);
        // A stored record counts only if its path is non-empty and the file exists. For example,
        // stored id 5 with new id 6 returns true, while 6 and 6 returns false.
        if (uniFileInfoBean != null && !TextUtils.isEmpty(uniFileInfoBean.UniWgtFilePath) && new File(uniFileInfoBean.UniWgtFilePath).exists()) {
            if (newVersionCode != uniFileInfoBean.UniVersionId) {
                //有新版本需要更新
                UniManager.showLog("有新版本需要更新");
                return true;
            } else {
                UniManager.showLog("已是最新版本，无需更新");
                return false;
            }
        } else {
            // A record whose wgt file is gone is deleted here. Whether or not a record existed,
            // this branch returns true.
            if (uniFileInfoBean != null) {
                //删除Uni本地数据库数据
                UniVersionTableManager.newInstance().deleteByAppVersionCode(uniFileInfoBean.AppVersionCode);
            }
            //表示文件不存在 需要下载
            UniManager.showLog("表示文件不存在 需要下载");
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every pending post, so a queued prompt cannot be shown on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
