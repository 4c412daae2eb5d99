/*
 * Builds the HTTP clients used for server calls. getApiService resets the shared httpClient
 * builder and may add the logging and header interceptors. createService then turns that builder
 * into a Retrofit ApiServer with Gson and RxJava adapters, and cancelTag later cancels queued
 * calls through the same builder, so it does nothing until getApiService has run. post, get and
 * GET_RequestToByte bypass Retrofit: each builds its own client and hands the raw body to a
 * CallBack. NullOnEmptyConverterFactory and HttpInterceptor are the plug-ins used on the Retrofit
 * path.
 */
package org.welvelix.api;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.welvelix.base.Constants;
import org.welvelix.util.CallBack;
import org.welvelix.util.LogUtils;
import org.dalrifen.lib_api.base.BaseRequest;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiRequest {

    /**
     * Sends the lines the interceptor hands it to LogUtils.LOG_V with a "[logging]->" prefix; only
     * getApiService(BaseRequest) adds it to a client.
     */
    public static HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            LogUtils.LOG_V("[logging]->" + message);
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (message.contains("{\"data\"") || message.contains("{\"d\"")) {

            }
        }
    });
    /**
     * Builder last set by getApiService; createService and both cancelTag methods read it. It
     * stays null until the first getApiService call, and each later call replaces it, dropping the
     * earlier builder.
     */
    private static OkHttpClient.Builder httpClient;

    /**
     * Returns a fresh builder with 20-second connect and read timeouts and no interceptors;
     * callers add their own before building.
     */
    private static OkHttpClient.Builder httpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
    }

    /**
     * Builds a client from the current httpClient builder and binds serviceClass to baseUrl, so
     * getApiService must have set httpClient first. synchronized serialises this build with other
     * createService calls.
     */
    public static synchronized <S> S createService(Class<S> serviceClass, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .client(httpClient.build())
                .baseUrl(baseUrl)
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Plain client for any base URL, with no logging and no signing headers.
     */
    public static ApiServer getApiService(String baseUrl) {
        httpClient = httpClient();
        return createService(ApiServer.class, baseUrl);
    }

    /**
     * Signed client for Constants.ApiUrl: HttpInterceptor copies the token, app id, time and
     * signature from head onto every request.
     */
    public static ApiServer getApiService(BaseRequest head) {
        httpClient = httpClient();
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(new HttpInterceptor(head));
        return createService(ApiServer.class, Constants.ApiUrl);
    }

    /**
     * Cancels only calls still waiting in the dispatcher queue and leaves running calls alone.
     * Building from the stored builder reuses that builder's dispatcher, so this reaches only
     * calls from clients built from the latest builder.
     */
    public static void cancelTag() {
        if (httpClient == null) {
            return;
        }
        OkHttpClient client = httpClient.build();
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    /**
     * Same as cancelTag() but limited to queued calls whose request tag equals tag; tag must not
     * be null, because equals is called on it.
     */
    public static void cancelTag(Object tag) {

        if (httpClient == null) {
            return;
        }
        OkHttpClient client = httpClient.build();

        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

    }

    /**
     * Posts formBody asynchronously on a new client with 20-second timeouts. The body goes to
     * success whatever the HTTP status and is decoded with the platform default charset. Network
     * failures and body read errors reach error with code 0, and both callbacks run on an OkHttp
     * worker thread, not the main thread.
     */
    public static void post(String url, FormBody formBody, final CallBack<String> callBack) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        httpClient.newCall(new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(url)
                .post(formBody)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.error(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = response.body().bytes();
                    callBack.success(new String(bytes));
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.error(0, e.getMessage());
                }
            }
        });
    }

    /**
     * Asynchronous GET with the same timeouts and body handling as post, except that failures
     * report code -1. AppImpl.appServeTime uses it to fetch the server time.
     */
    public static void get(String url, final CallBack<String> callBack) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        httpClient.newCall(new Request.Builder()
                .url(url)
                .addHeader("Content-type", "application/json")
                .get()
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.error(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = response.body().bytes();
                    callBack.success(new String(bytes));
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.error(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * Asynchronous GET that returns the raw body bytes, with shorter 5-second connect and read
     * timeouts; failures report code -1.
     */
    public static void GET_RequestToByte(String url, final CallBack<byte[]> callBack) {
        new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).build()
                .newCall(
                        new Request.Builder()
                                .url(url)
                                .get()
                                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callBack.error(-1, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            byte[] bytes = response.body().bytes();
                            callBack.success(bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callBack.error(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Adds a JSON Content-type header to every request. When a BaseRequest is supplied, it also
     * adds the Token, AppId, Time and Sign headers taken from it.
     */
    public static class HttpInterceptor implements Interceptor {

        BaseRequest dzBean;

        public HttpInterceptor(BaseRequest dzBean) {
            this.dzBean = dzBean;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                builder.addHeader("Content-type", "application/json");
                if (dzBean != null) {
                    // header() replaces any value already set under the same name, unlike
                    // addHeader above; Time is a long converted to its decimal string.
                    builder.header("Token", dzBean.getToken());
                    builder.header("AppId", dzBean.getAppId());
                    builder.header("Time", dzBean.getTime() + "");
                    builder.header("Sign", dzBean.getSign());
                }
                return chain.proceed(builder.build());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wraps the next converter in the chain so that a body with Content-Length 0 yields null
     * instead of reaching the delegate parser.
     */
    public static class NullOnEmptyConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // nextResponseBodyConverter skips this factory and returns the converter after it, so
            // the wrapper never calls itself.
            final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    // contentLength() is -1 when the length is unknown, so only an explicit zero
                    // length short-circuits.
                    if (body.contentLength() == 0) return null;
                    return delegate.convert(body);
                }
            };
        }

    }
}
