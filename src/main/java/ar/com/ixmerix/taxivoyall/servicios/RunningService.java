/*
 * Reports whether any running service's class name equals className, scanning every entry the
 * ActivityManager returns.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.ActivityManager;

public class RunningService {

	public static boolean isServiceRunning(ActivityManager manager, String className) {
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
