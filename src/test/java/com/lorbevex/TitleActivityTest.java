package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TitleActivityTest extends AppTestBase {

	@Test
	public void signsInWithTheDeviceAccount() {
		addDeviceAccount(ME);
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		idle();
		assertTrue(((Button) title.findViewById(R.id.login_button)).isEnabled());
		assertTrue(title.findViewById(R.id.edit_button) != null);
		assertEquals("Logged In.", lastToast());
	}
}
