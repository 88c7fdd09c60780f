/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
	public static int initialize(Context context) {
		return 0;
	}
}
