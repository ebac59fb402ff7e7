/*
 * Exercises the animal sync against a local server started on port 80 before each test and stopped
 * after it. Other devices' sightings are stored on that server, and a sync is triggered from the
 * map menu or by SyncService. The tests then check the database, notifications, toasts, trends,
 * social updates and exception logs. A sync counts as finished once either the complete or the
 * incomplete toast has shown. Shared state lives in the WBAppModel and WBDatabase singletons, so
 * each test sets the animal, mode and watched list it needs before syncing.
 */
package com.obrovex.longgrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.exceptions.AnimalNotFoundException;
import com.obrovex.longgrass.overlay.TrendOverlayItem;
import com.obrovex.longgrass.service.SyncService;
import com.obrovex.longgrass.service.TrendsGrabber;
import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.WBServerResponse;
import com.obrovex.longgrass.utilities.WBTime;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SyncTest extends AppTestBase {
	static final int ELK = MapTest.ELK;
	/**
	 * Device id stamped on every report made by reportElsewhere. It differs from this device's id,
	 * so the server's counts per device can be told apart.
	 */
	static final String OTHER_DEVICE = "other-device";
	StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The server gets an empty array of times, which CountdownTest fills with eruptions; this
		// suite uses only its sighting reports.
		server = new StandInServer(80, new long[0]);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Another device reports a sighting to the server. */
	void reportElsewhere(int sid, double lt, double ln) {
		// Builds one report body in the server's JSON shape. It holds the sender id, the sender's
		// own position, and one sighting with the animal id, the current timestamp with time zone,
		// and the given coordinates.
		server.storeReport("{\"puid\":\"" + OTHER_DEVICE + "\",\"user_coord\":{\"lt\":44.0,\"ln\":-110.0},\"sightings\":[{\"sid\":"
				+ sid + ",\"ts\":\"" + WBTime.getTimestampWithTimezone(WBTime.getCurrentTimestamp()) + "\",\"lt\":" + lt + ",\"ln\":" + ln + "}]}");
	}

	static void manualSync(MainMapActivity map) throws Exception {
		// The toast record is cleared first, so the start and end toasts checked afterwards come
		// from this sync only.
		ShadowToast.reset();
		map.onOptionsItemSelected(new RoboMenuItem(R.id.manual_sync_animals));
		assertTrue(ShadowToast.showedToast(app().getString(R.string.now_sync_message)));
		waitForSyncEnd();
	}

	static void waitForSyncEnd() throws Exception {
		// Either end toast ends the wait, so a failed sync does not hang the test; callers tell
		// the two outcomes apart themselves.
		waitUntil(() -> ShadowToast.showedToast(app().getString(R.string.sync_complete))
				|| ShadowToast.showedToast(app().getString(R.string.sync_incomplete)));
	}

	static int count(String sightingsJson) throws Exception {
		// Number of entries in a JSON array of sightings as the server returns it.
		return new JSONArray(sightingsJson).length();
	}

	@Test
	public void manualSyncStoresNewSightingsAndAlertsOnlyLaterForWatchedAnimalsInRange() throws Exception {
		reportElsewhere(ELK, 44.61, -110.51);
		Thread.sleep(1100); // the server compares to the second
		MainMapActivity map = MapTest.openMap(true);
		// Fifteen animal flags, all off except ELK's 0-based slot, so only elk sightings may raise
		// an alert.
		ArrayList<Boolean> watched = new ArrayList<Boolean>(Collections.nCopies(15, false));
		watched.set(ELK - 1, true);
		WBAppModel.getInstance().setEnabledAnimals(watched);
		WBAppModel.getInstance().setAnimalAlertRangeIndex(WBAppModel.TEN_MILES);

		// The first sync stores the single elk sighting yet posts no notification, even though elk
		// is watched.
		manualSync(map);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.loading_new_animals)));
		assertTrue(ShadowToast.showedToast(app().getString(R.string.sync_complete)));
		WBAppModel.getInstance().setAnimalType(ELK);
		assertEquals(1, WBDatabase.getInstance().findMostRecentAnimal(ELK).size());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// Of the next three reports, two are elk and one is moose. Both elk rows are stored,
		// making 3, but only one notification appears. Its marker latitude E6 is 44650000, that is
		// 44.65 × 1,000,000, so the alert comes from the sighting at 44.65, -110.55 and not from
		// the one at 45.90, -109.00.
		reportElsewhere(ELK, 44.65, -110.55);
		reportElsewhere(ELK, 45.90, -109.00);
		reportElsewhere(MapTest.MOOSE, 44.60, -110.50);
		manualSync(map);
		assertEquals(3, WBDatabase.getInstance().findMostRecentAnimal(ELK).size());
		assertEquals(1, shadowOf(nm).size());

		Notification alert = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content intent is replayed to build a new MainMapActivity, which must
		// switch the model to ANIMAL_ALERTS.
		Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
		MainMapActivity shown = Robolectric.buildActivity(MainMapActivity.class, tap).setup().get();
		assertEquals(AppMode.ANIMAL_ALERTS, WBAppModel.getInstance().getAppMode());
		assertEquals(44650000, MapTest.markers(shown).getItem(0).getPoint().getLatitudeE6());
	}

	@Test
	public void aReportedSightingIsPostedOnce() throws Exception {
		MainMapActivity map = MapTest.openMap(true);
		WBAppModel.getInstance().setAnimalType(ELK);
		// reportAnimal queues one sighting of the current animal; the next sync posts it and shows
		// the success toast.
		map.reportAnimal();
		manualSync(map);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.tx_animal_sync_success)));
		assertEquals(1, count(server.encounters("", OTHER_DEVICE, null)));
		// A second sync must neither show the success toast again nor change the count of 1, so a
		// posted sighting is not resent.
		manualSync(map);
		assertFalse(ShadowToast.showedToast(app().getString(R.string.tx_animal_sync_success)));
		assertEquals(1, count(server.encounters("", OTHER_DEVICE, null)));
		assertEquals(0, count(server.encounters("", WBAppModel.getInstance().getDeviceID(), null)));

		// A reply body that is not JSON yields isResult() false and still gives a printable
		// toString().
		WBServerResponse notJson = new WBServerResponse("<html>Service Unavailable</html>");
		assertFalse(notJson.isResult());
		assertNotNull(notJson.toString());
	}

	@Test
	public void trendsAreFetchedOnceTheMapIsKnownAndThenOnlyAfterADay() throws Exception {
		reportElsewhere(ELK, 44.601, -110.501);
		reportElsewhere(ELK, 44.602, -110.502);
		MainMapActivity map = MapTest.openMap(true);
		manualSync(map);
		// Before the map has been drawn there are no view properties. The sync therefore leaves
		// the last trends time empty.
		assertNull(WBAppModel.getInstance().getMapViewProperties());
		assertEquals("", WBAppModel.getInstance().getLastTrendsSyncTime());

		MapView mv = map.getMapView();
		mv.getController().setCenter(new GeoPoint(44.6, -110.5));
		// Centering and drawing once records the view properties. The next sync fetches trends,
		// and the two nearby elk sightings form one trend with count 2.
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNotNull(WBAppModel.getInstance().getMapViewProperties());
		manualSync(map);
		assertEquals(2, WBDatabase.getInstance().getTrends(ELK).get(0).getCount());

		reportElsewhere(ELK, 44.603, -110.503);
		// A third sighting right afterwards leaves the count at 2, because trends are not fetched
		// again within a day.
		manualSync(map);
		assertEquals(2, WBDatabase.getInstance().getTrends(ELK).get(0).getCount());

		// Moving the last trends time back 25 hours (25 × 3600 × 1000 ms) puts it past a day. The
		// next sync refetches, and the count becomes 3.
		long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
		WBAppModel.getInstance().setLastTrendsSyncTime(Long.toString(dayAgo));
		manualSync(map);
		assertEquals(3, WBDatabase.getInstance().getTrends(ELK).get(0).getCount());

		WBAppModel.getInstance().setAnimalType(ELK);
		WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_TRENDS);
		new TrendsGrabber(map).execute();
		waitUntil(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		// Grabbing after the fetched trends must draw a circle marker of positive width.
		assertTrue(((TrendOverlayItem) MapTest.markers(map).getItem(0)).getMarker(0).getIntrinsicWidth() > 0);
	}

	@Test
	public void facebookSettingSignsInAndTheNextSyncPostsReportsToTheWall() throws Exception {
		MainMapActivity map = MapTest.openMap(true);
		// Checking wb_facebook_sync in preferences signs in at once. The model keeps a non-empty
		// token equal to the one the Facebook object holds, and Facebook is marked enabled.
		map.onOptionsItemSelected(new RoboMenuItem(R.id.preferences_btn));
		WBPreferences prefs = startNext(map, WBPreferences.class);
		((CheckBoxPreference) prefs.findPreference("wb_facebook_sync")).setChecked(true);
		String token = WBAppModel.getInstance().getFBAccessToken();
		assertFalse(token.isEmpty());
		assertEquals(WBAppModel.getInstance().getFacebook().getAccessToken(), token);
		assertTrue(WBAppModel.getInstance().isFBEnabled());

		WBAppModel.getInstance().setAnimalType(ELK);
		// With Facebook on, a reported sighting also queues one social update. The sync posts it,
		// logs one MyFBApp line containing the JSON id reply, and empties the queue.
		map.reportAnimal();
		assertEquals(1, WBDatabase.getInstance().getSocialNetworkingUpdates().size());
		ShadowLog.clear();
		manualSync(map);
		assertEquals(1, ShadowLog.getLogsForTag("MyFBApp").size());
		assertTrue(ShadowLog.getLogsForTag("MyFBApp").get(0).msg.contains("\"id\""));
		assertEquals(0, WBDatabase.getInstance().getSocialNetworkingUpdates().size());
	}

	@Test
	public void aCrashIsStoredAndUploadedByTheNextSync() throws Exception {
		MainMapActivity map = MapTest.openMap(true);
		// An uncaught exception on a fresh thread is written to the exception logs with its
		// message. The next sync leaves that table empty.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		});
		crashing.start();
		crashing.join();
		assertEquals(1, WBDatabase.getInstance().getExceptionLogs().size());
		assertTrue(WBDatabase.getInstance().getExceptionLogs().get(0).contains("crash for the log"));
		manualSync(map);
		assertEquals(0, WBDatabase.getInstance().getExceptionLogs().size());
	}

	@Test
	public void withoutANetworkTheSyncIsIncomplete() throws Exception {
		// Mobile is set disconnected and Wi-Fi absent. The sync shows the contact error and the
		// incomplete toast, and nothing is stored, so looking up the latest elk throws
		// AnimalNotFoundException.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		reportElsewhere(ELK, 44.61, -110.51);
		MainMapActivity map = MapTest.openMap(true);
		manualSync(map);
		assertTrue(ShadowToast.showedToast("Unable to contact server. Please check your settings and try again."));
		assertTrue(ShadowToast.showedToast(app().getString(R.string.sync_incomplete)));
		assertThrows(AnimalNotFoundException.class, () -> WBDatabase.getInstance().findMostRecentAnimal(ELK));
	}

	@Test
	public void connectivityChangesScheduleAnAlarmThatRunsTheSyncService() throws Exception {
		reportElsewhere(ELK, 44.61, -110.51);
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// A connectivity broadcast while a network is present schedules a repeating alarm every 5
		// minutes (5 × 60 × 1000 = 300000 ms), and its pending intent targets SyncService.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SyncService.class.getName(), fired.getComponent().getClassName());

		// Starting the service with that intent runs a full sync. Afterwards the service stops
		// itself and the elk sighting is stored.
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, fired).create().startCommand(0, 1);
		waitForSyncEnd();
		assertTrue(ShadowToast.showedToast(app().getString(R.string.sync_complete)));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(1, WBDatabase.getInstance().findMostRecentAnimal(ELK).size());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both network types removed, the next connectivity broadcast leaves no scheduled
		// alarm.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
