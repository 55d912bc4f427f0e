/*
 * Encrypts and decrypts short strings with DES under a key built from a string, carrying the
 * ciphertext as Base64 text; PrefStore uses it for stored credentials. Both directions swallow
 * every failure and return null. A null result can therefore mean missing input, a bad key or
 * damaged data.
 */
package com.ixberen.caller.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    private String charsetName = "UTF8";
    private String algorithm = "DES";

    /**
     * Flag 0 is Base64.DEFAULT, which wraps encoded output with line breaks; decoding with the
     * same flags accepts them.
     */
    private int base64Flags = 0;

    public String encrypt(String secretKey, String message) {
        String encoded = null;
        if (!(secretKey == null || message == null)) {
            try {
                // DESKeySpec uses the first 8 bytes of the key and throws if there are fewer,
                // which ends up as a null result.
                DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes(charsetName));
                SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
                byte[] cleartext = message.getBytes(charsetName);
                Cipher cipher;
                cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encoded = Base64.encodeToString(cipher.doFinal(cleartext), base64Flags);
            } catch (Exception e) {
                // don't throw exception on cipher
            }
        }
        return encoded;
    }

    /**
     * Reverses encrypt: it Base64-decodes, then decrypts with a key built the same way, so the
     * same key string must be used in both directions.
     */
    public String decrypt(String secretKey, String message) {
        String decoded;
        if ((secretKey == null || message == null)) {
            decoded = null;
        } else {
            decoded = null;
            try {
                // Malformed Base64 makes decode throw IllegalArgumentException, which is caught
                // below and gives null.
                byte[] ciphertext = Base64.decode(message, base64Flags);
                DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes(charsetName));
                SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] cleartext = cipher.doFinal(ciphertext);
                decoded = new String(cleartext);
            } catch (Exception e) {
                // don't throw exception on cipher
            }
        }
        return decoded;
    }
}
