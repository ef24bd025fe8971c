/*
 * Turns a Base64 string back into plain text with AES in CBC mode and PKCS5 padding.
 */
package app.sdk.ads.tool;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    public static byte[] key = "KEY_PLACEHOLDER".getBytes();

    /**
     * Returns an empty string only if doDecrypt throws. doDecrypt catches its own exceptions, so
     * on a failure inside it this method returns null.
     */
    public static String decrypt(String base64)
    {
        try {
            return doDecrypt(base64);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    private static String doDecrypt(String base64)
    {
        try {
            // MD5 always gives 16 bytes, so the key bytes of any length become a 128-bit AES key.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key);
            SecretKeySpec keySpec = new SecretKeySpec(digest.digest(), "AES");
            // The IV is the fixed bytes 0 to 15, so the data must have been encrypted with the
            // same IV.
            IvParameterSpec paramSpec = new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
            byte[] encrypted1 = Base64.decode(base64, Base64.NO_WRAP);//先用base64解密
            byte[] original = cipher.doFinal(encrypted1, 0, encrypted1.length);
            // Decodes the text with the platform's default charset.
            return new String(original);
        }
        catch (java.lang.Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
