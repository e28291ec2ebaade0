/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.evbetor.suckhoe24h;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evbetor.suckhoe24h.permission.C2D_MESSAGE";
  }
}
