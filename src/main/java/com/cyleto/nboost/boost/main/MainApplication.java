/*
 * Application subclass that stores itself as a static singleton when constructed and binds to
 * MainService in onCreate. It tracks live activities in a list, and when removeActivity empties
 * that list it asks the framework, through reflection on hidden ActivityThread classes, to
 * schedule a memory trim. The static serviceConnection is shared by the bind in onCreate and by
 * unbindMainService.
 */
package com.cyleto.nboost.boost.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.facebook.j;
import com.cyleto.nboost.boost.service.MainService;
import com.cyleto.nboost.boost.util.AsyncHandlerThread;
import com.cyleto.nboost.boost.util.BitmapRecycler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
	public boolean activityStarted = false;
	private static MainApplication instance;
	public static boolean enabled = true;

	/**
	 * Both callbacks are empty, so the binder is never stored; this same object must be passed to
	 * unbindService to release the binding.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder ibinder) {

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	public static Handler handler = AsyncHandlerThread.getHandler();
	public ArrayList<Activity> activities = new ArrayList<>();

	/**
	 * Turns an implicit service intent into an explicit one by resolving it through
	 * PackageManager; returns null unless exactly one service matches, so zero matches or two
	 * matches both give null.
	 */
	public static Intent createExplicitIntent(Context context, Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}

		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		// Copying the intent keeps its action and extras, then the resolved package and class are
		// pinned on the copy.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

	public MainApplication() {
		// Sets the singleton when the framework builds the application; getInstance and
		// unbindMainService depend on this having run.
		instance = this;
	}

	public static void unbindMainService() {
		instance.unbindService(serviceConnection);
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);

			// A trim is requested only when the last tracked activity is removed, while the list
			// lock is still held.
			if (activities.size() == 0) {
				trimMemory();
			}
		}
	}

	public void trimMemory() {
		try {
			// Reaches the current ActivityThread and its application thread by reflection and
			// calls scheduleTrimMemory with a fixed level; any failure, including missing hidden
			// methods, is printed and swallowed.
			Class ActivityThread = Class.forName("android.app.ActivityThread");
			Class IApplicationThread = Class.forName("android.app.IApplicationThread");
			Method currentActivityThread = ActivityThread.getMethod("currentActivityThread");
			Method getApplicationThread = ActivityThread.getMethod("getApplicationThread");
			Method scheduleTrimMemory = IApplicationThread.getMethod("scheduleTrimMemory", int.class);
			Object ac = currentActivityThread.invoke(null);
			Object at = getApplicationThread.invoke(ac);
			scheduleTrimMemory.invoke(at, 80);
		} catch (NoSuchMethodError err) {
			err.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		BitmapRecycler.getInstance().releaseBitmaps();
		super.finalize();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		j.a(getApplicationContext());
		Intent implicitIntent = new Intent(this, MainService.class);
		try {
			// Any exception from binding is caught and ignored, so startup continues without a
			// bound service.
			bindService(createExplicitIntent(this, implicitIntent), serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}
}
