/*
 * Exercises the my-lines screens against the test server. Each test publishes a line straight
 * through the server's release endpoints, logs in, and opens the list from the me tab. It then
 * drives the close switch, the line detail screen and the modify screens. Checks read both the
 * screens' text and the server's copy of the user, fetched through the operator query. The
 * package-visible static helpers share the static shift that setUp draws, so setUp must run before
 * line or address builds coordinates.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.melsator.txapp.activity.InfoCloseLinesActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.ReleaseADModifyActivity;
import com.melsator.txapp.activity.ReleaseAPModifyActivity;
import com.melsator.txapp.activity.ReleaseBDActivity;
import com.melsator.txapp.activity.SelectAddressActivity;
import com.melsator.txapp.activity.SearchWeekdayLinesActivity;
import com.melsator.txapp.activity.UserLinesActivity;
import com.melsator.txapp.activity.myLineDetailActivity;
import com.melsator.txapp.model.c_address;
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

	/**
	 * The phone number of the user made for the current test; a new one each test.
	 */
	private String mobile;
	/**
	 * Static so the static helpers line and address, and callers in other classes, add the current
	 * test's offset to every latitude and longitude.
	 */
	static double shift;

	@Before
	public void setUp() throws Exception {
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
		// Types 1 and 2 get a top price of 20, types 3 and up get 0; publish posts type 1 for
		// drivers and type 3 for passengers.
		l.put("top_price", type <= 2 ? 20 : 0);
		l.put("distance", 6500);
		l.put("start_city", "青岛市");
		l.put("start_title", "五四广场");
		l.put("start_address", "东海西路35号");
		l.put("start_lat", 36.0620 + shift);
		l.put("start_lng", 120.3845 + shift);
		l.put("end_city", "青岛市");
		l.put("end_title", "青岛火车站");
		l.put("end_address", "泰安路2号");
		l.put("end_lat", 36.0640 + shift);
		l.put("end_lng", 120.3127 + shift);
		l.put("start_time", "08:00");
		l.put("end_time", "18:00");
		// Only Monday to Friday are flagged 1; the other days are left out of the object.
		for (String d : new String[] { "mon", "tue", "wed", "thu", "fri" }) {
			l.put(d, 1);
		}
		return l.toJSONString();
	}

	/** The user publishes an A line through the server as the onboarding screens would; the user, with line_id. */
	static JSONObject publish(String mobile, boolean driver) throws Exception {
		JSONObject u = TestServer.newUser(mobile);
		// A driver posts to releasecd with a type 1 line at price 10 and car details; a passenger
		// posts to releasecp with a type 3 line at price 0 and passenger details.
		JSONObject answer = driver
				? TestServer.post("release/releasecd.htm", "userid", u.getString("id"), "token", u.getString("token"),
						"params", line(1, 10), "params_driver_info",
						"{\"car_owner_name\":\"王先生\",\"car_province\":\"鲁\",\"car_city\":\"B\",\"car_number\":\"12345\",\"car_oil\":8,\"car_oil_type\":93}")
				: TestServer.post("release/releasecp.htm", "userid", u.getString("id"), "token", u.getString("token"),
						"params", line(3, 0), "params_passenger_info", "{\"real_name\":\"李女士\",\"sex\":\"女\"}");
		// A null errorcode is the accepted case; any error stops the test here, before the line
		// lookup.
		assertEquals(null, answer.getString("errorcode"));
		// The line id is read back from the server's copy of the user, not from the release
		// answer; the returned user also carries the id and token later posts need.
		u.put("line_id", lineOnServer(mobile, driver ? 1 : 3).getString("line_id"));
		return u;
	}

	/** The user's line of this type as the server holds it. */
	static JSONObject lineOnServer(String mobile, int type) throws Exception {
		// Returns the first held line of the given type, or null when the user has none of that
		// type.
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
		// The list loads after the screen opens; a non-empty start title in row A marks the data
		// as shown.
		Screens.waitFor(() -> ((TextView) lines.findViewById(R.id.tv_start_title_a)).length() > 0);
		return new Activity[] { main, lines };
	}

	/** A tap on the switch, then the frames that let its animation end. */
	static void tap(SwitchView v) {
		// Both events share down time t at the point (5, 5), the up 50 ms after the down, so the
		// switch sees a tap in place rather than a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		frames(v);
	}

	static void frames(SwitchView v) {
		// Each side is at least 1 pixel because Bitmap.createBitmap rejects zero sizes, which a
		// view not yet laid out reports.
		Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
		// Twenty 50 ms steps move the main looper's clock one second in all, drawing the switch
		// after each step so its drawing code runs between them.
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
		// With a single A line, the prompt to set the other line shows and the B line's switch
		// does not.
		assertEquals(View.VISIBLE, lines.findViewById(R.id.ll_setother).getVisibility());
		assertFalse(lines.findViewById(R.id.sv_line_close_b).isShown());
		SwitchView sw = lines.findViewById(R.id.sv_line_close_a);
		// Frames are run before reading the state so the switch reaches its drawn initial
		// position.
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());

		tap(sw);
		// The tap only raises a confirmation; the server changes after the positive button.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定关闭吗？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "关闭成功".equals(ShadowToast.getTextOfLatestToast()));
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_OFF, sw.getState());
		// The server's line_status is 1 once closed and 0 again after reopening.
		assertEquals(1, lineOnServer(mobile, type).getIntValue("line_status"));
		// The home screen catches up later, so row A is tapped repeatedly until it opens the
		// closed-line notice.
		Screens.waitFor(() -> homeRowA(s[0]) == InfoCloseLinesActivity.class);
		// The closed-line notice's "设置" leads to my lines.
		s[0].findViewById(R.id.tableRow_a).performClick();
		Activity info = Screens.next(s[0]);
		info.findViewById(R.id.tv_line_set).performClick();
		assertEquals(UserLinesActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// A closed line is in no one's search answers.
		assertTrue(!searchFinds(driver, lineId));

		// No dialog is answered for reopening; the tap alone leads to the 打开成功 toast.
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
		// Each call registers a new mobile and publishes the opposite role's line on the same
		// shifted route.
		String other = TestServer.newMobile();
		JSONObject u = publish(other, !driverLine);
		// A driver line is looked for with searchd as a type 3 passenger with search_type 16; a
		// passenger line with searchp as a type 1 driver with search_type 32.
		JSONObject found = TestServer.post(driverLine ? "search/searchd.htm" : "search/searchp.htm", "userid",
				u.getString("id"), "token", u.getString("token"), "line_id", u.getString("line_id"),
				"line_type", driverLine ? "3" : "1", "search_type", driverLine ? "16" : "32");
		// True when the quoted line id appears anywhere in the answer's JSON text.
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
		// The negative button leaves both the switch and the server's status unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frames(sw);
		assertEquals(SwitchView.STATE_SWITCH_ON, sw.getState());
		assertEquals(0, lineOnServer(mobile, 1).getIntValue("line_status"));
		// With only the A line, "set the other line" opens the B line screen.
		lines.findViewById(R.id.tv_setother).performClick();
		assertEquals(ReleaseBDActivity.class.getName(), shadowOf(lines).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDriverViewsAndEditsHisLine() throws Exception {
		publish(mobile, true);
		Activity[] s = openMyLines(mobile);
		s[1].findViewById(R.id.tableRowo_a).performClick();
		Activity detail = Screens.next(s[1]);
		assertEquals(myLineDetailActivity.class, detail.getClass());
		// Its window gains the focus, as on a device once it shows.
		detail.onWindowFocusChanged(true);
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_price)).length() > 0);
		String shown = Screens.describe(detail);
		// "[10]" is the price posted by line(1, 10); "鲁B12345" joins the province, city and number
		// sent as params_driver_info.
		for (String t : new String[] { "五四广场", "青岛火车站", "上班时间：08:00", "下班时间：18:00", "周一 周二 周三 周四 周五", "[10]", "鲁B12345" }) {
			assertTrue(shown, shown.contains(t));
		}
		// The 2D map stand-in holds the start and end markers.
		AMap map = ((SupportMapFragment) ((myLineDetailActivity) detail).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The marker list is a private field, read by reflection; the count of 2 is the start and
		// end markers.
		java.lang.reflect.Field markers = AMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		assertEquals(2, ((java.util.List<?>) markers.get(map)).size());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_modify).getVisibility());

		detail.findViewById(R.id.btn_modify).performClick();
		Activity modify = Screens.next(detail);
		assertEquals(ReleaseADModifyActivity.class, modify.getClass());
		// The form shows the held price 10 once it has loaded the line.
		Screens.waitFor(() -> "10".equals(((TextView) modify.findViewById(R.id.price)).getText().toString()));
		// The user takes a moment to pick (the screen's fuel figures arrive meanwhile); with a new start
		// the route is measured again and the price starts at the new cap.
		Thread.sleep(500);
		Screens.idle();
		modify.findViewById(R.id.ll_start).performClick();
		Intent pick = shadowOf(modify).getNextStartedActivity();
		assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());
		// The chosen place comes back under the "TXAddress" extra, as a c_address built with this
		// test's shift.
		shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("TXAddress", address("栈桥", "太平路12号", 36.0598, 120.3197)));
		String before = ((TextView) modify.findViewById(R.id.tv_price_msg)).getText().toString();
		// The price message is captured before and polled until it changes, which shows the route
		// was measured again.
		Screens.waitFor(() -> !before.equals(((TextView) modify.findViewById(R.id.tv_price_msg)).getText().toString()));
		String cap = ((TextView) modify.findViewById(R.id.price)).getText().toString();
		// The price starts at the new cap, so plus is refused with a toast naming 0 to cap; minus
		// then leaves cap - 1.
		modify.findViewById(R.id.btn_plus).performClick();
		assertEquals("请将价格设置在0-" + cap + "内", ShadowToast.getTextOfLatestToast());
		modify.findViewById(R.id.btn_minus).performClick();
		modify.findViewById(R.id.btn_submit).performClick();
		Screens.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(modify.isFinishing());
		backFrom(modify, detail);
		Screens.waitFor(() -> "栈桥".equals(((TextView) detail.findViewById(R.id.tv_start_title)).getText().toString()));

		JSONObject held = lineOnServer(mobile, 1);
		assertEquals("栈桥", held.getString("line_start_title"));
		// For a cap of 7 the server holds line_price 6 and line_price_max 7.
		assertEquals(Integer.parseInt(cap) - 1, held.getIntValue("line_price"));
		assertEquals(Integer.parseInt(cap), held.getIntValue("line_price_max"));
		// Home shows the new start.
		Screens.waitFor(() -> "栈桥".equals(((TextView) s[0].findViewById(R.id.tv_start_title_a)).getText().toString()));
	}

	@Test
	public void aPassengerViewsAndEditsHerLine() throws Exception {
		publish(mobile, false);
		Activity[] s = openMyLines(mobile);
		s[1].findViewById(R.id.tableRowo_a).performClick();
		Activity detail = Screens.next(s[1]);
		detail.onWindowFocusChanged(true);
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_start_title)).length() > 0);
		// A passenger's detail hides the price and the car section.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_price).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_car_info).getVisibility());

		detail.findViewById(R.id.btn_modify).performClick();
		Activity modify = Screens.next(detail);
		assertEquals(ReleaseAPModifyActivity.class, modify.getClass());
		// The form is filled once the held end 青岛火车站 shows.
		Screens.waitFor(() -> "青岛火车站".equals(((TextView) modify.findViewById(R.id.end)).getText().toString()));
		modify.findViewById(R.id.ll_end).performClick();
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("TXAddress", address("栈桥", "太平路12号", 36.0598, 120.3197)));
		// A short real pause and a looper idle come between the new end and the submit, as in the
		// driver test.
		Thread.sleep(300);
		Screens.idle();
		modify.findViewById(R.id.btn_submit).performClick();
		Screens.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("栈桥", lineOnServer(mobile, 3).getString("line_end_title"));
		backFrom(modify, detail);
		Screens.waitFor(() -> "栈桥".equals(((TextView) detail.findViewById(R.id.tv_end_title)).getText().toString()));
		Screens.waitFor(() -> "栈桥".equals(((TextView) s[0].findViewById(R.id.tv_end_title_a)).getText().toString()));
	}

	/** The finished screen's result reaches the one that started it, whose window gains the focus again. */
	private static void backFrom(Activity finished, Activity caller) {
		// The intent the caller started for a result identifies the request; the finished screen's
		// code and data are delivered before the focus call.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		caller.onWindowFocusChanged(true);
	}

	/**
	 * Province, city and district are fixed; only title, street and the shifted coordinates vary,
	 * so picked places stay on this test's moved route.
	 */
	private static c_address address(String title, String street, double lat, double lng) {
		c_address a = new c_address();
		a.setProvinceName("山东省");
		a.setCityName("青岛市");
		a.setDistrictName("市南区");
		a.setTitle(title);
		a.setStreet(street);
		a.setLatitude(lat + shift);
		a.setLongitude(lng + shift);
		return a;
	}
}
