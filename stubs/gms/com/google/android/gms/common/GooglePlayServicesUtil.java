/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/** The stand-in is always there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
