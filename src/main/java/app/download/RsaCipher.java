/*
 * Encrypts bytes with an RSA public key using PKCS#1 v1.5 padding. Input longer than 245 bytes is
 * split into chunks that are encrypted one by one and joined with a fixed separator. loadPublicKey
 * parses an encoded X.509 key string into a PublicKey.
 */
package app.download;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
    public static final byte[] separator = "#JANEDOE#".getBytes();

    public static PublicKey loadPublicKey(String publicKey) {
        // Stays null when decoding or parsing fails; the error is only printed.
        PublicKey key = null;
        try {
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64Utils.decode(publicKey));
            key = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return key;
    }

    public static byte[] rsaEncrypt(byte[] content, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key bytes must be an X.509 SubjectPublicKeyInfo encoding.
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(key);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(content);
    }

    public static byte[] rsaEncryptSegmented(byte[] plaintext, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int len = plaintext.length;
        int bufLen = 0;
        int count = 0;
        byte[] buf = null;
        List<Byte> byteList = new ArrayList(2048);
        // 245 is the PKCS#1 v1.5 limit for a 2048-bit key, 256 bytes minus 11 of padding; input up
        // to that size, empty included, becomes one block with no separator.
        if (len <= 245) {
            return rsaEncrypt(plaintext, key);
        }
        buf = new byte[245];
        for (int i = 0; i < len; i++) {
            buf[bufLen++] = plaintext[i];
            // A chunk closes at 245 bytes or at the last input byte; 500 bytes give chunks of 245,
            // 245 and 10, producing three ciphertext blocks joined by two separators.
            if (bufLen == 245 || i == (len - 1)) {
                count++;
                if (count != 1) //第二次开始插入分隔符
                {
                    for (int index = 0; index < separator.length; index++) {
                        byteList.add(separator[index]);
                    }
                }
                byte[] newRes = rsaEncrypt(buf, key);
                for (int r_index = 0; r_index < newRes.length; r_index++) {
                    byteList.add(newRes[r_index]);
                }
                if (i == (len - 1)) {
                    buf = null;
                } else {
                    // The next buffer is sized to the bytes left, here min(245, 10) = 10 for the
                    // last chunk, so no zero bytes get padded into it.
                    buf = new byte[Math.min(245, (len - i - 1))];
                }
                bufLen = 0;
            }
        }
        byte[] res = new byte[byteList.size()];
        int index = 0;
        for (Byte b : byteList) {
            res[index++] = b.byteValue();
        }
        return res;
    }
}
