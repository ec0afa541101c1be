/*
 * Reads the system's currently available memory through ActivityManager; create binds an instance
 * to a context, and getAvailMem refreshes and returns the value.
 */
package com.cyleto.nboost.boost.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

public class MemoryMonitor {
	private ActivityManager activityManager = null;
	private Context context = null;
	
	private MemoryMonitor(Context context) {
		this.context = context;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public static MemoryMonitor create(Context context) {
		return new MemoryMonitor(context);
	}
	
	/**
	 * Keeps the last value read; if no ActivityManager was obtained, getAvailMem returns this
	 * unchanged, which starts at 0.
	 */
	public long availMem;
	public long getAvailMem() {
		if (activityManager != null) {
			MemoryInfo memInfo = new MemoryInfo();
			activityManager.getMemoryInfo(memInfo);
			availMem = memInfo.availMem;
		}
		
		return availMem;
	}
}
