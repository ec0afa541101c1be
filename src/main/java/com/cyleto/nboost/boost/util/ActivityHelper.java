/*
 * Static helpers around Android activities and app info: look up a process id by name, tint the
 * status bar, open the system app-details screen for a package, launch activities while swallowing
 * failures, and test ApplicationInfo flags. The methods share no state, but openAppDetailsSettings
 * reads the global context from MainApplication, so that instance must already exist.
 */
package com.cyleto.nboost.boost.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.service.SettingsDetailsService;
import com.cyleto.nboost.boost.ui.StatusBarTint;

import java.util.List;

public class ActivityHelper {

	
	/**
	 * Scans the running app processes and returns the pid of the first whose name matches exactly,
	 * or -1 when none matches; TextUtils.equals also treats two nulls as equal.
	 */
	public static int findPidByProcessName(Context ctx, String procName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		
		for(RunningAppProcessInfo proc : procList) {
			if(TextUtils.equals(proc.processName, procName))
				return proc.pid;
		}
		
		return -1;
	}
	
	
	//改变状态栏的颜色
	public static void setStatusBarTint(Activity activity, int tintColor)
	{
		// Tinting is applied only from API 19 up; on older releases the call does nothing.
		if (Build.VERSION.SDK_INT >= 19)
		{
			StatusBarTint tint = new StatusBarTint(activity);
			// enable status bar tint
			tint.setTintEnabled(true);
			tint.setTintColor(tintColor);
		}
	}
	

	/**
	 * open native application (system) details settings
	 * @param activity
	 * @param requestCode
	 */
	public static void openAppDetailsSettings(Activity activity, String packageName, int requestCode) {
		final int apiLevel = Build.VERSION.SDK_INT;
		// API 11 and up get SINGLE_TOP, so an existing top instance is reused; below that NEW_TASK
		// is set instead.
		int addFlags;
		if(apiLevel >= 11)
			addFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
		else
			addFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
		Intent intent = new Intent();
		intent.setFlags(addFlags);
		Context context = MainApplication.getInstance().getApplicationContext();
		
		if(apiLevel >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", packageName, null));

			// Checks that some activity can resolve the details intent; when none does, the method
			// returns without starting the screen or the service.
			List<ResolveInfo> packages = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if(packages == null || packages.size() == 0) {
				return;
			}
		}
		
		try {
			// If the activity is missing, the exception skips the service start below and is
			// ignored, so the caller gets neither a result nor an error.
			activity.startActivityForResult(intent, requestCode);
			Intent service = new Intent(context, SettingsDetailsService.class);
			service.setAction("com.cyleto.nboost.showfw");
			context.startService(service);
		}
		catch(ActivityNotFoundException ex) {

		}
	}
	
	public static boolean startIntentSafely(Context ctx, Intent intent)
	{
		try
		{
			ctx.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Unlike startIntentSafely, a failure here returns false without printing a stack trace.
	 */
	public static boolean startClassSafely(Context ctx, Class<?> cls)
	{
		try
		{
			Intent intent = new Intent(ctx, cls);
			ctx.startActivity(intent);
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	
	public static boolean isSystemApp(ApplicationInfo app_info)
	{
		boolean is_system = false;
		
		// Counts both preinstalled apps and system apps with updates installed over them as system
		// apps.
		if ((app_info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			is_system = true;
		}
		else if ((app_info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			is_system = true;
		} 
		
		return is_system;
	}
}
