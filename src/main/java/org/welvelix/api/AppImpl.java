/*
 * Carries out the app's server calls and delivers results on the main thread. commonApi chains
 * three asynchronous steps: time obtains a server timestamp, DZTokenManager supplies a token, and
 * the two form a BaseRequest whose headers sign a Retrofit POST made through
 * ApiRequest.getApiService. time reuses the value TenSecondUtil stored last while
 * TenSecondUtil.isTenSecond() holds. Otherwise it tries NTP and then the HTTP time endpoint,
 * saving any result through backTime. GetUniAppVersionTask runs on top of commonApi, while
 * APPVersionTask goes straight through BaseApiRequest.get2, and failures of the time, token and
 * request steps reach the caller's error callback.
 */
package org.welvelix.api;

import android.os.Handler;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.welvelix.base.Constants;
import org.welvelix.base.MyApplication;
import org.welvelix.bean.APPVersionResponse;
import org.welvelix.uni.UniAppVersionResponse;
import org.welvelix.util.AddResultBack;
import org.welvelix.util.CallBack;
import org.welvelix.util.CallBack2;
import org.welvelix.util.CommonApiRequest;
import org.welvelix.util.DZTokenManager;
import org.welvelix.util.LogUtils;
import org.welvelix.util.PostJson;
import org.welvelix.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.dalrifen.lib_api.base.BaseApiRequest;
import org.dalrifen.lib_api.base.BaseData;
import org.dalrifen.lib_api.base.BaseRequest;
import org.dalrifen.lib_api.servertime.NTP_UTC_Time;
import org.dalrifen.lib_api.servertime.TenSecondUtil;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 所有服务器交互接口方法实现
 *
 */

public class AppImpl implements ApiMethod {

    /**
     * Lazily created singleton, set under a lock on ApiMethod.class with a second null check so
     * that concurrent first calls create one instance.
     */
    private static ApiMethod app = null;

    public static ApiMethod getInstance() {
        if (app == null) {
            synchronized (ApiMethod.class) {
                if (app == null) {
                    app = new AppImpl();
                }
            }
        }
        return app;
    }

    /**
     * Posts runnable to the main looper of the application context, creating a new Handler each
     * time; the runnable runs later even when this is called from the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        new Handler(MyApplication.getContext().getMainLooper()).post(runnable);
    }

    /**
     * Sends map as the JSON body to path api, signed with a fresh server time and token. callBack
     * gets the BaseData on success, or a code and message on failure, always on the main thread,
     * and a null callBack silently drops the result. If no server time can be obtained, time
     * reports the failure to callBack and the request is never sent.
     */
    public void commonApi(final String api, final Map<String, Object> map, final CallBack<Object> callBack) {
        time(new AddResultBack<Long>() {
            @Override
            public void onResultBack(final Long serverTime) {
                DZTokenManager.getInstance().init(new CallBack2<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // Start time for the elapsed-seconds figure that is logged when the
                        // request finishes.
                        final long startTime = System.currentTimeMillis();
                        final BaseRequest dzBean = new BaseRequest(token, serverTime);
                        LogUtils.LOG_V("[postHead] -> api=  " + api + "\n headParam =" + new Gson().toJson(dzBean));
                        // Every request builds a new client and Retrofit instance, which replaces
                        // the builder that ApiRequest.cancelTag works from.
                        ApiServer restTask = ApiRequest.getApiService(dzBean);
                        restTask.api(api, PostJson.getPostContentRequestBody(map))
                                .subscribeOn(Schedulers.io())
                                .subscribeOn(Schedulers.newThread())
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseData<Object>>() {
                                    @Override
                                    public void onCompleted() {
                                        LogUtils.LOG_V("------------onCompleted -----------" + "[postHead] -> api=  " + api + "\n headParam =" + new Gson().toJson(dzBean));
                                    }
                                    @Override
                                    public void onError(final Throwable e) {
                                        long endTime = System.currentTimeMillis();
                                        // Converts elapsed milliseconds to seconds; for example,
                                        // 1500 ms gives 1.5.
                                        float time = (float) ((endTime - startTime) * 1.0 / 1000);
                                        CommonApiRequest.logcat(time, api, map, e.getMessage());
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callBack == null) {
                                                    return;
                                                }
                                                // Transport and parse failures always report code
                                                // -1, and the exception message is the only detail
                                                // passed on.
                                                callBack.error(-1, e.getMessage());
                                                if (LogUtils.isDebug) {
                                                    ToastUtil.T(MyApplication.getContext(), e.getMessage());
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNext(final BaseData<Object> baseData) {
                                        long endTime = System.currentTimeMillis();
                                        float time = (float) ((endTime - startTime) * 1.0 / 1000);
                                        CommonApiRequest.logcat(time, api, map, new Gson().toJson(baseData));
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callBack == null) {
                                                    return;
                                                }
                                                // success runs before the Code check below, so the
                                                // caller gets the data whatever value Code holds.
                                                callBack.success(baseData);
                                                Object d = baseData.getD();
                                                if (d != null) {
                                                    try {
                                                        // Re-serialises d to JSON to read its integer Code
                                                        // field for logging. If d has no Code or is not a
                                                        // JSON object, JSONException is thrown and only
                                                        // printed.
                                                        int code = new JSONObject(new Gson().toJson(d)).getInt("Code");
                                                        LogUtils.LOG_V("requestCode = " + code);
                                                        if (code != 0) {
                                                            if (api.equals(Api.CheckManaPswd)) {
                                                            }
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onError(final int code, final String e) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack == null) {
                                    return;
                                }
                                // Token failures keep the code from DZTokenManager and add that
                                // code to the message.
                                callBack.error(code, "token获取异常=" + e + ",code=" + code);
                                if (LogUtils.isDebug) {
                                    ToastUtil.T(MyApplication.getContext(), "Token获取失败");
                                }
                            }
                        });
                    }
                });
            }
        }, callBack);
    }

    /**
     * 获取服务器时间
     *
     * @param addResultBack
     * @param callBack
     */
    @Override
    public void time(final AddResultBack<Long> addResultBack, final CallBack callBack) {
        // When TenSecondUtil.isTenSecond() holds, the value last stored by backTime is reused
        // without a network call. It still goes through the main-thread queue, so the caller
        // always receives it asynchronously.
        if (TenSecondUtil.isTenSecond()) {
            LogUtils.LOG_V("[serverTime]->十秒内");
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (addResultBack == null) {
                        return;
                    }
                    addResultBack.onResultBack(TenSecondUtil.serverTime);
                }
            });
        } else {
            LogUtils.LOG_V("[serverTime]->超过了十秒");
            // callBack only hears about failures; a successful time arrives through addResultBack.
            ntpTime(addResultBack, callBack);
        }
    }

    /**
     * Tries NTP first; if NTP fails, it falls back to the HTTP endpoint in appServeTime, which is
     * started from the main thread.
     */
    public void ntpTime(final AddResultBack<Long> addResultBack, final CallBack<Long> callBack) {
        NTP_UTC_Time.getNTPTime(new org.dalrifen.lib_api.i.CallBack<Long>() {
            @Override
            public void onSuccess(Long serverTime) {
                backTime(serverTime, addResultBack);
            }

            @Override
            public void onError(String error) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        appServeTime(addResultBack, callBack);
                        if (LogUtils.isDebug) {
                            ToastUtil.T(MyApplication.getContext(), "NTP时间戳获取失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Single exit for a fetched server time; saving it with TenSecondUtil.save is what lets later
     * time calls skip the network while isTenSecond holds.
     */
    public void backTime(final long serverTime, final AddResultBack<Long> addResultBack) {
        TenSecondUtil.save(serverTime);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (addResultBack == null) {
                    return;
                }
                addResultBack.onResultBack(serverTime);
            }
        });
    }

    /**
     * Fetches the server time as plain text from Constants.TimeUrl, with the current millis in the
     * t query parameter so every URL is unique. The body must parse as a long, so "12345" becomes
     * 12345 and anything else goes to error.
     */
    public void appServeTime(final AddResultBack<Long> addResultBack, final CallBack<Long> callBack) {
        ApiRequest.get(Constants.TimeUrl + "?t=" + System.currentTimeMillis(), new CallBack<String>() {
            @Override
            public void success(String s) {
                LogUtils.LOG_V("[apptime]-> time.example:8220/time  success = " + s);
                // A body containing the text html is treated as a failure before any parse
                // attempt.
                if (s.contains("html")) {
                    ToastUtil.T(MyApplication.getContext(), s);
                    error(-1, s);
                    return;
                }
                try {
                    backTime(Long.parseLong(s), addResultBack);
                } catch (NumberFormatException e) {
                    error(-1, s);
                }
            }

            @Override
            public void error(int code, final String errorMsg) {
                LogUtils.LOG_V("[apptime]->errorMsg = " + errorMsg);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        callBack.error(-1, errorMsg);
                        if (LogUtils.isDebug) {
                            ToastUtil.T(MyApplication.getContext(), "服务器时间戳获取失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void APPVersionTask(final org.dalrifen.lib_api.i.CallBack<APPVersionResponse> callBack) {
        // Appends the fixed number 62 as text to the path, giving an address ending in
        // api/Common/AppVersion/62.
        String url = Constants.AppVersionUrl + Api.GetAPPVersion + 62;
        BaseApiRequest.get2(url, new org.dalrifen.lib_api.i.CallBack<String>() {
            @Override
            public void onSuccess(final String data) {
                // With no callBack, the response is not parsed at all.
                if (callBack == null) {
                    return;
                }
                try {
                    // Parsing into a JSONObject first rejects a body that is not a JSON object and
                    // sends it to the catch below; Gson then maps the text onto
                    // APPVersionResponse.
                    JSONObject object = new JSONObject(data);
                    final APPVersionResponse response = new Gson().fromJson(object.toString(), APPVersionResponse.class);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs code 200 and non-null data; any other code reports msg
                            // through onError.
                            if (response == null || response.code != 200 || response.data == null) {
                                callBack.onError(response.msg);
                                return;
                            }
                            callBack.onSuccess(response);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures report the exception text, also on the main thread.
                    runOnMainThread(() -> callBack.onError(e.toString()));
                }
            }

            @Override
            public void onError(final String error) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        callBack.onError(error);
                    }
                });
            }
        });
    }

    @Override
    public void GetUniAppVersionTask(String appVersionCode, final CallBack<UniAppVersionResponse> callBack) {
        // Sends the version code under the key AppVersionCode in the signed commonApi body.
        Map<String, Object> map = new HashMap<>();
        map.put("AppVersionCode", appVersionCode);
        commonApi(Api.GetUniAppVersion, map, new CallBack<Object>() {
            @Override
            public void success(Object obj) {
                if (callBack == null) {
                    return;
                }
                // ObjectFormat converts the generic BaseData into UniAppVersionResponse; a null
                // result means nothing usable came back.
                UniAppVersionResponse response = (UniAppVersionResponse) CommonApiRequest.ObjectFormat(obj, UniAppVersionResponse.class);
                // Only Code 0 with non-null Data counts as success; Code 0 with null Data falls to
                // the last branch and reports error with code 0 and Msg.
                if (response != null && response.Code == 0 && response.Data != null) {
                    callBack.success(response);
                } else if (response == null) {
                    callBack.error(-1, "empty response");
                } else {
                    callBack.error(response.Code, response.Msg);
                }
            }

            @Override
            public void error(int code, String errorMsg) {
                if (callBack == null) {
                    return;
                }
                // Replaces the code from commonApi with -1, so callers cannot tell token failures
                // from transport failures by code.
                callBack.error(-1, errorMsg);
            }
        });
    }
}
