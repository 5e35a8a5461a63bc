package cn.velbetia.java.net;

/**
 * Socket返回信息回调
 */
public class JGSocketListener {

    /**
     * Socket通讯信息返回自定义接口
     */
    public interface OnSocketDataListener {
        void data(byte[] b);
    }

    /**
     * 数据发送状态
     */
    public interface OnSocketSendDataListener {
        void success();
        void error();
    }

    /**
     * 网络状态回调
     */
    public interface OnSocketStatusListener {
        /**
         * 与服务器断开连接
         */
        void disconnect();

        /**
         * 关闭
         */
        void close();

        /**
         * 关闭失败
         */
        void closeError();
    }


    /**
     * 链接回调
     */
    public interface OnSocketConnectListener {
        void success();

        /**
         * Type 0 means an exception, whose text is passed in exp. Type 4 means the connection
         * failed with retrying turned off or its retries used up.
         */
        void error(Integer errorType, String exp);
    }
}
