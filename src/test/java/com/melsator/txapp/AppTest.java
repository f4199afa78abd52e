package com.melsator.txapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.igexin.sdk.PushManager;
import com.melsator.txapp.receiver.TXPushReceiver;
import com.melsator.txapp.service.TXService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test is a new process of the app on a device that is online. The test JVM keeps the static state of
 * the process before (the main screen, the chat listeners, the push service's poller): it is dropped here, and
 * the system's sticky connectivity broadcast is there for MainActivity's receiver, and the service the
 * application started (TXService, which receives the pushes) is created and can be bound, as on a device.
 * The device is used by touch, so it is in touch mode, whatever the test before left.
 * robolectric.properties also names ProcessStrictMode.
 */
public abstract class AppTest {

	@Before
	public void newProcess() {
		TXApplication.SetMain(null);
		TXPushReceiver.m_ls_evHandler.clear();
		TXService.m_ls_evHandler.clear();
		ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent started = shadowOf(app).getNextStartedService();
		TXService service = Robolectric.buildService(TXService.class, started).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TXService.class), service.onBind(started));
	}
}
