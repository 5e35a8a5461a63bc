package cn.velbetia.java.data.util;

import java.util.Locale;

/**
 * byte工具
 */

public class ByteUtil {

    /**
     * 高低字节转换
     *
     * @param b
     * @return
     */
    public static String swapHighLow(byte[] b) {
        return pswapHighLow(b);
    }

    private static String pswapHighLow(byte[] b) {
        String hex = "";
        // Reversed byte order: {0x12, 0x34} gives "3412".
        for (int i = b.length - 1; i >= 0; i--) {
            hex += toHexString(b[i]);
        }
        return hex;
    }

    /**
     * 有符号byte转为无符号int
     *
     * @param b
     * @return
     */
    public static Integer byteToInteger(byte b) {
        return pbyteToInteger(b);
    }

    private static Integer pbyteToInteger(byte b) {
        // Masking removes sign extension: (byte)0xFF gives 255, not -1.
        return b & 0xFF;
    }

    /**
     * 截取Byte数组
     *
     * @param bs    数组
     * @param start 0开头
     * @param end   包含
     * @return
     */
    public static byte[] extract(byte[] bs, int start, int end) {
        // Both ends are inclusive: start 1, end 3 copies 3 bytes. end below start-1 gives a
        // negative size and throws.
        byte[] newbs = new byte[end - start + 1];
        for (int i = start; i <= end; i++) {
            newbs[i - start] = bs[i];
        }
        return newbs;
    }

    /**
     * byte转为两位16进制字符串，不足两位前面补0
     *
     * @param b
     * @return
     */
    public static String toHexString(byte b) {
        return ptoHexString(b);
    }

    private static String ptoHexString(byte b) {
        String hex = Integer.toHexString(byteToInteger(b));
        if (hex.length() < 2) {
            hex = "0" + hex;
        } else if (hex.length() > 2) {
            hex = hex.substring(hex.length() - 2);
        }
        return hex;
    }

    /**
     * datas ->hex 字符串
     *
     * @param b byte数组
     * @return
     */
    public static String toHexString(byte[] b) {
        return ptoHexString(b);
    }

    private static String ptoHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte c : b) {
            sb.append(toHexString(c));
        }
        return sb.toString();
    }

    /**
     * int to hex string
     *
     * @param value  要转换的值
     * @param length 长度
     * @return
     */
    public static String toHexString(Integer value, Integer length) {
        String valueHex = Integer.toHexString(value);
        // Pads on the left only and never truncates: (0x1A, 4) gives "001a", while (0x12345, 4)
        // stays "12345".
        for (int i = valueHex.length(); i < length; i++) {
            valueHex = "0" + valueHex;
        }
        return valueHex;
    }

    /**
     * 将byte数组转为数组形式的hex字符串（数组形式是为了方便掉试)
     *
     * @param b
     * @return
     */
    public static String printByteToHexString(byte[] b) {
        return pprintByteToHexString(b);
    }

    private static String pprintByteToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte c : b) {
            sb.append(toHexString(c) + " ");
        }
        return sb.toString();
    }

    /**
     * hex字符串——>byte
     *
     * @param hex 16进制字符串
     * @return
     */
    public static byte[] hexToByte(String hex) {
        return phexToByte(hex);
    }

    private static byte[] phexToByte(String hex) {
        byte[] b = null;
        System.out.println(hex);
        // An odd length is padded with a leading "0", so "abc" is parsed as "0abc" into {0x0A,
        // 0xBC}.
        if (hex.length() % 2 == 0) {
            b = new byte[hex.length() / 2];
            for (int i = 0; i < hex.length(); i += 2) {
                b[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            }
        } else {
            b = phexToByte("0" + hex);
        }
        return b;
    }

    /**
     * 将short值转为byte数组
     *
     * @param s
     * @return
     */
    public static byte[] shortToByteArray(short s) {
        return pshortToByteArray(s);
    }

    private static byte[] pshortToByteArray(short s) {
        byte[] shortBuf = new byte[2];
        for (int i = 0; i < shortBuf.length; i++) {
            int offset = (shortBuf.length - 1 - i) * 8;
            // Big-endian: 0x1234 gives {0x12, 0x34}.
            shortBuf[i] = (byte) ((s >>> offset) & 0xff);
        }
        return shortBuf;
    }

    /**
     * 去除掉转义字符,method对应数组第一个元素是原字符经hex 转*大写*,第二元素为替换后hex字符串
     * 例：wipeEscapeChar(data,{"2B2C","4D"},{"2A2B","2E"})
     *
     * @param b           byte 数组
     * @param escapeChars 字符
     * @return
     */
    public static byte[] wipeEscapeChar(byte[] b, String[]... escapeChars) {
        return pwipeEscapeChar(b, escapeChars);
    }


    private static byte[] pwipeEscapeChar(byte[] b, String[]... escapeChars) {
        // Patterns are matched on the uppercase hex string, so they must be uppercase, and they
        // are treated as regular expressions. The lookbehind lets a match start only at a byte
        // boundary, an even offset of the hex string, so the middle of "A2B2" never matches.
        String hex = toHexString(b).toUpperCase(Locale.getDefault());
        for (String[] escapeChar : escapeChars) {
            hex = hex.replaceAll("(?<=^(?:..){0," + hex.length() / 2 + "})(?:" + escapeChar[0] + ")", escapeChar[1]);
        }
        return hexToByte(hex);
    }
}
