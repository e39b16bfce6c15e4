/*
 * Formats a byte count as text: under 1024 as plain bytes, otherwise scaled by the largest power
 * of 1024, e.g. 1536 becomes "1.5 KB".
 */
package com.fenreria.sdk;

public abstract class FileSizeFormat {
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }

        int exp = (int) (Math.log(bytes) / Math.log(1024D));
        String pre = ("" + "KMGTPE".charAt(exp - 1));
        return String.format("%.1f %sB",
                bytes / Math.pow(1024D, (double) exp),
                pre);
    }
}
