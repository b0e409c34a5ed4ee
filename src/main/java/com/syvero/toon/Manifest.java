/*
 * Gathers the app's custom permission names as string constants, each prefixed with the
 * application ID, so code can refer to them by name.
 */
package com.syvero.toon;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.syvero.luzhoutong.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.syvero.luzhoutong.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.syvero.luzhoutong.permission.MIPUSH_RECEIVE";
    public static final String center = "com.syvero.luzhoutong.permission.service.center";
  }
}
