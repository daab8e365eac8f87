/*
 * Exposes the app's custom permission names as string constants, so code can refer to them by
 * field.
 */
package com.pellaro.aoao;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pellaro.aoao.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.pellaro.push.meizu.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.pellaro.aoao.permission.MIPUSH_RECEIVE";
  }
}
