/*
 * Robolectric tests of SplashScreen. The first checks that it shows its logo, stays on top until a
 * timer thread launches Main, and keeps the logo bitmap unrecycled while finishing. The second
 * checks that a splash recreated before the timer fires still starts Main exactly once.
 */
package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashShowsLogoThenOpensMainAndFinishes() throws Exception {
		ConsoleHost host = new ConsoleHost(SplashScreen.class);
		SplashScreen splash = (SplashScreen) host.top();
		ImageView logo = (ImageView) splash.findViewById(R.id.splash_screen_image);
		assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());

		// Right after follow() the launch has not happened yet: the splash is still on top and not
		// finishing.
		host.follow();
		assertEquals(SplashScreen.class, host.top().getClass());
		assertFalse(splash.isFinishing());

		// the launch runs on a timer thread; the logo stays whole while the splash is still shown
		Thread.sleep(2800);
		assertTrue(splash.isFinishing());
		assertFalse(((BitmapDrawable) logo.getDrawable()).getBitmap().isRecycled());
		host.follow();
		assertEquals(Main.class, host.top().getClass());
		assertTrue(splash.isDestroyed());
	}

	@Test
	public void aSplashRecreatedBeforeItsLaunchStillOpensMainOnce() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		controller.recreate();
		Thread.sleep(2800);
		assertTrue(controller.get().isFinishing());
		// The second read finds no further start, so the recreated splash and the destroyed one
		// did not both launch Main.
		assertEquals(Main.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
