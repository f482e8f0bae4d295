/*
 * Drives the first two screens against a local GameServer, with one device account named by the
 * account property. It prints the title screen's visible buttons, toast and alert, then the game
 * list rows and empty-list text, and saves PNG screenshots under target. It does the host setup
 * itself instead of using AppTestBase. AsyncTasks keep their normal threads here, so waitFor
 * sleeps between idles.
 */
package com.lorbevex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: does the host's part for the launcher, TitleActivity, and prints what the screens
 * show. Run with {@code mvn -q test -Dtest=StartApp [-Daccount=name]}; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Built without a Random, unlike the seeded server in AppTestBase.
		GameServer server = new GameServer();
		System.setProperty("https.proxyHost", "127.0.0.1");
		// server.start() returns the port. HTTPS requests go through it as a proxy, and the socket
		// factory set next trusts its certificate.
		System.setProperty("https.proxyPort", Integer.toString(server.start()));
		HttpsURLConnection.setDefaultSSLSocketFactory(GameServer.clientContext().getSocketFactory());

		Application app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("account", "player@example.com");
		AccountManager accounts = AccountManager.get(app);
		Account account = new Account(name, "com.google");
		shadowOf(accounts).addAccount(account);
		// The same device account that addDeviceAccount sets up: an "ah" token equal to the
		// account name.
		accounts.setAuthToken(account, "ah", name);
		// Registers the click sound's length so MediaPlayer can prepare that resource under
		// Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.click2), new ShadowMediaPlayer.MediaInfo(100, 0));

		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Button login = (Button) title.findViewById(R.id.login_button);
		// Waits for one of two outcomes: an alert, meaning sign-in failed, or an enabled login
		// button with the latest dialog closed.
		waitFor(() -> alertShowing() || login.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
		System.out.println("== Title screen");
		// Only buttons the screen shows are printed, with their enabled state.
		for (int id : new int[] { R.id.login_button, R.id.edit_button, R.id.buy_button, R.id.free_button }) {
			Button button = (Button) title.findViewById(id);
			if (button.getVisibility() == View.VISIBLE)
				System.out.println("[" + button.getText() + "] " + (button.isEnabled() ? "enabled" : "disabled"));
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		if (alertShowing())
			System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		screenshot(title, "target/title_screen.png");

		login.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// No activity was started, so the run ends at the title screen.
		if (next == null)
			return;
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		// Waits for the game list's loading dialog to close.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println("== Main menu");
		ListAdapter rows = ((ListView) menu.findViewById(R.id.game_list)).getAdapter();
		// The adapter is null when the list has none, and then no rows are printed.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			System.out.println(((TextView) row.findViewById(R.id.text1)).getText());
		}
		System.out.println(((TextView) menu.findViewById(R.id.no_games_text)).getText());
		screenshot(menu, "target/main_menu.png");
		server.stop();
	}

	private static boolean alertShowing() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing();
	}

	/** Lets the main thread run what the app's background tasks hand it, as a device does. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 50 ms, about 20 s. It returns quietly on timeout, so what is printed
		// after may be a screen that is still loading.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Sized to the decor view's laid-out width and height. Drawing real pixels relies on the
		// class's NATIVE graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
