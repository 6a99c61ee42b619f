package syrenia.security.ysecure;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the signing library (see README, "Stand-ins"). Signs with HMAC-MD5 under a named
 * secret read, once, from the properties file named by the system property syrenia.ysecure.keys
 * (name=secret). A signature is the version tag followed by the base64 of the MAC, with '.', '_'
 * and '-' in place of '+', '/' and '=': 2 + 24 = 26 characters.
 */
public class YCR {
  public static final String KEYS_PROPERTY = "syrenia.ysecure.keys";
  static final String VERSION_TAG = "v1";

  /** the secrets, read once; null when the file could not be read, as told by keysError */
  private final Properties keys;
  private final String keysError;

  private YCR() {
    String file = System.getProperty(KEYS_PROPERTY);
    Properties loaded = null;
    String error = null;
    if (null == file) {
      error = "no keys file: " + KEYS_PROPERTY + " is not set";
    } else {
      try (InputStream in = new FileInputStream(file)) {
        loaded = new Properties();
        loaded.load(in);
      } catch (IOException e) {
        loaded = null;
        error = "cannot read keys file " + file + ": " + e;
      }
    }
    keys = loaded;
    keysError = error;
  }

  /**
   * The stand-in has a single implementation, so the class name is not used.
   */
  public static YCR createYCR(String implClass) throws YCRException {
    return new YCR();
  }

  public String signMD5Compute(String data, String secretName) throws YCRException {
    return signMD5Compute(data.getBytes(StandardCharsets.UTF_8), secretName);
  }

  public String signMD5Compute(byte[] data, String secretName) throws YCRException {
    try {
      Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(secret(secretName), "HmacMD5"));
      String b64 = Base64.getEncoder().encodeToString(mac.doFinal(data));
      return VERSION_TAG + b64.replace('+', '.').replace('/', '_').replace('=', '-');
    } catch (GeneralSecurityException e) {
      throw new YCRException("cannot sign with " + secretName, e);
    }
  }

  public void signMD5Validate(String data, String secretName, String sig) throws YCRException {
    signMD5Validate(data.getBytes(StandardCharsets.UTF_8), secretName, sig);
  }

  /**
   * Returns when sig is the signature of data, with or without its version tag.
   */
  public void signMD5Validate(byte[] data, String secretName, String sig) throws YCRException {
    String expected = signMD5Compute(data, secretName);
    if (sig.length() == expected.length() - VERSION_TAG.length()) {
      expected = expected.substring(VERSION_TAG.length());
    }
    if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
        sig.getBytes(StandardCharsets.US_ASCII))) {
      throw new YCRException("signature does not match for " + secretName);
    }
  }

  private byte[] secret(String secretName) throws YCRException {
    if (null == keys) throw new YCRException(keysError);
    String secret = keys.getProperty(secretName);
    if (null == secret || secret.isEmpty()) throw new YCRException("unknown secret " + secretName);
    return secret.getBytes(StandardCharsets.UTF_8);
  }
}
