/*
 * Converts request payloads to JSON with Gson, logs each JSON string verbosely, and wraps it in an
 * OkHttp RequestBody with a fixed media type per method.
 */
package org.welvelix.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Description : 工具
 */
public class PostJson {
    /**
     * Nests the content under a single "data" key before serializing, so a content of "abc" is
     * sent as {"data":"abc"}.
     */
    public static RequestBody getPostContentRequestBody(Object content) {
        Map<String, Object> map = new HashMap<>();
        map.put("data",content);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.LOG_V("-----post----> content=" + json);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * Serializes the map as it is, with no wrapper, so the body is JSON text while its declared
     * media type is form-urlencoded with the gbk charset.
     */
    public static RequestBody getPostContentRequestBody1(Map<String,Object> map) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.LOG_V("-----post----> content=" + json);
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gbk"), json);
    }

     /**
      * Same steps as getPostContentRequestBody1 but declares JSON with UTF-8, and the map is not
      * nested under "data".
      */
     public static RequestBody getPostSendImgRequestBody(Map<String,Object> map) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        LogUtils.LOG_V("-----post----> content=" + json);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
