/*
 * Reassembles framed packets from a byte stream that may arrive split across calls. Each parse
 * call appends the chunk to a shared static buffer, then moves bytes from its head into a packet
 * buffer once a start byte is seen, dropping any bytes before it. When an end byte arrives, the
 * packet is handed to the registered listener's success method with its start and end bytes
 * included. With escape checking on, an end byte that follows an odd run of escape bytes is kept
 * as data instead. All state is static and shared by every caller, and the frame bytes stay zero
 * until setPackageParams is called.
 */
package cn.velbetia.java.data;

import java.util.List;
import java.util.Vector;

/**
 * 设备返回数据解析工具
 */

public class DataParser {

    /**
     * Unconsumed input, including any unfinished packet carried over from the previous call.
     */
    private static List<Byte> byteCache = new Vector<>();
    /**
     * The packet being assembled; while non-empty it begins with the start byte.
     */
    private static List<Byte> tmpByteCache = new Vector<>();
    private static byte start;
    private static byte end;
    private static byte escape;
    private static boolean isEscapeCheck = false;
    private static OnDataParser onDataParser;

    /**
     * 解析数据包
     *
     * @param b
     */
    public static void parse(byte[] b) {
        try {
            pparse(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包参数设置
     *
     * @param start
     * @param end
     * @param escape
     */
    public static void setPackageParams(byte start, byte end, byte escape) {
        DataParser.start = start;
        DataParser.end = end;
        DataParser.escape = escape;
    }

    public static void setIsEscapeCheck(boolean isEscapeCheck) {
        DataParser.isEscapeCheck = isEscapeCheck;
    }

    private static void pparse(byte[] b) {
        if (b == null || b.length == 0) {
            return;
        }
        try {
            for (byte c : b) {
                byteCache.add(c);
            }
            boolean isStart = false;
            boolean isEnd = false;
            // 每次处理缓存的第一个字节，处理后即从缓存中移除
            int i = 0;
            // Every pass removes element 0, so i stays 0 and the loop ends once the buffer is
            // empty.
            while (i < byteCache.size()) {

                // Because i is always 0, this matches any start byte; one arriving mid-packet
                // discards the partial packet and restarts it, unless the byte before it is the
                // escape byte.
                if (byteCache.get(i) == start && i == 0) {//包头判断
                    //如果包头被转义则判断为非包头
                    if (tmpByteCache.size() > 0 && tmpByteCache.get(tmpByteCache.size() - 1) != escape) {
                        tmpByteCache.clear();
                    }
                    isStart = true;

                }
                if (isStart) {//包尾判断
                    if (byteCache.get(i) == end) {
                        // The escape-count check runs only when isEscapeCheck is on and the byte
                        // before the end byte is the escape byte.
                        if (isEscapeCheck && (tmpByteCache.get(tmpByteCache.size() - 1) == escape)) {
                            int escapeCount = 0;
                            // An end byte closes the packet only if the run of escape bytes before
                            // it is even: with escape 7D, a packet ending 7D 7F keeps going, while
                            // one ending 7D 7D 7F is complete.
                            for (int j = tmpByteCache.size() - 1; j >= 0; j--) {
                                if (tmpByteCache.get(j) != escape) {
                                    break;
                                }
                                escapeCount++;
                            }
                            if (escapeCount % 2 == 0) {
                                isEnd = true;
                            }
                        } else {
                            isEnd = true;
                        }
                    }
                }
                if (!isStart) {
                    byteCache.remove(i);
                } else {
                    tmpByteCache.add(byteCache.get(i));
                    byteCache.remove(i);
                }
                if (isEnd) {
                    byte[] packet = new byte[tmpByteCache.size()];
                    for (int i1 = 0; i1 < packet.length; i1++) {
                        packet[i1] = tmpByteCache.get(i1);
                    }
                    // If no listener is set, the packet is silently dropped; parseOne calls only
                    // success.
                    parseOne(packet);
                    tmpByteCache.clear();
                    isStart = false;
                    isEnd = false;
                }
            }
            // An unfinished packet goes back to byteCache, so the next call rescans it from its
            // start byte, because isStart is local and resets on each call.
            if (tmpByteCache.size() > 0) {
                for (Byte c :
                        tmpByteCache) {
                    byteCache.add(c);
                }
                tmpByteCache.clear();
            }
        } catch (Exception e) {
            //清空缓存
            tmpByteCache.clear();
            // Any exception discards both buffers, losing whatever partial packet was held.
            byteCache.clear();
            e.printStackTrace();
        }
    }

    private static void parseOne(byte[] b) {
        if (onDataParser != null) {
            onDataParser.success(b);
        }
    }

    /**
     * 设置解析回调
     *
     * @param onDataParser
     */
    public static void setOnDataParser(OnDataParser onDataParser) {
        DataParser.onDataParser = onDataParser;
    }

    /**
     * 解析回调
     */
    public interface OnDataParser {
        /**
         * 成功的回调
         *
         * @param data
         */
        void success(byte[] data);

        /**
         * 数据如果需要进行校验认证但校验错误
         *
         * @param data
         */
        void error(byte[] data);

        void noVerify(byte[] data);

    }
}
