/*
 * Small blocking helpers that read a whole stream into bytes or text, write text, and close
 * streams without throwing. The String-named variants pass the name through CharsetUtils, where
 * null means the platform default.
 */
package com.fenreria.sdk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers for FileIo and the offline cache.
 */
public abstract class IoUtils {
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // This reads until end of stream in 8 KB chunks, buffering the whole content in memory.
        // The caller still owns the stream and must close it.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readToString(InputStream in, Charset charset) throws IOException {
        return new String(readBytes(in), FileIo.toCharset(charset));
    }

    public static String readString(InputStream in, String charset) throws IOException {
        // A null charset name decodes with the platform default charset.
        return readToString(in, CharsetUtils.forName(charset));
    }

    public static String bytesToString(byte[] data, String charset) throws IOException {
        return new String(data, CharsetUtils.forName(charset));
    }

    /**
     * A null string writes nothing.
     */
    public static void writeString(String data, OutputStream out, Charset charset) throws IOException {
        if (data != null) {
            out.write(data.getBytes(FileIo.toCharset(charset)));
        }
    }

    /**
     * A null argument is ignored, and an IOException from close is dropped, so the method never
     * throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
