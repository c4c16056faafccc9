// Stand-in for the RH aggregator SDK's array helper: only contain(), which the plug-in calls.
package com.solnevio.rhsdk.utils;

public class Arrays {

	public static boolean contain(String[] arr, String s) {
		if (arr == null) {
			return false;
		}
		for (String item : arr) {
			if (s == null ? item == null : s.equals(item)) {
				return true;
			}
		}
		return false;
	}
}
