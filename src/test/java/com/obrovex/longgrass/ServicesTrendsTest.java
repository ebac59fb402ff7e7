/*
 * Drives the Services screen and the trend overlay through Robolectric. It opens Services in
 * services mode, taps grid cells by service id, and checks where each tap leads: a map with
 * category markers and a popup, a list dialog to choose among names, or a toast when no rows
 * remain. The trend test loads JSON trend records into the WBAppModel singleton and draws the map
 * once. It then runs TrendsGrabber and waits for its progress dialog to close before reading the
 * overlay. Because the model is shared, each test sets the mode, state and animal it relies on
 * before building an activity.
 */
package com.obrovex.longgrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.overlay.TrendOverlayItem;
import com.obrovex.longgrass.service.TrendsGrabber;
import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.AppState;
import com.obrovex.longgrass.utilities.TrendUtils;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ServicesTrendsTest extends AppTestBase {
	/**
	 * Service category ids, matching the database column service_category_id. The grid position
	 * for an id is the id minus one, so CAMPING is position 0.
	 */
	static final int CAMPING = 1, MARINA = 6, SHOPPING = 11;

	/**
	 * Mode and state are set on the singleton before the build, so the activity's lifecycle sees
	 * services mode from its first callback.
	 */
	static Services openServices() {
		WBAppModel.getInstance().setAppMode(AppMode.SERVICES);
		WBAppModel.getInstance().setCurrentState(AppState.SERVICES);
		return Robolectric.buildActivity(Services.class).setup().get();
	}

	/**
	 * Converts a 1-based service id to a 0-based grid position and clicks it. Idling the main
	 * looper then runs whatever the click posted, such as a started activity, a dialog or a toast.
	 */
	static void tap(Services s, int serviceId) {
		GridView grid = (GridView) s.findViewById(R.id.service_grid);
		shadowOf(grid).performItemClick(serviceId - 1);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void gridShowsTheServiceIconsAndACategoryWithOneNameOpensItsMap() throws Exception {
		Services s = openServices();
		GridView grid = (GridView) s.findViewById(R.id.service_grid);
		// The grid holds 13 cells, and position CAMPING - 1, that is 0, must be built from the
		// camping_service drawable.
		assertEquals(13, grid.getAdapter().getCount());
		ImageView first = (ImageView) grid.getAdapter().getView(CAMPING - 1, null, grid);
		assertEquals(R.drawable.camping_service, shadowOf(first.getDrawable()).getCreatedFromResId());

		tap(s, CAMPING);
		// Camping has one name, so the tap opens the map directly instead of a choice dialog. The
		// title joins app name, mode and category with " | ".
		MainMapActivity map = startNext(s, MainMapActivity.class);
		assertEquals("Park Wildlife Lite | Services | Camping",
				((TextView) map.findViewById(R.id.title_bar_text_view)).getText().toString());
		// The seeded data gives four camping markers, each with the small camping icon, and the
		// map opens at zoom level 9.
		ItemizedIconOverlay<?> places = MapTest.markers(map);
		assertEquals(4, places.size());
		assertEquals(9, map.getMapView().getZoomLevel());
		OverlayItem item = places.getItem(0);
		assertEquals(R.drawable.camping_service_small, shadowOf(item.getDrawable()).getCreatedFromResId());

		// The marker tap must be handled (true). It opens a dialog listing service, facility and
		// category, each label followed by a newline.
		assertTrue(MapTest.tapMarker(map, places, item));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Service:\nCampground\nFacility: \nMadison Campground\nCategory: \nCamping",
				((TextView) popup.findViewById(R.id.text)).getText().toString());

		// Back from this map returns to Services, not to the start page.
		map.onBackPressed();
		startNext(map, Services.class);
	}

	@Test
	public void aCategoryWithSeveralNamesAsksWhichAndOneWithoutPlacesSaysSo() throws Exception {
		Services s = openServices();
		tap(s, SHOPPING);
		// Shopping has two names, so the tap shows a list dialog. Choosing item 1, "Gift Shop",
		// opens a map with that name's 2 places.
		AlertDialog which = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, which.getListView().getAdapter().getCount());
		assertEquals("Gift Shop", which.getListView().getAdapter().getItem(1));
		shadowOf(which).clickOnItem(1);
		MainMapActivity map = startNext(s, MainMapActivity.class);
		assertEquals(2, MapTest.markers(map).size());

		// Deleting every marina row makes the next marina tap find nothing. That case is reported
		// by a toast starting with "Service not found" instead of a map.
		SQLiteDatabase db = app().openOrCreateDatabase(WBDatabase.DB_NAME, 0, null);
		db.execSQL("delete from services where service_category_id = ?", new Object[] { MARINA });
		db.close();
		tap(s, MARINA);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service not found"));

		// Back from Services goes to StartPage.
		s.onBackPressed();
		startNext(s, StartPage.class);
	}

	@Test
	public void storedTrendsAreDrawnAsCirclesThatAZoomRegenerates() throws Exception {
		// Two records share sid 7 and one has sid 12; the elk view below expects 2 circles.
		WBAppModel.getInstance().loadTrendData("[{\"lt\":44.61,\"ln\":-110.51,\"count\":3,\"sid\":7},"
				+ "{\"lt\":44.65,\"ln\":-110.45,\"count\":1,\"sid\":7},{\"lt\":44.7,\"ln\":-110.4,\"count\":2,\"sid\":12}]");
		MainMapActivity map = MapTest.openMap(true);
		MapView mv = map.getMapView();
		// Drawing once onto an offscreen bitmap lets the map record its view properties before
		// trends are grabbed, as SyncTest also checks.
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
		WBAppModel.getInstance().setAnimalType(MapTest.ELK);
		WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_TRENDS);
		// execute() shows a progress dialog. The title and overlay are read only after that dialog
		// stops showing.
		new TrendsGrabber(map).execute();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		assertEquals("Park Wildlife Lite | Trends | Elk",
				((TextView) map.findViewById(R.id.title_bar_text_view)).getText().toString());
		ItemizedIconOverlay<?> circles = MapTest.markers(map);
		assertEquals(2, circles.size());
		TrendOverlayItem circle = (TrendOverlayItem) circles.getItem(0);
		// The marker is kept before zooming out two levels. Afterwards getMarker(0) must return a
		// different object, so circle size follows the zoom.
		Drawable before = circle.getMarker(0);
		mv.getController().setZoom(mv.getZoomLevel() - 2);
		assertNotSame(before, circle.getMarker(0));
		// 0.0001 prints as 1.0E-4, and is sized as 1 at the fourth place, as 0.0011 is
		mv.getController().setZoom(17);
		assertEquals(TrendUtils.getPointRadius(0.0011, mv), TrendUtils.getPointRadius(0.0001, mv));

		// With moose selected and no moose record in the loaded data, the grab must leave exactly
		// one overlay on the map.
		WBAppModel.getInstance().setAnimalType(MapTest.MOOSE);
		new TrendsGrabber(map).execute();
		waitUntil(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		assertEquals(1, mv.getOverlays().size());
	}
}
