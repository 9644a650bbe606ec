/*
 * Stand-in for the ehoo pay library's R class: the ids that the app's R gives the same names.
 */
package com.ehoo.paysdk;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f080000;
	}
}
