/*
 * Decrypts a byte array into UTF-8 text. The AES key is built from a string resource on every
 * call, and the cipher runs in a single doFinal pass.
 */
package device.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;

/** The time server's reply cipher: AES with the key of the server_key setting. */
public class CryptoUtil {

    public static String decrypt(byte[] data) throws Exception {
        // The key's byte length selects AES-128, -192 or -256, and any other length makes init
        // throw.
        byte[] key = AssistantApplication.appContext.getString(R.string.server_key).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Padding that does not check out makes doFinal throw, and that exception goes to the
        // caller.
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
