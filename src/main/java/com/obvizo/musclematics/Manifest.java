package com.obvizo.musclematics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission name used to receive GCM messages.
   */
  public static final class permission {
    /**
     * Permission required to receive GCM messages
     */
    public static final String C2D_MESSAGE="com.obvizo.musclematics.permission.C2D_MESSAGE";
  }
}
