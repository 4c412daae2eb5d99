/*
 * Registers itself with the DCUniMPSDK singleton as the event, menu-button and close listener when
 * constructed, and forwards those callbacks to a UniMPEventReceive and a UniMenuButtonClick built
 * from the same context. openWgt releases a wgt file into the run path and opens the mini-program
 * only when the release reports code 1, keeping the returned IUniMP. That stored instance is
 * handed along with every received event, used by openUniMPPush to send navigation events, and
 * cleared by closeUniMPSdk.
 */
package org.welvelix.uni;

import android.content.Context;
import android.util.Log;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UniMPSDKImpl implements IOnUniMPEventCallBack, IMenuButtonClickCallBack, IUniMPOnCloseCallBack {
    private UniMenuButtonClick defMenuButtonClick;
    private UniMPEventReceive uniMPEventReceive;
    private Context context;
    private IUniMP iUniMP;

    /**
     * Replaces only the context used by openUniMP; the event receiver and the menu handler keep
     * the one given to the constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public UniMPSDKImpl(Context context) {
        this.context = context;
        uniMPEventReceive = new UniMPEventReceive(context);
        defMenuButtonClick = new UniMenuButtonClick(context);
        // 设置事件回调
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(this);

        // 设置默认菜单按钮点击回调
        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(this);

        // 设置小程序关闭回调
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(this);
        // 设置胶囊条关闭按钮监听
        DCUniMPSDK.getInstance().setCapsuleCloseButtonClickCallBack(new IDCUniMPOnCapsuleCloseButtontCallBack() {
            @Override
            public void closeButtonClicked(String appId) {
                // Only logs whether the app still exists; nothing is closed here.
                UniManager.showLog("[closeButtonClicked]-> true表示存在 false表示不存在 = "+ DCUniMPSDK.getInstance().isExistsApp(appId));
            }
        });
    }


    public void openWgt(String id, File path, String page) {
        UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
        uniMPReleaseConfiguration.wgtPath = path.getPath();
        UniManager.getInstance().showLog("openWgt》解压开始释放  length=" + path.length() + ",path=" + path.getPath());
        // Release is asynchronous, so opening is done inside the callback and cannot start before
        // the files are in place.
        DCUniMPSDK.getInstance().releaseWgtToRunPath(id, uniMPReleaseConfiguration, new IUniMPReleaseCallBack() {
            @Override
            public void onCallBack(int pCode, Object pData) { //释放结果回调返回值；1代表释放成功，其他为释放异常。
                if (pCode == 1) {
                    UniManager.getInstance().showLog("openWgt》释放wgt成功");
                    openUniMP(id, page);
                } else {
                    UniManager.getInstance().showLog("openWgt》释放wgt失败");
                }
            }
        });
    }


    private void openUniMP(String id, String page) {
        try {
            UniMPOpenConfiguration uniMPOpenConfiguration = new UniMPOpenConfiguration();
            uniMPOpenConfiguration.redirectPath = page;
            //打开的时候，可以通过uniMPOpenConfiguration.extraData的值，传递到uniapp的App.js的onlaunch的参数中
            uniMPOpenConfiguration.extraData.put("enableGestureClose", true);
            uniMPOpenConfiguration.splashClass = UniSplashView.class;
            // Stores the opened instance for later events and pushes; if opening throws, iUniMP
            // keeps its previous value.
            iUniMP = DCUniMPSDK.getInstance().openUniMP(context, id, uniMPOpenConfiguration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 向已打开的uni应用发送页面跳转事件
     */
    public void openUniMPPush(String id, String page, int category) {
        try {
            // Sends uniapp_toPages as {"path": page, "data": {"category": category}}; the id
            // argument is not used, and nothing is sent while no app is open.
            JSONObject json = new JSONObject();
            json.put("path", page);
            JSONObject jsonData = new JSONObject();
            jsonData.put("category", category);
            json.put("data", jsonData);
            if (iUniMP != null) {
                iUniMP.sendUniMPEvent("uniapp_toPages", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback dcUniMPJSCallback) {
        // Passes the current iUniMP, which is null until an openUniMP call has succeeded.
        uniMPEventReceive.onUniMPEventReceive(iUniMP, appId, event, data, dcUniMPJSCallback);
    }

    @Override
    public void onClick(String appId, String pagePath) {
        defMenuButtonClick.onClick(appId, pagePath);
    }

    @Override
    public void onClose(String appId) {
        defMenuButtonClick.onClose(appId);
    }


    public void closeUniMPSdk() {
        if (iUniMP != null) {
            iUniMP.closeUniMP();
            // Clearing the field makes a second call only log, and stops openUniMPPush from
            // sending to the closed app.
            iUniMP = null;
            Log.v("[closeUniMPSdk]", "closeUniMPSdk");
        } else {
            Log.v("[closeUniMPSdk]", "closeUniMPSdk is null");
        }
    }
}
