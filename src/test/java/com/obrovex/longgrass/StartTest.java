/*
 * Covers the entry screens: the splash hands over to StartPage after a delay, and StartPage lists
 * three options. A disclaimer dialog appears only until it is accepted, and the help menu item
 * opens a page from the app assets. Activities are built through Robolectric, and the main looper
 * is advanced by hand where timing matters.
 */
package com.obrovex.longgrass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrovex.longgrass.utilities.HelpWebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

	@Test
	public void splashHandsOverToStartPageWithItsRows() {
		WBSplash splash = Robolectric.buildActivity(WBSplash.class).setup().get();
		assertEquals("Park Wildlife Lite", ((TextView) splash.findViewById(R.id.title_bar_text_view)).getText().toString());
		// Idling one second and then another shows that the splash finishes after more than 1 s
		// and by 2 s of looper time, then starts StartPage.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(splash.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());

		StartPage page = startNext(splash, StartPage.class);
		assertEquals("Park Wildlife Lite", ((TextView) page.findViewById(R.id.title_bar_text_view)).getText().toString());
		ListView list = page.getListView();
		String[] names = { "Animals", "Old Faithful Countdown", "Services" };
		// Exactly three rows, in the order Animals, Old Faithful Countdown, Services, and each
		// must carry a non-empty description.
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.wab_start_page_option_text)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.wab_start_page_option_text_desc)).getText().length() > 0);
		}
	}

	@Test
	public void disclaimerShowsOnTheFirstStartOnly() {
		Robolectric.buildActivity(StartPage.class).setup();
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(first);
		assertEquals(app().getString(R.string.disclaimer_content_wab), shadowOf(first).getMessage().toString());
		// The disclaimer is accepted through the positive button and the dialog record is cleared.
		// This lets the second build prove that no disclaimer is shown again.
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowDialog.reset();

		Robolectric.buildActivity(StartPage.class).setup();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void helpMenuOpensTheHelpPage() {
		StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
		// The help item must be handled (returns true). It starts HelpWebView, which loads
		// wb_help.html from the app's assets folder.
		assertTrue(page.onOptionsItemSelected(new RoboMenuItem(R.id.start_help_btn)));
		HelpWebView help = startNext(page, HelpWebView.class);
		assertEquals("file:///android_asset/wb_help.html",
				shadowOf((android.webkit.WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
	}
}
