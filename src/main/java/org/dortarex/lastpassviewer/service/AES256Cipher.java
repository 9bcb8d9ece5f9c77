/*
 * Encrypts strings to bytes and decrypts them back with AES in CBC mode with PKCS5 padding. Both
 * directions build the cipher from the same constant key and the same fixed IV, so output from
 * encrypt decrypts only through this class. Text is converted to and from bytes with the platform
 * default charset.
 */
package org.dortarex.lastpassviewer.service;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
  private static final String KEY = "REPLACE_WITH_24_CHAR_KEY";

  public static byte[] encrypt(String text) {
    return crypt(true, text.getBytes());
  }
  
  /** Returns null when the bytes don't decrypt. */
  public static String decrypt(byte[] text) {
    byte[] plain = crypt(false, text);
    return plain == null ? null : new String(plain);
  }

  /**
   * Any failure, such as a bad key length, wrong padding or corrupt input, is swallowed, so both
   * encrypt and decrypt return null instead of throwing.
   */
  private static byte[] crypt(boolean encrypt, byte[] textBytes) {
    byte[] result = null;
    try {
      // The IV must match in both modes, so it is rebuilt identically on every call rather than
      // stored with the ciphertext.
      AlgorithmParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
      SecretKeySpec newKey = new SecretKeySpec(KEY.getBytes(), "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      if (encrypt) {
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
      } else {
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
      }
      result = cipher.doFinal(textBytes);
    } catch (Exception e) {
      /* do nothing */
    }
    return result;
  }
}
