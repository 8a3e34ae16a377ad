/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both methods use the key's UTF-8 bytes directly as the AES key and share the
 * static ivBytes. A value therefore decodes only with the same key and the same ivBytes it was
 * encoded with.
 */
package mplayer.info.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {


    /**
     * Public and mutable; both methods read it on each call, so changing it changes every later
     * encode and decode.
     */
    public static byte[] ivBytes = new byte[16];

    // Decrypts Base64 input with AES/CBC using the given key
    public static String AES_Decode(String Input, String key) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Base64.DEFAULT also accepts line breaks.
        byte[] textBytes = Base64.decode(Input, Base64.DEFAULT);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // The key's UTF-8 bytes must number 16, 24 or 32, otherwise init throws
        // InvalidKeyException.
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        return new String(cipher.doFinal(textBytes), "UTF-8");
    }
    public static String AES_Encode(String str, String key)
            throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] textBytes = str.getBytes("UTF-8");
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        // Base64.DEFAULT wraps the output into lines and ends it with a newline, which AES_Decode
        // accepts.
        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
    }

}
