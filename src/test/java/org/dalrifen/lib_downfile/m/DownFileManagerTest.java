/*
 * Exercises the resumable download against local stub servers. The DownFileManager singleton is
 * initialised with the application in setUp and keeps a table row per URL. It compares that row
 * with the partial file on disk, asks the server for the length, then fetches the rest with a
 * Range header. The tests cover whether a file counts as downloaded, the percentage derived from
 * the row, stopping a transfer, resuming, error statuses and servers that ignore Range. Listener
 * callbacks arrive from background work, so they are recorded as strings and polled with
 * AppRun.waitFor. tearDown restores the process-wide proxy selector, stops the servers and clears
 * the singletons.
 */
package org.dalrifen.lib_downfile.m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.dalrifen.lib_downfile.bean.DownFileBean;
import org.dalrifen.lib_downfile.i.DownListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvelix.AppRun;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import stubserver.StubServers;

/** The resumed download: DownFileManager with DownFileTask and downFileTable. */
@RunWith(RobolectricTestRunner.class)
public class DownFileManagerTest {

    /**
     * The stub servers serve this file from stubs/server-data/files; its 7088 bytes are the total
     * that the percentages below are computed against.
     */
    private static final String APK = "welvelix-1.1.8.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ProxySelector.setDefault is process-wide, so the original selector is saved before any test
     * replaces it.
     */
    private final ProxySelector defaultProxy = ProxySelector.getDefault();
    private StubServers servers;
    private byte[] apk;
    private String url;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        apk = Files.readAllBytes(Path.of("stubs/server-data/files", APK));
        url = servers.fileUrl(APK);
        // init runs before every test because tearDown clears the singleton and each test gets a
        // new Application.
        DownFileManager.getInstance().init(app);
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(defaultProxy);
        servers.stop();
        AppRun.forgetStatics();
    }

    @Test
    public void tellsWhetherAFileIsDownedItsProgressAndStopsARunningDownload() throws Exception {
        DownFileManager manager = DownFileManager.getInstance();
        // whole holds all of the APK but has no table row; part holds 3000 bytes plus a row
        // recording 3000 of apk.length.
        File whole = file("whole.apk", apk.length);
        File part = partWithRow(3000);
        Boolean[] downed = new Boolean[2];
        manager.isFileDowned(whole.getPath(), url, b -> downed[0] = b);
        manager.isFileDowned(part.getPath(), url, b -> downed[1] = b);
        // isFileDowned answers asynchronously, so the test waits until both callbacks have landed.
        AppRun.waitFor(() -> downed[0] != null && downed[1] != null, 20000);
        assertTrue(downed[0]);
        assertFalse(downed[1]);
        long[] percent = {-1};
        manager.defaultProgress(url, p -> percent[0] = p);
        // 3000 * 100 / 7088 is about 42.3, which truncates to 42.
        assertEquals(42, percent[0]);  // 3000 of 7088 bytes
        DownFileBean big = AppSQLiteManager.getInstance().getDownFileDao().queryByFileUrl(url);
        // Both values are above Integer.MAX_VALUE; 3e9 of 4e9 gives 75 only if progress and length
        // stay longs, and the next check shows the stored length round-trips intact.
        big.currentProgress = 3_000_000_000L;
        big.fileTotalLength = 4_000_000_000L;
        AppSQLiteManager.getInstance().getDownFileDao().update(big);
        manager.defaultProgress(url, p -> percent[0] = p);
        assertEquals(75, percent[0]);
        assertEquals(4_000_000_000L, AppSQLiteManager.getInstance().getDownFileDao().queryData().get(0).fileTotalLength);

        // the transfer itself (after the length request) reaches a socket that never answers
        int asked = servers.requests("/files/" + APK);
        // A loopback socket that accepts one connection and never replies, so the transfer hangs
        // and can be stopped mid-way.
        ServerSocket hole = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Socket[] held = new Socket[1];
        new Thread(() -> {
            try {
                // The accepted socket is kept so the test can read from it and see when the client
                // closes it.
                held[0] = hole.accept();
            } catch (IOException ignored) {
            }
        }).start();
        // Connections made before the manager's length request raises the request count above
        // asked go direct to the stub server; later ones use the hole as an HTTP proxy, so only
        // the transfer itself gets stuck.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(servers.requests("/files/" + APK) > asked ? new Proxy(Proxy.Type.HTTP, hole.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        Recorder heard = new Recorder();
        // A new file name, so there is nothing on disk to resume.
        manager.listener(heard).downUrl(url).saveFilePath(new File(app.getFilesDir(), "stopped.apk").getPath()).start();
        // A held socket means the transfer's connection has reached the hole.
        AppRun.waitFor(() -> held[0] != null, 20000);
        assertTrue(manager.isDowning());
        manager.stop();
        // isDowning is already false when stop returns, before the connection is seen closing.
        assertFalse(manager.isDowning());
        // The timeout makes the read loop fail instead of hanging if stop left the connection
        // open.
        held[0].setSoTimeout(10000);
        InputStream in = held[0].getInputStream();
        while (in.read() != -1) {
            // the request, then the end of the connection the stop closed
        }
        hole.close();
        // Gives any late callback time to reach the main looper.
        AppRun.idle(300);
        // A stopped download reports nothing at all to its listener, not even onPrepare.
        assertTrue(heard.events.isEmpty());
    }

    @Test
    public void resumesFromTheBytesPresentAndCountsThemInTheProgress() throws Exception {
        File part = partWithRow(3000);
        Recorder heard = new Recorder();
        DownFileManager.getInstance().listener(heard).downUrl(url).saveFilePath(part.getPath()).start();
        // Waits for onComplete, which the Recorder logs as "complete".
        AppRun.waitFor(() -> heard.events.contains("complete"), 20000);

        // The transfer asks from byte 3000 onward, the count of bytes already on disk.
        assertEquals("bytes=3000-", servers.lastRange());
        // The existing bytes are kept and the rest appended, so the file ends up equal to the
        // whole APK.
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
        // onPrepare reports the 42% already present and the total of 7088.
        assertEquals("prepare 42 7088", heard.events.get(0));
        // The event just before "complete" is the final progress of 100.
        assertEquals("100", heard.events.get(heard.events.size() - 2));
        // Progress never drops below the starting 42.
        assertTrue(heard.events.subList(1, heard.events.size() - 1).stream().allMatch(p -> Long.parseLong(p) >= 42));
        List<DownFileBean> rows = AppSQLiteManager.getInstance().getDownFileDao().queryData();
        // The existing row for the URL is updated in place; no second row is inserted.
        assertEquals(1, rows.size());
        assertEquals(apk.length, rows.get(0).currentProgress);
        assertEquals(apk.length, rows.get(0).fileTotalLength);
    }

    @Test
    public void failsOnAnErrorStatusAndWritesAWholeFileAnswerFromTheStart() throws Exception {
        DownFileManager manager = DownFileManager.getInstance();
        File missing = new File(app.getFilesDir(), "missing.apk");
        Recorder failed = new Recorder();
        // The stub servers have no missing.apk, so the request returns 404.
        manager.listener(failed).downUrl(servers.fileUrl("missing.apk")).saveFilePath(missing.getPath()).start();
        // Waits until an event follows prepare and the manager has stopped downloading.
        AppRun.waitFor(() -> failed.events.size() > 1 && !manager.isDowning(), 20000);
        // With no known length, onPrepare reports 0 and -1; the failure message then carries the
        // status.
        assertEquals(List.of("prepare 0 -1", "fail HTTP 404"), failed.events);

        // a server that ignores the Range header and sends the whole file
        MockWebServer whole = new MockWebServer();
        // Two responses are queued, one for the length request and one for the transfer; both are
        // the whole file with MockResponse's default 200 status.
        whole.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        whole.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // 3000 bytes on disk, but no table row.
        File part = file("part.apk", 3000);
        Recorder heard = new Recorder();
        manager.listener(heard).downUrl(whole.url("/a.apk").toString()).saveFilePath(part.getPath()).start();
        AppRun.waitFor(() -> heard.events.contains("complete"), 20000);
        whole.shutdown();
        // The file equals the APK exactly, so the old 3000 bytes were overwritten from the start;
        // appending would have left 3000 + 7088 bytes.
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
        // Progress starts at 0 here, while the total is still the full 7088.
        assertEquals("prepare 0 7088", heard.events.get(0));
    }

    @Test
    public void closesTheLengthRequestOnceItHasTheLength() throws Exception {
        // A raw socket server that sends only headers, so the test controls exactly what the
        // length request receives.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Boolean[] downed = new Boolean[1];
        // An empty local file and a URL pointing at the raw server.
        DownFileManager.getInstance().isFileDowned(file("none.apk", 0).getPath(), "http://127.0.0.1:" + server.getLocalPort() + "/a.apk", b -> downed[0] = b);
        Socket answer = server.accept();
        answer.setSoTimeout(10000);
        // The headers promise 100000 bytes but none are sent; the read loop below can end only if
        // the client closes as soon as it has the length.
        answer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
        InputStream in = answer.getInputStream();
        while (in.read() != -1) {
            // the request, then the end of the connection once the length is known
        }
        server.close();
        AppRun.waitFor(() -> downed[0] != null, 20000);
        // 0 bytes on disk out of 100000 is not a downloaded file.
        assertFalse(downed[0]);
    }

    /** The first bytes of the APK on disk and the row a broken-off download leaves. */
    private File partWithRow(int bytes) throws IOException {
        File part = file("part.apk", bytes);
        DownFileBean row = new DownFileBean();
        row.fileUrl = url;
        row.filePath = part.getPath();
        // The row mirrors the file: progress equals the bytes on disk, and the total is the full
        // APK length.
        row.currentProgress = bytes;
        row.fileTotalLength = apk.length;
        AppSQLiteManager.getInstance().getDownFileDao().insert(row);
        return part;
    }

    private File file(String name, int bytes) throws IOException {
        File f = new File(app.getFilesDir(), name);
        // copyOf keeps the first bytes of the APK: apk.length gives a whole copy and 0 gives an
        // empty file.
        Files.write(f.toPath(), Arrays.copyOf(apk, bytes));
        return f;
    }

    /**
     * Events go into a CopyOnWriteArrayList because callbacks may be added from download threads
     * while the test thread polls the list.
     */
    private static class Recorder implements DownListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(long p) {
            events.add(String.valueOf(p));
        }

        @Override
        public void onPrepare(String status, long progress, long fileSize) {
            events.add("prepare " + progress + " " + fileSize);
        }

        @Override
        public void onComplete(DownFileBean bean) {
            events.add("complete");
        }

        @Override
        public void onFail(String message) {
            events.add("fail " + message);
        }
    }
}
