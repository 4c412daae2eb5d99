/*
 * Handles callbacks from the push library's MessageReceiver. Shown notifications play a sound
 * chosen by ring type, and a tapped notification opens a message page with its category number.
 * Data messages go from onMessage to doMessage, then to a remote version request, then to
 * isCheckNewVersion, and finally to DialogActivity when the local package is outdated or missing.
 * doMessage needs TopActivityManager to be initialised and an Activity to be resumed. The static
 * lastTime throttle is shared by every receiver instance.
 */
package org.welvelix.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.Map;

import org.welvelix.R;
import org.welvelix.activity.DialogActivity;
import org.welvelix.activity.LauncherActivity;
import org.welvelix.activity.MyUniActivity;
import org.welvelix.api.AppImpl;
import org.welvelix.bean.PushBean;
import org.welvelix.uni.UniAppVersionBean;
import org.welvelix.uni.UniAppVersionResponse;
import org.welvelix.uni.UniFileInfoBean;
import org.welvelix.uni.UniManager;
import org.welvelix.uni.UniVersionTableManager;
import org.welvelix.util.CallBack;
import org.welvelix.util.LogUtils;
import org.welvelix.util.PlayMp3Manager;
import org.welvelix.util.Util;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收消息的Receiver，继承MessageReceiver
 */
public class MyMessageReceiver extends MessageReceiver {

    private Handler handler = new Handler();

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // 收到推送通知
        Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary
                + ", extraMap: " + extraMap);
        // ActJson arrives as JSON text (the extras are strings), so it is parsed on its own.
        PushBean.ActJsonBean bean = new Gson().fromJson(extraMap.get("ActJson"), PushBean.ActJsonBean.class);
        // Gson returns null for a null string, so a missing ActJson extra skips both the sound and
        // the log.
        if (bean != null) {
            // Ring types 6, 7 and 8 each pick a raw sound, and only type 6 goes through the
            // throttle in startPlayVoice; any other value plays nothing.
            switch (bean.getRingType()) {
                case 6:
                    startPlayVoice(context);
                    break;
                case 7:
                    PlayMp3Manager.newInstance(context).play(R.raw.order_jscl);
                    break;
                case 8:
                    PlayMp3Manager.newInstance(context).play(R.raw.order_jsfk);
                    break;
            }
            LogUtils.LOG_V("======extraMap========" + new Gson().toJson(bean));
        }
    }

    /**
     * Throttle for the type 6 sound, static because Android makes a new receiver for each
     * broadcast. lastTime starts at 0, so the first call always plays.
     */
    static long lastTime;
    /**
     * Minimum gap in milliseconds between type 6 sounds; unlike lastTime, it is held per instance.
     */
    long limitTime = 3000;

    private void startPlayVoice(Context context) {
        // The test is strict: with lastTime 10000, a call at 13000 is skipped and one at 13001
        // plays. lastTime moves only when the sound plays, so skipped calls do not extend the
        // wait.
        if (System.currentTimeMillis() - lastTime > limitTime) {
            PlayMp3Manager.newInstance(context).play(R.raw.order);
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId()
                + ", title: " + cPushMessage.getTitle()
                + ", content:" + cPushMessage.getContent());

        // Only the content string drives behaviour; the id and title are just logged.
        doMessage(context, cPushMessage.getContent());
    }

    /**
     * 解析ActJson中的CategoryType并打开消息页面
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extra) {
        Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extra);

        // extra is a JSON object whose ActJson value is itself JSON text, hence the second parse.
        // If ActJson or CategoryType is absent the tap does nothing, and malformed text ends in
        // the catch.
        try {
            JSONObject extraJson = new JSONObject(extra);
            if (extraJson.has("ActJson")) {
                String actJson = extraJson.getString("ActJson");
                JSONObject actJsonObject = new JSONObject(actJson);
                if (actJsonObject.has("CategoryType")) {
                    int categoryType = actJsonObject.getInt("CategoryType");
                    // The first device check takes an Activity route: it calls closeUni, flags
                    // LauncherActivity and starts MyUniActivity with the category number under
                    // uniPagePath. NEW_TASK is required because a receiver context is not an
                    // Activity.
                    if (Util.isHuaweiDevice(context)) {
                        UniManager.getInstance().closeUni();
                        LauncherActivity.isFromNotification = true;
                        Intent it = new Intent(context, MyUniActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra("uniPagePath", categoryType);
                        context.startActivity(it);
                    } else {
                        // Other devices open the fixed message page path through UniManager,
                        // passing the category number along.
                        if (Util.isXiaomiDevice()) {
                            UniManager.getInstance().openWgtPush("__UNI__D7824BE", "pages/mine/message/index", categoryType);
                        } else {
                            UniManager.getInstance().openWgtPush("__UNI__D7824BE", "pages/mine/message/index", categoryType);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

    /**
     * @param context        Context
     * @param title          标题
     * @param summary        内容
     * @param extraMap       扩展字段
     * @param openType       点击通知后的行为
     * @param openActivity   要打开的Activity
     * @param openUrl        要打开的URL
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary
                + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extra) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extra);

    }

    public class MessageBean {

        public String Tag;
        public String Type;
        public String Centext;
        public String Extension;
        public String State;
        public String CreateDate;
    }


    /**
     * Holds the Data of the last version response; it is written inside the network callback, not
     * when doMessage returns.
     */
    private UniAppVersionBean uniAppVersionBean;

    /**
     * Parses a data message body as PushBean and acts only when ActKey equals UniAppMsg, ignoring
     * case. Empty input returns at once; unparsable JSON is printed, leaving pushBean null, which
     * ends in the final error log.
     */
    private void doMessage(Context context, String msgJson) {
        LogUtils.LOG_V("======doMessage========" + new Gson().toJson(msgJson));
        if (TextUtils.isEmpty(msgJson)) {
            return;
        }

        PushBean pushBean = null;
        try {
            pushBean = new Gson().fromJson(msgJson, PushBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (pushBean != null) {
            if ("UniAppMsg".equalsIgnoreCase(pushBean.getActKey())) {
                // A prompt needs a live Activity to start from, so the message is dropped when
                // none is resumed or it is finishing or destroyed. getInstance throws unless
                // TopActivityManager.init ran earlier.
                Activity topActivity = TopActivityManager.getInstance().getTopActivity();
                if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                    // actJson.id is both the version code sent to the server and the key for the
                    // local table lookup.
                    final String uniVersionCode = pushBean.actJson.id;
                    if (TextUtils.isEmpty(uniVersionCode)) {
                        return;
                    }
                    //通过远程版本判断本地版本是否是最新的
                    AppImpl.getInstance().GetUniAppVersionTask(uniVersionCode, new CallBack<UniAppVersionResponse>() {
                        @Override
                        public void success(UniAppVersionResponse uniAppVersionResponse) {
                            UniManager.showLog("GetAppUniVersionTask success = " + new Gson().toJson(uniAppVersionResponse));
                            // A null Data or an empty UniFileUrl means there is nothing to fetch,
                            // so no prompt appears.
                            uniAppVersionBean = uniAppVersionResponse.Data;
                            if (uniAppVersionBean != null) {
                                if (!TextUtils.isEmpty(uniAppVersionBean.UniFileUrl)) {
                                    if (isCheckNewVersion(uniVersionCode, uniAppVersionBean.UniVersionId)) {
                                        //有新版本需要更新 弹框提示重新启动app
                                        UniManager.showLog("GetAppUniVersionTask success = 提示退出重启app Uni更新");
                                        // The dialog starts from the Activity captured before the
                                        // request was sent.
                                        Intent intent = new Intent(topActivity, DialogActivity.class);
                                        topActivity.startActivity(intent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void error(int errorCode, String errorMsg) {
                            UniManager.showLog("GetAppUniVersionTask error = " + errorMsg);
                        }
                    });

                }
            }
        } else {
            Log.e("doMessage", "解析失败，pushBean为null");
        }
    }

    /**
     * Returns true when the package must be fetched again, and false only when a local wgt file
     * exists and its stored id matches the remote id.
     */
    private boolean isCheckNewVersion(String uniVersionCode, int uniVersionId) {
        UniFileInfoBean uniFileInfoBean = UniVersionTableManager.newInstance().selectUniFileInfoByAppVersionCode(uniVersionCode);
        if (uniFileInfoBean != null && !TextUtils.isEmpty(uniFileInfoBean.UniWgtFilePath) && new File(uniFileInfoBean.UniWgtFilePath).exists()) {
            //本地有wgt文件
            //比较两个版本号
            if (uniVersionId != uniFileInfoBean.UniVersionId) {
                UniManager.showLog("有新版本需要更新");
                return true;
            }
            UniManager.showLog("已是最新版本，无需更新");
            return false;
        }
        // A row whose path is empty or whose file is gone is deleted before returning true, so a
        // later lookup finds no stale row. When there is no row at all, the result is also true.
        if (uniFileInfoBean != null) {
            UniVersionTableManager.newInstance().deleteByAppVersionCode(uniFileInfoBean.AppVersionCode);
        }
        UniManager.showLog("表示文件不存在 需要下载");
        //表示文件不存在 需要下载
        return true;
    }
}
