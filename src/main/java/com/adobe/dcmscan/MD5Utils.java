/*
 * Computes lowercase hex MD5 digests of a stream, a string's bytes or a file's contents. The
 * string and file versions delegate to the stream version, and a null argument or any exception
 * yields an empty string instead of a thrown error.
 */
package com.adobe.dcmscan;

import android.util.Log;

import com.adobe.dcmscan.util.ScanLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 Utils contains functions for computing Md5 checksum based on InputStream, Strings and Files
 */
public class MD5Utils {
  private static final int BUFFER_SIZE = 65536; // 2^16
  private static final String LOG_TAG = MD5Utils.class.getName();

  public static String md5(InputStream inputStream) {
    if (inputStream != null) {
      byte[] buffer = new byte[BUFFER_SIZE];
      String md5String = "";
      try {
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");

        int count;
        // Reads until read() returns -1 at end of stream; the stream is left open for the caller.
        while ((count = inputStream.read(buffer)) > 0) {
          md5Digest.update(buffer, 0, count);
        }
        byte[] digest = md5Digest.digest();

        // construct hex string from MD5 digest byte array
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
          // Masks each signed byte to 0..255 and prints two hex digits, e.g. -1 becomes "ff", so
          // the 16-byte digest gives 32 characters.
          sb.append(String.format("%02x", (b & 0xFF)));
        }

        md5String = sb.toString();
      }
      catch (Exception e) {
        ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
      }
      return md5String;
    } else
      return "";
  }

  public static String md5(String data) {
    if (data != null) {
      // getBytes() uses the platform default charset, so non-ASCII text can hash differently on
      // different platforms.
      return md5(new ByteArrayInputStream(data.getBytes()));
    } else
      return "";
  }

  public static String md5(File file) {
    String md5 = "";
    // Try-with-resources closes the file stream; a null file throws inside the try, so it is
    // logged and "" is returned.
    try (FileInputStream fileInputStream = new FileInputStream(file)) {
      md5 = md5(fileInputStream);
    }
    catch (Exception e) {
      ScanLog.e(LOG_TAG, Log.getStackTraceString(e));
      md5 = "";
    }
    return md5;
  }
}
