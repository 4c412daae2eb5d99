// Stand-in for the app's servers, which can't be reached from here: the API server
// (Constants.ApiUrl), the app-version server (Constants.AppVersionUrl), the time server
// (Constants.TimeUrl) and the NTP server (NTP_UTC_Time.host/port), all on 127.0.0.1 with
// ephemeral ports, answering from the data files in stubs/server-data.
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.dalrifen.lib_api.servertime.NTP_UTC_Time;
import org.welvelix.base.Constants;
import org.welvelix.uni.UniManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts every server; {@link #pointAppHere()} points the app's host settings at them.
 */
public class StubServers {

    public static final String HOST = "127.0.0.1";

    final File dataDir;
    // built mini-program zips
    final File zipDir;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    volatile String lastRange;

    private HttpServer api;
    private HttpServer appVersion;
    private HttpServer time;
    private NtpServer ntp;

    private StubServers(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.zipDir = Files.createTempDirectory("stub-server-files").toFile();
    }

    /** Starts all servers on the data in stubs/server-data (relative to the working directory). */
    public static StubServers start() throws IOException {
        return start(new File("stubs/server-data"));
    }

    public static StubServers start(File dataDir) throws IOException {
        if (!new File(dataDir, "uni-versions.json").isFile()) {
            throw new IOException("no server data in " + dataDir.getAbsolutePath());
        }
        StubServers s = new StubServers(dataDir);
        FileHandler files = new FileHandler(s);
        s.api = s.http(new ApiHandler(s), files);
        s.appVersion = s.http(new AppVersionHandler(s), files);
        s.time = s.http(exchange -> {
            if (!"/time".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            send(exchange, 200, "text/plain", String.valueOf(System.currentTimeMillis()));
        }, null);
        s.ntp = new NtpServer(s);
        // the zips the version list links, built now so the first download doesn't wait
        for (ApiHandler.UniVersion v : ApiHandler.uniVersions(dataDir)) {
            s.zipFor(v.Wgt, v.UniVersionId);
        }
        return s;
    }

    private HttpServer http(HttpHandler root, FileHandler files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", counted(root));
        if (files != null) {
            server.createContext("/files/", counted(files));
        }
        server.setExecutor(executor);
        server.start();
        return server;
    }

    private HttpHandler counted(HttpHandler handler) {
        return exchange -> {
            count(exchange.getRequestURI().getPath());
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        };
    }

    void count(String path) {
        counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
    }

    /** Points Constants' host settings and NTP_UTC_Time at these servers. */
    public void pointAppHere() {
        Constants.ApiUrl = apiUrl();
        Constants.AppVersionUrl = appVersionUrl();
        Constants.TimeUrl = timeUrl();
        NTP_UTC_Time.host = HOST;
        NTP_UTC_Time.port = ntpPort();
    }

    public void stop() {
        api.stop(0);
        appVersion.stop(0);
        time.stop(0);
        ntp.stop();
        executor.shutdownNow();
        delete(zipDir);
    }

    public String apiUrl() {
        return "http://" + HOST + ":" + api.getAddress().getPort() + "/";
    }

    public String appVersionUrl() {
        return "http://" + HOST + ":" + appVersion.getAddress().getPort() + "/";
    }

    public String timeUrl() {
        return "http://" + HOST + ":" + time.getAddress().getPort() + "/time";
    }

    public int ntpPort() {
        return ntp.port();
    }

    /** URL of a file of server-data/files (the share image is "share.png"). */
    public String fileUrl(String name) {
        return apiUrl() + "files/" + name;
    }

    /**
     * Requests seen for a path, e.g. "/AppCommon.Svc/GetUniAppVersion", "/Account.svc/CustomerLogin",
     * "/api/Common/AppVersion/62", "/time", "/files/welvelix-1.1.8.apk"; "ntp" for NTP packets.
     */
    public int requests(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    /** The last Range header a file request carried, or null. */
    public String lastRange() {
        return lastRange;
    }

    /**
     * The zip for one package version: one encrypted entry "<wgt>.wgt" (the package folder
     * server-data/wgt/<wgt> zipped), password UniManager.wgtPassWd.
     */
    synchronized File zipFor(String wgt, int uniVersionId) throws IOException {
        File zip = new File(zipDir, wgt + "-" + uniVersionId + ".zip");
        if (zip.isFile()) {
            return zip;
        }
        File source = new File(dataDir, "wgt/" + wgt);
        if (!source.isDirectory()) {
            throw new IOException("no package folder " + source);
        }
        File work = new File(zipDir, "build-" + wgt + "-" + uniVersionId);
        work.mkdirs();
        File wgtFile = new File(work, wgt + ".wgt");
        ZipParameters plain = new ZipParameters();
        plain.setIncludeRootFolder(false);
        try (ZipFile z = new ZipFile(wgtFile)) {
            z.addFolder(source, plain);
        }
        ZipParameters encrypted = new ZipParameters();
        encrypted.setEncryptFiles(true);
        encrypted.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        File part = new File(zipDir, zip.getName() + ".part");
        try (ZipFile z = new ZipFile(part, UniManager.wgtPassWd.toCharArray())) {
            z.addFile(wgtFile, encrypted);
        }
        delete(work);
        if (!part.renameTo(zip)) {
            throw new IOException("cannot write " + zip);
        }
        return zip;
    }

    static void send(com.sun.net.httpserver.HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
