/*
 * Encrypts and decrypts byte arrays with AES. Both public methods go through run, which hashes the
 * key bytes to a fixed-size key and builds the cipher for the given mode. Every failure, including
 * null input, comes back as a null result instead of an exception.
 */
package com.norratro.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 256-bit key hashed (SHA-256) from the given bytes. ECB mode, so the same data and key
 * always give the same bytes.
 */
public final class Crypto {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns null on failure.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Returns null for null or empty data, or data that does not decrypt with this key.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        // Only decrypt rejects empty data. With PKCS5 padding even zero input bytes encrypt to one
        // 16-byte block, so encrypt needs no such check.
        if (data == null || data.length == 0) {
            return null;
        }
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // SHA-256 always yields 32 bytes whatever the key length, so SecretKeySpec always
            // receives a 256-bit AES key.
            byte[] hashed = MessageDigest.getInstance("SHA-256").digest(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(hashed, "AES"));
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e) {
            // This includes bad padding on decrypt, which is how data encrypted under a different
            // key usually shows up.
            return null;
        }
    }
}
