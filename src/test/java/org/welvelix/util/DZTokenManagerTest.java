package org.welvelix.util;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvelix.AppRun;
import org.welvelix.base.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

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
        start(new File("stubs/server-data"));
        String[] reply = login("clerk01", "123456");

        assertEquals("ok", reply[0]);
        assertEquals(32, reply[1].length());
        assertEquals(reply[1], SharedPreferencesUtil.readString(DZTokenManager.TOKEN));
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
        Constants.ApiUrl = "http://127.0.0.1:1/";
        assertTrue(login("clerk01", "123456")[0].startsWith("-1 "));

        assertEquals("old", SharedPreferencesUtil.readString(DZTokenManager.TOKEN));
        assertNull(UserInfoManager.getInstance().UserId);
    }

    @Test
    public void loginReplyWithoutExpireTimeReportsMinusOne() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        copy(Path.of("stubs/server-data"), data);
        Path users = data.resolve("users.json");
        // a JSON null is left out of the reply, so it carries no ExpireTime
        Files.writeString(users, Files.readString(users, StandardCharsets.UTF_8)
                .replace("\"ExpireTime\": 7200", "\"ExpireTime\": null"), StandardCharsets.UTF_8);
        start(data.toFile());

        assertTrue(login("clerk01", "123456")[0].startsWith("-1 "));
        assertFalse(SharedPreferencesUtil.readLong(DZTokenManager.TOKEN_TIME) > 0);
    }

    private void start(File data) throws Exception {
        servers = StubServers.start(data);
        servers.pointAppHere();
    }

    /** Stores name and password as the app does, logs in; [0] "ok" or "code msg", [1] token. */
    private static String[] login(String name, String password) throws Exception {
        UserInfoManager.getInstance().putKeyAndVal("LoginName", name);
        UserInfoManager.getInstance().setLoginPwd(password);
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
        AppRun.waitFor(() -> reply[0] != null, 20000);
        return reply;
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
    }
}
