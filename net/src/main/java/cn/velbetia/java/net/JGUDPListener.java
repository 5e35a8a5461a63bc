package cn.velbetia.java.net;

/**
 * 监听器 用于获取返回信息
 */
public class JGUDPListener {
    /**
     * Socket通讯信息返回自定义接口
     */
    public interface OnSocketDataListener {
        /**
         * The receive loop calls this with an empty address and 0 once it stops.
         */
        void disconnect(String ip, int port);
        /**
         * port is the sender's port, so the caller can answer it.
         */
        void data(String hostAddress, int port, byte[] data);
    }

    /**
     * Called on the sending thread, not on the caller's thread.
     */
    public interface OnSocketSendDataListener {
        void success(String ip, int port);
        void error(String ip, int port, Exception e);
    }

}
