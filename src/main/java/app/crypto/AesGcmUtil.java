/*
 * Builds AES-GCM ciphers with a 128-bit tag and decrypts Base64 text through a stream. To decrypt,
 * the caller passes decryptString a cipher built by createGcmCipher in decrypt mode with the IV
 * used at encryption, such as the one returned by AesGcmEncryptor.encrypt.
 */
package app.crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class AesGcmUtil {
    public static String decryptString(Cipher cipher, String base64Ciphertext) throws IOException {
        byte[] in = Base64.decode(base64Ciphertext, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        CipherInputStream cis = new CipherInputStream(bais, cipher);

        ArrayList<Byte> buf = new ArrayList<>();
        // Decrypted bytes are collected one at a time until read returns -1, then copied into an
        // array so they can be decoded as UTF-8.
        while (true) {
            int b = cis.read();
            if (b == -1) {
                break;
            }

            buf.add((byte) b);
        }

        byte[] data = new byte[buf.size()];
        for (int i = 0; i < buf.size(); ++i) {
            data[i] = buf.get(i);
        }

        return new String(data, "UTF-8");
    }

    public static Cipher createGcmCipher(int encryptMode, byte[] iv, SecretKey key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits, and the iv array is used as the GCM nonce; the encryptor
        // passes 12 bytes.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(encryptMode, key, spec);
        return cipher;
    }
}
