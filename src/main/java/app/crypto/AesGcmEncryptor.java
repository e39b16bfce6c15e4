/*
 * Encrypts a UTF-8 string with AES-GCM under a fresh 12-byte IV. The cipher comes from
 * AesGcmUtil.createGcmCipher, and the IV and ciphertext are returned as Base64 strings so the
 * caller can keep both and later build a decrypting cipher from the same IV.
 */
package app.crypto;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class AesGcmEncryptor {
    // encrypt plaintext using AES/GCM/NoPadding
    // return (base64_iv, base64_ciphertext)
    public static Pair encrypt(SecretKey key, String plaintext) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // A new IV is drawn on every call because GCM must not reuse an IV with the same key.
        byte[] iv = new SecureRandom().generateSeed(12);
        Cipher cipher = AesGcmUtil.createGcmCipher(Cipher.ENCRYPT_MODE, iv, key);

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        CipherOutputStream cao = new CipherOutputStream(bao, cipher);
        cao.write(plaintext.getBytes("UTF-8"));
        // Closing the stream finishes the cipher and appends the 128-bit authentication tag, so
        // bao must be read only after this.
        cao.close();

        byte[] ciphertext = bao.toByteArray();
        bao.close();

        String base64Ciphertext = Base64.encodeToString(ciphertext, Base64.DEFAULT);
        String base64iv = Base64.encodeToString(iv, Base64.DEFAULT);
        return new Pair<>(base64iv, base64Ciphertext);
    }
}
