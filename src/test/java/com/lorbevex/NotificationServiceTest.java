/*
 * Tests the background notifier that the game list starts. The list starts it with the session
 * extras only when notify_enabled is 1 in account_info.xml, and the next list stops it. A second
 * start cancels the earlier polling, destroy cancels the timer, and a start with a null intent
 * stops the service. A poll posts one notification once the opponent has moved. Each service timer
 * is swapped in by reflection after create() and before any startCommand.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class NotificationServiceTest extends AppTestBase {

	/** Polls at once and then every 200 ms instead of every minute, counting the polls. */
	private static class QuickTimer extends Timer {
		/**
		 * Counts finished polls; it is atomic because the timer thread adds to it while the test
		 * thread reads it.
		 */
		final AtomicInteger polls = new AtomicInteger();

		QuickTimer() {
			// A daemon timer thread, so a timer left running cannot keep the test JVM alive.
			super(true);
		}

		/**
		 * The service's delay and period are ignored. The count rises only after task.run()
		 * returns, so polls.get() >= 3 means three whole polls have run.
		 */
		@Override
		public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
			super.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					task.run();
					polls.incrementAndGet();
				}
			}, 0, 200);
		}
	}

	/**
	 * Writes the settings file before building MenuActivity so the list reads them at start. The
	 * caller must set meCookie first, because the screen intent carries it.
	 */
	private ActivityController<MenuActivity> launchMenu(int notify) throws Exception {
		try (FileOutputStream out = app.openFileOutput("account_info.xml", Context.MODE_PRIVATE)) {
			out.write(("<max_games_set>true</max_games_set>\n<sound_enabled>0</sound_enabled>\n"
					+ "<vibrate_enabled>0</vibrate_enabled>\n<notify_enabled>" + notify + "</notify_enabled>\n").getBytes());
		}
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
				screenIntent(MenuActivity.class, meCookie, null)).setup();
		// Lets the list's background results land on the main thread before the caller pauses or
		// checks it.
		idle();
		return menu;
	}

	/**
	 * Every notification posted so far, read from Robolectric's NotificationManager shadow.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void listInBackgroundRunsTheNotifierOnlyWhenEnabled() throws Exception {
		meCookie = signIn(ME);
		// With notify_enabled 0, pausing the list starts no service.
		launchMenu(0).pause();
		assertNull(shadowOf(app).getNextStartedService());

		ActivityController<MenuActivity> menu = launchMenu(1);
		menu.pause();
		// The intent carries the same extras that screenIntent gave the list.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		assertEquals(meCookie, started.getStringExtra("COOKIEHEADER"));
		assertEquals(BASE_URL, started.getStringExtra("BASEURL"));
		assertEquals("13", started.getStringExtra("VERSION"));
		// Back, then Main Menu: the new list stops the notifier that the finished one started
		while (shadowOf(app).getNextStoppedService() != null)
			;
		// The loop above emptied the stopped-service queue, so the stop checked below comes from
		// this destroy or from the second launch.
		menu.destroy();
		launchMenu(1);
		assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
	}

	/** The service created with its timer replaced. */
	private static ServiceController<NotificationService> withTimer(Intent intent, Timer timer) throws Exception {
		// The service is created but not started, so the replacement timer is in place before any
		// startCommand schedules polling.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, intent)
				.create();
		// Throws NoSuchFieldException if the service has no field named timer, which fails every
		// test that uses this helper.
		Field field = NotificationService.class.getDeclaredField("timer");
		field.setAccessible(true);
		((Timer) field.get(service.get())).cancel();
		// The service's own timer was cancelled on the line above, so only the replacement ever
		// runs polls.
		field.set(service.get(), timer);
		return service;
	}

	@Test
	public void aSecondStartReplacesThePollingAndAStartWithoutIntentStops() throws Exception {
		// Records each task the service schedules, in order, so the test can check which one is
		// still live.
		List<TimerTask> polls = new ArrayList<>();
		Intent intent = new Intent(app, NotificationService.class).putExtra("BASEURL", BASE_URL);
		Timer timer = new Timer(true) {
			@Override
			public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
				polls.add(task);
				super.scheduleAtFixedRate(task, delay, period);
			}
		};
		ServiceController<NotificationService> service = withTimer(intent, timer);
		// Two starts in a row, with start ids 1 and 2.
		service.startCommand(0, 1).startCommand(0, 2);
		// TimerTask.cancel returns false for a task that is already cancelled. So false here means
		// the second start cancelled the first task, and true below means the second task was
		// still scheduled.
		assertFalse("the first polling was cancelled", polls.get(0).cancel());
		assertTrue(polls.get(1).cancel());
		service.destroy();
		// Timer.schedule throws IllegalStateException once its timer is cancelled, which shows
		// that destroy cancelled the replacement.
		assertThrows("the timer stops with the service", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));

		NotificationService restarted = Robolectric.buildService(NotificationService.class).create().get();
		// A null intent, as the system passes when it restarts a service, leads the service to
		// stop itself.
		restarted.onStart(null, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void notifiesWhenTheOpponentHasMoved() throws Exception {
		String key = startGame();
		// ME passes, so FRIEND is to move and the first polls find no game waiting on ME.
		call(meCookie, "game?key=" + key + "&turn=pass");
		launchMenu(1).pause();
		Intent intent = shadowOf(app).getNextStartedService();

		QuickTimer timer = new QuickTimer();
		ServiceController<NotificationService> service = withTimer(intent, timer).startCommand(0, 1);
		try {
			// Waits at most 250 rounds of 20 ms, about 5 s. Each round idles the main looper so
			// work the polls post there can run.
			for (int i = 0; i < 250 && timer.polls.get() < 3; i++) {
				Thread.sleep(20);
				idle();
			}
			assertTrue(timer.polls.get() >= 3);
			assertTrue(notifications().isEmpty());

			// FRIEND passes, so it is ME's turn and the next poll should notify.
			call(friendCookie, "game?key=" + key + "&turn=pass");
			for (int i = 0; i < 250 && notifications().isEmpty(); i++) {
				Thread.sleep(20);
				idle();
			}
			assertEquals(1, notifications().size());
			Notification shown = notifications().get(0);
			assertEquals("WordWise", shown.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("It's now your turn in at least one game.", shown.extras.getCharSequence(Notification.EXTRA_TEXT)
					.toString());
		} finally {
			// Destroyed in finally so the polling timer stops even when an assertion fails.
			service.destroy();
		}
	}
}
