/*
 * Tests DZTokenManager.CustomerLoginTask against stub servers with the login name and password
 * stored as the app stores them. A successful login is expected to save the token, its lifetime
 * and the save time, and to fill UserInfoManager; each failure reaches onError with code -1 and a
 * message while the old token and an empty user remain. The login helper blocks until either
 * callback has filled its reply array.
 */
package org.welvelix.util;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvelix.AppRun;
import org.welvelix.base.Constants;

import java.io.File;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DZTokenManagerTest {

    private StubServers servers;

    @After
    public void tearDown() throws Exception {
        if (servers != null) servers.stop();
        AppRun.forgetStatics();
    }

    @Test
    public void loginWithStoredNameAndPasswordCachesUserAndSavesToken() throws Exception {
        // The shared stub data is read but not changed here, so no copy is made.
        start(new File("stubs/server-data"));
        String[] reply = login("clerk01", "123456");

        assertEquals("ok", reply[0]);
        // The stub token is 32 characters long.
        assertEquals(32, reply[1].length());
        assertEquals(reply[1], SharedPreferencesUtil.readString(DZTokenManager.TOKEN));
        // The stored lifetime is the user's ExpireTime of 7200.
        assertEquals(7200L, (long) SharedPreferencesUtil.readLong(DZTokenManager.TOKEN_TIME));
        assertTrue(SharedPreferencesUtil.readLong(DZTokenManager.LAST_SAVE_TIME) > 0);
        UserInfoManager user = UserInfoManager.getInstance();
        assertEquals("u-1001 张晓 MC-0001 " + reply[1], user.UserId + " " + user.UserName + " " + user.Machine.MachineCode + " " + user.Token);
        assertEquals(1, servers.requests("/Account.svc/CustomerLogin"));
    }

    @Test
    public void failedLoginsReportMinusOneAndKeepTheOldToken() throws Exception {
        start(new File("stubs/server-data"));
        SharedPreferencesUtil.saveString(DZTokenManager.TOKEN, "old");

        assertEquals("-1 密码错误", login("clerk01", "wrong")[0]);
        assertEquals("-1 用户不存在", login("nobody", "123456")[0]);
        // Points the API at loopback port 1 so the request fails to connect.
        Constants.ApiUrl = "http://127.0.0.1:1/";
        assertTrue(login("clerk01", "123456")[0].startsWith("-1 "));

        // None of the three failures replaced the saved token.
        assertEquals("old", SharedPreferencesUtil.readString(DZTokenManager.TOKEN));
        assertNull(UserInfoManager.getInstance().UserId);
    }

    private void start(File data) throws Exception {
        servers = StubServers.start(data);
        servers.pointAppHere();
    }

    /** Stores name and password as the app does, logs in; [0] "ok" or "code msg", [1] token. */
    private static String[] login(String name, String password) throws Exception {
        UserInfoManager.getInstance().putKeyAndVal("LoginName", name);
        UserInfoManager.getInstance().setLoginPwd(password);
        // An array, so the anonymous callback can write results back to this method.
        String[] reply = new String[2];
        DZTokenManager.getInstance().CustomerLoginTask(new CallBack2<String>() {
            @Override
            public void onSuccess(String token) {
                reply[0] = "ok";
                reply[1] = token;
            }

            @Override
            public void onError(int code, String msg) {
                reply[0] = code + " " + msg;
            }
        });
        // Polls until onSuccess or onError has set the first element, for up to 20 s.
        AppRun.waitFor(() -> reply[0] != null, 20000);
        return reply;
    }
}
