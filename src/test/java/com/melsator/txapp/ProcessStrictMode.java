/*
 * Replaces StrictMode.setVmPolicy with a method that does nothing, so any VM policy SplashActivity
 * sets is dropped and the process-wide default stays in force.
 */
package com.melsator.txapp;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SplashActivity makes a leaked SQLite object fatal for its process. Here one test JVM hosts the app's process
 * over and over, and its garbage collector finalizes the objects of earlier ones at any later time: the
 * process-wide VM policy is left at its default (robolectric.properties names this shadow).
 */
@Implements(StrictMode.class)
public class ProcessStrictMode {

	@Implementation
	protected static void setVmPolicy(StrictMode.VmPolicy policy) {
	}
}
