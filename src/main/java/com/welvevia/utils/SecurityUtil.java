/*
 * Turns a passphrase and an encoded payload into text, returning null rather than throwing on any
 * bad input.
 */
package com.welvevia.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密服务器下发的数据：Base64(16字节IV + AES/CBC/PKCS5Padding密文)，密钥为key的SHA-256
 */
public class SecurityUtil {

    //解密失败返回null
    public static String decrypt(String data, String key) {
        // If either argument is null, the result is null and nothing else is attempted.
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            // SHA-256 always yields 32 bytes, so a passphrase of any length gives an AES-256 key.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(raw, 0, 16)));
            // Deciphers from offset 16 to the end, skipping the IV bytes.
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a payload too short to hold the IV, a wrong key or broken padding all
            // end here.
            return null;
        }
    }
}
