/*
 * Writes and reads the cloud backup's encrypted file format. encryptFile writes the header and
 * then streams the file through an AES cipher, and decryptFile reads that header back in the same
 * order to rebuild the cipher. Both return false rather than throw when anything fails.
 */
package com.ralberen.keyboard.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the files of the cloud backup. The key is made from the caller's key source (the
 * backup's time tag), which is kept at the head of the file so that the restore can read it:
 * [int length][key source][16-byte IV][AES/CBC/PKCS5 data].
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Hashes the source with SHA-256 and keeps the first 16 bytes as an AES-128 key. The same
     * source always yields the same key, which lets decryptFile rebuild it from the header alone.
     */
    private static SecretKeySpec key(byte[] source) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(source);
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, key.length);
        return new SecretKeySpec(key, "AES");
    }

    public static boolean encryptFile(File source, File target, byte[] keySource) {
        if (source == null || !source.exists() || keySource == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(source);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
            byte[] iv = new byte[16];
            // Each call draws a fresh random IV, so encrypting the same file twice gives different
            // output; the IV is stored unencrypted because decryption needs it first.
            new SecureRandom().nextBytes(iv);
            out.writeInt(keySource.length);
            out.write(keySource);
            out.write(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(keySource), new IvParameterSpec(iv));
            // Closing the cipher stream runs the cipher's final step and writes the last padded
            // block. Without that close the file would end mid-block and fail to decrypt.
            try (OutputStream cipherOut = new CipherOutputStream(out, cipher)) {
                copy(in, cipherOut);
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    public static boolean decryptFile(File source, File target) {
        if (source == null || !source.exists()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(source));
             OutputStream out = new FileOutputStream(target)) {
            int length = in.readInt();
            // Rejects lengths outside 1 to 1024 before allocating anything, so a file that is not
            // a backup cannot force a huge array.
            if (length <= 0 || length > 1024) {
                return false;
            }
            byte[] keySource = new byte[length];
            in.readFully(keySource);
            byte[] iv = new byte[16];
            in.readFully(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(keySource), new IvParameterSpec(iv));
            try (InputStream cipherIn = new CipherInputStream(in, cipher)) {
                copy(cipherIn, out);
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 and leaves closing both streams to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
