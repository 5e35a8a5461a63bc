/*
 * Exercises JGDatagramSocket against a plain DatagramSocket on the loopback address. Callbacks do
 * nothing but add a string to events, and the test thread reads them back with next; next returns
 * null if no event arrives within five seconds. The first test sends, starts receiving, then stops
 * receiving and expects a disconnect callback. The second expects a failed send to reach error
 * with the host and port it was given.
 */
package cn.velbetia.java.net;

import org.junit.jupiter.api.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JGDatagramSocketTest {

    /**
     * Bounded queue: add throws if 100 events pile up without being read.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(100);

    private final JGUDPListener.OnSocketSendDataListener sendListener = new JGUDPListener.OnSocketSendDataListener() {
        @Override
        public void success(String ip, int port) {
            events.add("sent " + ip + ":" + port);
        }

        @Override
        public void error(String ip, int port, Exception e) {
            events.add("error " + ip + ":" + port);
        }
    };

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void sendsReceivesFromPeerAndStops() throws Exception {
        // Port 0 lets the system choose a free port, and the timeout stops peer.receive from
        // blocking the test forever.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(5000);
            JGDatagramSocket udp = new JGDatagramSocket();
            // The peer replies to the address this datagram came from, so the reply reaches udp
            // only if receive listens on the same socket that sent.
            udp.send("127.0.0.1", peer.getLocalPort(), "ping".getBytes(StandardCharsets.US_ASCII), sendListener);
            assertEquals("sent 127.0.0.1:" + peer.getLocalPort(), next());
            DatagramPacket in = new DatagramPacket(new byte[16], 16);
            peer.receive(in);
            assertEquals("ping", new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII));

            udp.receive(new JGUDPListener.OnSocketDataListener() {
                @Override
                public void disconnect(String ip, int port) {
                    events.add("disconnect");
                }

                @Override
                public void data(String hostAddress, int port, byte[] data) {
                    events.add("data " + hostAddress + ":" + port + " " + new String(data, StandardCharsets.US_ASCII));
                }
            });
            byte[] pong = "pong".getBytes(StandardCharsets.US_ASCII);
            peer.send(new DatagramPacket(pong, pong.length, in.getSocketAddress()));
            // The data callback is expected to report the sender's address and port, which here
            // are the peer's.
            assertEquals("data 127.0.0.1:" + peer.getLocalPort() + " pong", next());

            // Stopping reception is expected to produce exactly the disconnect event, with no data
            // event before it.
            udp.closeReceive();
            assertEquals("disconnect", next());
        }
    }

    @Test
    void sendToUnknownHostReportsError() throws Exception {
        // The .invalid top-level name is reserved and never resolves, so this send must fail.
        new JGDatagramSocket().send("nosuchhost.invalid", 9, new byte[]{1}, sendListener);
        assertEquals("error nosuchhost.invalid:9", next());
    }
}
