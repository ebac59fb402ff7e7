/*
 * Tests MainMapActivity in Robolectric. The tests cover its layers and menu, choosing an animal,
 * and the three find buttons against seeded sightings, including a marker's popup. They also cover
 * the warning shown with no fix, reporting a sighting at the current fix, alert choices kept
 * between dialogs, preferences reaching the model and location overlay, and the about and help
 * entries. Helpers set the model to animal mode before building the map, seed sightings, pick the
 * marker overlay and tap a marker at its screen position. AppTestBase clears the singletons after
 * each test.
 */
package com.obrovex.longgrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.overlay.WBLocationOverlay;
import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.AppState;
import com.obrovex.longgrass.utilities.HelpWebView;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestBase {
	/**
	 * The tests click list row ELK - 1 and get Elk, so these subject ids are one more than their
	 * row positions in the animal lists.
	 */
	static final int ELK = 7, MOOSE = 9;

	/**
	 * Mode and state are set on the model before the build, so the map is created already in
	 * animal mode.
	 */
	static MainMapActivity openMap(boolean withFix) {
		WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_INIT);
		WBAppModel.getInstance().setCurrentState(AppState.ANIMALS);
		MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
		if (withFix) {
			// The fix sits 0.01 degrees from the second seeded Elk sighting.
			giveLocation(LocationManager.GPS_PROVIDER, 44.60, -110.50);
		}
		return map;
	}

	static void seedSightings() throws Exception {
		// Two Elk rows (sid 7) are seeded, one far from the fix and one near it on a later day,
		// plus one row of subject 12. No moose is seeded, so a moose find comes back empty.
		WBDatabase.getInstance().doBulkSightingInsert("[{\"sid\":7,\"lt\":44.70,\"ln\":-110.40,\"ts\":\"2026-12-01 08:00:00\"},"
				+ "{\"sid\":7,\"lt\":44.61,\"ln\":-110.51,\"ts\":\"2026-12-03 09:30:00\"},"
				+ "{\"sid\":12,\"lt\":44.62,\"ln\":-110.52,\"ts\":\"2026-12-03 10:00:00\"}]");
	}

	/**
	 * The location overlay sits at index 0, so any later last overlay is taken as the markers;
	 * null means no markers are drawn.
	 */
	static ItemizedIconOverlay<?> markers(MainMapActivity map) {
		List<Overlay> overlays = map.getMapView().getOverlays();
		return overlays.size() > 1 ? (ItemizedIconOverlay<?>) overlays.get(overlays.size() - 1) : null;
	}

	/** Draws the map, as the screen would before a tap, then taps the item's marker. */
	static boolean tapMarker(MainMapActivity map, ItemizedIconOverlay<?> overlay, OverlayItem item) {
		MapView mv = map.getMapView();
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		// a tap is given in screen pixels: the marker's map pixels less the map's scroll
		Point p = mv.getProjection().toMapPixels(item.getPoint(), null);
		// For example, on a 480 by 800 view with no scroll, a marker at map pixel (10, -20) is
		// tapped at (250, 380).
		p.offset(mv.getWidth() / 2 - mv.getScrollX(), mv.getHeight() / 2 - mv.getScrollY());
		long now = SystemClock.uptimeMillis();
		// The result is true when the overlay handled the tap, which is what opens the marker's
		// popup.
		return overlay.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0), mv);
	}

	static void click(MainMapActivity map, int buttonId) {
		map.findViewById(buttonId).performClick();
		// Idling runs the work the click posted before the test inspects the result.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mapHasItsLayersAndFindAnimalsChoosesAnAnimal() {
		MainMapActivity map = openMap(true);
		assertTrue(map.getMapView().getOverlays().get(0) instanceof WBLocationOverlay);
		assertTrue(map.findViewById(R.id.adview) instanceof AdView);
		SlidingDrawer drawer = (SlidingDrawer) map.findViewById(R.id.slidingDrawer);
		assertFalse(drawer.isOpened());
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		assertEquals(7, menu.size());

		List<Object> changes = new ArrayList<Object>();
		// Records every model notification, so the test can see that choosing an animal informs
		// observers.
		WBAppModel.getInstance().addObserver((model, arg) -> changes.add(model));
		map.onOptionsItemSelected(new RoboMenuItem(R.id.find_animals));
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(15, list.getListView().getAdapter().getCount());
		// Choosing row ELK - 1 must notify the model, open and show the drawer, toast the name and
		// append it to the title.
		shadowOf(list).clickOnItem(ELK - 1);
		assertFalse(changes.isEmpty());
		assertTrue(drawer.isOpened());
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals("Chosen Animal: Elk", ShadowToast.getTextOfLatestToast());
		assertEquals("Park Wildlife Lite | Animals | Elk",
				((TextView) map.findViewById(R.id.title_bar_text_view)).getText().toString());
	}

	@Test
	public void findsDrawStoredSightingsAndAMarkerTapOpensItsPopup() throws Exception {
		seedSightings();
		MainMapActivity map = openMap(true);
		// Elk is chosen directly on the model, bypassing the dialog.
		WBAppModel.getInstance().setAnimalType(ELK);

		click(map, R.id.find_most_recent_btn);
		// Most recent returns both Elk rows and leaves out subject 12.
		assertEquals(2, markers(map).size());

		click(map, R.id.find_most_recent_by_date_btn);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from zero, so 11 is the month of the seeded rows; only the
		// nearer Elk row falls on the chosen day.
		picker.updateDate(2026, 11, 3);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, markers(map).size());

		// Closest keeps one marker, the Elk row at 44.61. Its point stores that latitude in
		// microdegrees, 44.61 × 1e6 = 44610000.
		click(map, R.id.find_closest_btn);
		ItemizedIconOverlay<?> closest = markers(map);
		assertEquals(1, closest.size());
		OverlayItem item = closest.getItem(0);
		assertEquals(44610000, item.getPoint().getLatitudeE6());

		assertTrue(tapMarker(map, closest, item));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// The popup text lists the animal name and the sighting's stored timestamp on separate
		// lines.
		assertEquals("Animal:\nElk\nDate recorded: \n2026-12-03 09:30:00",
				((TextView) popup.findViewById(R.id.text)).getText().toString());

		// With no moose stored, the find leaves no marker overlay and toasts the not-found string.
		WBAppModel.getInstance().setAnimalType(MOOSE);
		click(map, R.id.find_most_recent_btn);
		assertEquals(null, markers(map));
		assertEquals(app().getString(R.string.std_animal_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closestWithoutAFixWarns() throws Exception {
		seedSightings();
		MainMapActivity map = openMap(false);
		WBAppModel.getInstance().setAnimalType(ELK);
		// Without a fix, closest cannot measure distances, so it only warns, and the model keeps
		// no last location.
		click(map, R.id.find_closest_btn);
		assertEquals(app().getString(R.string.std_gps_warning), ShadowToast.getTextOfLatestToast());
		assertNull(WBAppModel.getInstance().getLastKnownLocationAsJSON());
	}

	@Test
	public void reportStoresTheSightingHereAsLocalAndDrawsIt() throws Exception {
		// With this preference on, the report also queues one social update, which is checked at
		// the end.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("wb_facebook_sync", true).commit();
		MainMapActivity map = openMap(true);
		map.onOptionsItemSelected(new RoboMenuItem(R.id.report_animals));
		// The report list uses the same row order, and its confirm dialog shows Elk's picture.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(ELK - 1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		ImageView picture = (ImageView) confirm.findViewById(R.id.ImageView01);
		assertEquals(R.drawable.img_elk, shadowOf(picture.getDrawable()).getCreatedFromResId());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The report is stored locally at the fix's coordinates and switches the mode to
		// reporting. It draws one marker.
		List<Sighting> local = WBDatabase.getInstance().getLocalSightings();
		assertEquals(1, local.size());
		assertEquals(ELK, local.get(0).getSubject_id());
		assertEquals(44.60, local.get(0).getGps_lat(), 1e-9);
		assertEquals(-110.50, local.get(0).getGps_long(), 1e-9);
		assertEquals(AppMode.REPORT_ANIMAL, WBAppModel.getInstance().getAppMode());
		assertEquals(1, markers(map).size());
		assertEquals(1, WBDatabase.getInstance().getSocialNetworkingUpdates().size());
	}

	@Test
	public void alertChoicesAreKeptAndShownAgain() {
		MainMapActivity map = openMap(true);
		map.onOptionsItemSelected(new RoboMenuItem(R.id.animal_alerts_btn));
		Dialog alerts = ShadowDialog.getLatestDialog();
		ListView animals = (ListView) alerts.findViewById(R.id.alert_animal_listview);
		// Elk is checked and the 25-mile range is chosen before the dialog is dismissed.
		shadowOf(animals).performItemClick(ELK - 1);
		Spinner range = (Spinner) alerts.findViewById(R.id.alert_animal_range_spinner);
		range.setSelection(WBAppModel.TWENTYFIVE_MILES);
		ShadowLooper.idleMainLooper();
		alerts.dismiss();

		map.onOptionsItemSelected(new RoboMenuItem(R.id.animal_alerts_btn));
		Dialog again = ShadowDialog.getLatestDialog();
		// A new dialog is built, so the checked row and range shown can only come from what the
		// model kept.
		assertTrue(again != alerts);
		ListView animalsAgain = (ListView) again.findViewById(R.id.alert_animal_listview);
		assertTrue(animalsAgain.isItemChecked(ELK - 1));
		assertFalse(animalsAgain.isItemChecked(0));
		assertEquals(WBAppModel.TWENTYFIVE_MILES,
				((Spinner) again.findViewById(R.id.alert_animal_range_spinner)).getSelectedItemPosition());
		// The 25-mile position is kept as a range of 40000.
		assertEquals(40000, WBAppModel.getInstance().getAnimalAlertRange());
	}

	@Test
	public void preferenceChangesReachTheModelAndTheLocationOverlay() throws Exception {
		// The controller is kept so the map can be paused later in the test.
		ActivityController<MainMapActivity> mapController = Robolectric.buildActivity(MainMapActivity.class);
		WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_INIT);
		WBAppModel.getInstance().setCurrentState(AppState.ANIMALS);
		MainMapActivity map = mapController.setup().get();
		giveLocation(LocationManager.GPS_PROVIDER, 44.60, -110.50);
		// a pause threshold chosen while the map has not been paused yet
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("gps_pause_threshold_delay", "2").commit();
		map.onOptionsItemSelected(new RoboMenuItem(R.id.preferences_btn));
		mapController.pause();
		// The menu item started the preferences screen, which is built from that intent.
		WBPreferences prefs = startNext(map, WBPreferences.class);

		((ListPreference) prefs.findPreference("list_gps_frequency")).setValue("HIGH");
		// Setting a list value fires the change listener, which updates the model at once.
		assertEquals(WBAppModel.HIGH_UPDATE_TIME, WBAppModel.getInstance().getGpsUpdateTime());
		assertEquals(WBAppModel.HIGH_UPDATE_DISTANCE, WBAppModel.getInstance().getGpsUpdateDistance());

		((ListPreference) prefs.findPreference("list_number_of_sightings")).setValue("25");
		assertEquals(25, WBDatabase.getInstance().getMostRecentLimit());

		WBLocationOverlay overlay = (WBLocationOverlay) map.getMapView().getOverlays().get(0);
		// The overlay's private timer is read by reflection, so the next assertion can check that
		// a new delay replaced it with a new object.
		Object pauseTimer = field(overlay, "mShortPauseThresholdTimer");
		((ListPreference) prefs.findPreference("gps_pause_threshold_delay")).setValue("5");
		assertTrue(pauseTimer != field(overlay, "mShortPauseThresholdTimer"));
		// The chosen 5 is in minutes: 5 × 60 × 1000 = 300000 milliseconds.
		assertEquals(5 * 60 * 1000, WBAppModel.getInstance().getGPSPauseThreshold());
	}

	@Test
	public void aboutAndHelpOpenFromTheMenu() {
		MainMapActivity map = openMap(true);
		map.onOptionsItemSelected(new RoboMenuItem(R.id.wab_about_btn));
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.wab_about_us_title_lite),
				((TextView) about.findViewById(R.id.wab_about_title_text)).getText().toString());
		map.onOptionsItemSelected(new RoboMenuItem(R.id.help_btn));
		// The help entry starts HelpWebView, which startNext checks by class name.
		assertNotNull(startNext(map, HelpWebView.class));
	}

	/**
	 * getDeclaredField searches only the object's own class, so an inherited field is not found
	 * here.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
