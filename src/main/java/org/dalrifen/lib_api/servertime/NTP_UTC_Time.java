package org.dalrifen.lib_api.servertime;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import org.dalrifen.lib_api.i.CallBack;

/**
 * 从 NTP 服务器获取 UTC 时间（毫秒）
 */
public class NTP_UTC_Time {

    public static String host = "ntp.example";
    public static int port = 123;
    public static int timeout = 3000;

    public static void getNTPTime(final CallBack<Long> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NTPUDPClient client = new NTPUDPClient();
                try {
                    client.setDefaultTimeout(timeout);
                    client.open();
                    TimeInfo info = client.getTime(InetAddress.getByName(host), port);
                    long time = info.getMessage().getTransmitTimeStamp().getTime();
                    callBack.onSuccess(time);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(e.toString());
                } finally {
                    client.close();
                }
            }
        }).start();
    }
}
