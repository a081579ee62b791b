/*
 * Holds two permission name strings as constants in a nested permission class for use in code.
 */
package com.bratevo.tcandroid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.bratevo.tcmobile.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "kr.co.oshung.mobile.tcgcm.locationapi.maps.permission.MAPS_RECEIVE";
  }
}
