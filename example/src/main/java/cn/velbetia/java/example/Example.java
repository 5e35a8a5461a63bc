/*
 * Connects a JGSocket to the host and port given as arguments, passes every received chunk to
 * DataParser, and for each complete packet checks the sum the packet carries. The parser settings
 * and callback are set before connecting because replies are parsed as soon as they arrive. Once
 * connected, it frames each hex payload argument, sends all frames in one write, waits a second
 * for replies, then closes and exits.
 */
package cn.velbetia.java.example;

import cn.velbetia.java.data.DataParser;
import cn.velbetia.java.data.util.ByteUtil;
import cn.velbetia.java.data.verify.SumCheck;
import cn.velbetia.java.net.JGSocket;
import cn.velbetia.java.net.JGSocketListener;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends each payload to the device framed as 7E, payload, 2-byte sum, 7F, and prints each packet
 * that comes back with whether its sum is accepted.
 * Arguments: host port payloadHex [payloadHex ...]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        DataParser.setPackageParams((byte) 0x7E, (byte) 0x7F, (byte) 0x7D);
        DataParser.setOnDataParser(new DataParser.OnDataParser() {
            @Override
            public void success(byte[] data) {
                // In a frame 7E, payload, sum high, sum low, 7F, indexes length-3 to length-2
                // (inclusive) hold the sum. For a 2-byte payload the length is 6, which gives
                // indexes 3 and 4.
                byte[] sum = ByteUtil.extract(data, data.length - 3, data.length - 2);
                // Skipping the start byte and the last three bytes (sum and end) leaves exactly
                // the payload, which is the range the sender summed.
                boolean accepted = SumCheck.checkSum(data, 1, 3, sum);
                System.out.println(ByteUtil.printByteToHexString(data) + (accepted ? "accepted" : "rejected"));
            }

            @Override
            public void error(byte[] data) {
            }

            @Override
            public void noVerify(byte[] data) {
            }
        });

        JGSocket socket = new JGSocket();
        socket.setOnSocketDataListener(new JGSocketListener.OnSocketDataListener() {
            @Override
            public void data(byte[] b) {
                DataParser.parse(b);
            }
        });
        // connect reports through a callback, so main waits on this latch until success and gives
        // up after 30 seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        socket.connect(args[0], Integer.valueOf(args[1]), new JGSocketListener.OnSocketConnectListener() {
            @Override
            public void success() {
                connected.countDown();
            }

            @Override
            public void error(Integer errorType, String exp) {
                System.out.println("connect error " + errorType + ": " + exp);
                System.exit(1);
            }
        });
        if (!connected.await(30, TimeUnit.SECONDS)) {
            System.exit(1);
        }

        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 2; i < args.length; i++) {
            byte[] payload = ByteUtil.hexToByte(args[i]);
            frames.write(0x7E);
            frames.write(payload);
            // 0, 0 skips nothing, so the sum covers the whole payload, matching the range the
            // receiver checks.
            frames.write(SumCheck.getCheckSum(payload, 0, 0));
            frames.write(0x7F);
        }
        socket.sendData(frames.toByteArray(), null);
        // Replies come through the data listener rather than here, so main only waits a second
        // before closing.
        Thread.sleep(1000);
        socket.close(null);
        System.exit(0);
    }
}
