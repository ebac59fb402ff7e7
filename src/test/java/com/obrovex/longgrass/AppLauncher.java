/*
 * Resolves the launcher activity through the package manager instead of naming it, then builds
 * that activity. Two seconds of main-looper time are allowed to pass, and the activity named by
 * the next started intent is built. The test prints the screen's class, its title and the two
 * texts of each list row, then draws the decor view into a bitmap and writes it out as a PNG.
 */
package com.obrovex.longgrass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric as a phone's launcher does, prints what the screen shows and saves
 * a screenshot to target/start-page.png. Not one of the tests; run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// This matches this package's MAIN/LAUNCHER filter from the manifest. A null result, where
		// no activity declares it, fails on the next line.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		// Idling for two seconds of looper time runs work posted with delays up to then; if the
		// activity has started nothing by that point, next is null.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		System.out.println("Screen: " + page.getClass().getSimpleName());
		System.out.println("Title: " + ((TextView) page.findViewById(R.id.title_bar_text_view)).getText());
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Only rows already laid out are children of the list, so rows off screen are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("Row " + (i + 1) + ": "
					+ ((TextView) row.findViewById(R.id.wab_start_page_option_text)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.wab_start_page_option_text_desc)).getText());
		}
		View screen = page.getWindow().getDecorView();
		// The decor view has a size because setup ran layout. The NATIVE graphics mode makes draw
		// produce real pixels instead of an empty bitmap.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, so the target directory must already
		// exist or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/start-page.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-page.png");
	}
}
