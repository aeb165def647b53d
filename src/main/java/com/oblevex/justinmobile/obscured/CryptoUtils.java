package com.oblevex.justinmobile.obscured;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final int IV_LENGTH = 16;
    /**
     * Shared by all calls, which is fine because SecureRandom is thread-safe.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Only CBC is listed, and its name goes into the transformation string.
     */
    public enum CipherMode {
        CBC
    }

    /**
     * A fresh AES initialisation vector of 16 random bytes.
     */
    public static byte[] randomIv() {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        return iv;
    }

    /**
     * Encrypts with AES (a 16, 24 or 32 byte key) in the given mode with PKCS#5 padding, so data of
     * any length is accepted and a 16 byte block gives 32 bytes of ciphertext. Returns the IV
     * followed by the ciphertext, so the receiver, who holds the key, can decrypt.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv, CipherMode mode) throws GeneralSecurityException {
        // For CBC, this asks for AES/CBC/PKCS5Padding.
        Cipher cipher = Cipher.getInstance("AES/" + mode.name() + "/PKCS5Padding");
        // The IV must be 16 bytes and the key 16, 24 or 32 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);

        // For example, 20 bytes of data give 32 bytes of ciphertext and a 48 byte result, with the
        // IV first.
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }
}
