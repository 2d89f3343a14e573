/*
 * Reports a boolean by forwarding one no-argument call through ReflectiveInvoker and treating a
 * null result as false.
 */
package org.jeecg.modules.license;

public class LicenceCheck {
	static String[] values = null;
	public static boolean isLicenceValid() {
		Object r = null;
		r = org.jeecg.modules.bpm.reflect.ReflectiveInvoker.invokeMethod("MWE4ODU5NDZjYWU0NTM4ZWQ3YmU3NWVjZjA3M2NjZjM=",
				"b3JnLmplZWNnLm1vZHVsZXMuYi5hLmIuYUpjbA==", "a", boolean.class, null, null);
		return null==r?false:(boolean)r;
	}
}
