package com.lorbevex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Sets up what a device and the network give the app: the game server stand-in reached through
 * the JVM's HTTPS proxy setting, a device account, and the click sound. AsyncTasks run their
 * background part at once; their results land when the main looper is idled (idle()).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String BASE_URL = "https://wordwisegame.example/";
	static final String ME = "me@example.com";
	static final String FRIEND = "friend@example.com";

	protected Application app;
	protected GameServer server;
	protected String meCookie;
	protected String friendCookie;

	@Before
	public void startHost() throws IOException {
		app = RuntimeEnvironment.getApplication();
		serve(new GameServer(new Random(7)));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.click2), new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Starts server, reached through the JVM's HTTPS proxy setting with its certificate trusted. */
	protected void serve(GameServer server) throws IOException {
		this.server = server;
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(server.start()));
		HttpsURLConnection.setDefaultSSLSocketFactory(GameServer.clientContext().getSocketFactory());
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Puts a "com.google" account with an "ah" token equal to its name on the device. */
	protected void addDeviceAccount(String name) {
		AccountManager mgr = AccountManager.get(app);
		Account account = new Account(name, "com.google");
		shadowOf(mgr).addAccount(account);
		mgr.setAuthToken(account, "ah", name);
	}

	/** Signs in to the server as another player would, returning the session cookie. */
	protected String signIn(String email) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + "_ah/login?continue=x&auth=" + email)
				.openConnection();
		conn.setInstanceFollowRedirects(false);
		String cookie = conn.getHeaderField("Set-Cookie");
		conn.disconnect();
		return cookie.substring(0, cookie.indexOf(';'));
	}

	/** A request to the server with a player's cookie; returns the answer's text. */
	protected String call(String cookie, String pathAndQuery) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + pathAndQuery).openConnection();
		conn.setRequestProperty("Cookie", cookie);
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/**
	 * FRIEND invites ME and ME accepts, so ME is to move; returns the game's key. The cookies are
	 * left in meCookie and friendCookie.
	 */
	protected String startGame() throws IOException {
		meCookie = signIn(ME);
		friendCookie = signIn(FRIEND);
		String answer = call(friendCookie, "newgame?opponentEmail=" + ME);
		String key = answer.replaceAll(".*\"key\":\"([^\"]+)\".*", "$1");
		call(meCookie, "accept?&key=" + key);
		return key;
	}

	/** The intent the previous screen sends to MenuActivity or GameActivity. */
	protected Intent screenIntent(Class<? extends Activity> screen, String cookie, String gameKey) {
		Intent intent = new Intent(app, screen);
		intent.putExtra("COOKIEHEADER", cookie);
		intent.putExtra("BASEURL", BASE_URL);
		intent.putExtra("VERSION", "13");
		intent.putExtra("ACCOUNTNAME", ME);
		if (gameKey != null)
			intent.putExtra("CURRENTGAMEKEY", gameKey);
		return intent;
	}

	/** ME's game screen for key, as the game list opens it, ME's rack set to letters first. */
	protected GameActivity launchGame(String key, String letters) {
		if (letters != null)
			server.setRack(key, ME, letters);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, screenIntent(GameActivity.class, meCookie, key))
				.setup().get();
		idle();
		return game;
	}

	/** Runs what the main thread has been handed, such as AsyncTask results. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String lastAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : Shadow.<ShadowAlertDialog>extract(alert).getMessage().toString();
	}

	protected static Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
