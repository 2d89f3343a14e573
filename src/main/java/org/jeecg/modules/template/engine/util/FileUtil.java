package org.jeecg.modules.template.engine.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件相关的工具类
 */
public class FileUtil {

    private static final Log log = LogFactory.getLog(FileUtil.class);

    public static void writeFile(File file, byte[] data) throws IOException {
        OutputStream os = null;
        try {
            // 存入资源文件
            os = Files.newOutputStream(file.toPath());
            os.write(data, 0, data.length);
            os.flush();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            closeQuietly(os);
        }
    }

    public static byte[] readFile(File file) {
        try (FileInputStream fIn = new FileInputStream(file)) {
            return readStream(fIn);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return null;
    }

    public static byte[] readStream(InputStream fIn) throws IOException {
        byte[] buffer;
        try (ByteArrayOutputStream bOut = new ByteArrayOutputStream()) {
            buffer = new byte[4096];
            int in = 0;
            while (-1 != (in = fIn.read(buffer))) {
                bOut.write(buffer, 0, in);
            }
            buffer = bOut.toByteArray();

        } finally {
            closeQuietly(fIn);
        }

        return buffer;
    }

    public static byte[] toUtf8Bytes(char[] chars) {
        char [] charsInArray = new char[chars.length];
        System.arraycopy(chars, 0, charsInArray, 0, chars.length);
        CharBuffer charBuffer = CharBuffer.wrap(charsInArray);
        ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
        byte[] utf8Bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(charBuffer.array(), '\u0000'); // clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
        return utf8Bytes;
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static Map<String, List<File>> listFilesByExtension(File file, List<String> extensions, String... ignoreFiles) {
        Map<String, List<File>> retFiles = new HashMap<>();

        String emptyExt = "all";
        boolean useExt = false;

        if (null != extensions && !extensions.isEmpty()) {
            useExt = true;
            extensions.forEach(s -> retFiles.put(s, new ArrayList<>()));
        } else {
            retFiles.put(emptyExt, new ArrayList<>());
        }

        // null验证
        if (null == file) return retFiles;

        File[] dirs = file.listFiles();
        if (dirs == null) return retFiles;

        List<PathMatcher> matchers = null;
        if (ignoreFiles != null && ignoreFiles.length > 0) {
            matchers = new ArrayList<>();

            for (String ignoreFile : ignoreFiles) {
                PathMatcher matcher = FileSystems.getDefault()
                        .getPathMatcher("glob:" + ignoreFile);
                matchers.add(matcher);
            }
        }

        for (File fileobj : dirs) {
            boolean bIgnore = false;
            if (null != matchers) {
                for (PathMatcher matcher : matchers) {
                    if (matcher.matches(fileobj.toPath())) {
                        bIgnore = true;
                        break;
                    }
                }
            }

            if (bIgnore) {
                continue;
            }

            if (fileobj.isDirectory()) {
                // 调用递归循环
                Map<String, List<File>> subFiles = listFilesByExtension(fileobj, extensions, ignoreFiles);
                if (!subFiles.isEmpty()) {
                    if (useExt) {
                        extensions.forEach(s -> retFiles.get(s).addAll(subFiles.get(s)));
                    } else {
                        retFiles.get(emptyExt).addAll(subFiles.get(emptyExt));
                    }
                }
            } else {
                String ext = FilenameUtils.getExtension(fileobj.getName());

                if (useExt) {
                    ext = ext.trim().toLowerCase();
                    if (extensions.contains(ext)) {
                        retFiles.get(ext).add(fileobj);
                    }
                } else {
                    retFiles.get(emptyExt).add(fileobj);
                }
            }
        }
        return retFiles;
    }

    public static void collectFiles(List<File> result, File file) {
        if (!file.isDirectory()) {
            throw new IllegalArgumentException("目录[" +  file.getAbsolutePath() + "]不存在");
        }

        for (File f : file.listFiles()) {
            result.add(f);
            if (f.isDirectory()) {
                collectFiles(result, f);
            }
        }
    }

    public static long crc32(byte[] f_data) {
        CRC32 crc32 = new CRC32();
        crc32.update(f_data);
        return crc32.getValue();
    }
}
