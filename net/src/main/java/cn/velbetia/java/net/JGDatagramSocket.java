/*
 * Sends and receives UDP datagrams through one DatagramSocket held in a static field, so every
 * instance shares the socket and its receive state. Each send runs on its own thread: it calls
 * init(), which creates the socket or replaces a closed one, then resolves the host, sends the
 * packet and reports success or error to the listener. receive starts at most one background loop
 * that waits in 10-second timeouts, checks the closeReceive flag between waits, and hands each
 * datagram's sender address, port and bytes to the listener. closeReceive sets that flag and
 * closes the socket, which ends a blocked wait; the loop then clears isReceive and reports
 * disconnect.
 */
package cn.velbetia.java.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * UDP通讯
 */
public class JGDatagramSocket {

    private static DatagramSocket client;
    private static volatile boolean isReceive = false;
    private static volatile boolean closeReceive = false;
    /**
     * The receive loop wakes at least this often (10,000 ms) to check closeReceive, even when no
     * datagram arrives.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Synchronized so that concurrent send and receive threads do not each create a socket. A
     * closed socket is replaced, so sending or receiving after closeReceive works again on a new
     * socket.
     */
    private static synchronized void init() throws SocketException {
        if (client == null) {
            client = new DatagramSocket();
        }
        if (client.isClosed()) {
            client = new DatagramSocket();
        }
        // 设置超时时间
        client.setSoTimeout(TIMEOUT);
    }

    //发送数据
    public void send(final String ip, final int port, final byte[] data, final JGUDPListener.OnSocketSendDataListener socketSendDataListener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    init();
                    //获取目标地址
                    InetAddress address = InetAddress.getByName(ip);
                    // The whole array is sent as one datagram.
                    DatagramPacket sendPacket = new DatagramPacket(data, data.length, address, port);
                    //发送数据包
                    client.send(sendPacket);
                    if (socketSendDataListener != null) socketSendDataListener.success(ip, port);
                } catch (UnknownHostException e) {
                    if (socketSendDataListener != null) socketSendDataListener.error(ip, port, e);
                } catch (IOException e) {
                    if (socketSendDataListener != null) socketSendDataListener.error(ip, port, e);
                }
            }
        })
                .start();
    }

    public void closeReceive() {
        if (client != null) {
            System.out.print("\u934f\u62bd\u68f4\u93c1\u7248\u5d41\u7487\u8bf2\u5f47");
            closeReceive = true;
            client.disconnect();
            // Closing makes a receive blocked in the loop throw a SocketException, which is not a
            // timeout, so the loop breaks at once instead of waiting out the 10-second timeout.
            client.close();
        }
    }

    //接收数据
    public void receive(final JGUDPListener.OnSocketDataListener socketDataListener) {
        // isReceive stays true until the loop ends, so a second call starts no second receive loop
        // on the same socket.
        if (!isReceive) {
            isReceive = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        init();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    closeReceive = false;
                    while (!closeReceive) {

                        boolean isReceiveData = false;
                        // A fresh 1024-byte buffer per datagram keeps each copy handed out
                        // independent; the socket discards anything beyond 1024 bytes of a longer
                        // datagram.
                        byte[] receiveBuf = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);
                        try {
                            //接收数据包
                            client.receive(receivePacket);
                            isReceiveData = true;
                        } catch (IOException e) {
                            // 超时则继续等待，其它异常结束接收
                            if (!SocketTimeoutException.class.equals(e.getClass())) {
                                // Classes are compared exactly, so a subclass of
                                // SocketTimeoutException also ends the loop here.
                                break;
                            }
                        }
                        if (isReceiveData) {
                            // The packet length is the received size, so a 10-byte datagram gives
                            // a 10-byte copy. The port passed on is the sender's.
                            byte[] data = Arrays.copyOf(receivePacket.getData(), receivePacket.getLength());
                            if (socketDataListener != null)
                                socketDataListener.data(receivePacket.getAddress().getHostAddress(), receivePacket.getPort(), data);
                        }
                    }
                    // Cleared before the disconnect callback, so the listener may call receive
                    // again to start a new loop.
                    isReceive = false;
                    if (socketDataListener != null)
                        socketDataListener.disconnect("", 0);
                }
            })
                    .start();
        }


    }
}
