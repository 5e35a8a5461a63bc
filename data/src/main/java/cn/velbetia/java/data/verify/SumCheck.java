/*
 * Computes and verifies an additive checksum, summing unsigned bytes (or hex byte pairs) and
 * writing the sum as four lowercase hex digits. Sums above 0xFFFF keep only their low byte, so
 * 0x12345 becomes "0045".
 */
package cn.velbetia.java.data.verify;

import cn.velbetia.java.data.util.ByteUtil;

/**
 * 求和校验类
 */

public class SumCheck {
    /**
     * Sums b from start up to, but excluding, its last lastEnd bytes and returns two bytes, high
     * byte first; for example, bytes 10 20 with start 0 and lastEnd 0 give 00 30.
     */
    public static byte[] getCheckSum(byte[] b,int start,int lastEnd) {
        String check_sum = null;

        int sum = 0;

        for (int i = start; i < b.length - lastEnd; i++) {
            sum += b[i] & 0xff; //转int去符号
        }

        check_sum = Integer.toHexString(sum);
        int checkValue;
        if (check_sum.length() <= 4) {
            // 如果正常前面不补0
            checkValue = Integer.parseInt(check_sum, 16);
        } else {
            // 多字节取最后2位
            checkValue = Integer.parseInt(check_sum.substring(check_sum.length() - 2), 16);
        }

        return ByteUtil.hexToByte(ByteUtil.toHexString(checkValue,4));
    }

    public static boolean checkSum(byte[] b,int start,int lastEnd,byte[] check){

        String check_sum = null;

        int sum = 0;

        for (int i = start; i < b.length - lastEnd; i++) {
            sum += b[i] & 0xff; //转int去符号
        }

        check_sum = Integer.toHexString(sum);


        int checkValue;
        if (check_sum.length() <= 4) {
            // 如果正常前面不补0
            checkValue = Integer.parseInt(check_sum, 16);
        } else {
            // 多字节取最后2位
            checkValue = Integer.parseInt(check_sum.substring(check_sum.length() - 2), 16);
        }

        // The comparison is on lowercase hex text, so it matches only when check has exactly two
        // bytes equal to the computed value.
        return ByteUtil.toHexString(checkValue,4).equals(ByteUtil.toHexString(check));
    }

    /**
     * Returns the checksum of a hex string directly as four hex digits.
     */
    public static String checkSum(String hexString){
        String check_sum = null;
        int sum = dataSum(hexString);
        check_sum = Integer.toHexString(sum);

        int checkValue;
        if (check_sum.length() <= 4) {
            // 如果正常前面不补0
            checkValue = Integer.parseInt(check_sum, 16);
        } else {
            // 多字节取最后2位
            checkValue = Integer.parseInt(check_sum.substring(check_sum.length() - 2), 16);
        }

        return ByteUtil.toHexString(checkValue,4);
    }

    private static int dataSum(String hexString) {
        int sum = 0;
        int i = 0;
        while (i < hexString.length()) {
            // Reads two characters at a time; an odd trailing character is parsed as one digit, so
            // "0102A" sums 01+02+0A to 0x0D, giving "000d".
            String data = hexString.subSequence(i, i + 2 > hexString.length() ? hexString.length() : i + 2).toString();
            sum += Integer.parseInt(data, 16);
            i += 2;
        }
        return sum;
    }
}
