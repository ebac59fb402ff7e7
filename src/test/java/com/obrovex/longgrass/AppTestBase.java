package com.obrovex.longgrass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obrovex.longgrass.db.WBDatabase;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the tests. WBAppModel and WBDatabase keep singletons in statics, which are
 * cleared after each test so that the next test's WBApp builds them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@After
	public void resetStatics() throws Exception {
		// These names have to match the static fields in those classes, because a rename fails
		// here with NoSuchFieldException.
		setStatic(WBAppModel.class, "instance", null);
		setStatic(WBDatabase.class, "instance", null);
		// each WBApp installs its crash handler over the one before it
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for up to 40 s of real time. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// This is 40 seconds in nanoseconds. nanoTime does not jump when the wall clock is
		// changed.
		long end = System.nanoTime() + 40_000_000_000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			// A short real sleep gives background threads time to post their results.
			Thread.sleep(20);
		}
		// One more idle runs the work posted just as the condition became true.
		ShadowLooper.idleMainLooper();
	}

	/** Delivers a location fix from the given provider, as the device would. */
	static Location giveLocation(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The current time is used so the location reads as fresh.
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		// The listeners' callbacks are posted to the main looper, and this runs them.
		shadowOf(Looper.getMainLooper()).idle();
		return l;
	}

	/** Starts the activity that the given one asked for. */
	public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// This fails at once if a different activity was started.
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
