/*
 * Unit checks for several app utilities under Robolectric: the user cache kept across a simulated
 * restart, an observer registry, a single-sound MP3 player, density-based unit conversion and
 * network-state monitoring. Each singleton is read through its static accessor, and because
 * statics survive between tests, tearDown clears them. The audio tests give every source a 300 ms
 * length, so idling 500 ms lets playback complete. The network test drives a ConnectivityManager
 * shadow and calls the registered callback by hand.
 */
package org.welvelix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.welvelix.AppRun;
import org.welvelix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/** UserInfoManager, ObservableManager, PlayMp3Manager, ScreenUtil, NetworkUtils. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void userInfoManagerKeepsTheUserUntilCleared() throws Exception {
        // Gson's default parse is lenient, so the unquoted names and single-quoted values are
        // accepted.
        UserInfoManager.getInstance().insertUserInfo(new Gson().fromJson("{UserId:'u-1',UserName:'张晓',Sex:2,"
                + "ExpireTime:7200,Machine:{MachineCode:'MC-1'}}", LoginResponse.DataResult.class));
        UserInfoManager.getInstance().setLoginPwd("123456");
        SharedPreferencesUtil.saveString(DZTokenManager.TOKEN, "t1");

        // Dropping the singleton forces getUserInfoCache to rebuild the user from storage.
        AppRun.forgetStatics(); // as a new process
        UserInfoManager user = UserInfoManager.getInstance();
        user.getUserInfoCache();
        // All the cached fields are compared in one string.
        assertEquals("u-1 张晓 2 7200 MC-1 123456", user.UserId + " " + user.UserName + " " + user.Sex + " "
                + user.ExpireTime + " " + user.Machine.MachineCode + " " + user.LoginPwd);

        user.clearUserInfoCache();
        assertNull(user.UserId);
        // Clearing also empties the saved token preference, leaving "".
        assertEquals("", SharedPreferencesUtil.readString(DZTokenManager.TOKEN));
        // The stored copy is gone as well, so reloading leaves the fields null.
        user.getUserInfoCache();
        assertNull(user.UserName);
        assertNull(user.Machine);
    }

    @Test
    public void observableManagerNotifiesEachRegisteredObserver() {
        List<String> heard = new ArrayList<>();
        Observer a = (o, arg) -> heard.add("a" + arg);
        // Each newInstance call is expected to return the same shared manager, or the observers
        // registered here would not be notified below.
        ObservableManager.newInstance().registerObserver(a);
        ObservableManager.newInstance().registerObserver((o, arg) -> heard.add("b" + arg));
        ObservableManager.newInstance().notifyObservers(1);
        ObservableManager.newInstance().unregisterObserver(a);
        ObservableManager.newInstance().notifyObservers(2);
        // Both observers hear 1 in registration order; after a is removed, only b hears 2.
        assertEquals(List.of("a1", "b1", "b2"), heard);
    }

    @Test
    public void playMp3ManagerPlaysOneSoundAtATime() throws Exception {
        // Every source reports a 300 ms length, so the idle of 500 ms lets playback complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        PlayMp3Manager.newInstance(app).play(R.raw.order_jscl);
        PlayMp3Manager.newInstance(app).play(R.raw.order_jsfk);
        // The second play while the first sound runs is ignored and creates no player.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        AppRun.idle(500);
        // After the first sound has completed, a play creates a new player.
        PlayMp3Manager.newInstance(app).play(R.raw.order_jsfk);
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void playMp3ManagerReleasesEachPlayerAndPlaysAgainAfterPlayOrStop() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PlayMp3Manager mp3 = PlayMp3Manager.newInstance(app);

        mp3.play();
        mp3.play();
        // The test expects the second no-argument play to have already released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        AppRun.idle(500);
        mp3.play(R.raw.order_jscl);
        mp3.stop();
        mp3.play(R.raw.order_jsfk);
        // Two players from the no-argument calls, one for order_jscl and one for order_jsfk after
        // stop, so stop lets a new sound start at once.
        assertEquals(4, players.size());
        assertTrue(players.get(3).isPlaying());
        AppRun.idle(500);
        // Every player has been released once playback completed.
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    @Test
    @Config(qualifiers = "w400dp-420dpi")
    public void screenUtilConvertsWithTheScreenDensity() {
        // 420 dpi gives a density of 2.625: 10 dp is 26.25 px, rounded to 26; 26 px is about 9.9
        // dp, rounded to 10.
        assertEquals(26, ScreenUtil.dp2Px(10));
        assertEquals(10, ScreenUtil.px2dp(26));
        // 400 dp wide at 2.625 gives 1050 px.
        assertEquals(1050, ScreenUtil.screenWidth());
        assertEquals(1050, ScreenUtil.getScreenWidth(app));
        assertTrue(ScreenUtil.getStatusBarHeight(app) > 0);
    }

    @Test
    public void networkUtilsTellsListenersWhenTheNetworkGoesAndComes() throws Exception {
        // The network is on before the singleton is first built.
        AppRun.connectNetwork(true);
        NetworkUtils net = NetworkUtils.getInstance(app);
        List<Boolean> heard = new ArrayList<>();
        NetworkUtils.NetworkStateListener listener = heard::add;
        net.addNetworkStateListener(listener);
        net.startNetworkMonitoring();
        // Lets the callback registration and the first state report reach the listener.
        AppRun.idle(100);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The one callback that startNetworkMonitoring registered.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        Network network = cm.getActiveNetwork();

        // the system takes the network away and tells the registered callback
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onLost(network);
        AppRun.idle(100);
        assertFalse(net.isNetworkConnected());
        assertFalse(net.getNetworkLiveData().getValue());
        // The listener heard true while the network was up, then false on the loss.
        assertEquals(List.of(true, false), heard);

        net.removeNetworkStateListener(listener);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        callback.onAvailable(network);
        AppRun.idle(100);
        assertTrue(net.isNetworkConnected());
        assertTrue(net.getNetworkLiveData().getValue());
        // The removed listener hears nothing of the network coming back.
        assertEquals(2, heard.size());
        net.stopNetworkMonitoring();
        // Stopping monitoring unregisters the callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
