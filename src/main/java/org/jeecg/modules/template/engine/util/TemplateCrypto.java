package org.jeecg.modules.template.engine.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jeecg.modules.license.LicenceCheck;

public class TemplateCrypto {

    private static final Log log = LogFactory.getLog(TemplateCrypto.class);

    // 资源路径前缀（Base64编码，静态块中解码）
    public static String resourcePrefix = "L01FVEEtSU5GLy50ZW1wbGF0ZXMv";

    static {
        // Replaced by its decoded form before any readResource call can use it, because this runs
        // at class initialization.
        resourcePrefix = new String(Base64.decodeBase64(resourcePrefix));
    }

    public static String loadTemplate(String fileName, String template) {
        byte[] template_var = TemplateCrypto.readResource(template);

        String name = toDottedPath(fileName);
        name = TemplateCrypto.md5(name);

        String data = new String(TemplateCrypto.decryptResource(name, template_var), StandardCharsets.UTF_8);

        LicenceCheck.isLicenceValid();

        // 查看是否有include模板，有的话继续加载
        if (!data.isEmpty()) {
            // The base path keeps its trailing slash, so "a/b/c.ftl" gives "a/b/", and a name with
            // no "/" gives "".
            String basePath = fileName.substring(0, fileName.lastIndexOf("/") + 1);

            Pattern pattern = Pattern.compile("<#include\\s+\"(.*)\"\\s*/*>");
            Matcher matcher = pattern.matcher(data);
            while (matcher.find()) {
                String path = matcher.group(1);
                if (null == path || path.isEmpty()) continue;

                // "./x.ftl" and "x.ftl" both become basePath + "x.ftl", while a path starting with
                // "/" is kept as written.
                if (path.startsWith("./")) {
                    path = basePath + path.substring(2);
                } else if (!path.startsWith("/")) {
                    path = basePath + path;
                }

                // Each include decrypts the same data resource passed in as template, using the
                // key derived from the included path.
                String replaced = loadTemplate(path, template);

                // 转义替换文本中的 $ 和 \，避免被当作分组引用
                replaced = Matcher.quoteReplacement(replaced);
                // replaceFirst hits the current include, because earlier ones are already
                // expanded; the matcher is then rebuilt on the new text, so the scan starts again
                // from the beginning.
                data = matcher.replaceFirst(replaced);
                matcher = pattern.matcher(data);
            }
        }

        return data;
    }

    public static String toDottedPath(String fileName) {
        // On a "/" separator system, "a/b/c.ftl" becomes "a.b.c". A name without "." makes
        // substring throw.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return Paths.get(fileName).normalize().toString().replace(File.separator, ".");
    }

    /**
     * An empty or unreadable key resource, or an RSA failure, gives an empty array rather than
     * null.
     */
    public static byte[] decryptResource(String file, byte[] private_var) {
        byte[] public_var = readResource(file);

        if (null == public_var || public_var.length == 0) {
            return "".getBytes();
        }

        try {
            return rsaDecryptPublic(public_var, private_var);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return "".getBytes();
    }

    public static byte[] readResource(String file) {
        byte[] data = null;

        URL fileUrl = TemplateCrypto.class.getResource(resourcePrefix + file);
        // A resource that does not exist makes requireNonNull throw NullPointerException instead
        // of returning null.
        String absoluteFilePath = Objects.requireNonNull(fileUrl).getPath();
        // A path containing "jar!" is read as a stream only when it starts with "file:" or
        // "nested:", and any other jar form leaves data null; a path without "jar!" is read
        // directly as a file.
        if (absoluteFilePath.contains("jar!")) {
            if (!(absoluteFilePath.trim().startsWith("file:")
                    || absoluteFilePath.trim().startsWith("nested:"))) {
                // 其他jar路径形式不读取
            } else {
                // 从jar内读取资源
                InputStream is = TemplateCrypto.class.getResourceAsStream(resourcePrefix + file);
                if (null != is) {
                    try {
                        data = FileUtil.readStream(is);
                    } catch (IOException e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        } else {
            data = FileUtil.readFile(new File(absoluteFilePath));
        }

        return data;
    }

    /**
     * AES解密
     *
     * @param data 被解密密文，byte数组
     * @param key 密钥，长度不是16的倍数时在末尾补'0'
     * @return 解密后的内容，byte数组，失败时返回null
     */
    public static byte[] aesDecrypt(byte[] data, char[] key) {
        if(key == null) {
            throw new IllegalArgumentException("key is null");
        }

        // The key is padded with '0' to a multiple of 16 chars: 10 chars get 6 more, making 16; 16
        // stays as is; 20 becomes 32.
        int numVal = key.length % 16;
        if(numVal > 0) {
            int startVal = 16 - numVal;
            StringBuilder numChars = new StringBuilder();
            for(int i = 0; i < startVal; i++) {
                numChars.append("0");
            }

            key = TemplateCrypto.concatChars(key, numChars.toString().toCharArray());
        }

        byte[] utf8ByteKey = null;
        SecretKeySpec spec = null;
        Cipher cipher;
        try {
            utf8ByteKey = FileUtil.toUtf8Bytes(key);
            spec = new SecretKeySpec(utf8ByteKey, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 解密算法
            cipher.init(Cipher.DECRYPT_MODE, spec);
            byte[] cipherText = cipher.doFinal(data);

            return cipherText;
        } catch (Exception e) {
            // Any failure, including a wrong key or bad padding, returns null instead of throwing.
            return null;
        }
    }

    public static char[] concatChars(char[]... chars) {
        int len = 0;
        for (char[] c : chars) {
            len += c.length;
        }
        char[] ret = new char[len];
        int offset = 0;
        for (char[] c : chars) {
            System.arraycopy(c, 0, ret, offset, c.length);
            offset += c.length;
        }
        return ret;
    }

    public static byte[] rsaDecryptPrivate(byte[] data, byte[] key) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return rsaDoFinal(data, keyFactory, privateKey);
    }

    public static byte[] rsaDecryptPublic(byte[] data, byte[] key) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key publicKey = keyFactory.generatePublic(keySpec);
        return rsaDoFinal(data, keyFactory, publicKey);
    }

    /**
     * Each 128-byte input block is decrypted separately, which matches the ciphertext block size
     * of a 1024-bit RSA key.
     */
    private static final int RSA_BLOCK_SIZE = 128;

    private static byte[] rsaDoFinal(byte[] data, KeyFactory keyFactory, Key publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        int inputLen = data.length;

        try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int offSet = 0;
            byte[] cache;
            // The offset advances by 128 per round, so 300 bytes are decrypted as blocks at 0, 128
            // and 256 with lengths 128, 128 and 44, and the results are concatenated.
            for(int i = 0; inputLen - offSet > 0; offSet = RSA_BLOCK_SIZE * ++i) {
                if(inputLen - offSet > RSA_BLOCK_SIZE) {
                    cache = cipher.doFinal(data, offSet, RSA_BLOCK_SIZE);
                }else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache);
            }
            return out.toByteArray();
        }catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String md5(String string) {
        // The platform default charset is used, so a non-ASCII name can hash differently on
        // platforms with different defaults.
        return md5Hex(string, Charset.defaultCharset());
    }

    private static String md5Hex(String string, Charset charset) {
        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(string.getBytes(charset));
            byte[] digest = messagedigest.digest();
            final char[] toDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                    'e', 'f' };
            char buf[] = new char[16*2];
            // Each byte gives two lowercase hex digits, high nibble first, so byte 0xA3 gives
            // "a3"; masking with 0xf removes the sign extension of negative bytes.
            for(int i = 0,j = 0,k=0;i < 16;i++) {
                k = digest[i];
                buf[j++] = toDigits[ k >>> 4 & 0xf];
                buf[j++] = toDigits[ k & 0xf];
            }
            return new String(buf);

        } catch (NoSuchAlgorithmException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }
    }

}
