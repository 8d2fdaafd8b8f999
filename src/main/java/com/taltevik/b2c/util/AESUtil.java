/*
 * Encrypts and decrypts strings with AES, using a key string fetched once from a native library
 * and cached in hex form. Callers work with hex text: encrypt turns UTF-8 plaintext into uppercase
 * hex ciphertext, and decrypt reverses that. Each call builds a fresh Cipher from the cached key.
 */
package com.taltevik.b2c.util;

import android.content.Context;

import com.taltevik.b2c.application.B2CApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String TAG = AESUtil.class.getSimpleName();

    /**
     * Hex form of the key from the native call. It stays null until the first successful getKey
     * and is then reused for the rest of the process.
     */
    private static String cachedKey;

    private static byte[] getKey() {

        if (cachedKey == null) {
            Logger.logVerbose(TAG, "getKeyFromJNI");
            String rst = getKeyFromJNI(B2CApplication.getInstance());
            // The native call reports failure with "-1". Throwing here leaves cachedKey null, so
            // the next call tries the native lookup again.
            if ("-1".equals(rst)) {
                throw new RuntimeException("Signature check failure");
            }
            cachedKey = rst;
        }
        // The hex is decoded on every call, so each caller gets its own byte array.
        return HexUtil.hexToBytes(cachedKey);
    }

    private static byte[] encryptToBytes(String plainText) throws Exception {
        SecretKeySpec key = new SecretKeySpec(getKey(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] data = plainText.getBytes("UTF-8");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] cipherText = cipher.doFinal(data);
        return cipherText;
    }

    public static String encrypt(String plainText) throws Exception {
        byte[] cipherText = encryptToBytes(plainText);
        return HexUtil.bytesToHex(cipherText);
    }

    private static byte[] decryptBytes(byte[] cipherText) throws Exception {
        SecretKeySpec key = new SecretKeySpec(getKey(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = cipher.doFinal(cipherText);
        return data;
    }

    public static String decrypt(String hexText) throws Exception {
        byte[] cipherText = HexUtil.hexToBytes(hexText);
        byte[] data = decryptBytes(cipherText);
        return new String(data, "UTF-8");
    }

    static {
        // Runs when the class loads, which happens before any static method here can call
        // getKeyFromJNI.
        System.loadLibrary("native-lib");
    }

    public static native String getKeyFromJNI(Context context);

}
