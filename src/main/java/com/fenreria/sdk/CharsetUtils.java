package com.fenreria.sdk;

import java.nio.charset.Charset;

public abstract class CharsetUtils {
    /**
     * A null name gives the platform default charset.
     */
    public static Charset forName(String name) {
        // An unknown or unsupported name throws from Charset.forName.
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
    }
}
