/*
 * Drives the logged-in main screen end to end under Robolectric against TestServer, after AppTest
 * has reset the process state. Each test registers a fresh mobile and user, releases lines through
 * the server's release endpoints, logs in through Screens.login, then taps views and checks texts,
 * visibilities and the next started activity. Pushes are produced with TestServer.operator notices
 * and awaited with Screens.waitFor, since they arrive through the push service rather than at
 * once. The network helper rewrites the shadow ConnectivityManager and broadcasts a connectivity
 * change so the main screen's receiver reacts.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.BroadcastActivity;
import com.melsator.txapp.activity.InfoCloseLinesActivity;
import com.melsator.txapp.activity.InfoNetOffActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.NewsActivity;
import com.melsator.txapp.activity.SearchNearLinesActivity;
import com.melsator.txapp.activity.SelectOrdersActivity;
import com.melsator.txapp.activity.UserWalletActivity;
import com.melsator.txapp.activity.WebkitActivity;
import com.melsator.txapp.db.DBBroadcast;
import com.melsator.txapp.db.DBNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen as a logged-in user reaches it: home, the tabs, the broadcast centre, the offline bar. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest extends AppTest {

	/**
	 * The test's mobile, reassigned in setUp before every test so no two tests share an account.
	 */
	private String mobile;
	/**
	 * The server's reply for the new user; its "id" and "token" sign the release posts.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		// The server must be up before newMobile and newUser, which go through it.
		TestServer.start();
		mobile = TestServer.newMobile();
		user = TestServer.newUser(mobile);
	}

	/**
	 * A line as the release screens post it, at a place of its own: a line that matches another
	 * test's line makes the server push a notice to that user's push client, which outlives its test.
	 */
	static String line(int type, String start, String end) {
		// Picks a random start with latitude in [20, 50) and longitude in [100, 130); for example,
		// Math.random() returning 0.5 both times gives a start of 35, 115 and an end of 35.1,
		// 115.1.
		double lat = 20 + Math.random() * 30;
		double lng = 100 + Math.random() * 30;
		JSONObject l = new JSONObject();
		l.put("start_lat", lat);
		l.put("start_lng", lng);
		l.put("end_lat", lat + 0.1);
		l.put("end_lng", lng + 0.1);
		l.put("line_type", type);
		l.put("start_title", start);
		l.put("end_title", end);
		l.put("start_time", "07:30");
		l.put("end_time", "17:30");
		// All five weekday flags set to 1 are what the home row later shows as "周一 周二 周三 周四 周五".
		for (String d : new String[] { "mon", "tue", "wed", "thu", "fri" }) {
			l.put(d, 1);
		}
		l.put("price", 5);
		return l.toJSONString();
	}

	/**
	 * Releases two driver lines in order: type 1 with car details, then type 2 without. The home
	 * test expects the first as row A and the second as row B.
	 */
	private void releaseDriverLines() throws Exception {
		JSONObject car = new JSONObject();
		car.put("car_owner_name", "王强");
		car.put("car_number", "B12345");
		TestServer.post("release/releasecd.htm", "userid", user.getString("id"), "token", user.getString("token"),
				"params", line(1, "青岛北站", "崂山区政府"), "params_driver_info", car.toJSONString());
		TestServer.post("release/releasecd.htm", "userid", user.getString("id"), "token", user.getString("token"),
				"params", line(2, "五四广场", "李村公园"));
	}

	/**
	 * Lines go to the server before login, so the main screen gets them on its first load.
	 */
	private Activity loggedInDriver() throws Exception {
		releaseDriverLines();
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call reports a newer start; it
	 * gives null when nothing was started since the last call.
	 */
	private static String started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheDriversLinesAndAClosedLineOpensTheNotice() throws Exception {
		Activity main = loggedInDriver();
		// Row B's title is filled only once the lines arrive, so waiting on it means both rows are
		// drawn.
		Screens.waitFor(() -> text(main, R.id.tv_start_title_b).length() > 0);
		assertEquals("青岛北站", text(main, R.id.tv_start_title_a));
		assertEquals("崂山区政府", text(main, R.id.tv_end_title_a));
		assertEquals("青岛", text(main, R.id.tv_start_title_a_l));
		assertEquals("周一 周二 周三 周四 周五", text(main, R.id.tv_cycle_a));
		assertEquals("五四广场", text(main, R.id.tv_start_title_b));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tableRow_b).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_end).getVisibility());
		assertFalse(main.findViewById(R.id.tv_setother).isShown());
		assertEquals("附近乘客", text(main, R.id.tv_against_near));
		// A driver gets no pay tile; the passenger test shows it and taps it.
		assertEquals(View.GONE, main.findViewById(R.id.ll_pay).getVisibility());

		// The B line closed elsewhere: the refresh the main screen gets makes its row open the notice.
		String lineB = TestServer.post("search/userlinesd.htm", "userid", user.getString("id"))
				.getJSONArray("lines").getJSONObject(1).getString("line_id");
		// The close is signed with the token the app holds after login.
		TestServer.post("line/closelinecd.htm", "userid", user.getString("id"),
				"token", TXApplication.GetApp().GetUser().getToken(), "line_id", lineB);
		((MainActivity) main).RefreshFragment();
		// Until the refreshed lines arrive, the row still opens the search.
		Screens.waitFor(() -> {
			// Each pass taps row B and consumes the started intent. Before the refreshed lines
			// arrive the tap starts the search, so the lambda returns false and waitFor tries
			// again, until a tap opens InfoCloseLinesActivity.
			main.findViewById(R.id.tableRow_b).performClick();
			return InfoCloseLinesActivity.class.getName().equals(started(main));
		});
	}

	@Test
	public void aPassengerGetsThePassengerLinesLabelsAndThePayTile() throws Exception {
		JSONObject passenger = new JSONObject();
		passenger.put("real_name", "李娜");
		passenger.put("sex", "女");
		TestServer.post("release/releasecp.htm", "userid", user.getString("id"), "token", user.getString("token"),
				"params", line(3, "台东", "香港中路"), "params_passenger_info", passenger.toJSONString());
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		// Waits on row A, since a passenger's home shows only one row.
		Screens.waitFor(() -> text(main, R.id.tv_start_title_a).length() > 0);
		assertEquals("台东", text(main, R.id.tv_start_title_a));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_end).getVisibility());
		assertFalse(main.findViewById(R.id.tv_start_title_b).isShown());
		assertEquals("附近车主", text(main, R.id.tv_against_near));
		assertEquals("可同行的车", text(main, R.id.tv_match_info));
		// Unlike a driver, a passenger's pay tile is shown and leads to order selection.
		main.findViewById(R.id.ll_pay).performClick();
		assertEquals(SelectOrdersActivity.class.getName(), started(main));
	}

	@Test
	public void theTabsShowMessagesWithTheirBadgeAndMe() throws Exception {
		Activity main = loggedInDriver();
		main.findViewById(R.id.tv_tab_contacts).performClick();
		Screens.idle();
		assertTrue(main.findViewById(R.id.ll_news).isShown());
		assertFalse(main.findViewById(R.id.ll_radio).isShown());
		// A line notice pushed by the server counts on the message tab's badge.
		TestServer.operator("notice?to=" + mobile + "&type=162&title=" + java.net.URLEncoder.encode("线路上线", "UTF-8") + "&text=ok");
		Screens.waitFor(() -> main.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE);
		// The badge counts the one pushed notice.
		assertEquals("1", text(main, R.id.tv_msg_count));
		main.findViewById(R.id.ll_news).performClick();
		assertEquals(NewsActivity.class.getName(), started(main));

		main.findViewById(R.id.tv_tab_user).performClick();
		Screens.idle();
		assertFalse(main.findViewById(R.id.ll_news).isShown());
		assertEquals(mobile, text(main, R.id.tv_mobile));
		assertEquals("身份：车主", text(main, R.id.tv_user_type));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_just_driver).getVisibility());
		main.findViewById(R.id.ll_ls_user_wallet).performClick();
		assertEquals(UserWalletActivity.class.getName(), started(main));
	}

	@Test
	public void aBroadcastFromTheOperatorReachesTheCentreAndIsReadOnceOpened() throws Exception {
		Activity main = loggedInDriver();
		// Type 177 is used as a broadcast; its params URL is what the centre later hands to the
		// web page.
		TestServer.operator("notice?to=" + mobile + "&type=177&title=" + java.net.URLEncoder.encode("春运拼车", "UTF-8") + "&text=go&params=http://carpool.example/spring.html");
		Screens.waitFor(() -> "春运拼车".equals(text(main, R.id.tv_radio_info)));
		assertEquals("1", text(main, R.id.tv_tx_service_msg_cunt));
		// Its notification opens the centre too.
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(BroadcastActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.ll_radio).performClick();
		Activity centre = Screens.next(main);
		assertEquals(BroadcastActivity.class, centre.getClass());
		// Opening the centre marks every broadcast read, so the unread count is 0 and the main
		// screen's badge hides.
		assertEquals(0, new DBBroadcast().query_broadcast_new_count());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_tx_service_msg_cunt).getVisibility());
		ListView list = (ListView) centre.findViewById(R.id.ls_news);
		// The first data row comes after the list's header views, so its position equals the
		// header count.
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals(WebkitActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://carpool.example/spring.html", page.getStringExtra("url"));
	}

	@Test
	public void pullingOlderNoticesOrBroadcastsMovesToThem() throws Exception {
		Activity main = loggedInDriver();
		// Seven of each kind, two more than the five rows a list shows at first.
		for (int i = 0; i < 7; i++) {
			TestServer.operator("notice?to=" + mobile + "&type=162&title=n" + i + "&text=ok");
			TestServer.operator("notice?to=" + mobile + "&type=177&title=b" + i + "&text=go&params=http://carpool.example/b.html");
		}
		// Both counts must reach 7 before the screens open, or a pull could find nothing older.
		Screens.waitFor(() -> new DBNotify().query_notify_new_count() == 7 && new DBBroadcast().query_broadcast_new_count() == 7);
		// Five rows show at first; a pull brings the two older ones above them, and the list goes
		// to them: row 7 - 5 - 1 = 1.
		main.findViewById(R.id.ll_radio).performClick();
		BroadcastActivity centre = (BroadcastActivity) Screens.next(main);
		// onRefresh is what a pull triggers; calling it directly skips the gesture.
		centre.onRefresh();
		Screens.idle();
		assertEquals(1, ((ListView) centre.findViewById(R.id.ls_news)).getFirstVisiblePosition());
		// Returns to main so the news screen opens from the messages tab, as for a person.
		Screens.back(centre, main);
		main.findViewById(R.id.tv_tab_contacts).performClick();
		main.findViewById(R.id.ll_news).performClick();
		NewsActivity news = (NewsActivity) Screens.next(main);
		news.onRefresh();
		Screens.idle();
		assertEquals(1, ((ListView) news.findViewById(R.id.ls_news)).getFirstVisiblePosition());
	}

	@Test
	public void aNoticeAfterTheMainScreenIsLeftOpensFromItsNotification() throws Exception {
		Activity main = loggedInDriver();
		// Backing out of main with no screen behind it leaves only the push service to handle the
		// notice.
		Screens.back(main, null);
		assertTrue(main.isDestroyed());
		TestServer.operator("notice?to=" + mobile + "&type=163&title=" + java.net.URLEncoder.encode("行程已结束", "UTF-8") + "&text=ok");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitFor(() -> shadowOf(nm).size() > 0);
		// The notification's saved intent is started as a new screen, which is the only way in
		// once main is gone.
		Activity news = Screens.start(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertEquals(NewsActivity.class, news.getClass());
		assertTrue(Screens.describe(news).contains("行程已结束"));
	}

	private static void network(Activity main, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi info is built with a detailed state matching the requested state, so connected
		// and disconnected are never mixed.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Removing the mobile network leaves Wi-Fi as the only possible connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no active network the device reads as offline.
		shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? wifi : null);
		// The broadcast makes the main screen's receiver read the new state; idling lets it run
		// before the checks.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle();
	}

	@Test
	public void losingTheNetworkShowsTheBarAndItsReturnHidesIt() throws Exception {
		Activity main = loggedInDriver();
		network(main, NetworkInfo.State.DISCONNECTED);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_error_info).getVisibility());
		// The asserts expect getNetStatus to be 0 offline and 1 online.
		assertEquals(0, TXApplication.GetApp().getNetStatus());
		// Offline, the near tile opens the offline notice instead of the search.
		main.findViewById(R.id.ll_against_near).performClick();
		assertEquals(InfoNetOffActivity.class.getName(), started(main));

		network(main, NetworkInfo.State.CONNECTED);
		assertEquals(View.GONE, main.findViewById(R.id.ll_error_info).getVisibility());
		assertEquals(1, TXApplication.GetApp().getNetStatus());
		main.findViewById(R.id.ll_against_near).performClick();
		assertEquals(SearchNearLinesActivity.class.getName(), started(main));
	}
}
