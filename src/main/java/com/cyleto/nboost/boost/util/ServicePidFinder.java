/*
 * Finds the pid of this app's process named after the package plus :service by scanning the
 * running app processes; returns 0 when no such process is running.
 */
package com.cyleto.nboost.boost.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.cyleto.nboost.boost.main.MainApplication;

import java.util.List;

public class ServicePidFinder {

	public static int findServicePid() {
		Context ctx = MainApplication.getInstance().getApplicationContext();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		String packageName = ctx.getPackageName();
		// The name comes from the runtime package name, so a package named a.b is looked up as
		// a.b:service.
		String servicePrcName = packageName + ":service";
		int pid = 0;
		
		for(RunningAppProcessInfo proc : procList) {
			if(servicePrcName.equals(proc.processName)) {
				pid = proc.pid;
				break;
			}
		}
		
		return pid;
	}

}
