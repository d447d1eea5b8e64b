/*
 * Reads the version name and code from this package's PackageInfo and the update addresses from
 * string resources. Nothing is cached: each call asks the package manager or the resources again.
 */
package cn.obvanex.m.imusicshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.obvanex.m.imusicshare.R;

/**
 * The app's version from its package info, and the update server's addresses.
 */
public class Config {

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name here, and -1 for the code below, are what a failed package lookup
			// returns.
			return "";
		}
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getUpdate_server(Context context) {
		return context.getString(R.string.update_server);
	}

	public static String getUpdate_verjson(Context context) {
		return context.getString(R.string.update_verjson);
	}
}
