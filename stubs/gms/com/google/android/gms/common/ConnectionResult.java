/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
