// Stand-in for the app's API server (Constants.ApiUrl): POST AppCommon.Svc/GetUniAppVersion and
// Account.svc/CustomerLogin with the {"data": ...} body PostJson builds and the Token/AppId/Time/Sign
// headers ApiRequest.HttpInterceptor sets, answered in the {"d": {Code, Msg, Costtime, Data}} wrapper
// BaseData reads, from server-data/uni-versions.json and server-data/users.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.dalrifen.lib_api.base.BaseRequest;
import org.dalrifen.lib_api.servertime.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

class ApiHandler implements HttpHandler {

    static final String GET_UNI_APP_VERSION = "/AppCommon.Svc/GetUniAppVersion";
    static final String CUSTOMER_LOGIN = "/Account.svc/CustomerLogin";
    // token lifetime in seconds when users.json gives none
    static final long DEFAULT_EXPIRE = 7200;

    /** One entry of uni-versions.json. */
    static class UniVersion {
        String AppVersionCode;
        String AppUniVersionId;
        int UniVersionId;
        String UniVersionCode;
        String VersionName;
        String ModifyDate;
        // package folder under server-data/wgt
        String Wgt;
    }

    private final StubServers servers;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    ApiHandler(StubServers servers) {
        this.servers = servers;
    }

    static List<UniVersion> uniVersions(File dataDir) throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "uni-versions.json").toPath()), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, new TypeToken<List<UniVersion>>() {
        }.getType());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        long start = System.currentTimeMillis();
        String path = exchange.getRequestURI().getPath();
        boolean uni = GET_UNI_APP_VERSION.equalsIgnoreCase(path);
        boolean login = CUSTOMER_LOGIN.equalsIgnoreCase(path);
        if (!uni && !login) {
            StubServers.send(exchange, 404, "text/plain", "no such service: " + path);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject d;
        String signError = checkSign(exchange);
        JsonObject data = readData(exchange.getRequestBody());
        if (signError != null) {
            d = answer(401, signError, null);
        } else if (data == null) {
            d = answer(400, "请求内容缺少 data", null);
        } else if (uni) {
            d = getUniAppVersion(data);
        } else {
            d = customerLogin(data);
        }
        d.addProperty("Costtime", System.currentTimeMillis() - start);
        JsonObject body = new JsonObject();
        body.add("d", d);
        StubServers.send(exchange, 200, "application/json", gson.toJson(body));
    }

    /** Returns why the signed headers are refused, or null when they are right. */
    private String checkSign(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Token");
        String appId = exchange.getRequestHeaders().getFirst("AppId");
        String time = exchange.getRequestHeaders().getFirst("Time");
        String sign = exchange.getRequestHeaders().getFirst("Sign");
        if (token == null || appId == null || time == null || sign == null) {
            return "缺少签名参数";
        }
        if (!appId.equals(BaseRequest.AppId)) {
            return "AppId 无效";
        }
        String expected = MD5Util.getMD5(("Token=" + token + "AppId=" + appId + "Time=" + time
                + "AppSecret=" + BaseRequest.AppSecret).toUpperCase());
        if (!expected.equalsIgnoreCase(sign)) {
            return "签名错误";
        }
        return null;
    }

    private JsonObject readData(InputStream in) throws IOException {
        try {
            JsonElement body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (body.isJsonObject() && body.getAsJsonObject().get("data") instanceof JsonObject) {
                return body.getAsJsonObject().getAsJsonObject("data");
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        return null;
    }

    private JsonObject getUniAppVersion(JsonObject data) throws IOException {
        String code = string(data, "AppVersionCode");
        if (code == null || code.isEmpty()) {
            return answer(1, "AppVersionCode不能为空", null);
        }
        for (UniVersion v : uniVersions(servers.dataDir)) {
            if (code.equals(v.AppVersionCode)) {
                File zip = servers.zipFor(v.Wgt, v.UniVersionId);
                JsonObject bean = new JsonObject();
                bean.addProperty("AppUniVersionId", v.AppUniVersionId);
                bean.addProperty("UniVersionId", v.UniVersionId);
                bean.addProperty("UniFileUrl", servers.apiUrl() + "files/" + zip.getName());
                bean.addProperty("VersionName", v.VersionName);
                bean.addProperty("AppVersionCode", v.AppVersionCode);
                bean.addProperty("UniVersionCode", v.UniVersionCode);
                bean.addProperty("ModifyDate", v.ModifyDate);
                return answer(0, "成功", bean);
            }
        }
        return answer(2, "没有 AppVersionCode=" + code + " 的资源包", null);
    }

    private JsonObject customerLogin(JsonObject data) throws IOException {
        String name = string(data, "LoginName");
        String password = string(data, "LoginPassword");
        String json = new String(Files.readAllBytes(new File(servers.dataDir, "users.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            if (name == null || !name.equals(string(user, "LoginName"))) {
                continue;
            }
            if (password == null || !password.equals(string(user, "LoginPassword"))) {
                return answer(2, "密码错误", null);
            }
            JsonObject result = user.deepCopy();
            result.remove("LoginPassword");
            result.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
            if (!result.has("ExpireTime")) {
                result.addProperty("ExpireTime", DEFAULT_EXPIRE);
            }
            return answer(0, "登录成功", result);
        }
        return answer(1, "用户不存在", null);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject d = new JsonObject();
        d.addProperty("Code", code);
        d.addProperty("Msg", msg);
        d.add("Data", data);
        return d;
    }
}
