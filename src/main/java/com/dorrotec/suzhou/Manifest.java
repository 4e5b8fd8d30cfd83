/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dorrotec.suzhou;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dorrotec.suzhou.permission.JPUSH_MESSAGE";
  }
}
