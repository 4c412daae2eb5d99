package org.welvelix.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.dalrifen.lib_api.base.BaseData;
import org.dalrifen.lib_api.i.CallBack;
import org.welvelix.api.AppImpl;

import java.util.Map;

/**
 * Signed server calls through AppImpl.commonApi, with the reply turned into the caller's class.
 */
public class CommonApiRequest {

    public static void logcat(float time, String api, Map params, String result) {
        LogUtils.LOG_V("[commonApi] -> api= " + api + " ,time= " + time + "s"
                + "\n params= " + new Gson().toJson(params)
                + "\n result= " + result);
    }

    /**
     * Converts the payload (BaseData.getD() when given a BaseData) into clazz through Gson.
     * Returns null for an empty payload or one that does not fit clazz.
     */
    public static Object ObjectFormat(Object object, Class clazz) {
        if (object instanceof BaseData) {
            object = ((BaseData) object).getD();
        }
        if (object == null) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(gson.toJson(object), clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty reply or a BaseResponse whose Code is not 0 goes to onError.
     */
    public <T> void commonApi(String api, Map<String, Object> params, final Class<T> clazz, final CallBack<T> callBack) {
        ((AppImpl) AppImpl.getInstance()).commonApi(api, params, new org.welvelix.util.CallBack<Object>() {
            @Override
            public void success(Object obj) {
                if (callBack == null) {
                    return;
                }
                T r = clazz.cast(ObjectFormat(obj, clazz));
                if (r == null) {
                    callBack.onError("empty response");
                } else if (r instanceof BaseResponse && ((BaseResponse) r).Code != 0) {
                    callBack.onError(((BaseResponse) r).Msg);
                } else {
                    callBack.onSuccess(r);
                }
            }

            @Override
            public void error(int code, String msg) {
                if (callBack == null) {
                    return;
                }
                callBack.onError(msg);
            }
        });
    }
}
