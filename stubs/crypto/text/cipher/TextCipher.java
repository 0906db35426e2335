/*
 * Stand-in for the note-text cipher library (no registry serves it), which the notes code uses to
 * keep note text encrypted: create(key, salt, iv), then encrypt and decrypt of strings.
 * AES/CBC/PKCS5Padding through javax.crypto, with the AES key derived from key and salt by PBKDF2;
 * the cipher text is Base64.
 */
package crypto.text.cipher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TextCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;

    private final SecretKeySpec secretKey;
    private final byte[] iv;

    private TextCipher(SecretKeySpec secretKey, byte[] iv) {
        this.secretKey = secretKey;
        this.iv = iv;
    }

    public static TextCipher create(String key, String salt, byte[] iv) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(UTF_8), ITERATIONS, KEY_BITS);
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();
            return new TextCipher(new SecretKeySpec(keyBytes, "AES"), iv.clone());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the Base64 cipher text of text, or null when text is null.
     */
    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the plain text of a value made by encrypt, or null when it is null or was not made with
     * this key, salt and iv.
     */
    public String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(iv));
        return cipher;
    }
}
