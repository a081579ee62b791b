/*
 * Encrypts text with AES and returns the ciphertext as uppercase hex, and also offers raw AES
 * decryption and hex/byte conversion. encrypt seeds a SHA1PRNG with the key string's bytes, lets
 * the AES KeyGenerator draw a 128-bit key from it, and encrypts the text with the default "AES"
 * cipher. It then hex-encodes the result. decrypt takes the raw key bytes directly and uses
 * AES/ECB/NoPadding.
 */
package com.bratevo.tcandroid.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private final static String HEX = "0123456789ABCDEF";

    /**
     * AES加密
     * @param key 密钥
     * @param cleartext 明文
     * @return 密文(HEX字符串)
     * @throws Exception exception
     */
    public static String encrypt(String key, String cleartext) throws Exception
    {
        byte[] rawKey = getRawKey(key.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);

    }
    /**
     * The seed is set before the generator is passed to KeyGenerator.init, which draws the 128-bit
     * key from it, so getEncoded returns 16 bytes.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] rawKey = skey.getEncoded();
        return rawKey;
    }
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // With NoPadding, data must be a whole number of 16-byte blocks or doFinal throws, and the
        // output is the same length as the input.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(data);
        return decrypted;
    }
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }
    /**
     * Decodes the hex to bytes and turns them into a String with the platform default charset.
     */
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }
    /**
     * Reads two hex digits per byte in either case. An odd trailing digit is dropped, so "4A7"
     * gives the single byte 0x4A. A pair that is not hex throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        }
        return result;
    }
    public static String toHex(byte[] buf) {
        // A null array gives an empty string rather than an exception.
        if (buf == null) return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    /**
     * The 0x0f mask is needed because >> sign-extends negative bytes. For b = -1 (0xFF), b>>4 is
     * -1, and the mask turns it into 15, so the output is "FF".
     */
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
