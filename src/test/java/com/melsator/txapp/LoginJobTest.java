/*
 * Drives the SMS login from the launcher against the test server, reading codes and user records
 * back through its operator endpoints. A new user without a line lands on the identity choice
 * screen after a successful login. The app then binds its push client id on the server, and the
 * test polls for that. The failure case checks that a wrong code keeps the user on the login
 * screen, logged out.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.IdentityChoiceActivity;
import com.melsator.txapp.activity.LoginActivity;
import com.melsator.txapp.db.DBBroadcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Open the app, log in with the SMS code the server sends, bind the push client. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppTest {

	private String mobile;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// A fresh mobile per test, so each test logs in as a new user.
		mobile = TestServer.newMobile();
	}

	/** Types the mobile, asks for a code and returns the login screen, the code sent. */
	private Activity askCode() throws Exception {
		// With no user logged in, the launch ends on the login screen.
		Activity login = Screens.launch();
		assertEquals(LoginActivity.class, login.getClass());
		// 验证 waits for a mobile number, 登录 for the code too.
		assertTrue(!login.findViewById(R.id.btn_sms).isEnabled() && !login.findViewById(R.id.btn_login).isEnabled());
		((EditText) login.findViewById(R.id.edt_mobile)).setText(mobile);
		login.findViewById(R.id.btn_sms).performClick();
		// Typing the mobile enabled 验证; it turns disabled again once the click has been handled,
		// which shows the code request went out.
		Screens.waitFor(() -> !login.findViewById(R.id.btn_sms).isEnabled());
		return login;
	}

	private static void submit(Activity login, String code) {
		((EditText) login.findViewById(R.id.edt_sms)).setText(code);
		login.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void logInWithTheSmsCodeAndBindThePushClient() throws Exception {
		// Screens.login carries out the whole code flow for the mobile.
		Activity next = Screens.login(mobile);
		assertEquals(IdentityChoiceActivity.class, next.getClass());
		assertEquals(mobile, TXApplication.GetApp().GetUser().getMobile());

		// The push stand-in hands out a client id; the app binds it to the user on the server.
		Screens.waitFor(() -> {
			try {
				return TestServer.operator("user?user=" + mobile).getString("bd_user_id") != null;
			} catch (Exception e) {
				return false;
			}
		});
		String cid = TestServer.operator("user?user=" + mobile).getString("bd_user_id");
		// The app's user object holds the same id the server bound.
		assertEquals(cid, TXApplication.GetApp().GetUser().getBd_user_id());
		// A broadcast the server queues for the user reaches the app's receiver, which stores it.
		TestServer.operator("notice?to=" + mobile + "&type=177&title=hello&text=world&params=http://carpool.example/a.html");
		// Any new row in DBBroadcast shows the receiver stored the notice.
		Screens.waitFor(() -> new DBBroadcast().query_broadcast_new_count() > 0);
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
		Activity login = askCode();
		// The real code is read from the server, and 111111 is sent only if it happens to be
		// 000000, otherwise 000000. The submitted code is therefore always wrong.
		String code = TestServer.operator("sms?mobile=" + mobile).getString("code");
		submit(login, code.equals("000000") ? "111111" : "000000");
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// No next screen was started, and the app still reports no login.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(!TXApplication.GetApp().CheckLogin());
	}
}
