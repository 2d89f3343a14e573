package org.jeecg.modules.extbpm.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.jeecg.common.util.oConvertUtils;

/**
 * 通用加密/哈希工具类
 */
public class CryptoUtil {

    /**
     * @param data  字节数组
     * @param radix 基数，如 16、32、36
     * @return 指定基数表示的字符串
     */
    public static String toRadixString(byte[] data, int radix) {
        // Signum 1 reads the bytes as unsigned, and leading zero bytes are dropped. For example,
        // {0x00, 0x0f} in radix 16 gives "f", not "000f".
        return new BigInteger(1, data).toString(radix);
    }

    /**
     * @param data 字节数组
     * @return Base64 字符串
     */
    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param content Base64 字符串
     * @return 解码后的字节数组
     * @throws Exception if decode failed
     */
    public static byte[] base64Decode(String content) throws Exception {
        // Empty or null input returns null rather than an empty array, so callers must check for
        // null.
        if (oConvertUtils.isEmpty(content)) {
            return null;
        }
        return Base64.getDecoder().decode(content);
    }

    /**
     * @param data 字节数组
     * @return MD5 摘要字节数组
     * @throws Exception if MD5 algorithm not found
     */
    public static byte[] md5Digest(byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data);
        return md.digest();
    }

    /**
     * @param content 原文
     * @return MD5 摘要字节数组
     * @throws Exception if MD5 algorithm not found
     */
    public static byte[] md5Bytes(String content) throws Exception {
        if (oConvertUtils.isEmpty(content)) {
            return null;
        }
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently
        // across machines. The AES methods use UTF-8 instead.
        return md5Digest(content.getBytes());
    }

    /**
     * @param content 原文
     * @return MD5 摘要 Base64 字符串
     * @throws Exception if fail
     */
    public static String md5Base64(String content) throws Exception {
        if (oConvertUtils.isEmpty(content)) {
            return null;
        }
        // The empty check comes first, so base64Encode never receives the null that md5Bytes
        // returns for empty input.
        return base64Encode(md5Bytes(content));
    }

    /**
     * @param content       原文
     * @param encryptionKey 密钥种子
     * @return 加密结果字节数组
     * @throws Exception if fail
     */
    public static byte[] aesEncrypt(String content, String encryptionKey) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // The cipher key is not the encryptionKey bytes themselves. It is generated from a
        // SecureRandom seeded with them, and aesDecrypt must repeat these exact steps to get the
        // matching key.
        generator.init(128, new SecureRandom(encryptionKey.getBytes()));
        // Plain "AES" leaves the mode and padding to the provider. aesDecrypt asks for the same
        // transformation, so the two must change together.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(generator.generateKey().getEncoded(), "AES"));
        return cipher.doFinal(content.getBytes("utf-8"));
    }

    /**
     * @param content       原文
     * @param encryptionKey 密钥种子
     * @return 加密结果 Base64 字符串
     * @throws Exception if fail
     */
    public static String aesEncryptBase64(String content, String encryptionKey) throws Exception {
        return base64Encode(aesEncrypt(content, encryptionKey));
    }

    /**
     * @param content       已加密的字节数组
     * @param encryptionKey 密钥种子
     * @return 解密后的字符串
     * @throws Exception if fail
     */
    public static String aesDecrypt(byte[] content, String encryptionKey) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128, new SecureRandom(encryptionKey.getBytes()));
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(generator.generateKey().getEncoded(), "AES"));
        byte[] result = cipher.doFinal(content);
        // UTF-8 here mirrors the encoding used in aesEncrypt.
        return new String(result, "utf-8");
    }

    /**
     * @param contentBase64 已加密的 Base64 字符串
     * @param encryptionKey 密钥种子
     * @return 解密后的字符串
     * @throws Exception if fail
     */
    public static String aesDecryptBase64(String contentBase64, String encryptionKey) throws Exception {
        // Empty input returns null before the key is used, so a null key causes no error on this
        // path.
        if (oConvertUtils.isEmpty(contentBase64)) {
            return null;
        }
        return aesDecrypt(base64Decode(contentBase64), encryptionKey);
    }

    /**
     * @param contentBase64 已加密的 Base64 字符串
     * @param encryptionKey 密钥种子
     * @return 解密后的字符串，异常返回 "CC ERROR"
     */
    public static String aesDecryptSafe(String contentBase64, String encryptionKey) {
        try {
            return oConvertUtils.isEmpty(contentBase64) ? null : aesDecrypt(base64Decode(contentBase64), encryptionKey);
        } catch (Exception e) {
            // Any failure (bad Base64, wrong or null key, bad padding) returns this literal
            // instead of throwing. Callers cannot tell it apart from plaintext that reads "CC
            // ERROR".
            return "CC ERROR";
        }
    }
}
