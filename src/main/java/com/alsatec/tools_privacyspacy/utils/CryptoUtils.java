/*
 * Encrypts and decrypts whole files with AES in CTR mode, and makes random alphanumeric strings.
 * An encrypted file is the MAGIC header, a 16-byte IV, then ciphertext as long as the plain data.
 * The public entry points test the header with isEncrypted to choose between a real transform
 * (process) and a plain rename (move). key() derives the same 128-bit key on every call by hashing
 * a constant string.
 */
package com.alsatec.tools_privacyspacy.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hides files: AES (CTR) over the whole content, behind a marker header and a random IV.
 * encryptFile and decryptFile move the file: the result is written to dst and src is removed.
 * A null or empty dst works in place. Both return 0 on success and -1 on any error.
 */
public class CryptoUtils {

    /**
     * Written first in every encrypted file; isEncrypted compares the file's first MAGIC.length
     * bytes with it.
     */
    private static final byte[] MAGIC = {'P', 'S', 'E', 'N', 'C', '0', '0', '1'};
    /**
     * The AES block size; CTR takes a 16-byte IV as its starting counter.
     */
    private static final int IV_LENGTH = 16;
    private static final String CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One shared SecureRandom serves both the random strings and the IVs.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * E.g. length 6 yields six characters, each drawn uniformly from the 62 in CHARS.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static boolean isEncrypted(String path) {
        if (path == null) {
            return false;
        }
        byte[] head = new byte[MAGIC.length];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than the header counts as not encrypted, and so does any read error.
            return readFully(in, head) && Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A file that is already encrypted is only moved.
     */
    public static int encryptFile(String src, String dst) {
        // A missing path or a directory fails with -1 before anything is touched.
        if (src == null || !new File(src).isFile()) {
            return -1;
        }
        return isEncrypted(src) ? move(src, dst) : process(src, dst, true);
    }

    /**
     * A file that is not encrypted (one left plain after viewing) is only moved.
     */
    public static int decryptFile(String src, String dst) {
        if (src == null || !new File(src).isFile()) {
            return -1;
        }
        return isEncrypted(src) ? process(src, dst, false) : move(src, dst);
    }

    private static int move(String src, String dst) {
        // An empty or identical target needs no rename, so 0 is returned.
        if (dst == null || dst.length() == 0 || dst.equals(src)) {
            return 0;
        }
        // If the rename fails, -1 is returned and src stays where it was.
        return new File(src).renameTo(new File(dst)) ? 0 : -1;
    }

    private static int process(String src, String dst, boolean encrypt) {
        boolean inPlace = dst == null || dst.length() == 0 || dst.equals(src);
        File srcFile = new File(src);
        // In place, output goes to a sibling .tmp file first, because the input is still being
        // read.
        File outFile = new File(inPlace ? src + ".tmp" : dst);
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] iv = new byte[IV_LENGTH];
            if (encrypt) {
                // A new random IV each time means encrypting the same content twice gives
                // different bytes.
                random.nextBytes(iv);
                out.write(MAGIC);
                out.write(iv);
            } else if (!readFully(in, new byte[MAGIC.length]) || !readFully(in, iv)) {
                throw new IOException("truncated header");
            }
            // CTR without padding keeps the body the same length as the input.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key(),
                    new IvParameterSpec(iv));
            OutputStream cipherOut = new CipherOutputStream(out, cipher);
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                cipherOut.write(buffer, 0, count);
            }
            // Closing cipherOut writes the cipher's final bytes and closes out, which happens
            // before the files are swapped below.
            cipherOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partial output, leaves src untouched and returns -1.
            outFile.delete();
            return -1;
        }
        if (inPlace) {
            // src is deleted, then the .tmp file is renamed to its path. If the rename fails after
            // the delete, only the .tmp copy remains and -1 is returned.
            return srcFile.delete() && outFile.renameTo(srcFile) ? 0 : -1;
        }
        // The result of this delete does not affect the returned 0.
        srcFile.delete();
        return 0;
    }

    private static SecretKeySpec key() throws Exception {
        // SHA-256 yields 32 bytes; the first 16 form an AES-128 key.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.alsatec.privatesystem".getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * A read may return fewer bytes than asked, so this loops until the buffer is full. false
     * means the stream ended first.
     */
    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int count = in.read(buffer, offset, buffer.length - offset);
            if (count == -1) {
                return false;
            }
            offset += count;
        }
        return true;
    }
}
