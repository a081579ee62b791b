/*
 * Encrypts and decrypts strings with DES or triple DES in ECB mode with PKCS5 padding, choosing
 * between them by key length. Ciphertext travels as Base64 text using Android's default flags,
 * which insert line breaks. Plaintext is converted to and from bytes as UTF-8. Both directions
 * derive the cipher name and the key from the same key string, so text only decrypts with the key
 * that encrypted it.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.util.Base64;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class DESEncryptor {

    // 加密
    public static String encrypt(String src, String key) throws Exception {
        // Null or empty input, or a null key, returns an empty string instead of throwing.
        if(src == null || src.length() == 0 || key == null){
            return "";
        }
        // 创建密钥
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        // DESKeySpec throws when the key has fewer than 8 bytes, so a short key fails here before
        // any cipher is built.
        KeySpec keySpec = new DESKeySpec(key.getBytes());

        keyFactory.generateSecret(keySpec);

        // 加密对象
        Cipher cipher = Cipher.getInstance(getInstance(key));

        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));

        // 加密，并把字节数组编码成字符串
        return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF8")), Base64.DEFAULT);
    }

    // 解密
    public static String decrypt(String src, String key) throws Exception {
        // Null or empty ciphertext returns an empty string.
        if(src == null || src.length() == 0){
            return "";
        }
        // 解密对象
        Cipher cipher = Cipher.getInstance(getInstance(key));
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));

        // 把字符串解码为字节数组，并解密
        byte[] bytes = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
        // The decrypted bytes are read as UTF-8, matching how encrypt produced them.
        return new String(bytes, "UTF8");
    }

    // 24-character keys select triple DES, everything else plain DES
    private static Key getKey(String key) throws Exception{
        if(key.length() == 24){
            return getKey2(key);
        }
        return getKey1(key);
    }

    /**
     * This method and getKey test the same length, so the algorithm name and the key type always
     * agree.
     */
    private static String getInstance(String key) throws Exception{
        if(key.length() == 24){
            return "DESede/ECB/PKCS5Padding";
        }
        return "DES/ECB/PKCS5Padding";
    }

    private static Key getKey1(String key) throws Exception{
        // 创建密钥
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        // DESKeySpec uses only the first 8 bytes of the key, so keys that share those 8 bytes
        // produce the same DES key.
        KeySpec keySpec = new DESKeySpec(key.getBytes());

        return keyFactory.generateSecret(keySpec);
    }

    private static Key getKey2(String key) throws Exception{// 创建密钥
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

        // DESedeKeySpec needs at least 24 bytes; this path is taken when the key has 24
        // characters.
        KeySpec keySpec = new DESedeKeySpec(key.getBytes());

       return keyFactory.generateSecret(keySpec);
    }
}
