/*
 * Converts between bytes and Base64 text with android.util.Base64; a malformed input reaches
 * decode's caller as an IOException.
 */
package app.download;

import android.util.Base64;

import java.io.IOException;

public final class Base64Utils {
    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Base64.decode signals bad input with IllegalArgumentException, so callers only need
            // to handle IOException.
            throw new IOException(e);
        }
    }

    public static String byte2Base64(byte[] bytes) {
        // NO_WRAP yields one line with no line breaks; decode's DEFAULT flag accepts that text and
        // wrapped text alike.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
