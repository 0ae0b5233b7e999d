package com.ca.mimenex.edge.app.base.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored passwords and node uuids. The same text always gives the same cipher text
 * (the IV is a MAC of the text), so a stored uuid can be looked up by its encrypted form. Both
 * keys are derived from a secret.
 */
public class Encrypt {

    private final SecretKeySpec aesKey;

    private final SecretKeySpec macKey;

    public Encrypt(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            aesKey = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
            macKey = new SecretKeySpec(Arrays.copyOfRange(digest, 16, 32), "HmacSHA256");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of IV and cipher text; null stays null. */
    public String encryptString(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            byte[] iv = Arrays.copyOf(mac.doFinal(plain), 16);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
            byte[] result = Arrays.copyOf(iv, 16 + encrypted.length);
            System.arraycopy(encrypted, 0, result, 16, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt", e);
        }
    }

    public String decryptString(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(encryptedText);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot decrypt", e);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, aesKey, new IvParameterSpec(iv));
        return cipher;
    }
}
