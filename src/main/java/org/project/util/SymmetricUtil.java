/*
 * Encrypts and decrypts strings with several Bouncy Castle block ciphers in CBC mode with PKCS7
 * padding, and generates random keys for them. The public dispatcher checks the Base64 key length
 * for the chosen algorithm name, then hands the text, the key and a fresh engine to the private
 * encrypt or decrypt helper. Keys and ciphertext travel as Base64 strings, and plaintext is UTF-8.
 * The only state shared between calls is the random source used for key generation, since every
 * cipher object is built per call.
 */
package org.project.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.SerpentEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class SymmetricUtil {
  /**
   * One generator is reused by every generateKey call.
   */
  private static SecureRandom secureRandom = new SecureRandom();

  /**
   * The engine is picked from the exact algorithm name. The key's bit size is enforced only
   * through the Base64 length check, because the engine accepts whatever key bytes it is given.
   * Both directions use the same check.
   */
  public static String crypto(String data, String keyData, String algorithm, boolean encrypt) {
    if (algorithm.equals("AES-128")) {
      // Lengths count Base64 characters including padding: 16 key bytes encode to ceil(16/3)*4 =
      // 24 chars, 24 bytes to 32, 32 bytes to 44, and 8 bytes to 12.
      if (keyData.length() != 24)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new AESEngine()) : decrypt(data, keyData, new AESEngine());
    } else if (algorithm.equals("AES-192")) {
      if (keyData.length() != 32)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new AESEngine()) : decrypt(data, keyData, new AESEngine());
    } else if (algorithm.equals("AES-256")) {
      if (keyData.length() != 44)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new AESEngine()) : decrypt(data, keyData, new AESEngine());
    } else if (algorithm.equals("DES")) {
      if (keyData.length() != 12)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new DESEngine()) : decrypt(data, keyData, new DESEngine());
    } else if (algorithm.equals("Blowfish-32")) {
      // 4 key bytes (32 bits) encode to 8 Base64 characters.
      if (keyData.length() != 8)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new BlowfishEngine()) : decrypt(data, keyData, new BlowfishEngine());
    } else if (algorithm.equals("Blowfish-64")) {
      if (keyData.length() != 12)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new BlowfishEngine()) : decrypt(data, keyData, new BlowfishEngine());
    } else if (algorithm.equals("Blowfish-128")) {
      if (keyData.length() != 24)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new BlowfishEngine()) : decrypt(data, keyData, new BlowfishEngine());
    } else if (algorithm.equals("Blowfish-256")) {
      if (keyData.length() != 44)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new BlowfishEngine()) : decrypt(data, keyData, new BlowfishEngine());
    } else if (algorithm.equals("Serpent-128")) {
      if (keyData.length() != 24)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new SerpentEngine()) : decrypt(data, keyData, new SerpentEngine());
    } else if (algorithm.equals("Serpent-192")) {
      if (keyData.length() != 32)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new SerpentEngine()) : decrypt(data, keyData, new SerpentEngine());
    } else if (algorithm.equals("Serpent-256")) {
      if (keyData.length() != 44)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new SerpentEngine()) : decrypt(data, keyData, new SerpentEngine());
    } else if (algorithm.equals("Twofish-128")) {
      if (keyData.length() != 24)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new TwofishEngine()) : decrypt(data, keyData, new TwofishEngine());
    } else if (algorithm.equals("Twofish-256")) {
      if (keyData.length() != 44)
        throw new RuntimeException("Pogrešan ključ.");

      return encrypt ? encrypt(data, keyData, new TwofishEngine()) : decrypt(data, keyData, new TwofishEngine());
    }

    // Any unlisted name, including a different case such as "aes-128", returns null rather than
    // throwing.
    return null;
  }

  /**
   * Initialises the cipher with the decoded key bytes. processBytes writes the full blocks, and
   * doFinal appends the last block with its padding at offset len; the whole buffer is then
   * returned as Base64.
   */
  private static String encrypt(String data, String keyData, BlockCipher engine) {
    BlockCipher bc = new CBCBlockCipher(engine);
    PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(bc);
    byte[] secretKey = Base64.getDecoder().decode(keyData.getBytes());
    KeyParameter key = new KeyParameter(secretKey);
    cipher.init(true, key);
    byte[] in = data.getBytes(StandardCharsets.UTF_8);
    // getOutputSize already counts the padding, so 5 UTF-8 bytes with a 16-byte AES block give a
    // 16-byte buffer. An input of exactly 16 bytes gives 32, because a full padding block is
    // added.
    byte[] out = new byte[cipher.getOutputSize(in.length)];
    int len = cipher.processBytes(in, 0, in.length, out, 0);

    try {
      // Padding or buffer errors are rethrown as a RuntimeException without the original exception
      // attached.
      cipher.doFinal(out, len);
    } catch (Exception ex) {
      throw new RuntimeException("Neuspjelo kriptiranje.");
    }

    return new String(Base64.getEncoder().encode(out));
  }

  /**
   * Reverses encrypt: it Base64-decodes both the key and the data, runs them through the same CBC
   * and padding chain, and returns UTF-8 text.
   */
  private static String decrypt(String data, String keyData, BlockCipher engine) {
    BlockCipher bc = new CBCBlockCipher(engine);
    PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(bc);
    StringBuffer result = new StringBuffer();
    byte[] secretKey = Base64.getDecoder().decode(keyData.getBytes());
    KeyParameter key = new KeyParameter(secretKey);
    cipher.init(false, key);
    // Input that is not valid Base64 makes the decoder throw IllegalArgumentException before any
    // decryption starts.
    byte[] cipherBytes = Base64.getDecoder().decode(data);
    byte[] outBytes = new byte[cipher.getOutputSize(cipherBytes.length)];
    int len = cipher.processBytes(cipherBytes, 0, cipherBytes.length, outBytes, 0);

    try {
      // Padding is removed here, so a wrong key or corrupted data usually fails the padding check
      // and lands in the catch.
      cipher.doFinal(outBytes, len);
    } catch (Exception ex) {
      throw new RuntimeException("Neuspjelo dekriptiranje.");
    }

    String decoded = new String(outBytes, StandardCharsets.UTF_8);

    // the output buffer is larger than the plaintext; drop the unused zero bytes
    for (int i = 0; i < decoded.length(); i++) {
      char c = decoded.charAt(i);

      // Every NUL character is removed, not only the trailing ones, so a plaintext that itself
      // contained '\0' comes back without it.
      if (c != '\0')
        result.append(c);
    }

    return result.toString();
  }
  
  /**
   * Fills size random bytes and returns them Base64-encoded; the algorithm name only labels the
   * SecretKeySpec and does not change the bytes. For size 16 the result has 24 characters, which
   * matches the AES-128 check in crypto.
   */
  public static String generateKey(int size, String algorithm) {
    byte[] key = new byte[size];
    secureRandom.nextBytes(key);
    SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
    return Base64.getEncoder().encodeToString(secretKey.getEncoded());
  }
}
