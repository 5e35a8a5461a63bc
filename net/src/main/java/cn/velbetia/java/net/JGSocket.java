/*
 * Wraps a TCP Socket with callback-driven connect, receive, send and heartbeat, each running on
 * its own thread. connect builds a fresh socket, retries using the counters in JGSocketParams and,
 * on success, starts receive before telling the connect listener. The receive loop polls
 * available() and sleeps 100 ms when nothing is waiting, passing each chunk to the data listener
 * until the socket closes, a read fails or isCloseReceiveData is set by close or closeReceive.
 * sendData writes only while the socket is connected, and startHeartbeat sends a fixed payload on
 * a Timer, cancelling it after too many consecutive send errors.
 */
package cn.velbetia.java.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Socket信息
 */
public class JGSocket {
    /**
     * Replaced by a new Socket on every connect attempt, including each retry.
     */
    private Socket socket;
    private JGSocketParams socketParams;
    private JGSocketListener.OnSocketConnectListener onSocketConnectListener;
    private JGSocketListener.OnSocketDataListener onSocketDataListener;
    /**
     * Set by receive and closed by close.
     */
    private InputStream is;

    private Timer timer;

    public JGSocketListener.OnSocketDataListener getOnSocketDataListener() {
        return onSocketDataListener;
    }

    public void setOnSocketDataListener(JGSocketListener.OnSocketDataListener onSocketDataListener) {
        this.onSocketDataListener = onSocketDataListener;
    }

    public JGSocketListener.OnSocketConnectListener getOnSocketConnectListener() {
        return onSocketConnectListener;
    }

    public void setOnSocketConnectListener(JGSocketListener.OnSocketConnectListener onSocketConnectListener) {
        this.onSocketConnectListener = onSocketConnectListener;
    }

    public JGSocketParams getSocketParams() {
        return socketParams;
    }

    public void setSocketParams(JGSocketParams socketParams) {
        this.socketParams = socketParams;
    }

    public JGSocket() {
        socketParams = new JGSocketParams();
    }

    public JGSocket(String hostName, Integer port) {
        socketParams = new JGSocketParams();
        this.socketParams.setHostName(hostName);
        this.socketParams.setPort(port);
    }

    /**
     * 连接网络
     *
     * @param hostName               服务器IP
     * @param port                   端口
     * @param onSocketConnectListener 网络链接回调
     */
    public void connect(final String hostName, final Integer port, final JGSocketListener.OnSocketConnectListener onSocketConnectListener) {
        // Stored again on every call, so each retry reuses the same listener, host and port.
        this.onSocketConnectListener = onSocketConnectListener;
        this.socketParams.setHostName(hostName);
        this.socketParams.setPort(port);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed attempt leaves the socket unconnected and goes to the retry
                    // branch; other exceptions go to the catch and report error type 0.
                    socket = new Socket();
                    try {
                        // No timeout is given, so this waits as long as the system's own connect
                        // does.
                        socket.connect(new InetSocketAddress(socketParams.getHostName(), socketParams.getPort()));
                    } catch (IOException e) {
                    }
                    if (socket.isConnected()) {
                        // A success resets the retry count for the next connect.
                        socketParams.setRepetitionNowCount(0);
                        connectSuccess();
                    } else if (socketParams.isRepetition() && socketParams.getRepetitionNowCount() < socketParams.getRepetitionCount()) {
                        // The count starts at 0, so with a count of 5 up to 5 retries happen.
                        try {
                            Thread.sleep(socketParams.getRepetitionInterval());
                        } catch (InterruptedException e) {
                            // After the interruption is reported, the retry below still goes
                            // ahead.
                            connectError(0, e.toString());
                        }
                        socketParams.setRepetitionNowCount(socketParams.getRepetitionNowCount() + 1);
                        // Each retry starts a new thread through connect and this thread ends;
                        // only the counter in socketParams carries over between attempts.
                        connect(hostName, port, onSocketConnectListener);
                    } else {
                        // Error type 4 is reported when retrying is off or its retries are used up.
                        connectError(4, "\u95be\u70ac\u5e34\u6fb6\u8fab\u89e6");
                    }
                } catch (Exception e) {
                    connectError(0, e.toString());
                }
            }
        })).start();
    }

    /**
     * Counts consecutive heartbeat send failures; any success resets it to 0.
     */
    private Integer nowSendHeartbeatErrorRetryCount  = 0;

    public void startHeartbeat(final int interval, final byte[] heartbeat) {
        // Calling this again cancels the old timer first. Each task cancels only its own timer.
        stopHeartbeat();
        // Kept in a local so the error callback cancels the timer it belongs to, even after timer
        // points to a newer one.
        final Timer heartbeatTimer = new Timer();
        timer = heartbeatTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendData(heartbeat, new JGSocketListener.OnSocketSendDataListener() {
                    @Override
                    public void success() {
                        nowSendHeartbeatErrorRetryCount = 0;
                    }

                    @Override
                    public void error() {
                        nowSendHeartbeatErrorRetryCount++;
                        // With the default limit of 5, failures push the count to 1 through 5 and
                        // the timer keeps running; the sixth consecutive failure makes it 6 > 5
                        // and stops the heartbeat.
                        if (nowSendHeartbeatErrorRetryCount > socketParams.getSendHeartbeatErrorRetryCount()) {
                            heartbeatTimer.cancel();
                        }
                    }
                });
            }
        }, 0, interval);
    }

    public void stopHeartbeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The flag is set before closing the stream so the receive loop, whose read then fails, ends
     * without reporting error type 0. If receive never ran, is is null and the exception goes to
     * closeError.
     */
    public void close(JGSocketListener.OnSocketStatusListener onSocketStatusListener) {
        try {
            isCloseReceiveData = true;
            is.close();
            socket.close();
            if (onSocketStatusListener != null) onSocketStatusListener.close();
        } catch (Exception e) {
            if (onSocketStatusListener != null) onSocketStatusListener.closeError();
        }
    }

    /**
     * 接收数据
     */
    public void receive() {
        isCloseReceiveData = false;
        // If getting the stream fails, is stays null, and the first pass of the loop ends it with
        // error type 0.
        try {
            is = socket.getInputStream();
        } catch (Exception e) {
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked before each pass; a socket closed elsewhere ends the loop without any
                // callback.
                while (!socket.isClosed() && socket.isConnected()) {
                    if (isCloseReceiveData) {
                        break;
                    }

                    try {
                        // Polling available() instead of blocking in read lets the loop notice
                        // isCloseReceiveData within about 100 ms.
                        int length = is.available();
                        if (length == 0) {
                            //如果没有数据 则发起休眠 防止频繁扫描
                            Thread.sleep(100);
                            continue;
                        }
                        // Sized to the bytes available right now, so one chunk may hold part of a
                        // message or several messages.
                        byte[] b = new byte[length];
                        is.read(b);
                        result(b);

                    } catch (Exception e) {
                        // A failed read ends the loop. Unless close caused it, it is reported as error
                        // type 0.
                        if (!isCloseReceiveData) connectError(0, e.toString());
                        break;
                    }
                }
            }
        })).start();
    }

    /**
     * Volatile, as it is written from other threads and read by the receive loop.
     */
    private volatile boolean isCloseReceiveData = false;

    /**
     * Stops the receive loop at its next pass without closing the socket; sending still works.
     */
    public void closeReceive() {
        isCloseReceiveData = true;
    }

    public boolean isCloseReceiveData() {
        return isCloseReceiveData;
    }

    /**
     * 发送信息
     *
     * @param data 需要发送的内容
     */
    public void sendData(final byte[] data, final JGSocketListener.OnSocketSendDataListener onSocketSendDataListener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // When the socket is not connected, neither callback fires.
                if (socket.isConnected()) {
                    try {
                        socket.getOutputStream().write(data);
                        socket.getOutputStream().flush();
                        if (onSocketSendDataListener != null) onSocketSendDataListener.success();
                    } catch (Exception e) {
                        if (onSocketSendDataListener != null) onSocketSendDataListener.error();
                    }
                }
            }
        })).start();
    }

    private void connectError(Integer type, String exp) {
        if (onSocketConnectListener != null) onSocketConnectListener.error(type, exp);
    }

    private void connectSuccess() {
        // Receiving starts before success is reported, so data arriving right after connect
        // reaches the data listener.
        receive();
        if (onSocketConnectListener != null) onSocketConnectListener.success();
    }

    private void result(byte[] b) {
        if (onSocketDataListener != null) onSocketDataListener.data(b);
    }
}
