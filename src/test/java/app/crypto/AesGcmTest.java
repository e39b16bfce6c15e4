/*
 * Checks that AES-GCM ciphertext decrypts only with the IV returned beside it: pair.first is the
 * Base64 IV, pair.second the ciphertext.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.util.Base64;
import android.util.Pair;

import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesGcmTest {
    private final SecretKey key = new SecretKeySpec(new byte[16], "AES");

    @Test
    public void encryptedTextDecryptsWithItsIvOnly() throws Exception {
        Pair pair = AesGcmEncryptor.encrypt(key, "héllo wörld");
        byte[] iv = Base64.decode((String) pair.first, Base64.DEFAULT);
        Cipher cipher = AesGcmUtil.createGcmCipher(Cipher.DECRYPT_MODE, iv, key);
        // The non-ASCII letters check that the string survives its byte encoding both ways.
        assertEquals("héllo wörld", AesGcmUtil.decryptString(cipher, (String) pair.second));

        // Two encryptions of the same text yield different IVs, so each call draws a fresh IV.
        assertNotEquals(pair.first, AesGcmEncryptor.encrypt(key, "héllo wörld").first);
        // Flipping one IV bit makes the GCM tag check fail, which decryptString reports as an
        // IOException.
        iv[0] ^= 1;
        Cipher wrong = AesGcmUtil.createGcmCipher(Cipher.DECRYPT_MODE, iv, key);
        try {
            AesGcmUtil.decryptString(wrong, (String) pair.second);
            fail("a wrong IV must fail the tag check");
        } catch (IOException expected) {
        }
    }
}
