/*
 * Stand-in for the Skymobi pay library's R class: the ids that the app's R gives the same names.
 */
package com.skymobi.payjar;

public final class R {
	public static final class id {
		public static final int cancel_btn = 0x7f0b0034;
	}
}
