/*
 * Converts between bytes and hex text, and between a config name and a fixed 12-byte GBK field.
 * bytesToHex writes two lowercase digits per byte separated by colons, while hexToBytes reads
 * unseparated pairs, so the output of one is not valid input for the other.
 */
package com.tormeren.apex_space.util;

import java.io.UnsupportedEncodingException;

public class HexCodec {

    public static String bytesToHex(byte[] bytes) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        // Null or empty input returns null; for example, {0x0A, 0xFF} becomes "0a:ff".
        if (bytes != null && bytes.length > 0) {
            for (int n = 0; n < bytes.length; n++) {
                stmp = Integer.toHexString(bytes[n] & 0xFF);
                sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
                if (n < bytes.length - 1) {
                    sb.append(":");
                }
            }
            return sb.toString();
        }
        return null;
    }

    public static byte[] hexToBytes(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase digits match the digit table. The halved length drops an odd
        // trailing character, and a character outside 0-9A-F gives -1 from indexOf.
        hexStr = hexStr.toUpperCase();
        int length = hexStr.length() / 2;
        char[] hexChars = hexStr.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[i] = (byte) ("0123456789ABCDEF".indexOf(hexChars[pos]) << 4 | "0123456789ABCDEF".indexOf(hexChars[pos + 1]));
        }
        return bytes;
    }

    /**
     * Masking with 0xFF yields 0 to 255, so (byte) 0xF0 gives 240; the hex round trip leaves that
     * value unchanged.
     */
    public static int unsignedByteToInt(byte b) {
        return Integer.parseInt(Integer.toHexString(b & 0xFF), 16);
    }

    /**
     * 获取name的12位bytes数组
     */
    public static byte[] encodeName(String strName) {
        if (strName == null) {
            strName = "默认配置";
        }
        byte[] bRet = new byte[12];
        byte[] bName = null;
        try {
            bName = strName.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Names longer than 12 GBK bytes are cut at 12 bytes, possibly in the middle of a
        // character, and shorter names are zero-padded.
        for (int i = 0; i < bName.length && i < bRet.length; i++) {
            bRet[i] = bName[i];
        }
        return bRet;
    }

    /**
     * 解析配置名
     */
    public static String decodeName(byte[] data) {
        // The name occupies bytes 3 to 14 of data, so data needs at least 15 bytes. Zero padding
        // stays in the returned string as NUL characters.
        byte[] nameByte = new byte[12];
        for (int i = 0; i < 12; i++) {
            nameByte[i] = data[3 + i];
        }
        String str = null;
        try {
            str = new String(nameByte, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
