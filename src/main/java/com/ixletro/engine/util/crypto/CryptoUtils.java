/*
 * Provides AES/CBC/PKCS5Padding encryption with Base64 text output, plus hex-encoded message
 * digests. Each encrypt or decrypt method turns its inputs into UTF-8 bytes, passes them through
 * cipherBytes, and Base64-encodes or decodes around that call. The variants differ only in whether
 * the key and IV come from the static keyText and ivText or from arguments. The string-level
 * cipher methods swallow every exception and return an empty string, so a failure looks like an
 * empty result.
 */
package com.ixletro.engine.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic utility tools.
 */
public class CryptoUtils {

    private static final String CHARSET_NAME = "UTF-8";
    /**
     * Read at call time by encrypt, decrypt and their WithKey variants, so it must hold the
     * intended value before those calls; CBC mode needs the IV to encode to exactly 16 bytes.
     */
    public static String ivText = "";
    /**
     * Read at call time by encrypt and decrypt. It must encode to 16, 24 or 32 UTF-8 bytes to form
     * an AES key; otherwise init fails and those methods return an empty string.
     */
    public static String keyText = "";

    private CryptoUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////// aes security ///////////////////
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Encrypt AES.
     */
    public static String encrypt(String content) {
        // Stays empty if any step throws, including a null content or a key or IV of the wrong
        // length.
        String cipher = "";
        try {
            byte[] contents = content.getBytes(CHARSET_NAME);
            byte[] keys = keyText.getBytes(CHARSET_NAME);
            byte[] ivs = ivText.getBytes(CHARSET_NAME);
            byte[] cipherBytes = encryptBytes(contents, keys, ivs);
            // Base64.DEFAULT wraps output lines with newlines. The result decrypts back only under
            // the same key and IV.
            cipher = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        } catch (Exception e) {
            // ignore
        }
        return cipher;
    }

    /**
     * Encrypt AES.
     */
    public static String encryptWithKey(String content, String key) {
        String cipher = "";
        try {
            byte[] contents = content.getBytes(CHARSET_NAME);
            byte[] keys = key.getBytes(CHARSET_NAME);
            // Only the key comes from the argument; the IV still comes from ivText.
            byte[] ivs = ivText.getBytes(CHARSET_NAME);
            byte[] cipherBytes = encryptBytes(contents, keys, ivs);
            cipher = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        } catch (Exception e) {
            // ignore
        }
        return cipher;
    }

    /**
     * Encrypt AES.
     */
    public static String encryptWithKeyAndIv(String content, String key, String iv) {
        String cipher = "";
        try {
            byte[] contents = content.getBytes(CHARSET_NAME);
            byte[] keys = key.getBytes(CHARSET_NAME);
            byte[] ivs = iv.getBytes(CHARSET_NAME);
            byte[] cipherBytes = encryptBytes(contents, keys, ivs);
            cipher = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        } catch (Exception e) {
            // ignore
        }
        return cipher;
    }

    /**
     * Decrypted AES.
     */
    public static String decrypt(String cipher) {
        String content = "";
        try {
            // A wrong key, wrong IV or corrupted cipher text usually fails the padding check and
            // leaves content empty, though a wrong key can also yield garbage that passes it.
            byte[] cipherBytes = Base64.decode(cipher, Base64.DEFAULT);
            byte[] keys = keyText.getBytes(CHARSET_NAME);
            byte[] ivs = ivText.getBytes(CHARSET_NAME);
            byte[] contentBytes = decryptBytes(cipherBytes, keys, ivs);
            content = new String(contentBytes, CHARSET_NAME);
        } catch (Exception e) {
            // ignore
        }
        return content;
    }

    /**
     * Decrypted AES.
     */
    public static String decryptWithKey(String cipher, String key) {
        String content = "";
        try {
            byte[] cipherBytes = Base64.decode(cipher, Base64.DEFAULT);
            byte[] keys = key.getBytes(CHARSET_NAME);
            byte[] ivs = ivText.getBytes(CHARSET_NAME);
            byte[] contentBytes = decryptBytes(cipherBytes, keys, ivs);
            content = new String(contentBytes, CHARSET_NAME);
        } catch (Exception e) {
            // ignore
        }
        return content;
    }

    /**
     * Decrypted AES.
     */
    public static String decryptWithKeyAndIv(String cipher, String key, String iv) {
        String content = "";
        try {
            byte[] cipherBytes = Base64.decode(cipher, Base64.DEFAULT);
            byte[] keys = key.getBytes(CHARSET_NAME);
            byte[] ivs = iv.getBytes(CHARSET_NAME);
            byte[] contentBytes = decryptBytes(cipherBytes, keys, ivs);
            content = new String(contentBytes, CHARSET_NAME);
        } catch (Exception e) {
            // ignore
        }
        return content;
    }

    public static byte[] encryptBytes(byte[] contents, byte[] keys, byte[] ivs) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return cipherBytes(contents, keys, ivs, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decryptBytes(byte[] cipherBytes, byte[] keys, byte[] ivs) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return cipherBytes(cipherBytes, keys, ivs, Cipher.DECRYPT_MODE);
    }

    private static byte[] cipherBytes(byte[] contents, byte[] keys, byte[] ivs, int opmode) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(keys, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivs);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(opmode, skeySpec, iv);
        // PKCS5 padding adds 1 to 16 bytes, so the output grows to the next multiple of 16: 5
        // bytes of text give 16 bytes of cipher text, and 16 bytes give 32.
        return cipher.doFinal(contents);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // //////////////////// digest ///////////////////
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * 摘要的十六进制值
     */
    public static String digestHex(String content) {
        String hex = "";
        try {
            //创建信息摘要算法对象
            MessageDigest md = MessageDigest.getInstance("");
            //计算后获得字节数组
            byte[] bs = md.digest(content.getBytes());
            for (int i = 0; i < bs.length; i++) {
                // Masking turns the signed byte into 0..255, and a single hex digit gets a leading
                // zero: byte -6 becomes 250 and then "fa", and byte 10 becomes "0a".
                int v = bs[i] & 0xFF;
                String byteHex = Integer.toHexString(v);
                if (byteHex.length() == 1) {
                    hex += "0" + byteHex;
                } else {
                    hex += byteHex;
                }

                if (i < bs.length - 1) {
                    hex += "" ;
                }
            }
        } catch (Exception e) {
            // After a failure, the method still returns whatever hex was built, lowercased, which
            // may be empty.
            e.printStackTrace();
        }
        return hex.toLowerCase();
    }

    /**
     * 摘要十六进制值的第8到24位
     */
    public static String digestHalf(String content) {
        // Takes the 16 characters at indexes 8 to 23; a digest string shorter than 24 characters
        // makes substring throw StringIndexOutOfBoundsException.
        return digestHex(content).substring(8, 24);
    }

    /**
     * MD5 摘要的十六进制值（小写）
     */
    public static String md5Hex(String content) {
        try {
            byte[] bs = MessageDigest.getInstance("MD5").digest(content.getBytes(CHARSET_NAME));
            // BigInteger with signum 1 reads the bytes as unsigned, and %032x restores the leading
            // zeros it drops. A digest starting 0x00 0x1f still yields 32 characters beginning
            // with 001f.
            return String.format("%032x", new BigInteger(1, bs));
        } catch (Exception e) {
            e.printStackTrace();
            // An empty result here makes md5Half throw, since it needs at least 24 characters.
            return "";
        }
    }

    /**
     * MD5 十六进制值的第8到24位
     */
    public static String md5Half(String content) {
        return md5Hex(content).substring(8, 24);
    }

    public static void main(String[] args) {
        String pwd = "123456";
        String pwdDigest = digestHex(pwd);
        System.out.println("" + pwdDigest);
        StringBuffer decrypt = new StringBuffer();
        for (int i = 0, len = pwdDigest.length(); i < len; i++) {
            char c = pwdDigest.charAt(i);
            char d = (char) (c ^ 7);
            decrypt.append(d);
        }
        System.out.println("" + decrypt.toString());
    }

}
