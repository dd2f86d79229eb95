/*
 * Encrypts strings with DES under a key built from a caller-supplied string and returns Base64
 * text. The constructor derives the secret key and initialises the ciphers once, and encrypt then
 * reuses the encrypting cipher for every call.
 */
package ru.velretix.common.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor {
    private static final String TAG = DesEncryptor.class.getSimpleName();

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private byte[] keyBytes;

    /**
     * key.getBytes uses the platform default charset, and DESKeySpec needs at least 8 bytes and
     * uses the first 8. Any failure during setup is swallowed, leaving the ciphers null.
     */
    public DesEncryptor(String key) {
        keyBytes = key.getBytes();
        SecureRandom random = new SecureRandom();
        try {
            SecretKey secretKey = createKey();
            encryptCipher = Cipher.getInstance("DES");
            decryptCipher = Cipher.getInstance("DES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, random);
        } catch(Exception e) {
        }
    }

    private SecretKey createKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(desKeySpec);
    }

    /**
     * Method To Encrypt The String
     */
    public String encrypt(String unencryptedString)
    {
        // Returns null for null input or when encryption fails, including when setup left the
        // cipher null. Otherwise the UTF-8 bytes are encrypted and Base64-encoded on a single line
        // because of NO_WRAP.
        String encryptedString = null;
        if(unencryptedString != null) {
            try {
                byte[] plainText = unencryptedString.getBytes("UTF8");
                byte[] encryptedText = encryptCipher.doFinal(plainText);
                encryptedString = Base64.encodeToString(encryptedText, Base64.NO_WRAP);
            } catch(Exception e) {}
        }
        return encryptedString;
    }
}
