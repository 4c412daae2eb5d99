package org.dalrifen.lib_api.base;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.dalrifen.lib_api.i.CallBack;

public class BaseApiRequest {

    /**
     * GET 请求，返回内容字符串（在 okhttp 的线程回调）
     */
    public static void get2(String url, final CallBack<String> callBack) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        httpClient.newCall(new Request.Builder()
                .url(url)
                .get()
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        callBack.onError("HTTP " + response.code());
                        return;
                    }
                    callBack.onSuccess(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }
}
