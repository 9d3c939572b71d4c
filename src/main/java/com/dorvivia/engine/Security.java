/*
 * Native byte-array transforms; NativeCall runs decoded game files through init.
 */
package com.dorvivia.engine;

public class Security {

  static {
      System.loadLibrary("ifreestudio");
  }
  
  public static native byte[] init(byte[] data);
  public static native byte[] init_(byte[] data);

}
