package com.obrovex.longgrass.utilities;

/**
 * Base64 for the Basic auth headers, handed on to the platform's encoder, without line breaks.
 */
public class Base64
{
  /**
   * NO_WRAP keeps the encoded text on one line, as a header value requires.
   */
  public static String encodeBytes(byte[] source)
  {
    return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
  }
}
