/*
 * Checks where the signing time in the mini-program's sign parameters comes from. An NTP query to
 * the stub servers is tried first, and the HTTP time server is used only when NTP gets no reply.
 * The result is then reused for ten seconds of clock time. signTime sends the
 * "uniapp_getsigncommonparm" event and pumps the main looper until the reply arrives. The tests
 * count the requests made to each source. NTP_UTC_Time.timeout is shortened by some tests, so it
 * is kept from construction and restored in tearDown.
 */
package org.welvelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.dalrifen.lib_api.servertime.NTP_UTC_Time;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.welvelix.AppRun;
import org.welvelix.base.Constants;
import org.welvelix.base.MyApplication;
import org.welvelix.uni.UniAppVersionResponse;
import org.welvelix.util.CallBack;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import stubserver.StubServers;

/** The signing time: NTP first, else the time server, then reused for ten seconds. */
@RunWith(RobolectricTestRunner.class)
public class AppImplTimeTest {

    /**
     * Taken when the test instance is created, before any test changes it.
     */
    private final int ntpTimeout = NTP_UTC_Time.timeout;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        servers.pointAppHere();
        AppRun.host(true);
        MyApplication.init();
    }

    @After
    public void tearDown() throws Exception {
        NTP_UTC_Time.timeout = ntpTimeout;
        servers.stop();
        AppRun.forgetStatics();
    }

    /** The Time of the mini-program's sign parameters; the app clock stands still while waiting. */
    private long signTime() throws Exception {
        // Only the JSONObject reply is read; the app clock stays still between looper turns.
        List<Object> replies = new ArrayList<>();
        DCUniMPSDK.getInstance().sendEventToHost("__UNI__D7824BE", "uniapp_getsigncommonparm", null, new DCUniMPJSCallback() {
            @Override
            public void invoke(Object reply) {
                replies.add(reply);
            }
        });
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s in all. The reply may depend
        // on work off the main thread, so one idle is not enough.
        for (int i = 0; i < 1000 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no reply", replies.isEmpty());
        // The first reply is read as a JSONObject, and its Time field is read as a long.
        return ((JSONObject) replies.get(0)).getLong("Time");
    }

    @Test
    public void timeIsReusedForTenSeconds() throws Exception {
        long first = signTime();
        // At 9999 ms the cached time is returned, with one NTP request counted. One more
        // millisecond, 10 000 in all, forces a second query and a different time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(9999));
        assertEquals(first, signTime());
        assertEquals(1, servers.requests("ntp"));

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertNotEquals(first, signTime());
        assertEquals(2, servers.requests("ntp"));
        // The time server is never asked while NTP answers.
        assertEquals(0, servers.requests("/time"));
    }

    @Test
    public void timeServerAnswersWhenNtpDoesNot() throws Exception {
        // Binding a socket and closing it yields a local port where nothing listens, so NTP gets
        // no answer. The 300 ms timeout keeps the fallback quick.
        try (DatagramSocket closed = new DatagramSocket()) {
            NTP_UTC_Time.port = closed.getLocalPort();
        }
        NTP_UTC_Time.timeout = 300;
        long before = System.currentTimeMillis();
        long time = signTime();
        assertEquals(1, servers.requests("/time"));
        assertEquals(0, servers.requests("ntp"));
        // The fallback time must be within 60 s of the local clock.
        assertTrue(Math.abs(time - before) < 60000);

        // The fallback result is reused as well: the second call makes no new /time request.
        assertEquals(time, signTime());
        assertEquals(1, servers.requests("/time"));
    }

    @Test
    public void aTimeServerReplyThatIsNoNumberEndsInAnErrorOnTheMainThread() throws Exception {
        try (DatagramSocket closed = new DatagramSocket()) {
            NTP_UTC_Time.port = closed.getLocalPort();
        }
        NTP_UTC_Time.timeout = 300;
        Constants.TimeUrl = servers.timeUrl() + "s"; // answers 404 "not found"
        List<Thread> errorThread = new ArrayList<>();
        // The version lookup needs the signing time, so the failed time reply ends in error(), and
        // the callback records the thread that ran it.
        AppImpl.getInstance().GetUniAppVersionTask("StoreClerk", new CallBack<UniAppVersionResponse>() {
            @Override
            public void success(UniAppVersionResponse response) {
            }

            @Override
            public void error(int code, String errorMsg) {
                errorThread.add(Thread.currentThread());
            }
        });
        AppRun.waitFor(() -> !errorThread.isEmpty(), 10000);
        // Equality with a one-element list checks that error() ran exactly once and did so on the
        // main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), errorThread);
    }
}
