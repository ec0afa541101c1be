/*
 * Treats a package name as a system package when it contains any listed fragment.
 */
package com.cyleto.nboost.boost.util;

public class SystemPackageFilter {

	private static final String[] systemPrefixes = {
		"com.android",
		"com.eg.android",
		"com.google",
		"android",
		"system",
		"com.qualcomm",
		"com.huawei",
		"com.samsung",
		"launcher",
		"inputmethod",
		"com.iflytek",
	};
	
	public static boolean isSystemPackage(String pkgName) {
		boolean is_contains = false;
		for(String prefix : systemPrefixes) {
			// Matches anywhere in the name, not just at the start, so com.example.androidapp
			// matches through android.
			if(pkgName.contains(prefix)) {
				is_contains = true;
				break;
			}
		}
		
		return is_contains;
	}
}
