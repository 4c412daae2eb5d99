/*
 * Dispatches events sent from a running uni mini-program to native handlers. Each event name
 * selects a branch that does one of these: answers through the supplied DCUniMPJSCallback, opens
 * another uni app or a WeChat mini program, shares to WeChat, closes the current app, or binds or
 * unbinds push. The host passes the IUniMP instance and callback with each event, and they are
 * kept in fields. Sharing goes through shareCommon, which may download an image first and then hop
 * back to the main looper via runOnUiThread before shareShop builds the WeChat share. The
 * base-data reply chains a server-time request, then token initialisation, then an MD5 signature.
 */
package org.welvelix.uni;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welvelix.R;
import org.welvelix.api.AppImpl;
import org.welvelix.bean.AppInfo;
import org.welvelix.bean.JSAppOpenUniAppInfo;
import org.welvelix.bean.ShareFilterParamBean;
import org.welvelix.util.AddResultBack;
import org.welvelix.util.AliBaBaPushUtil;
import org.welvelix.util.BitmapUtil;
import org.welvelix.util.CallBack;
import org.welvelix.util.CallBack2;
import org.welvelix.util.ClipboardUtil;
import org.welvelix.util.DZTokenManager;
import org.welvelix.util.LogUtils;
import org.welvelix.util.SharedPreferencesUtil;
import org.welvelix.util.ToastUtil;
import org.welvelix.util.Util;
import org.welvelix.util.WXPayUtil;
import org.welvelix.util.WXShare;
import org.json.JSONException;
import org.json.JSONObject;
import org.dalrifen.lib_api.base.BaseRequest;
import org.dalrifen.lib_api.servertime.MD5Util;
import org.dalrifen.lib_storage.SaveImageBean;
import org.dalrifen.lib_storage.StorageFileManager;

/**
 * desc   : Uni接收到特定事件
 */
public class UniMPEventReceive {

    /**
     * Supplied once by the constructor and used for permission checks, toasts, resources, the
     * asset lookup and the main looper.
     */
    private Context context;

    public UniMPEventReceive(Context context) {
        this.context = context;
    }

    /**
     * Both this and iUniMP are overwritten on every received event, so they always refer to the
     * most recent event's callback and mini-program.
     */
    private DCUniMPJSCallback dcUniMPJSCallback;
    private IUniMP iUniMP;

    /**
     * @param appId               appId
     * @param event               event
     * @param data                data
     * @param dcUniMPJSCallback 回调给Uni的值
     */

    public void onUniMPEventReceive(IUniMP iUniMP, String appId, String event, Object data,
                                    DCUniMPJSCallback dcUniMPJSCallback) {
        this.dcUniMPJSCallback = dcUniMPJSCallback;
        this.iUniMP = iUniMP;
        // Builds a multi-line log entry of appId, event and data; data is appended through its
        // string form, so a null value shows as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("\n")
                .append("msg:").append("\n")
                .append("appId=").append(appId)
                .append("\n")
                .append("event=").append(event)
                .append("\n")
                .append("data=").append(data)
                .append("\n");
        UniManager.showLog(sb.toString());

        // Event names that match no case are ignored, and the callback is never invoked for them.
        switch (event) {
            case UniApi.uniBaseData://给UniApp提供基本通讯的加密参数
                postBaseDataToUni(dcUniMPJSCallback);
                break;
            case UniApi.jsAppOpenUniApp://给通过路由方式打开uni应用
                if (data != null) {
                    // The payload is turned back into a string and parsed by Gson into id, path
                    // and moduleCode.
                    JSAppOpenUniAppInfo uniAppInfo = new Gson().fromJson(data.toString(), JSAppOpenUniAppInfo.class);

                    String id = uniAppInfo.id;
                    String path = uniAppInfo.path;
                    String moduleCode = uniAppInfo.moduleCode;

                    // The count defaults to 0; values 0 and 1 take the bundled-package route, and
                    // 2 or more go through joinXCX with moduleCode and id.
                    int initCount = SharedPreferencesUtil.readInt("initCount", 0);//初始化次数不超过1时走离线包打开
                    if (initCount > 1) {
                        joinXCX(moduleCode, id, path);
                    } else {
                        try {
                            // In this branch the id from the event is not used: the fixed bundled
                            // package is taken from assets and opened at the requested path.
                            File file = Util.getAssetsCacheFile(context, "__UNI__6A55B9C.wgt");
                            if (file != null && file.exists()) {
                                UniManager.getInstance().openWgt2(file, "__UNI__6A55B9C", path);
                            } else {
                                ToastUtil.T(context, "加载Uni资源失败,请稍等或退出重试");
                            }
                        } catch (Exception e) {
                            // Any failure while fetching or opening the package ends in the same
                            // toast as a missing file.
                            e.printStackTrace();
                            ToastUtil.T(context, "加载Uni资源失败,请稍等或退出重试");
                        }
                    }
                }
                break;
            case UniApi.uniapp_jsAppOpenXchx://打开微信小程序
                if (data != null) {
                    // openWx expects JSON carrying userName and path fields.
                    openWx(data.toString());
                }
                break;
            case UniApi.uniapp_shareWeChatAppMessage://给UniApp分享卡片
                if (data != null) {
                    // The second argument is the WeChat target passed down to shareShop: 1 here
                    // for a chat card, 2 below for the timeline.
                    shareCommon(data.toString(), 1);
                }
                break;
            case UniApi.uniapp_shareWeChatTimeline://给UniApp分享朋友圈
                if (data != null) {
                    shareCommon(data.toString(), 2);
                }
                break;
            case UniApi.enableGestureClose://关闭uni应用
            // Both events close the stored mini-program, and nothing is sent back through the
            // callback.
            case UniApi.closeUniApp:
                if (iUniMP != null) {
                    iUniMP.closeUniMP();
                }
                break;
            case UniApi.jsInformAppLogin:
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // getString throws when customerClerkId is absent, so in that case the
                        // account is not bound and only a stack trace is printed.
                        String customerClerkId = jsonObject.getString("customerClerkId");
                        AliBaBaPushUtil.bindAccount(customerClerkId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case UniApi.jsInformAppLogout:
                AliBaBaPushUtil.unBindPush();
                break;
            case UniApi.getAppAuthorizeSetting://获取权限的值
                if (data != null) {
                    // data must be a List of String names; names other than the two known ones are
                    // skipped, so ["cameraAuthorized","foo"] yields
                    // {"cameraAuthorized":"authorized"} or "denied".
                    List allPermissions = (List) data;
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < allPermissions.size(); i++) {
                        String item = (String) allPermissions.get(i);
                        if ("cameraAuthorized".equals(item)) {//相机
                            map.put("cameraAuthorized", hasCameraPermission() ? "authorized" : "denied");
                        } else if ("albumAuthorized".equals(item)) {//文件管理
                            map.put("albumAuthorized", hasPhotoPermission()? "authorized" : "denied");
                        }
                    }
                    // The map is sent as a JSON string, which is "{}" when no known names were
                    // asked for.
                    dcUniMPJSCallback.invoke(new Gson().toJson(map));
                }
                break;
            // Replies with statusCode 200 and the version name, or 404 and "0" when the name is
            // null or empty.
            case UniApi.getAppVersions: {//获取版本号
                String versionName = AppInfo.getPackageInfo().versionName;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("statusCode", TextUtils.isEmpty(versionName) ? 404 : 200);
                    jsonObject.put("data", TextUtils.isEmpty(versionName) ? "0" : versionName);
                } catch (Exception e) {
                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    object.put("statusCode", 404);
                    object.put("data", 0);
                    e.printStackTrace();
                }
                // The callback receives the JSONObject itself here, not a string as in the
                // permission branch.
                dcUniMPJSCallback.invoke(jsonObject);
                break;
            }

        }

    }

    // 检查摄像头权限
    private boolean hasCameraPermission() {
        // Any result other than PERMISSION_GRANTED counts as denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    // 检查存储权限（用于访问相册）
    private boolean hasPhotoPermission() {
        // Album access is judged only by READ_EXTERNAL_STORAGE.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param moduleCode 小程序类型
     * @param h5path     入口
     */
    private void joinXCX(String moduleCode, String id, String h5path) {
        // Resolves an AppCompatActivity from the stored context and lets UniManager open the
        // package for moduleCode and id at h5path.
        UniManager.getInstance().openWgt(Util.getAppCompatActivity(context), moduleCode, id, h5path);
    }

    /**
     * 打开微信小程序
     *
     * @param data 含userName和path的json
     */
    private void openWx(String data) {
        LogUtils.LOG_V("[jsAPPOpenWeapp] -> pkg = " + data);
        // Without WeChat installed only a toast appears; with it, empty data is ignored without
        // notice and malformed JSON only prints a stack trace.
        if (WXPayUtil.isWeChatAppInstalled(context)) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String userName = jsonObject.getString("userName");
                    String path = jsonObject.getString("path");
                    WXPayUtil.toXCX(context, userName, path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.T(context, "请安装微信app!!");
        }
    }

    /**
     * 打开uni应用
     *
     * @param id   id
     * @param page 路径
     */
    private void openUniMP(String id, String page) {
        // Opens the app by id at the given page with enableGestureClose set to true in extraData;
        // any error is only printed.
        try {
            UniMPOpenConfiguration uniMPOpenConfiguration = new UniMPOpenConfiguration();
            uniMPOpenConfiguration.redirectPath = page;
            //打开的时候，可以通过uniMPOpenConfiguration.extraData的值，传递到uniapp的App.js的onlaunch的参数中
            uniMPOpenConfiguration.extraData.put("enableGestureClose", true);
            DCUniMPSDK.getInstance().openUniMP(context, id, uniMPOpenConfiguration);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 向UniApp提供基本通讯的加密参数
     *
     * @param dcUniMPJSCallback 回调给Uni的值
     */
    private void postBaseDataToUni(DCUniMPJSCallback dcUniMPJSCallback) {
        LogUtils.LOG_V("[BseUni]-> init");
        // The reply is sent only from inside the token success callback, which itself runs only
        // after the server time has arrived.
        AppImpl.getInstance().time(new AddResultBack<Long>() {
            @Override
            public void onResultBack(Long serverTime) {
                DZTokenManager.getInstance().init(new CallBack2<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // BaseRequest combines the token and server time and also supplies the
                        // appId and appSecret used for signing.
                        BaseRequest baseRequest = new BaseRequest(token, serverTime);
                        long time = baseRequest.getTime();
                        String appId = baseRequest.getAppId();
                        String appSecret = baseRequest.getAppSecret();

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("Token", baseRequest.getToken());
                            jsonObject.put("AppId", appId);
                            jsonObject.put("Time", time);
                            // The fields are joined without separators, upper-cased and
                            // MD5-hashed; for example token abc, appId 7, time 100 and secret s
                            // hash TOKEN=ABCAPPID=7TIME=100APPSECRET=S.
                            StringBuffer sb = new StringBuffer();
                            sb.append("Token=").append(baseRequest.getToken()).append("AppId=").append(appId)
                                    .append("Time=").append(time).append("AppSecret=").append(appSecret);
                            jsonObject.put("Sign", MD5Util.getMD5(sb.toString().toUpperCase()));
                            // Only Token, AppId, Time and Sign go back to the mini-program; the
                            // secret is used only inside the signature.
                            dcUniMPJSCallback.invoke(jsonObject);
                            UniManager.showLog("[BseUni]->" + "AppId=" + appId + ",Time=" + time);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.T(context, e.getMessage());
                        }


                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On token failure only a log is written, so the mini-program gets no
                        // reply to this request.
                        UniManager.showLog("[BseUni]->" + msg);
                    }
                });
            }
        }, null);
    }

    /**
     * 分享公共
     *
     * @param stringExtra param
     * @param shareType   分享类型
     */
    public void shareCommon(String stringExtra, int shareType) {
        LogUtils.LOG_V("[shareFilterParam]->" + "shareCommon" + stringExtra);
        // Null or empty input shows a message and returns before any parsing.
        if (TextUtils.isEmpty(stringExtra)) {
            LogUtils.TOAST("暂无分享！");
            return;
        }
        Gson gson = new Gson();
        // Local to this call, so a second share arriving while this image downloads cannot change
        // what the download callbacks share.
        ShareFilterParamBean shareFilterParam = gson.fromJson(stringExtra, ShareFilterParamBean.class);
        LogUtils.LOG_V("[shareFilterParam]->" + "shareCommon" + gson.toJson(shareFilterParam));
        // With an image URL the bitmap is downloaded first; both the success and error callbacks
        // post to the main looper, and the error path shares the bundled default image instead.
        if (!TextUtils.isEmpty(shareFilterParam.getImgUrl())) {  //判空处理
            LogUtils.LOG_V("[shareFilterParam]->1");
            BitmapUtil.downImg(shareFilterParam.getImgUrl(), new CallBack<Bitmap>() {
                @Override
                public void success(Bitmap bitmap) {
                    LogUtils.LOG_V("[shareFilterParam]->2");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bean's shareType selects the style (1 for a web link card,
                            // anything else for a picture), while the method's shareType selects
                            // the WeChat target.
                            shareShop(shareFilterParam.getTitle(), shareFilterParam.getLink(), bitmap, shareFilterParam.getDesc(), shareFilterParam.shareType, shareType);
                        }
                    });
                }

                @Override
                public void error(int code, String msg) {
                    LogUtils.LOG_V("[shareFilterParam]->3");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_normal);
                            shareShop(shareFilterParam.getTitle(), shareFilterParam.getLink(), bitmap, shareFilterParam.getDesc(), shareFilterParam.shareType, shareType);
                        }
                    });
                }
            });
        } else {
            // Without an image URL the default image is used, and the share runs directly on the
            // calling thread.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_normal);
            shareShop(shareFilterParam.getTitle(), shareFilterParam.getLink(), bitmap, shareFilterParam.getDesc(), shareFilterParam.shareType, shareType);
        }
    }

    private void shareShop(String title, String url, Bitmap bitmap, String desc, int shareStyle, int shareType) {
        // A non-empty description is copied to the clipboard before either style of share.
        if (!TextUtils.isEmpty(desc)) {
            ClipboardUtil.setClipboard(context, desc);
        }
        LogUtils.LOG_V("[shareFilterParam]->" + "2");
        if (shareStyle == 1) {
            // Style 1 shrinks the image through imageZoom0 with the argument 30, then shares a web
            // link card.
            bitmap = BitmapUtil.imageZoom0(bitmap, 30);
            WXShare.shareWebUrl(context, title, desc, url, bitmap, shareType);
        } else {
            // Any other style first saves the bitmap to the photo album and shares the saved uri;
            // shareType 1 becomes true for the picture share's flag, and a save error only shows a
            // toast.
            StorageFileManager.newInstance().saveBitmapToPhotoAlbum(bitmap, new org.dalrifen.lib_storage.CallBack<SaveImageBean>() {
                @Override
                public void success(SaveImageBean data) {
                    WXShare.sharePictureToWX(context, desc, shareType == 1, data.uri);
                }

                @Override
                public void error(int code, String error) {
                    ToastUtil.T(context, error);
                }
            });
        }
    }

    public void runOnUiThread(Runnable runnable) {
        // A new Handler on the context's main looper is made on each call; the runnable is queued,
        // so it runs later rather than inline, even when called from the main thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(runnable);
    }
}
