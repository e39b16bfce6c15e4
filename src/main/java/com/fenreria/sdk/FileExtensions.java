package com.fenreria.sdk;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public abstract class FileExtensions {
    /**
     * The URL's file extension with its dot, such as ".png", or "" when it has none.
     */
    public static String getExtension(String url) {
        // A URL with no extension gives "", so a dot is added only when there is one.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return TextUtils.isEmpty(extension) ? "" : "." + extension;
    }
}
