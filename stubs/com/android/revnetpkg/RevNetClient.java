// Stand-in for the ad and unlock service's client: builds the query string that names the app.
package com.android.revnetpkg;

import android.content.Context;
import android.net.Uri;

public final class RevNetClient {

	private RevNetClient() {
	}

	public static String buildQueryString(Context context) {
		return "?package=" + Uri.encode(context.getPackageName());
	}
}
