// Stand-in for the app's file hosts: GET/HEAD files/<name> serves the built mini-program zips and
// server-data/files (the APK, the share image), and a "bytes=N-" or "bytes=N-M" Range header gets
// 206 with that part, as DownFileTask sends when it resumes a download.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class FileHandler implements HttpHandler {

    private final StubServers servers;

    FileHandler(StubServers servers) {
        this.servers = servers;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        String method = exchange.getRequestMethod();
        File file = new File(servers.zipDir, name);
        if (!file.isFile()) {
            file = new File(servers.dataDir, "files/" + name);
        }
        if (name.isEmpty() || name.contains("/") || name.contains("..") || name.endsWith(".part") || !file.isFile()) {
            StubServers.send(exchange, 404, "text/plain", "no such file: " + name);
            return;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            StubServers.send(exchange, 405, "text/plain", "GET only");
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            servers.lastRange = range;
            // Only one range of the form bytes=N- or bytes=N-M is read here. A suffix range such
            // as bytes=-500, a list of ranges, or a unit other than bytes gets 400. Under HTTP,
            // the suffix range would give the last 500 bytes, and a server may ignore the other
            // two cases and send the whole file with 200.
            String[] parts = range.trim().startsWith("bytes=") ? range.trim().substring(6).split("-", -1) : null;
            try {
                from = Long.parseLong(parts[0].trim());
                if (!parts[1].trim().isEmpty()) {
                    to = Math.min(Long.parseLong(parts[1].trim()), length - 1);
                }
            } catch (RuntimeException e) {
                StubServers.send(exchange, 400, "text/plain", "bad Range: " + range);
                return;
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".zip")) {
            return "application/zip";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
