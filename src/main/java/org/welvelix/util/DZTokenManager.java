/*
 * Keeps the login token in SharedPreferences through SharedPreferencesUtil, together with its
 * expiry and the time it was saved, and gets a new token by logging in. CustomerLoginTask builds
 * the request from UserInfoManager's stored name, password and machine code and posts it to
 * Account.svc/CustomerLogin through CommonApiRequest. On success it stores the user data and the
 * token, then hands the token to the callback. init only reads the cached token, with no network
 * call, and getInstance lazily creates one shared instance.
 */
package org.welvelix.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.dalrifen.lib_api.i.CallBack;

import java.util.HashMap;

public class DZTokenManager {


    /**
     * The three keys are written together: save sets all of them and clearToken resets all of
     * them.
     */
    public final static String TOKEN = "dz_token";
    public final static String TOKEN_TIME = "dz_token_time";
    public final static String LAST_SAVE_TIME = "dz_last_save";
    private static DZTokenManager manager;

    private DZTokenManager() {
    }

    public static DZTokenManager getInstance() {
        if (manager == null) {
            manager = new DZTokenManager();
        }
        return manager;
    }


    public void clearToken() {
        SharedPreferencesUtil.saveString(TOKEN, "");
        SharedPreferencesUtil.saveLong(TOKEN_TIME, 0L);
        SharedPreferencesUtil.saveLong(LAST_SAVE_TIME, 0L);
    }


    // save token
    public void save(String token, long expireTime) {
        SharedPreferencesUtil.saveString(TOKEN, token);
        SharedPreferencesUtil.saveLong(TOKEN_TIME, expireTime);
        // The save time is in epoch milliseconds and is the base for the elapsed-time check in
        // isCheckToken.
        SharedPreferencesUtil.saveLong(LAST_SAVE_TIME, System.currentTimeMillis());

    }

    public void init(CallBack2<String> back) {
        String token = SharedPreferencesUtil.readString(TOKEN);
        if (back == null) return;
        // Before any login (or after clearToken) the fixed word "Token" is sent instead.
        back.onSuccess(TextUtils.isEmpty(token) ? "Token" : token);
        LogUtils.LOG_V("[" + "CustomerLoginTask" + "]->缓存 token= " + token);
    }


    public void CustomerLoginTask(CallBack2<String> callBack) {
        LoginBean loginBean = new LoginBean();
        loginBean.LoginName = UserInfoManager.getInstance().LoginName;
        loginBean.LoginPassword = UserInfoManager.getInstance().LoginPwd;
        LoginBean.ReqDeviceBean reqDeviceBean = new LoginBean.ReqDeviceBean();
        // With no Machine, MachineCode stays null; MachineId is never set here.
        if (UserInfoManager.getInstance().Machine != null) {
            reqDeviceBean.MachineCode = UserInfoManager.getInstance().Machine.MachineCode;
        }

        loginBean.ReqDevice = reqDeviceBean;
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("LoginName", loginBean.LoginName);
        paramsMap.put("LoginPassword", loginBean.LoginPassword);
        paramsMap.put("ReqDevice", loginBean.ReqDevice);

        new CommonApiRequest().commonApi("Account.svc/CustomerLogin", paramsMap, LoginResponse.class, new CallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {


                LogUtils.LOG_V("[" + "CustomerLoginTask" + "]->onSuccess=" + new Gson().toJson(response));
                //每次获取新的token，先清空之前的缓存，在重新赋值
                DZTokenManager.this.clearToken();
                //登录成功，将信息保存起来
                UserInfoManager.getInstance().insertUserInfo(response.Data);
                // Stores the new token with the expiry exactly as received and the current time,
                // so isCheckToken measures from this login.
                DZTokenManager.this.save(response.Data.Token, response.Data.ExpireTime);
                if (callBack != null) {
                    callBack.onSuccess(response.Data.Token);
                }
            }

            @Override
            public void onError(String failure) {

                LogUtils.LOG_V("[" + "CustomerLoginTask" + "]->onError = " + failure);
                if (callBack != null) {
                    // Failures reach the caller with code -1 and the raw failure text.
                    callBack.onError(-1, failure);
                }
            }
        });

    }


    // 判断是否需要刷新token
    private boolean isCheckToken() {
        // Compares the elapsed seconds since the last save with the stored expiry minus 60, which
        // treats the expiry as a duration in seconds. Example: an expiry of 3600 saved 3540 s ago
        // gives 3540 >= 3540, so a refresh is needed. After clearToken both values are 0, so the
        // check is always true.
        long lastTime = SharedPreferencesUtil.readLong(LAST_SAVE_TIME);
        long tempTime = (System.currentTimeMillis() - lastTime) / 1000;
        LogUtils.LOG_V("[" + "CustomerLoginTask" + "]->tempTime=" + tempTime);
        //剩余有效期不足60s时需要刷新
        if (tempTime >= SharedPreferencesUtil.readLong(TOKEN_TIME) - 60) return true;
        else return false;
    }
}
