// Stand-in for the NTP server NTP_UTC_Time asks (NTP_UTC_Time.host/port): an NTP v3 server on a
// UDP port of 127.0.0.1 that answers each client packet with the current time.
package stubserver;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

class NtpServer {

    private final DatagramSocket socket;

    NtpServer(StubServers servers) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(StubServers.HOST), 0));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    socket.receive(in);
                    TimeStamp received = TimeStamp.getCurrentTime();
                    servers.count("ntp");
                    NtpV3Impl request = new NtpV3Impl();
                    request.setDatagramPacket(in);
                    NtpV3Impl reply = new NtpV3Impl();
                    reply.setLeapIndicator(NtpV3Packet.LI_NO_WARNING);
                    reply.setVersion(NtpV3Packet.VERSION_3);
                    reply.setMode(NtpV3Packet.MODE_SERVER);
                    // In NTP, stratum 1 marks a server fed by a reference clock, but every time in
                    // this reply comes from this machine's own clock, and root delay and
                    // dispersion stay zero.
                    reply.setStratum(1);
                    reply.setPrecision(-20);
                    reply.setReferenceId(0x4c4f434c); // "LOCL"
                    reply.setReferenceTime(received);
                    reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                    reply.setReceiveTimeStamp(received);
                    reply.setTransmitTime(TimeStamp.getCurrentTime());
                    DatagramPacket out = reply.getDatagramPacket();
                    out.setSocketAddress(in.getSocketAddress());
                    socket.send(out);
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "stub-ntp");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }
}
