// Stand-in for the ad and unlock service's purchase check: the app is never unlocked here; only a
// test's own call to setUnlocked changes that.
package com.android.revnetpkg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class UnlockStatus {

	private static boolean unlocked = false;

	private UnlockStatus() {
	}

	public static boolean checkUnlockStatus(Context context, boolean refresh) {
		return unlocked;
	}

	/** For tests only. */
	public static void setUnlocked(boolean newUnlocked) {
		unlocked = newUnlocked;
	}

	public static boolean chkNetworkAvailability(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
