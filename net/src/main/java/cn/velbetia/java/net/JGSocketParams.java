package cn.velbetia.java.net;

/**
 * Socket类参数
 */
public class JGSocketParams {
    // 是否允许服务器异常断开时的重连请求
    private boolean isRepetition = true;
    // 允许重连的次数
    private int repetitionCount = 5;
    // 当前已重连次数
    private int repetitionNowCount = 0;
    // 重连间隔
    private long repetitionInterval = 1000;
    // 发送心跳重试次数
    private int sendHeartbeatErrorRetryCount = 5;
    private String hostName;
    private Integer port;

    /**
     * When true, a failed connect is retried with a delay, and type 4 is reported only once the
     * retries are used up.
     */
    public boolean isRepetition() {
        return isRepetition;
    }

    public void setIsRepetition(boolean isRepetition) {
        this.isRepetition = isRepetition;
    }

    public int getRepetitionCount() {
        return repetitionCount;
    }

    public void setRepetitionCount(int repetitionCount) {
        this.repetitionCount = repetitionCount;
    }

    /**
     * Increased by each retry and reset to 0 by JGSocket after a successful connection.
     */
    public int getRepetitionNowCount() {
        return repetitionNowCount;
    }

    public void setRepetitionNowCount(int repetitionNowCount) {
        this.repetitionNowCount = repetitionNowCount;
    }

    /**
     * Milliseconds passed to Thread.sleep, so a negative value makes the sleep throw.
     */
    public long getRepetitionInterval() {
        return repetitionInterval;
    }

    public void setRepetitionInterval(long repetitionInterval) {
        this.repetitionInterval = repetitionInterval;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * A heartbeat is stopped once failures in a row exceed this number, so 5 allows 6 failures.
     */
    public int getSendHeartbeatErrorRetryCount() {
        return sendHeartbeatErrorRetryCount;
    }

    public void setSendHeartbeatErrorRetryCount(int sendHeartbeatErrorRetryCount) {
        this.sendHeartbeatErrorRetryCount = sendHeartbeatErrorRetryCount;
    }
}
