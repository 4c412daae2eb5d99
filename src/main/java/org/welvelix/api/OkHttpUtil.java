/*
 * Builds short-timeout OkHttp clients that share one connection pool, and uses them to fetch a URL
 * and hand the unread Response to the caller.
 */
package org.welvelix.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.welvelix.util.CallBack3;

public class OkHttpUtil {

    /**
     * 超时
     */
    private static final int minCONNECT_TIMEOUT = 3000;// 连接超时时长毫秒
    private static final int minREAD_TIMEOUT = 3000;// 读的超时时长毫秒
    private static final int minWRITE_TIMEOUT = 3000;// 写的超时时长毫秒
    private static final int connectionPoolSize = 1000;// 连接池大小
    /**
     * Static pool shared by every client that getHttpClient builds, keeping up to 1000 idle
     * connections for 30 minutes each.
     */
    private static ConnectionPool mConnectionPool = new ConnectionPool(connectionPoolSize, 30, TimeUnit.MINUTES);
    private static final String ContentType = "application/json;charset=utf-8";
    private static final String AcceptType = "application/json;charset=utf-8";
    private static final MediaType MediaType_ContentType = MediaType.parse(ContentType);

    /**
     * Returns a new client on each call; only the pool is shared, so connections are reused across
     * clients while timeouts stay at 3 seconds.
     */
    public static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(minCONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(minREAD_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(minWRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(mConnectionPool)
                .build();
    }

    /**
     * Plain GET of url. onSuccess receives the Response on an OkHttp worker thread for any HTTP
     * status, with the body still unread, so the callee must consume or close it.
     */
    public static void downFile(String url, final CallBack3<Response> callBack3) {
        OkHttpUtil.getHttpClient().newCall(new Request.Builder()
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack3 != null) {
                    callBack3.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callBack3 != null) {
                    callBack3.onSuccess(response);
                }
            }
        });
    }
}
