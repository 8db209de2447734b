/*
 * Turns a log line into a single-line Base64 string by XORing its UTF-8 bytes with the key's
 * bytes.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a log line for sending: its UTF-8 bytes XOR the key's bytes in turn, in Base64.
 */
public class LogEncoder {
    private final byte[] key;

    public LogEncoder(String key) {
        this.key = key.getBytes(Charset.forName("UTF-8"));
    }

    public String encode(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        for (int i = 0; i < bytes.length; i++)
            bytes[i] ^= key[i % key.length];
        // NO_WRAP leaves out line breaks, so the result is one line however long it is.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
