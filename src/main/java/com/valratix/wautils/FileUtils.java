/*
 * Static file and stream helpers used by the sticker code: splitting off an extension,
 * hex-encoding an MD5 of a string, reading or copying streams, closing quietly, and sorting files
 * by modification time. sortByModified reads every file's timestamp once into a map and hands that
 * snapshot to ModifiedTimeComparator, so the comparator never touches the file system during the
 * sort. None of the stream helpers close the streams they are given except closeQuietly.
 */
package com.valratix.wautils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valratix.wautils.util.Logger;

public class FileUtils {
    /**
     * Returns the text after the last dot, or "" when there is no dot or the last dot lies before
     * the last path separator; for example "photo.png" gives "png", "a.b/c" gives "" and "file."
     * gives "".
     */
    public static String getFileExtension(String fn) {
        int dot = fn.lastIndexOf('.');
        int sep = fn.lastIndexOf(File.separator);
        if (sep > dot) {
            dot = -1;
        }
        return (dot >= 0) ? fn.substring(dot + 1) : "";
    }

    /**
     * Masking with 0xFF stops sign extension, so byte -1 becomes "ff", and single digits are
     * left-padded, so 0x0A becomes "0a"; an MD5 digest of 16 bytes therefore always yields 32
     * characters.
     */
    private static String toHexString(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a) {
            String s = Integer.toHexString(b & 0xFF);
            while (s.length() < 2) {
                s = "0" + s;
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Collects the stream until read returns -1 and returns the bytes; any IOException is logged
     * and turns into a null result, so callers must check for null.
     */
    static byte[] readBytes(InputStream stream) {
        /* Buffered reading */
        byte[] buffer = new byte[8192 * 2];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);

        try {
            while ((bytesRead = stream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            output.flush();
        } catch (IOException e) {
            Logger.error("Error reading data from stream", e);
            return null;
        }

        return output.toByteArray();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns "" if MD5 is
     * unavailable, which getOrCreateId treats as a signal to fall back to a random UUID.
     */
    public static String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }

    /**
     * Orders files by the timestamps stored in the given map rather than by querying each file;
     * every compared file must be a key, since unboxing a missing value throws.
     */
    static class ModifiedTimeComparator
            implements Comparator<File> {
        final Map lastModifiedTimes;

        ModifiedTimeComparator(Map lastModifiedTimes) {
            this.lastModifiedTimes = lastModifiedTimes;
        }

        /**
         * Ascending order: older files sort first, equal timestamps compare as 0.
         */
        public int compare(File file1, File file2) {
            long lastModified1 = (Long)lastModifiedTimes.get(file1);
            long lastModified2 = (Long)lastModifiedTimes.get(file2);

            if (lastModified1 > lastModified2) {
                return 1;
            } else if (lastModified1 == lastModified2) {
                return 0;
            }
            return -1;
        }
    }

    public static void sortByModified(List<File> files) {
        int size = files.size();
        // A capacity of size with load factor 1 lets the map hold every entry without resizing.
        Map<File, Long> fileModifiedTimes = new HashMap(size, 1.f);
        for (File f : files) {
            fileModifiedTimes.put(f, f.lastModified());
        }
        Collections.sort(files, new ModifiedTimeComparator(fileModifiedTimes));
    }

    /**
     * A null argument is ignored, and any Throwable from close, including errors, is logged
     * instead of propagated.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                Logger.exception(t);
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or -1 and returns the byte count as an int,
     * which wraps once more than Integer.MAX_VALUE bytes pass through.
     */
    public static int copyStream(InputStream in, OutputStream out)
            throws IOException {
        int total = 0;
        byte[] data = new byte[4096];
        int count;
        while ((count = in.read(data)) > 0) {
            out.write(data, 0, count);
            total += count;
        }
        return total;
    }

}
