/*
 * Tests the title screen. It signs in with the device account, shows an alert and retries when no
 * account exists, and edits the nickname and the invite and notify flags through the server. It
 * also covers the options menu and the intent that opens the game list. Settings are checked by
 * reading account_info.xml from the app's files directory, and server state by signing in again
 * and asking for "user".
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TitleActivityTest extends AppTestBase {

	@Test
	public void signsInWithTheDeviceAccount() throws IOException {
		TitleActivity title = signedIn();
		assertTrue(title.findViewById(R.id.login_button).isEnabled());
		assertTrue(title.findViewById(R.id.edit_button) != null);
		assertEquals("Logged In.", lastToast());
		assertTrue(accountInfo().contains("<max_games_set>true</max_games_set>"));
	}

	@Test
	public void failedSignInOffersTryAgain() {
		// No device account exists yet, so sign-in fails.
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		idle();
		// ProgressDialog is a subclass of AlertDialog, so it is filtered out to reach the error
		// alert.
		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).findFirst().get();
		assertTrue(alert.isShowing());
		assertEquals("Problem connecting to server. Could be a poor connection.", shadowOf(alert).getMessage());
		assertFalse(title.findViewById(R.id.login_button).isEnabled());
		// The account is added before the retry so the second attempt can get a token.
		addDeviceAccount(ME);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Logged In.", lastToast());
		assertTrue(title.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void editsTheAccountOnTheServer() throws IOException {
		TitleActivity title = signedIn();
		Dialog edit = editDialog(title);
		assertEquals("me", text(edit, R.id.nickname));
		// the typed name is dark on the dialog's white
		assertTrue(Color.luminance(((EditText) edit.findViewById(R.id.nickname)).getCurrentTextColor()) < 0.5);
		CheckBox invites = edit.findViewById(R.id.allow_invites_checkbox);
		CheckBox notify = edit.findViewById(R.id.receive_notifications_checkbox);
		assertFalse(invites.isChecked());
		assertTrue(notify.isChecked());
		// an accented name comes back whole
		((EditText) edit.findViewById(R.id.nickname)).setText("Wördy");
		// Each click toggles its box, turning invites on and notifications off.
		invites.performClick();
		notify.performClick();
		edit.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals("Account info updated.", lastToast());
		// A new sign-in reads the saved values back from the server, including the accented name.
		assertEquals("{\"response\":\"VALID\",\"nickName\":\"Wördy\",\"public\":true}", call(signIn(ME), "user"));
		// The notify choice is checked in the local file because the server's user reply has no
		// notify field.
		assertTrue(accountInfo().contains("<notify_enabled>0</notify_enabled>"));

		edit = editDialog(title);
		assertEquals("Wördy", text(edit, R.id.nickname));
		assertTrue(((CheckBox) edit.findViewById(R.id.allow_invites_checkbox)).isChecked());
		edit.findViewById(R.id.btnSave).performClick();
		idle();
		// Saving values that match the server gives this toast instead of the update one.
		assertEquals("No change to account info on server.", lastToast());
	}

	@Test
	public void optionsMenuShowsInstructionsAndSavesOptions() throws IOException {
		TitleActivity title = signedIn();
		shadowOf(title).clickMenuItem(0);
		Dialog instructions = lastDialog();
		assertEquals(title.getString(R.string.instructions), text(instructions, R.id.instructions_text));
		instructions.findViewById(R.id.okButton1).performClick();
		assertFalse(instructions.isShowing());

		shadowOf(title).clickMenuItem(1);
		CheckBox sound = lastDialog().findViewById(R.id.sound_checkbox);
		assertTrue(sound.isChecked());
		sound.performClick();
		lastDialog().findViewById(R.id.btnSave).performClick();
		// Checked without idle(), so Save writes the file before returning.
		assertTrue(accountInfo().contains("<sound_enabled>0</sound_enabled>"));

		// A fresh title screen reads the saved sound option back.
		TitleActivity again = signedIn();
		shadowOf(again).clickMenuItem(1);
		assertFalse(((CheckBox) lastDialog().findViewById(R.id.sound_checkbox)).isChecked());
	}

	@Test
	public void mainMenuButtonOpensTheGameList() throws IOException {
		signedIn().findViewById(R.id.login_button).performClick();
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		String cookie = menu.getStringExtra("COOKIEHEADER");
		// The cookie is passed on as name=value and is accepted by the server on the next line.
		assertTrue(cookie.startsWith("session="));
		assertEquals("{\"response\":\"VALID\",\"nickName\":\"me\",\"public\":false}", call(cookie, "user"));
		assertEquals(BASE_URL, menu.getStringExtra("BASEURL"));
		assertEquals("13", menu.getStringExtra("VERSION"));
		assertEquals(ME, menu.getStringExtra("ACCOUNTNAME"));
	}

	private TitleActivity signedIn() {
		// The account is added only when none exists, so calling signedIn twice in one test does
		// not add it twice.
		if (AccountManager.get(app).getAccounts().length == 0)
			addDeviceAccount(ME);
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// Lets the sign-in result and its toast land.
		idle();
		return title;
	}

	private Dialog editDialog(TitleActivity title) {
		title.findViewById(R.id.edit_button).performClick();
		idle();
		return lastDialog();
	}

	private String accountInfo() throws IOException {
		// Files.readString decodes the file as UTF-8.
		return Files.readString(new File(app.getFilesDir(), "account_info.xml").toPath());
	}
}
