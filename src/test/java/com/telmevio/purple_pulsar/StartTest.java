package com.telmevio.purple_pulsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashShowsLogoThenOpensMainAndFinishes() {
		ConsoleHost host = new ConsoleHost(SplashScreen.class);
		SplashScreen splash = (SplashScreen) host.top();
		ImageView logo = (ImageView) splash.findViewById(R.id.splash_screen_image);
		assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());

		host.follow();
		assertEquals(SplashScreen.class, host.top().getClass());
		assertFalse(splash.isFinishing());

		host.waitFor(2800);
		assertEquals(Main.class, host.top().getClass());
		assertTrue(splash.isDestroyed());
	}
}
