/*
 * Tests the Old Faithful countdown: the disclaimer on first start, syncing the next eruption from
 * a local server, and the ticking countdown. It also covers the warning and eruption
 * notifications, settings that change the auto sync alarm and warning time, the menus, and the
 * sync service with its connectivity listener. The server is given two past eruption times 90
 * minutes apart, and the countdown is expected to show the eruption one interval after the last.
 * Most tests store the eruption through OldFaithPreferences and clear the new-install flag before
 * building the activity, so no disclaimer appears. The looper is then advanced by hand to drive
 * the countdown's timers.
 */
package com.obrovex.oldfaithcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.obrovex.longgrass.AppTestBase;
import com.obrovex.longgrass.R;
import com.obrovex.longgrass.StartPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class CountdownTest extends AppTestBase {
	/**
	 * Started only by tests that need eruption data. It may stay null, which stopServer checks.
	 */
	StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the eruption source with two past eruptions whose 90 minute interval leads to the given one. */
	void startEruptionSource(long nextEruption) throws Exception {
		// 90 minutes is 5,400,000 ms, so for an eruption at time E the server holds E − 10,800,000
		// and E − 5,400,000.
		long interval = 90 * 60 * 1000L;
		server = new StandInServer(80, new long[] { nextEruption - 2 * interval, nextEruption - interval });
		server.start();
	}

	static OldFaithPreferences prefs() {
		return new OldFaithPreferences(app());
	}

	/** A countdown as a returning user sees it, with the eruption (0: none) stored by an earlier sync. */
	static OldFaithfulCountdown countdownTo(long eruption) {
		return countdownControllerTo(eruption).get();
	}

	static ActivityController<OldFaithfulCountdown> countdownControllerTo(long eruption) {
		// Clearing the new-install flag keeps the disclaimer away. An eruption of 0 is stored as
		// an empty string, which the countdown shows as unavailable.
		prefs().unsetNewInstall();
		prefs().setRawEruptionTime(eruption == 0 ? "" : Long.toString(eruption));
		// setup() takes the activity through create, start and resume, so the countdown reads the
		// stored eruption at once.
		return Robolectric.buildActivity(OldFaithfulCountdown.class).setup();
	}

	static String text(OldFaithfulCountdown c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firstStartShowsTheDisclaimerOnceThenTheUnavailableLines() {
		// No flag has been cleared, so this is a first start and the disclaimer appears. The
		// second build shows none and, with no eruption stored, shows both unavailable lines and
		// the bare sync info message.
		OldFaithfulCountdown first = Robolectric.buildActivity(OldFaithfulCountdown.class).setup().get();
		AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.disclaimer_content), shadowOf(disclaimer).getMessage().toString());
		first.finish();
		ShadowDialog.reset();

		OldFaithfulCountdown again = Robolectric.buildActivity(OldFaithfulCountdown.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(app().getString(R.string.eruption_unavailable_line1), text(again, R.id.countdown_day_txt));
		assertEquals(app().getString(R.string.eruption_unavailable_line2), text(again, R.id.countdown_time_txt));
		assertEquals(OldFaithfulCountdown.SYNC_INFO_MESSAGE, text(again, R.id.last_sync_txt));
	}

	@Test
	public void syncFetchesTheNextEruptionAndStartsTheCountdown() throws Exception {
		// About 65 minutes ahead, rounded down to a whole second because the stored value is
		// compared exactly. For example, now = 1,000,000,123 ms gives (1,000,000 + 3,900) × 1000 =
		// 1,003,900,000 ms.
		long eruption = (System.currentTimeMillis() / 1000 + 65 * 60) * 1000;
		startEruptionSource(eruption);
		OldFaithfulCountdown c = countdownTo(0);
		c.findViewById(R.id.countdown_sync_btn).performClick();
		// The sync shows a progress dialog with a negative (cancel) button, and the test waits
		// until it closes.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertNotNull(progress.getButton(ProgressDialog.BUTTON_NEGATIVE));
		waitUntil(() -> !progress.isShowing());

		// The date is checked as "MMMM dd, yyyy" and the time as "h:mm a" without regard to case.
		// The last sync line must gain text after its fixed prefix.
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(new Date(eruption)), text(c, R.id.countdown_day_txt));
		assertEquals(new SimpleDateFormat("h:mm a").format(new Date(eruption)).toLowerCase(),
				text(c, R.id.countdown_time_txt).toLowerCase());
		assertTrue(text(c, R.id.last_sync_txt).startsWith(OldFaithfulCountdown.SYNC_INFO_MESSAGE)
				&& text(c, R.id.last_sync_txt).length() > OldFaithfulCountdown.SYNC_INFO_MESSAGE.length());
		assertEquals(Long.toString(eruption), prefs().getRawEruptionTime());
		// After one more second, between 64 and 65 minutes remain, so the line reads "1 hour 4
		// min." or, at the boundary, "1 hour 5 min.".
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(text(c, R.id.time_remaining_txt).matches("1 hour (4|5) min\\."));
	}

	@Test
	public void cancelStopsTheSyncAndADownServerLeavesTheShownState() throws Exception {
		startEruptionSource(System.currentTimeMillis() + 3600 * 1000L);
		OldFaithfulCountdown c = countdownTo(0);
		c.findViewById(R.id.countdown_sync_btn).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Cancelling through the negative button closes the dialog. The sleep and looper idle let
		// the cancelled work end, and nothing is stored, so the unavailable line stays.
		progress.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());
		assertEquals("", prefs().getRawEruptionTime());
		assertEquals(app().getString(R.string.eruption_unavailable_line2), text(c, R.id.countdown_time_txt));

		// The server is stopped and set to null so stopServer skips it. A new sync then fails and
		// leaves the empty eruption and the unavailable line.
		server.stop();
		server = null;
		c.findViewById(R.id.countdown_sync_btn).performClick();
		ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !second.isShowing());
		assertEquals("", prefs().getRawEruptionTime());
		assertEquals(app().getString(R.string.eruption_unavailable_line2), text(c, R.id.countdown_time_txt));
	}

	@Test
	public void theEarlyWarningComesAtTheWarningTimeOfEachEruption() throws Exception {
		// The eruption is 120 s ahead. There is no warning after 30 s of looper time but one after
		// 60 s, so the default warning falls between 90 and 60 s before the eruption.
		OldFaithfulCountdown c = countdownTo(System.currentTimeMillis() + 120 * 1000L);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(0, shadowOf(notifications()).size());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Notification warning = shadowOf(notifications()).getNotification(0);
		// The warning uses default sound and lights plus a vibration pattern, and a toast shows
		// the notification text.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, warning.defaults);
		assertNotNull(warning.vibrate);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.eruption_notification_string)));

		// a sync brings a later eruption, which gets its own warning
		startEruptionSource((System.currentTimeMillis() / 1000 + 180) * 1000);
		// The new eruption is 180 s ahead, rounded to the second. After notifications are cleared,
		// 130 s of looper time must bring exactly one new warning for it.
		c.findViewById(R.id.countdown_sync_btn).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		notifications().cancelAll();
		ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void atZeroTheEruptionIsPresentedAsTheSettingsAllowAndTheSyncAlarmIsSet() throws Exception {
		// Auto sync is on and both sound and visual notifications are off, with an eruption 2 s
		// away. No alarm exists before zero.
		prefs().setAutoSync(true);
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(OldFaithPreferences.AUDIO_NOTIFICATION, false)
				.putBoolean(OldFaithPreferences.VISUAL_NOTIFICATION, false).commit();
		OldFaithfulCountdown c = countdownTo(System.currentTimeMillis() + 2000);
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		// The real sleep passes the eruption by wall clock, and the looper idle runs the timers.
		// At zero the text reads "0:00" and the notification has no defaults but still vibrates.
		// No toast appears, and a SyncService alarm is set.
		Thread.sleep(2100);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("0:00", text(c, R.id.time_remaining_txt));
		Notification eruption = shadowOf(notifications()).getNotification(0);
		assertEquals(0, eruption.defaults);
		assertNotNull(eruption.vibrate);
		assertFalse(ShadowToast.showedToast(app().getString(R.string.eruption_notification_string)));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(SyncService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void settingsChangesReachTheModelAndTheAlarm() {
		OldFaithfulCountdown c = countdownTo(0);
		// With default settings, an auto sync alarm exists right after start.
		assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
		c.onOptionsItemSelected(new RoboMenuItem(R.id.preferences_btn));
		OFPreferencesActivity settings = startNext(c, OFPreferencesActivity.class);

		((CheckBoxPreference) settings.findPreference(OldFaithPreferences.AUTO_SYNC)).setChecked(false);
		// Unchecking auto sync cancels the alarm. Checking it again sets a 30-minute (1,800,000
		// ms) alarm, and choosing 3,600,000 ms replaces it instead of adding a second.
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		((CheckBoxPreference) settings.findPreference(OldFaithPreferences.AUTO_SYNC)).setChecked(true);
		assertEquals(1800000, shadowOf(alarms()).peekNextScheduledAlarm().getIntervalMs());
		((ListPreference) settings.findPreference(OldFaithPreferences.AUTO_SYNC_PERIOD)).setValue("3600000");
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(3600000, shadowOf(alarms()).getNextScheduledAlarm().getIntervalMs());

		// The fired flag is set by hand. Changing the warning time to 300 must clear it, so a new
		// warning can fire, and must store "300".
		c.m_eruptionNotificationFired = true;
		((ListPreference) settings.findPreference(OldFaithPreferences.WARNING_TIME)).setValue("300");
		assertFalse(c.m_eruptionNotificationFired);
		assertEquals("300", prefs().getNotificationTime());
	}

	@Test
	public void aboutQuitAndBack() {
		ActivityController<OldFaithfulCountdown> running = countdownControllerTo(System.currentTimeMillis() + 120 * 1000L);
		OldFaithfulCountdown c = running.get();
		c.onOptionsItemSelected(new RoboMenuItem(R.id.about_btn));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.about_us_content),
				((TextView) about.findViewById(R.id.about_content_text)).getText().toString());
		c.onOptionsItemSelected(new RoboMenuItem(R.id.quit_btn));
		assertTrue(c.isFinishing());
		// the quit countdown warns of nothing later
		running.pause().stop().destroy();
		// 120 s of idling covers the whole time to the eruption.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertEquals(0, shadowOf(notifications()).size());

		OldFaithfulCountdown back = countdownTo(0);
		// Back from the countdown finishes it and opens StartPage.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		startNext(back, StartPage.class);
	}

	@Test
	public void autoSyncRunsTheServiceAndNetListenerFollowsConnectivity() throws Exception {
		long eruption = System.currentTimeMillis() + 3600 * 1000L;
		startEruptionSource(eruption);
		OldFaithfulCountdown c = countdownTo(0);
		// The alarm set at start already holds the SyncService intent. Running the service with it
		// fetches the eruption, and the service stops itself.
		Intent fired = shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent();
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, fired).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		// The stored eruption keeps whole seconds only; for example 1,003,900,456 ms is stored as
		// 1,003,900,000. Once an eruption is known, no alarm remains.
		assertEquals((eruption / 1000) * 1000, Long.parseLong(prefs().getRawEruptionTime()));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		assertTrue(text(c, R.id.time_remaining_txt).length() > 0);

		// With the eruption cleared, a connectivity broadcast while connected sets the sync alarm
		// again. With both networks removed, the next broadcast cancels it.
		prefs().setRawEruptionTime("");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}
}
