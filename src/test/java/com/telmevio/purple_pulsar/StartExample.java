package com.telmevio.purple_pulsar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches SplashScreen in the host and plays the steps given in -Dsteps, e.g.
 * "wait:3 DOWN O wait:2". A step is a controller key (O, A, U, Y, UP, DOWN, LEFT, RIGHT, MENU,
 * BACK, L1, R1; KEY@N sends it from controller N), text:WORD (typed into the focused field), touch
 * (a tap on the screen's root view), touch:ID (a tap on the view with that id name), click:ID or
 * click:ID:N (clicks the view with that id; in a grid or list, its item N) or
 * wait:SECONDS. After each step it prints the foreground screen's texts and new toasts and writes
 * target/screens/NN-step.png. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void run() throws Exception {
		ConsoleHost host = new ConsoleHost(SplashScreen.class);
		show(host, 0, "start");
		String steps = System.getProperty("steps", "wait:3").trim();
		int n = 1;
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			if (step.startsWith("wait:"))
				host.waitFor((long) (Double.parseDouble(step.substring(5)) * 1000));
			else if (step.startsWith("touch"))
				host.touch(step.startsWith("touch:") ? step.substring(6) : null);
			else if (step.startsWith("text:"))
				host.type(step.substring(5).replace('_', ' '));
			else if (step.startsWith("click:"))
				host.click(step.split(":")[1], step.split(":").length > 2 ? Integer.parseInt(step.split(":")[2]) : 0);
			else if (step.contains("@"))
				host.key(step.substring(0, step.indexOf('@')), Integer.parseInt(step.substring(step.indexOf('@') + 1)));
			else
				host.key(step);
			show(host, n++, step);
		}
	}

	private static void show(ConsoleHost host, int n, String step) throws Exception {
		String name = host.top() == null ? "(no activity)" : host.top().getClass().getSimpleName();
		System.out.println("== " + n + " " + step + ": " + name);
		System.out.println("   texts: " + host.texts());
		for (String toast : host.newToasts())
			System.out.println("   toast: " + toast);
		if (host.top() != null)
			host.screenshot(new File(String.format("target/screens/%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9.@]", "_"))));
	}
}
