/*
 * Clicks the start page's first row in Robolectric and follows both outcomes. When a GPS fix
 * arrives after the click, the app starts the map titled for animals. With no fix, it shows an
 * alert whose positive button starts only the location settings screen.
 */
package com.obrovex.longgrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.obrovex.longgrass.utilities.AppMode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AnimalsTest extends AppTestBase {

	@Test
	public void animalsRowWithAFixOpensTheMap() throws Exception {
		final StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		shadowOf(page.getListView()).performItemClick(0);
		// The click sets animal mode before any location exists; the fix is given only afterwards.
		assertEquals(AppMode.ANIMAL_INIT, WBAppModel.getInstance().getAppMode());
		giveLocation(LocationManager.GPS_PROVIDER, 44.6, -110.5);
		// The map is started once the fix has been handled, so the looper runs until an activity
		// is queued.
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		MainMapActivity map = startNext(page, MainMapActivity.class);
		assertEquals("Park Wildlife Lite | Animals ",
				((TextView) map.findViewById(R.id.title_bar_text_view)).getText().toString());
	}

	@Test
	public void animalsRowWithoutAFixOffersTheLocationSettings() throws Exception {
		final StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		// Dialogs left over from earlier tests are cleared, so the latest dialog belongs to this
		// test.
		ShadowDialog.reset();
		shadowOf(page.getListView()).performItemClick(0);
		// A progress dialog can appear first, so the wait skips it and stops at the alert.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(page).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// The settings intent must be the only activity started.
		assertTrue(shadowOf(page).peekNextStartedActivity() == null);
	}
}
