/*
 * Two static helpers share one cipher setup. encrypt returns Base64 text without line breaks, and
 * decrypt reverses it, so the pair round-trips any byte array under the same key.
 */
package util.security.cipher;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * AES (ECB, PKCS#5 padding) with the ciphertext as one-line Base64 text.
 */
public final class AesCipher {
    public static String encrypt(byte[] data, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static byte[] decrypt(String text, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A key that is not a valid AES key makes init throw an InvalidKeyException. Malformed
        // Base64 instead throws IllegalArgumentException from decode, which is not a
        // GeneralSecurityException.
        return cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
    }
}
