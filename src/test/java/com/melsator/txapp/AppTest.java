package com.melsator.txapp;

import android.os.StrictMode;

import org.junit.Before;

/**
 * Each test is a new process of the app, but the JVM keeps StrictMode's process-wide policy (SplashActivity
 * sets penaltyDeath on leaked SQLite objects) and the garbage of the apps before. A new process starts with
 * neither: the earlier apps' objects are finalized under the default policy before the test runs.
 */
public abstract class AppTest {

	@Before
	public void newProcess() {
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		System.gc();
		System.runFinalization();
	}
}
