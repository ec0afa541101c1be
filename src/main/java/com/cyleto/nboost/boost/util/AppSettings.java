/*
 * Wraps one SharedPreferences file, NBoost, opened in private mode, with typed getters and setters
 * under fixed keys for flags, timestamps, temperatures, memory sizes, an advertising id and a
 * package list. Every accessor goes through getPrefs, which caches the preferences object in a
 * static field on first use. Most accessors take their context from MainApplication, so that
 * instance must exist before they run. Writes use commit, so each setter blocks until the value is
 * stored.
 */
package com.cyleto.nboost.boost.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.nboost.boost.main.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class AppSettings 
{
	/**
	 * Holds a default key string that the static block below replaces when the class is first
	 * loaded.
	 */
	public static String launcherTime = "last_launcher_time_1.0.1";
	
	static {
		// Runs at class load, so touching any member of AppSettings first requires
		// MainApplication's instance to be available.
		launcherTime = AppVersionUtil.getLauncherTimeKey(MainApplication.getInstance().getApplicationContext());
	}
	
	public static void setOneKeyWidgetEnabled() {
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putBoolean("one_key_widget", true).commit();
	}
	
	public static void setLastCoolerTemp(int temp) {
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putInt("last_cooler_temp", temp).commit();
	}
	
	public static void setLastMemoryJunkBoostTime(long time) {
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putLong("last_memory_junk_boost_time", time).commit();
	}
	
	public static void setRamSize(Context context, long size){
		getPrefs(context).edit().putLong("ram_size", size).commit();
	}
	
	public static void setAutorunWarning(Context context, boolean showCard) {
		getPrefs(context).edit().putBoolean("autorun_warning", showCard).commit();
	}
	
	public static void setAdvertingId(String id) {
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putString("adverting_id", id).commit();
	}
	
	//list<string>
	public static void setRealKillApps(ArrayList<String> packageNames){
		// The list is stored as a JSON array string, e.g. ["a.b","c.d"], and getRealKillApps
		// parses it back.
		String list = new Gson().toJson(packageNames);
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putString("real_kill_apps", list).commit();
	}
	
	public static boolean isAutorunWarning(Context context) {
		return getPrefs(context).getBoolean("autorun_warning", false);
	}
	
	public static long getRamSize(Context context){
		return getPrefs(context).getLong("ram_size", 0);
	}
	
	public static void setLastNotificationTemp(int temp) {
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putInt("last_notification_temp", temp).commit();
	}
	
	public static void setLastCoolerTime(long time)
	{
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putLong("last_cooler_time", time).commit();
	}
	
	public static void setBackPressedTime(Context context, long time) 
	{
		getPrefs(context).edit().putLong("back_pressed_time", time).commit();
	}
	
	public static void setAutoRun(Context context, boolean autoRun) {
		getPrefs(context).edit().putBoolean("auto_run", autoRun).commit();
	}
	
	public static boolean isOneKeyWidget() {
		return getPrefs(MainApplication.getInstance().getApplicationContext()).getBoolean("one_key_widget", false);
	}
	
	public static long getBackPressedTime(Context context) 
	{
		return getPrefs(context).getLong("back_pressed_time", 0);
	}
	
	public static void setFreeValue(long FreeValue)
	{
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putLong("free_value", FreeValue).commit();
	}
	
	public static void setCoolDownBackPressedTime(Context context, long time) 
	{
		getPrefs(context).edit().putLong("cool_down_back_pressed_time", time).commit();
	}
	
	public static void setCoolOver(Context context, boolean coolOver)
	{
		getPrefs(context).edit().putBoolean("cool_over", coolOver).commit();
	}
	
	public static boolean isLoadRunningApps()
	{
		// The key is spelled load_runing_apps here and in stopLoadingRunningApps, and both must
		// keep the same string; it reads true until stopLoadingRunningApps writes false.
		return getPrefs(MainApplication.getInstance().getApplicationContext()).getBoolean("load_runing_apps", true);
	}
	
	public static long getCoolDownBackPressedTime(Context context) 
	{
		return getPrefs(context).getLong("cool_down_back_pressed_time", 0);
	}
	
	public static void stopLoadingRunningApps()
	{
		getPrefs(MainApplication.getInstance().getApplicationContext()).edit().putBoolean("load_runing_apps", false).commit();
	}
	
	public static void setRamSwitch(Context context, boolean ramSwitch) {
		getPrefs(context).edit().putBoolean("ram_switch", ramSwitch).commit();
	}
	
	public static String getAdvertingId()
	{
		return getPrefs(MainApplication.getInstance().getApplicationContext()).getString("adverting_id", "");
	}
	
	public static boolean isAutoRun(Context context) 
	{
		// auto_run, cool_over and ram_switch read true when never written, while autorun_warning
		// and one_key_widget read false.
		return getPrefs(context).getBoolean("auto_run", true);
	}
	
	public static long getLastMemoryJunkBoostTime() {
		return getPrefs(MainApplication.getInstance().getApplicationContext()).getLong("last_memory_junk_boost_time", 0);
	}
	
	public static boolean isCoolOver(Context context)
	{
		return getPrefs(context).getBoolean("cool_over", true);
	}
	
	public static long getLastCoolerTime()
	{
		// Like the other long readers, this returns 0 when the key was never written.
		return getPrefs(MainApplication.getInstance().getApplicationContext()).getLong("last_cooler_time", 0);
	}

	public static boolean isRamSwitch(Context context) {
		return getPrefs(context).getBoolean("ram_switch", true);
	}

	private static SharedPreferences prefs;
	/**
	 * The first caller's context opens the file; later calls return the cached object whatever
	 * context they pass.
	 */
	private static final SharedPreferences getPrefs(Context context){
		if(prefs == null)
			prefs = context.getSharedPreferences("NBoost",0);
		return prefs;
	}
	public static ArrayList<String> getRealKillApps(){
		String RealKillAppsStr = getPrefs(MainApplication.getInstance().getApplicationContext()).getString("real_kill_apps", null);
		// When nothing was stored the key reads as null, and Gson returns null for null input, so
		// callers get null rather than an empty list.
		return new Gson().fromJson(RealKillAppsStr, new TypeToken<List<String>>(){}.getType());
	}
	
	public static long getFreeValue()
	{
		return getPrefs(MainApplication.getInstance().getApplicationContext()).getLong("free_value", 0);
	}
}
