/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, writing ciphertext as
 * uppercase hex. Both directions build the key from the key string's bytes and use the same fixed
 * IV, so decryptDes reverses encryptDes output made with the same key. On any exception each
 * method returns its input string unchanged.
 */
package com.tormerex.cloud.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    public static String encryptDes(String encryptKey, String encryptString) {
        if (encryptString == null) {
            return null;
        }
        try {
            // DESKeySpec uses the first 8 bytes of the key; a key shorter than 8 bytes throws,
            // which is caught and returns the plaintext as is.
            DESKeySpec desKeySpec = new DESKeySpec(encryptKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // Padding rounds up to a multiple of 8 bytes, so a 5-byte input gives 8 bytes, or 16
            // hex characters; the string bytes use the platform default charset in both
            // directions.
            byte[] result = cipher.doFinal(encryptString.getBytes());
            return bytesToHex(result);
        } catch (Exception e) {
            e.printStackTrace();
            return encryptString;

        }
    }

    private static String bytesToHex(byte bytes[]) {
        int i;
        StringBuilder st = new StringBuilder();
        for (i = 0; bytes != null && i < bytes.length; i++) {
            // Masking with 255 maps a negative byte to 0..255, so -1 becomes ff, and a single
            // digit such as a (for 10) is padded to 0a before upper-casing.
            String n = Integer.toHexString(bytes[i] & 255);
            if (n.length() == 1) {
                st.append('0');
            }
            st.append(n);
        }

        return st.toString().toUpperCase();
    }

    public static String decryptDes(String decryptKey, String decryptString) {
        if (decryptString == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(decryptKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] encryptByte = hexToBytes(decryptString.getBytes());
            byte[] result = cipher.doFinal(encryptByte);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
            return decryptString;
        }
    }

    private static byte[] hexToBytes(byte hex[]) {
        // An odd length throws IllegalArgumentException, which decryptDes catches before returning
        // its input.
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] result = new byte[hex.length / 2];

        for (int i = 0; i < hex.length; i += 2) {
            String item = new String(hex, i, 2);
            // parseInt gives 0 to 255 and the cast wraps values above 127, so FF becomes -1, which
            // reverses bytesToHex.
            result[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return result;
    }
}
