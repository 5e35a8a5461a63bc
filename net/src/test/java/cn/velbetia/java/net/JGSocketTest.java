/*
 * Drives JGSocket against a ServerSocket on the loopback address: connecting, receiving and
 * sending bytes, closing, a data listener that throws, a repeating heartbeat, and connect retries.
 * Every callback only adds a string to events, and the test thread reads the strings back through
 * next with a five-second limit, so the assertions follow the order the callbacks are expected in.
 * The connect error type is a number; the tests expect 0 when the data listener throws and 4 once
 * connect attempts stop.
 */
package cn.velbetia.java.net;

import org.junit.jupiter.api.Test;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JGSocketTest {

    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(100);

    /**
     * Shared by all tests. error records only the type, so tests can compare it without the
     * message.
     */
    private final JGSocketListener.OnSocketConnectListener connectListener = new JGSocketListener.OnSocketConnectListener() {
        @Override
        public void success() {
            events.add("success");
        }

        @Override
        public void error(Integer errorType, String exp) {
            events.add("error " + errorType);
        }
    };

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Port 0 picks a free port, and a backlog of 1 is enough for the single client each test
     * connects.
     */
    private static ServerSocket server() throws Exception {
        return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @Test
    void connectsExchangesDataAndCloses() throws Exception {
        try (ServerSocket server = server()) {
            JGSocket socket = new JGSocket();
            // Seeds the retry counter so the test can check that a successful connect resets it to
            // 0.
            socket.getSocketParams().setRepetitionNowCount(3);
            socket.setOnSocketDataListener(new JGSocketListener.OnSocketDataListener() {
                @Override
                public void data(byte[] b) {
                    events.add("data " + new String(b, StandardCharsets.US_ASCII));
                }
            });
            socket.connect("127.0.0.1", server.getLocalPort(), connectListener);
            // accept returns once the client is connected, but the success callback may still be
            // pending, so next waits for it.
            Socket peer = server.accept();
            peer.setSoTimeout(5000);
            assertEquals("success", next());
            assertEquals(0, socket.getSocketParams().getRepetitionNowCount());

            // The test expects these two bytes to come through one data callback.
            peer.getOutputStream().write("hi".getBytes(StandardCharsets.US_ASCII));
            assertEquals("data hi", next());

            socket.sendData(new byte[]{1, 2, 3}, new JGSocketListener.OnSocketSendDataListener() {
                @Override
                public void success() {
                    events.add("sent");
                }

                @Override
                public void error() {
                    events.add("send error");
                }
            });
            byte[] got = new byte[3];
            // readFully blocks until all three bytes arrive, or until the 5-second timeout throws.
            new DataInputStream(peer.getInputStream()).readFully(got);
            assertArrayEquals(new byte[]{1, 2, 3}, got);
            assertEquals("sent", next());

            socket.close(new JGSocketListener.OnSocketStatusListener() {
                @Override
                public void disconnect() {
                }

                @Override
                public void close() {
                    events.add("close");
                }

                @Override
                public void closeError() {
                    events.add("closeError");
                }
            });
            assertEquals("close", next());
            // The peer reads end of stream, so close shut the connection itself and not just the
            // listeners.
            assertEquals(-1, peer.getInputStream().read());
        }
    }

    @Test
    void failedReadIsReported() throws Exception {
        try (ServerSocket server = server()) {
            JGSocket socket = new JGSocket();
            socket.setOnSocketDataListener(new JGSocketListener.OnSocketDataListener() {
                @Override
                public void data(byte[] b) {
                    // A throwing data listener is expected to be reported as a connect error of
                    // type 0.
                    throw new IllegalStateException("unreadable");
                }
            });
            socket.connect("127.0.0.1", server.getLocalPort(), connectListener);
            Socket peer = server.accept();
            assertEquals("success", next());
            peer.getOutputStream().write(1);
            assertEquals("error 0", next());
            // close takes a null listener when no status callback is needed.
            socket.close(null);
        }
    }

    @Test
    void heartbeatRepeatsUntilStopped() throws Exception {
        try (ServerSocket server = server()) {
            JGSocket socket = new JGSocket();
            socket.connect("127.0.0.1", server.getLocalPort(), connectListener);
            Socket peer = server.accept();
            assertEquals("success", next());
            peer.setSoTimeout(5000);

            // Sends the single byte 0x55 with a period of 200; three reads in a row show that it
            // repeats.
            socket.startHeartbeat(200, new byte[]{0x55});
            DataInputStream in = new DataInputStream(peer.getInputStream());
            for (int i = 0; i < 3; i++) {
                assertEquals(0x55, in.read());
            }
            socket.stopHeartbeat();
            // At most one heartbeat may already be on its way when the timer is cancelled.
            peer.setSoTimeout(500);
            // Counts bytes until a 500 ms read times out. The timeout is the normal way out of the
            // loop; -1 would mean the client closed.
            int after = 0;
            try {
                while (in.read() >= 0) {
                    after++;
                }
            } catch (SocketTimeoutException e) {
            }
            assertTrue(after <= 1, after + " heartbeats after stopHeartbeat");
            socket.close(null);
        }
    }

    @Test
    void failedConnectReportsType4OnceRetriesAreUsedUp() throws Exception {
        // Binding a server and then closing it leaves a port that most likely has no listener, so
        // connects to it are refused.
        int port;
        try (ServerSocket closed = server()) {
            port = closed.getLocalPort();
        }
        JGSocket noRetry = new JGSocket();
        // With retries off, the first failure is final and is reported as type 4.
        noRetry.getSocketParams().setIsRepetition(false);
        noRetry.connect("127.0.0.1", port, connectListener);
        assertEquals("error 4", next());

        JGSocket twoRetries = new JGSocket();
        // Two retries, 10 apart. After them the type 4 error must come exactly once, which the
        // empty 300 ms poll checks, and the counter must show that both retries were used.
        twoRetries.getSocketParams().setRepetitionCount(2);
        twoRetries.getSocketParams().setRepetitionInterval(10);
        twoRetries.connect("127.0.0.1", port, connectListener);
        assertEquals("error 4", next());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, twoRetries.getSocketParams().getRepetitionNowCount());
    }
}
