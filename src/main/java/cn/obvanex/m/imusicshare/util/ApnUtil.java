/*
 * Static lookups through the system telephony and connectivity services; each call queries again,
 * nothing is kept, and the connection check is passed on to CommUtils.
 */
package cn.obvanex.m.imusicshare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * SIM and network facts: the subscriber id, the APN of the active network and whether one is
 * connected.
 */
public class ApnUtil {

	public static String getIMSICode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service has no subscriber id, for instance with no SIM.
		return tm.getSubscriberId();
	}

	/**
	 * The active network's APN name in lower case, such as "ctwap"; null without one.
	 */
	public static String getApnType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and a network without extra info both give null, so callers must check
		// for null before comparing the name.
		if (info == null || info.getExtraInfo() == null) {
			return null;
		}
		return info.getExtraInfo().toLowerCase();
	}

	public static boolean isConnect(Context context) {
		return CommUtils.isConnect(context);
	}
}
