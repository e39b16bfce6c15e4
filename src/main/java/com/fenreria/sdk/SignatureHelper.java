/*
 * Builds a request signature from a parameter map in one static call that keeps no state between
 * calls.
 */
package com.fenreria.sdk;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the SHA-256 hex digest of the key=value pairs sorted by key and
 * joined with '&'.
 */
abstract class SignatureHelper {
    static String sign(Map params) throws DigestException {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by the keys' natural order, so the result does not depend on the map's
        // iteration order: {b=2, a=1} gives "a=1&b=2". Keys must be mutually comparable and
        // non-null, or the TreeMap throws before the try; null values print as "null".
        for (Object entry : new TreeMap(params).entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each of the 32 bytes gives two hex digits and the
                // result is always 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing SHA-256 provider, is rethrown as a DigestException
            // that carries only the message.
            throw new DigestException(e.getMessage());
        }
    }
}
