/*
 * Tests RevnetActivity as opened through its static show methods. The page it loads depends on the
 * arguments: the tour with no second argument, the ads page with one, and the unlock-completed
 * page once UnlockStatus is unlocked. Without a network it shows an error page passed in inline.
 * It also checks how links are routed, how Back acts on the page history and how a menu item
 * closes it. show only records a started activity, which started() then builds from the recorded
 * intent.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.revnetpkg.RevnetActivity;
import com.android.revnetpkg.UnlockStatus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class RevnetActivityTest extends AppTestBase {

	/**
	 * The query that every expected page URL ends with.
	 */
	private static final String QUERY = "?package=com.lorbevex";

	@After
	public void lock() {
		// The unlock flag is static, so it is reset after each test to keep one test's unlock from
		// reaching the next.
		UnlockStatus.setUnlocked(false);
	}

	@Test
	public void showsTheTourAdsOrUnlockPage() {
		RevnetActivity.show(caller());
		assertEquals("https://api.mywaves.com/tour/0" + QUERY, shadowOf(webView(started())).getLastLoadedUrl());
		RevnetActivity.show(caller(), "any");
		assertEquals("https://api.mywaves.com/ads" + QUERY, shadowOf(webView(started())).getLastLoadedUrl());
		UnlockStatus.setUnlocked(true);
		RevnetActivity.show(caller(), "any");
		assertEquals("https://api.mywaves.com/api/v1_0/unlock_completed" + QUERY,
				shadowOf(webView(started())).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkShowsTheErrorPage() {
		// A null active network makes the activity see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RevnetActivity.show(caller());
		WebView web = webView(started());
		// No URL was loaded, so the error page must come through loadDataWithBaseURL.
		assertNull(shadowOf(web).getLastLoadedUrl());
		// handed over whole: as a data: URL the page would end at the first '#'
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Network Error!!</h1>"));
	}

	@Test
	public void followsLinksGoesBackAndCloses() {
		RevnetActivity.show(caller());
		RevnetActivity revnet = started();
		WebView web = webView(revnet);
		// A market: link is handed to the system as an ACTION_VIEW intent and is not loaded in the
		// page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x");
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=x"), market.getData());

		// An http link to the same host is loaded in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.mywaves.com/page");
		assertEquals("http://api.mywaves.com/page", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true);
		// With history present, Back goes back in the page exactly once and does not close the
		// screen.
		revnet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		revnet.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(revnet.isFinishing());
	}

	/** The screen that opens it (an activity, as the title screen is). */
	private static Activity caller() {
		// A plain Activity, built and set up, stands as the caller that show starts from.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private RevnetActivity started() {
		// getNextStartedActivity takes the intent off the queue, so each show needs exactly one
		// matching started() call.
		return Robolectric.buildActivity(RevnetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static WebView webView(RevnetActivity revnet) {
		ViewGroup content = revnet.findViewById(android.R.id.content);
		// The WebView is taken as the first child of the content view's first child. A change to
		// that layout breaks this lookup.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}
}
