/*
 * Static wrappers around the app's default SharedPreferences. Each write opens its own editor and
 * commits it. One pair of methods instead reads and writes a separate prefSetup file through this
 * package's context in multi-process mode. When a key is missing, reads return a default by type:
 * null for strings and sets, false for booleans, and 5 for the int getter without a default
 * argument.
 */
package com.bratevo.tcandroid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class SharedPreference
{
	private final static String NAME_SETUP = "prefSetup";
	private static final String TCANDROID_PACKAGE_NAME="com.bratevo.tcandroid";
	public static final String KEY_MOBILE_ALWAYS_ON = "mobile_always_on";

	/**
	 * Removes every key from the default file only. The prefSetup file used by the multi-process
	 * methods is not affected.
	 */
	public static void clear(Context context)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.clear();
		// commit blocks until the change is written, unlike apply, so every write here is
		// synchronous.
		ed.commit();
	}
	
	public static void remove(Context context, String name)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.remove(name);
		ed.commit();
	}
	
	public static void putSharedPreference(Context context, String name, String value)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putString(name, value);
		ed.commit();
	}
	
	public static void putSharedPreferenceSet(Context context, String name, Set<String> set)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putStringSet(name, set);
		ed.commit();
	}
	
	public static void putSharedPreference(Context context, String name, boolean value)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(name, value);
		ed.commit();
	}
	
	public static void putSharedPreference(Context context, String name, int value)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putInt(name, value);
		ed.commit();
	}
	
	public static String getSharedPreference(Context context, String name)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(name, null);
	}
	
	/**
	 * createPackageContext opens this package's own preference file even when the call comes from
	 * another process. Any failure is printed and swallowed, so the caller cannot tell whether the
	 * write happened.
	 */
	public static void putSharedPreferenceByMultiProcess(Context context, String name, String value)
	{
		try {
			SharedPreferences.Editor ed=null;
	        Context ctx = context.createPackageContext(TCANDROID_PACKAGE_NAME, 0);
	        ed = ctx.getSharedPreferences(NAME_SETUP, Context.MODE_MULTI_PROCESS).edit();
			ed.putString(name, value);
			ed.commit();
			// Runs the shell sync command and waits for it, so the committed file is flushed
			// before returning. destroy in finally releases the process even if the wait is
			// interrupted.
			Process syncProcess = Runtime.getRuntime().exec("sync");
			try {
				syncProcess.waitFor();
			} finally {
				syncProcess.destroy();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null both for a missing key and for any failure, and the two cases cannot be told
	 * apart.
	 */
	public static String getSharedPreferenceByMultiProcess(Context context, String key)
	{
		String retString = null;
		try {
			SharedPreferences prfs;
	        Context ctx = context.createPackageContext(TCANDROID_PACKAGE_NAME, 0);
			prfs = ctx.getSharedPreferences(NAME_SETUP,Context.MODE_MULTI_PROCESS);
			retString = prfs.getString(key, null);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return retString;
	}
	
	public static Set<String> getSharedPreferenceSet(Context context, String name){
		return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(name, null);
	}
	
	public static boolean getBooleanSharedPreference(Context context, String name)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, false);
	}

	/**
	 * Falls back to 5 when the key is missing. Use the three-argument overload to choose a
	 * different default.
	 */
	public static int getIntSharedPreference(Context context, String name)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(name, 0x0005);
	}

	public static int getIntSharedPreference(Context context, String name, int defaultVal)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(name, defaultVal);
	}
}
