// Stand-in for the app-version server (Constants.AppVersionUrl): GET api/Common/AppVersion/<app id>
// answers APPVersionResponse JSON {code, msg, data} from server-data/app-version.json, where
// "{host}" in a value becomes this server's base URL (the APK lies under files/).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class AppVersionHandler implements HttpHandler {

    static final String PREFIX = "/api/Common/AppVersion/";

    private final StubServers servers;

    AppVersionHandler(StubServers servers) {
        this.servers = servers;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PREFIX) || !"GET".equals(exchange.getRequestMethod())) {
            StubServers.send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        String appId = path.substring(PREFIX.length());
        String json = new String(Files.readAllBytes(new File(servers.dataDir, "app-version.json").toPath()), StandardCharsets.UTF_8)
                .replace("{host}", servers.appVersionUrl());
        JsonElement data = JsonParser.parseString(json).getAsJsonObject().get(appId);
        JsonObject answer = new JsonObject();
        if (data == null) {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "没有应用 " + appId + " 的版本");
        } else {
            answer.addProperty("code", 200);
            answer.addProperty("msg", "成功");
            answer.add("data", data);
        }
        StubServers.send(exchange, 200, "application/json", answer.toString());
    }
}
