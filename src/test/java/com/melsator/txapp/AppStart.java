/*
 * Starts the test server, launches the app from its launcher and prints the description of the
 * first screen it settles on. The test asserts nothing, so it passes whichever screen that is.
 */
package com.melsator.txapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the stand-in server, then the app from
 * its launcher in Robolectric, lets the splash time pass and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Activity screen = Screens.launch();
		System.out.println("SCREEN " + Screens.describe(screen));
	}
}
