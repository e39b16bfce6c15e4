/*
 * Reads and writes whole files as text or bytes, and measures the total size of a directory tree.
 * Writers go through openOutputStream, which checks an existing target or creates its missing
 * parent folders, and readers go through openInputStream, which checks that the file exists, is
 * not a folder and can be read; both throw IOException naming the file. The overloads that take a
 * charset name turn it into a Charset before delegating.
 */
package com.fenreria.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class FileIo {
    public static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }

            if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs returns false when the folder already exists, so isDirectory is checked as
            // well, and the error is thrown only when the folder is still absent. A null parent
            // means the path has no folder part, and nothing is created.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Directory '" + parent + "' could not be created");
            }
        }

        return new FileOutputStream(file, append);
    }

    public static String readString(File file, String charset) throws IOException {
        return readString(file, CharsetUtils.forName(charset));
    }

    public static String readString(File file, Charset charset) throws IOException {
        InputStream stream = openInputStream(file);

        String result;
        try {
            result = IoUtils.readToString(stream, toCharset(charset));
        } catch (Throwable e) {
            try {
                // Rethrows the read failure after trying to close the stream; a failure from close
                // is attached as a suppressed exception instead of replacing the original one.
                throw e;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                }

            }
        }

        // On success the stream is closed here, and a close failure propagates as the method's
        // IOException.
        if (stream != null) {
            stream.close();
        }

        return result;
    }

    public static Charset toCharset(Charset charset) {
        return charset == null ? Charset.defaultCharset() : charset;
    }

    private static void checkDirectory(File directory) {
        if (!directory.exists()) {
            throw new IllegalArgumentException(directory + " does not exist");
        } else if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }
    }

    public static void writeString(File file, CharSequence data, String encoding) throws IOException {
        writeString(file, data, encoding, false);
    }

    public static void writeString(File file, CharSequence data, String encoding, boolean append) throws IOException {
        writeString(file, data, CharsetUtils.forName(encoding), append);
    }

    public static void writeString(File file, CharSequence data, Charset charset, boolean append) throws IOException {
        // A null CharSequence is passed on as a null String rather than being converted.
        writeString(file, data == null ? null : data.toString(), charset, append);
    }

    public static void writeString(File file, String data, String encoding, boolean append) throws IOException {
        writeString(file, data, CharsetUtils.forName(encoding), append);
    }

    public static void writeString(File file, String data, Charset charset, boolean append) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = openOutputStream(file, append);
            IoUtils.writeString(data, fos, charset);
            // Closing inside the try lets a close failure surface as an IOException; the quiet
            // close in finally matters only when writing failed, since a second close of a
            // FileOutputStream has no effect.
            fos.close();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        writeBytes(file, data, false);
    }

    public static void writeBytes(File file, byte[] data, int off, int len, boolean append) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = openOutputStream(file, append);
            fos.write(data, off, len);
            fos.close();
        } finally {
            IoUtils.closeQuietly(fos);
        }

    }

    public static void writeBytes(File file, byte[] data, boolean append) throws IOException {
        // Writes the whole array from offset 0; data must not be null, because its length is read
        // here.
        writeBytes(file, data, 0, data.length, append);
    }

    public static FileInputStream openInputStream(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        } else if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        } else if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        } else {
            return new FileInputStream(file);
        }
    }

    private static long fileSize(File file) {
        return file.isDirectory() ? directorySize(file) : file.length();
    }

    public static long sizeOf(File directory) {
        // Unlike the recursive helper, this public entry rejects a missing path or a plain file
        // with IllegalArgumentException.
        checkDirectory(directory);
        return directorySize(directory);
    }

    private static long directorySize(File directory) {
        File[] files = directory.listFiles();
        // listFiles gives null on an I/O error or for a non-folder, and that case counts as size
        // 0.
        if (files == null) {
            return 0L;
        } else {
            long size = 0L;
            File[] children = files;
            int count = files.length;

            for (int index = 0; index < count; ++index) {
                File file = children[index];
                // Subfolders are summed recursively through fileSize, and files add their length
                // in bytes.
                size += fileSize(file);
                // stop once the sum has overflowed
                if (size < 0L) {
                    // After an overflow the negative partial sum is returned as it is, so callers
                    // may see a size below zero.
                    break;
                }
            }

            return size;
        }
    }
}
