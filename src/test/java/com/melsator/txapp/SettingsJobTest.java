/*
 * Robolectric tests of the me tab: each logs in a fresh mobile whose lines MyLinesJobTest.publish
 * has posted, switches to the me tab, then opens screens by tapping rows. Results are checked from
 * toasts, dialogs, logs, started intents, the address a WebView was told to load, and the server's
 * own records read through operator calls. Toasts that follow a server answer are awaited with
 * toast, while ones shown at once are read directly.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.DriverVerificationActivity;
import com.melsator.txapp.activity.IdentityChangeActivity;
import com.melsator.txapp.activity.IdentityChoiceActivity;
import com.melsator.txapp.activity.LoginActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.TXAboutActivity;
import com.melsator.txapp.activity.UserPCBDActivity;
import com.melsator.txapp.activity.UserSetActivity;
import com.melsator.txapp.activity.UserSuggestActivity;
import com.melsator.txapp.activity.UserSuggestSubmitActivity;
import com.melsator.txapp.activity.WebkitActivity;
import com.melsator.txapp.db.DBLogin;
import com.melsator.txapp.model.tb_Login;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The me tab's identity change, settings, suggestion and must-read pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends AppTest {

	private String mobile;

	@Before
	public void setUp() throws Exception {
		// A new random value from 0 to 10 is set before each test.
		MyLinesJobTest.shift = Math.random() * 10;
		TestServer.start();
		// Each test uses its own mobile, so server records from other tests never interfere.
		mobile = TestServer.newMobile();
	}

	/** Logs in and opens the me tab; the main screen. */
	private Activity meTab() throws Exception {
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.tv_tab_user).performClick();
		// Screens.idle lets the tab switch finish before the caller looks up me-tab views.
		Screens.idle();
		return main;
	}

	/** Taps a view and returns the screen it opens. */
	private static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	private static void toast(String text) {
		// Waits rather than reads, because the toast appears only after the server answers.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aDriverWithAPassengerLineBecomesAPassenger() throws Exception {
		JSONObject u = MyLinesJobTest.publish(mobile, false);
		// An extra driver line is posted directly, so the identity shown is 车主 while a passenger
		// line also exists.
		TestServer.post("release/releasecd.htm", "userid", u.getString("id"), "token", u.getString("token"), "params",
				MyLinesJobTest.line(1, 10), "params_driver_info", "{\"car_owner_name\":\"王先生\",\"car_number\":\"12345\"}");
		Activity main = meTab();
		assertEquals("身份：车主", ((TextView) main.findViewById(R.id.tv_user_type)).getText().toString());

		Activity change = open(main, R.id.btn_ls_user_type);
		assertEquals(IdentityChangeActivity.class, change.getClass());
		change.findViewById(R.id.btn_passenger).performClick();
		toast("身份已设定为 乘客");
		assertTrue(change.isFinishing());
		// The change is checked in three places: the server's record, the app's refreshed user and
		// the label on the still-open main screen.
		assertEquals(2, TestServer.operator("user?user=" + mobile).getIntValue("user_type"));
		assertEquals(2, TXApplication.GetApp().RefreshUser().getUser_type());
		assertEquals("身份：乘客", ((TextView) main.findViewById(R.id.tv_user_type)).getText().toString());
	}

	@Test
	public void aPassengerWithoutACarIsSentToDriverVerification() throws Exception {
		MyLinesJobTest.publish(mobile, false);
		Activity change = open(meTab(), R.id.btn_ls_user_type);
		// Without a car on record, tapping driver only starts driver verification.
		change.findViewById(R.id.btn_driver).performClick();
		assertEquals(DriverVerificationActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// The server's user type stays 2, so the tap alone changes nothing there.
		assertEquals(2, TestServer.operator("user?user=" + mobile).getIntValue("user_type"));
	}

	@Test
	public void settingsShareAboutUpdateAndSwitchUser() throws Exception {
		MyLinesJobTest.publish(mobile, true);
		// The mobile is used as the share text so the logged share line can belong only to this
		// test.
		TestServer.operator("setting?setting_id=0&share_title=" + java.net.URLEncoder.encode("一起拼车", "UTF-8")
				+ "&share_text=" + mobile + "&share_url=http://carpool.example/s.html&share_image=http://carpool.example/s.png");
		Activity main = meTab();
		Activity set = open(main, R.id.ll_ls_user_set);
		assertEquals(UserSetActivity.class, set.getClass());

		// Share: the board of platforms, then the server's share texts go to the picked one.
		set.findViewById(R.id.ll_share_app).performClick();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The first item of the platform board is picked; the log then shows WEIXIN with the
		// server's title and text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toast(" 分享成功啦");
		assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("WEIXIN: 一起拼车 / " + mobile));

		// About and its pages.
		Activity about = open(set, R.id.ll_ls_set_about);
		assertEquals(TXAboutActivity.class, about.getClass());
		assertEquals("http://carpool-app.example/app/tx_ver_160801.html ", loaded(open(about, R.id.ll_introduce)));
		assertEquals("http://carpool-app.example/app/tx0006.html ", loaded(open(about, R.id.ll_contact)));

		set.findViewById(R.id.ll_update).performClick();
		// This toast is read at once, without waiting.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

		// Switch user, after the confirmation.
		set.findViewById(R.id.ll_ls_set_exit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认切换用户么？", shadowOf(confirm).getMessage().toString());
		// Confirming switches the user; Screens.idle lets the login screen start and the older
		// screens finish.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		Activity login = Screens.next(set);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		ArrayList<tb_Login> logins = new ArrayList<tb_Login>();
		new DBLogin().Query(TXApplication.GetApp().GetCDBR(), "SELECT * FROM tb_login", logins);
		// The stored login row is marked with status 0, so a fresh launch lands on the login
		// screen.
		assertEquals(0, logins.get(0).getStatus());
		assertEquals(LoginActivity.class, Screens.launch().getClass());

		// A new mobile logs in on the login screen the switch opened: the new user has no role yet.
		assertEquals(IdentityChoiceActivity.class, Screens.login(login, TestServer.newMobile()).getClass());
	}

	/** The address the page's WebView was told to load. */
	private static String loaded(Activity web) {
		assertEquals(WebkitActivity.class, web.getClass());
		// Robolectric's WebView shadow records the last address passed to it; the expected
		// addresses are compared exactly, trailing space included.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void aSuggestionReachesTheServer() throws Exception {
		MyLinesJobTest.publish(mobile, true);
		Activity suggest = open(meTab(), R.id.ll_ls_user_suggest);
		assertEquals(UserSuggestActivity.class, suggest.getClass());
		GridView grid = suggest.findViewById(R.id.gv_action);
		// The fourth grid item opens the submit screen titled for line publishing.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Activity submit = Screens.next(suggest);
		assertEquals(UserSuggestSubmitActivity.class, submit.getClass());
		assertEquals("用户反馈-线路发布", ((TextView) submit.findViewById(R.id.title)).getText().toString());

		submit.findViewById(R.id.btn_submit).performClick();
		// An empty suggestion only shows a prompt and keeps the screen open.
		assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
		assertTrue(!submit.isFinishing());

		// The mobile in the text makes the suggestion findable in the server's list.
		String text = "早上八点的车太少 " + mobile;
		((EditText) submit.findViewById(R.id.edt_text)).setText(text);
		submit.findViewById(R.id.btn_submit).performClick();
		toast("感谢您的反馈！");
		assertTrue(TestServer.operator("suggestions").toJSONString().contains(text));
	}

	@Test
	public void eachMustReadRowOpensItsPage() throws Exception {
		MyLinesJobTest.publish(mobile, true);
		Activity pcbd = open(meTab(), R.id.ll_ls_user_pcbd);
		assertEquals(UserPCBDActivity.class, pcbd.getClass());
		// Each must-read row opens WebkitActivity with its own page.
		assertEquals("http://carpool.example/app/tx0002.html ", loaded(open(pcbd, R.id.ll_ls_user_fwxy)));
		assertEquals("http://carpool.example/app/tx0003.html ", loaded(open(pcbd, R.id.ll_ls_user_pcxy)));
		assertEquals("http://carpool.example/app/tx0004.html ", loaded(open(pcbd, R.id.ll_ls_user_zysx)));
		assertEquals("http://carpool.example/app/tx0005.html ", loaded(open(pcbd, R.id.ll_ls_user_cjwt)));
	}
}
