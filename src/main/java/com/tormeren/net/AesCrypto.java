/*
 * Encrypts data with AES in CBC mode with PKCS5 padding, using a key and IV fixed in the code. For
 * strings it returns the ciphertext as Base64 without line breaks.
 */
package com.tormeren.net;

import com.blankj.utilcode.util.EncryptUtils;

import android.util.Base64;

import javax.crypto.spec.IvParameterSpec;

public class AesCrypto {

  public static String cryptString(String srcStr) {
    byte[] tempBytes = srcStr.getBytes();
    byte[] resBytes = cryptBytes(tempBytes);
    return Base64.encodeToString(resBytes, Base64.NO_WRAP);
  }

  public static byte[] cryptBytes(byte[] pSrc) {
    String iv = "wfjjgjakiglgisla";
    IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
    return EncryptUtils.encryptAES(pSrc, "AES_KEY_16_BYTES".getBytes(), "AES/CBC/PKCS5Padding", zeroIv.getIV());
  }

}
