/*
 * Tests where a launch leads, given the stored login state. With nothing stored the launcher
 * reaches LoginActivity and the app holds no user; with a login row at status 1 and a verified
 * driver stored for that id, it reaches MainActivity with StartFragment shown first.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsator.txapp.activity.LoginActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.db.DBLogin;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.fragment.StartFragment;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.model.tb_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: from the launcher intent to the screen the login state leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void nobodyLoggedInReachesTheLoginScreen() {
		Activity screen = Screens.launch();
		assertEquals(LoginActivity.class, screen.getClass());
		// Asked for the user before anyone logs in, the app has none.
		assertNull(TXApplication.GetApp().GetUser());
	}

	@Test
	public void aLoggedInDriverReachesTheHomeTab() {
		TXApplication app = TXApplication.GetApp();
		tb_Login login = new tb_Login();
		login.setStatus(1);
		login.setUser_id("5");
		// The login row comes first, then initUserDB for the same id, before GetUDBW is used to
		// store the user.
		new DBLogin().Insert(app.GetCDBW(), login);
		app.initUserDB("5");
		sc_user user = new sc_user();
		user.setId("5");
		user.setToken("t5");
		user.setUser_type(1);
		// User type 1 with driver verification 1 stores a verified driver.
		user.setDriver_rerification(1);
		new DBUser().Insert(app.GetUDBW(), user);

		Activity screen = Screens.launch();
		assertEquals(MainActivity.class, screen.getClass());
		// The first fragment of the main screen must be StartFragment, and visible.
		assertTrue(((MainActivity) screen).getSupportFragmentManager().getFragments().get(0) instanceof StartFragment);
		assertTrue(((MainActivity) screen).getSupportFragmentManager().getFragments().get(0).isVisible());
	}
}
