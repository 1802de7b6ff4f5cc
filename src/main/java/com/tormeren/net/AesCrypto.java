package com.tormeren.net;

import com.blankj.utilcode.util.EncryptUtils;

import java.nio.charset.Charset;

import javax.crypto.spec.IvParameterSpec;

public class AesCrypto {

  public static String cryptString(String srcStr) {
    byte[] tempBytes = srcStr.getBytes();
    byte[] resBytes = cryptBytes(tempBytes);
    return new String(resBytes, Charset.forName("UTF-8"));
  }

  public static byte[] cryptBytes(byte[] pSrc) {
    String iv = "wfjjgjakiglgisla";
    IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
    return EncryptUtils.encryptAES(pSrc, "AES_KEY_16_BYTES".getBytes(), "AES/CBC/PKCS5Padding", zeroIv.getIV());
  }

}
