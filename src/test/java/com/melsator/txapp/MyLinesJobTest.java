package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.InfoCloseLinesActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.ReleaseBDActivity;
import com.melsator.txapp.activity.SearchWeekdayLinesActivity;
import com.melsator.txapp.activity.UserLinesActivity;
import com.melsator.txapp.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My lines from the me tab: see them, close and reopen one, view and edit it. */
@RunWith(RobolectricTestRunner.class)
public class MyLinesJobTest extends AppTest {

	private String mobile;
	static double shift;

	@Before
	public void setUp() throws Exception {
		// A new process has no main screen yet; the JVM keeps the one the test before registered.
		TXApplication.SetMain(null);
		// Each test's route lies elsewhere, so its lines reach no earlier test's users (whose push
		// clients the JVM keeps) as new matching lines.
		shift = Math.random() * 10;
		TestServer.start();
		mobile = TestServer.newMobile();
	}

	/** A line as ReleaseAD/AP post it: 五四广场 to 青岛火车站 (moved by shift degrees), Monday to Friday. */
	static String line(int type, int price) {
		JSONObject l = new JSONObject(true);
		l.put("line_type", type);
		l.put("price", price);
		l.put("top_price", type <= 2 ? 20 : 0);
		l.put("distance", 6500);
		l.put("start_city", "青岛市");
		l.put("start_title", "五四广场");
		l.put("start_lat", 36.0620 + shift);
		l.put("start_lng", 120.3845 + shift);
		l.put("end_city", "青岛市");
		l.put("end_title", "青岛火车站");
		l.put("end_lat", 36.0640 + shift);
		l.put("end_lng", 120.3127 + shift);
		l.put("start_time", "08:00");
		l.put("end_time", "18:00");
		for (String d : new String[] { "mon", "tue", "wed", "thu", "fri" }) {
			l.put(d, 1);
		}
		return l.toJSONString();
	}

	/** The user publishes an A line through the server as the onboarding screens would; the user, with line_id. */
	static JSONObject publish(String mobile, boolean driver) throws Exception {
		JSONObject u = TestServer.newUser(mobile);
		JSONObject answer = driver
				? TestServer.post("release/releasecd.htm", "userid", u.getString("id"), "token", u.getString("token"),
						"params", line(1, 10), "params_driver_info",
						"{\"car_owner_name\":\"王先生\",\"car_province\":\"鲁\",\"car_city\":\"B\",\"car_number\":\"12345\",\"car_oil\":8,\"car_oil_type\":93}")
				: TestServer.post("release/releasecp.htm", "userid", u.getString("id"), "token", u.getString("token"),
						"params", line(3, 0), "params_passenger_info", "{\"real_name\":\"李女士\",\"sex\":\"女\"}");
		assertEquals(null, answer.getString("errorcode"));
		u.put("line_id", lineOnServer(mobile, driver ? 1 : 3).getString("line_id"));
		return u;
	}

	/** The user's line of this type as the server holds it. */
	static JSONObject lineOnServer(String mobile, int type) throws Exception {
		for (Object o : TestServer.operator("user?user=" + mobile).getJSONArray("lines")) {
			if (((JSONObject) o).getIntValue("line_type") == type) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Logs in and opens my lines from the me tab; returns {main, my lines}. */
	static Activity[] openMyLines(String mobile) throws Exception {
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.tv_tab_user).performClick();
		Screens.idle();
		main.findViewById(R.id.ll_ls_user_lines).performClick();
		Activity lines = Screens.next(main);
		assertEquals(UserLinesActivity.class, lines.getClass());
		Screens.waitFor(() -> ((TextView) lines.findViewById(R.id.tv_start_title_a)).length() > 0);
		return new Activity[] { main, lines };
	}

	/** A tap on the switch, then the frames that let its animation end. */
	static void tap(SwitchView v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		frames(v);
	}

	static void frames(SwitchView v) {
		Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			v.draw(c);
		}
	}

	/** Home's row A opens the search when the line is open and the closed-line notice when closed. */
	static Class<?> homeRowA(Activity main) {
		main.findViewById(R.id.tv_tab_start).performClick();
		Screens.idle();
		main.findViewById(R.id.tableRow_a).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName().equals(InfoCloseLinesActivity.class.getName())
				? InfoCloseLinesActivity.class : SearchWeekdayLinesActivity.class;
	}

	private void closeAndReopen(boolean driver) throws Exception {
		String lineId = publish(mobile, driver).getString("line_id");
		int type = driver ? 1 : 3;
		Activity[] s = openMyLines(mobile);
		Activity lines = s[1];
		assertTrue(Screens.describe(lines).contains("五四广场"));
		assertEquals(View.VISIBLE, lines.findViewById(R.id.ll_setother).getVisibility());
		SwitchView sw = lines.findViewById(R.id.sv_line_close_a);
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());

		tap(sw);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定关闭吗？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_OFF, sw.getState());
		assertEquals(1, lineOnServer(mobile, type).getIntValue("line_status"));
		Screens.waitFor(() -> homeRowA(s[0]) == InfoCloseLinesActivity.class);
		// A closed line is in no one's search answers.
		assertTrue(!searchFinds(driver, lineId));

		tap(sw);
		Screens.waitFor(() -> "打开成功".equals(ShadowToast.getTextOfLatestToast()));
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());
		assertEquals(0, lineOnServer(mobile, type).getIntValue("line_status"));
		Screens.waitFor(() -> homeRowA(s[0]) == SearchWeekdayLinesActivity.class);
		assertTrue(searchFinds(driver, lineId));
	}

	/** Whether someone of the other role with the same route finds the line. */
	private static boolean searchFinds(boolean driverLine, String lineId) throws Exception {
		String other = TestServer.newMobile();
		JSONObject u = publish(other, !driverLine);
		JSONObject found = TestServer.post(driverLine ? "search/searchd.htm" : "search/searchp.htm", "userid",
				u.getString("id"), "token", u.getString("token"), "line_id", u.getString("line_id"),
				"line_type", driverLine ? "3" : "1", "search_type", driverLine ? "16" : "32");
		return found.toJSONString().contains("\"" + lineId + "\"");
	}

	@Test
	public void aDriverClosesAndReopensALine() throws Exception {
		closeAndReopen(true);
	}

	@Test
	public void aPassengerClosesAndReopensALine() throws Exception {
		closeAndReopen(false);
	}

	@Test
	public void cancellingTheCloseConfirmationLeavesTheLineOpen() throws Exception {
		publish(mobile, true);
		Activity lines = openMyLines(mobile)[1];
		SwitchView sw = lines.findViewById(R.id.sv_line_close_a);
		frames(sw);
		tap(sw);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());
		assertEquals(0, lineOnServer(mobile, 1).getIntValue("line_status"));
		// With only the A line, "set the other line" opens the B line screen.
		lines.findViewById(R.id.tv_setother).performClick();
		assertEquals(ReleaseBDActivity.class.getName(), shadowOf(lines).getNextStartedActivity().getComponent().getClassName());
	}
}
