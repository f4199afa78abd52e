/*
 * End-to-end Robolectric tests of the search screens reached from the home tab. Each test first
 * posts other users' lines straight to the server through driver and passenger, then logs the
 * device in with home, taps a home row and waits in answerAfter for the server's answer to replace
 * the list adapter before reading rows. Every title carries a random tag per test, so lines left
 * on the shared server by other tests never match, and r builds the expected row text the same way
 * rows reads it. The tests then tap filters, rows and headers and check the screens or intents
 * that follow.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.LineDetailActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.OtherUserInfoActivity;
import com.melsator.txapp.activity.SearchNearLinesActivity;
import com.melsator.txapp.activity.SearchOtherdayLinesActivity;
import com.melsator.txapp.activity.SearchSameLinesActivity;
import com.melsator.txapp.activity.myLineDetailActivity;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.activity.SearchWeekdayLinesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Matches for my lines, people near me, routes like mine, a line and its owner. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends AppTest {

	// Qingdao: 五四广场 to 青岛北站, about 12 km apart.
	static final double[] HOME = { 36.0620, 120.3845 };
	static final double[] WORK = { 36.1703, 120.3742 };
	/**
	 * NEAR_HOME lies 0.004° north and 0.0015° east of HOME, under half a kilometre, and NEAR_WORK
	 * about 0.6 km from WORK, so a NEAR_HOME→NEAR_WORK line shares both ends of a HOME→WORK route.
	 */
	static final double[] NEAR_HOME = { 36.0660, 120.3860 };
	static final double[] NEAR_WORK = { 36.1650, 120.3750 };
	/**
	 * FAR and FAR2 are each more than 15 km from both HOME and WORK, so an end placed there never
	 * counts as near.
	 */
	static final double[] FAR = { 36.1950, 120.6140 };
	static final double[] FAR2 = { 35.9720, 120.2520 };

	/**
	 * Random number from 0 to 99999 per test; for example Math.random() 0.4217 gives "42170",
	 * appended to every start and end title.
	 */
	private String tag;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		tag = Integer.toString((int) (Math.random() * 100000));
	}

	/** A line as the release screens post it; the titles carry this test's tag. */
	private JSONObject line(int type, String from, double[] start, String to, double[] end) {
		// The ordered fastjson object keeps the fields in the order they are put when serialised.
		JSONObject l = new JSONObject(true);
		l.put("line_type", type);
		l.put("start_title", from + tag);
		l.put("start_lat", start[0]);
		l.put("start_lng", start[1]);
		l.put("end_title", to + tag);
		l.put("end_lat", end[0]);
		l.put("end_lng", end[1]);
		l.put("start_time", "07:30");
		l.put("end_time", "17:30");
		// Metres; the detail screen is later expected to show this as 共13公里.
		l.put("distance", 12300);
		// Monday to Friday set to 1; the detail screen later lists exactly these five days.
		for (String d : new String[] { "mon", "tue", "wed", "thu", "fri" }) {
			l.put(d, 1);
		}
		// Only line types up to 2, the ones driver posts in these tests, carry price fields; the
		// detail test reads the 10 back.
		if (type <= 2) {
			l.put("price", 10);
			l.put("top_price", 15);
		}
		return l;
	}

	/** A driver (another user's device, or the one the test logs in as) with the given lines. */
	static JSONObject driver(String mobile, JSONObject... lines) throws Exception {
		// The user is logged in on the server first, because each post needs its id and token; a
		// null errorcode means the line was accepted, and the whole answer becomes the failure
		// message otherwise.
		JSONObject u = TestServer.newUser(mobile);
		JSONObject car = new JSONObject(true);
		car.put("car_owner_name", "王师傅");
		car.put("car_sex", "1");
		car.put("car_province", "鲁");
		car.put("car_city", "B");
		car.put("car_number", "12345");
		car.put("car_brand", "大众");
		car.put("car_model", "朗逸");
		car.put("car_color", "白色");
		for (JSONObject l : lines) {
			JSONObject a = TestServer.post("release/releasecd.htm", "userid", u.getString("id"), "token", u.getString("token"),
					"params", l.toJSONString(), "params_driver_info", car.toJSONString());
			assertEquals(a.toJSONString(), null, a.getString("errorcode"));
		}
		return u;
	}

	/**
	 * Same as driver, but lines go to the passenger release endpoint with passenger details and no
	 * car.
	 */
	static JSONObject passenger(String mobile, JSONObject... lines) throws Exception {
		JSONObject u = TestServer.newUser(mobile);
		JSONObject info = new JSONObject(true);
		info.put("real_name", "李女士");
		info.put("sex", "2");
		for (JSONObject l : lines) {
			JSONObject a = TestServer.post("release/releasecp.htm", "userid", u.getString("id"), "token", u.getString("token"),
					"params", l.toJSONString(), "params_passenger_info", info.toJSONString());
			assertEquals(a.toJSONString(), null, a.getString("errorcode"));
		}
		return u;
	}

	/** Logs in and returns the main screen once home shows the lines. */
	Activity home(String mobile) throws Exception {
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		// Waiting until the first home row's start title is filled means the server's lines have
		// been shown, so later taps act on loaded rows.
		Screens.waitFor(() -> ((TextView) main.findViewById(R.id.tv_start_title_a)).getText().length() > 0);
		return main;
	}

	/** The rows a list shows, "start→end" each, as its adapter draws them. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// No adapter yet reads as no rows rather than failing.
		if (list.getAdapter() == null) {
			return out;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so every row is read,
			// including ones the list has not laid out.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.tv_start_title)).getText() + "→"
					+ ((TextView) row.findViewById(R.id.tv_end_title)).getText());
		}
		return out;
	}

	/** The rows of the next answer the screen gets after the given adapter (each answer sets a new adapter). */
	static List<String> answerAfter(ListView list, Object before) {
		// Adapter identity marks a new answer: null waits for the first one, the current adapter
		// waits for the answer a filter tap asks for; without it the previous answer's rows would
		// be read.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
		return rows(list);
	}

	/**
	 * With tag 42170, r("万象城", "北站旁") gives "万象城42170→北站旁42170", the form rows produces.
	 */
	private String r(String from, String to) {
		return from + tag + "→" + to + tag;
	}

	@Test
	public void driverFindsPassengersAlongBothEndsOrOne() throws Exception {
		// Four passenger lines: both ends near my route, neither end near, only the start near,
		// only the end near.
		passenger(TestServer.newMobile(), line(3, "万象城", NEAR_HOME, "北站旁", NEAR_WORK));
		passenger(TestServer.newMobile(), line(3, "崂山", FAR, "金沙滩", FAR2));
		passenger(TestServer.newMobile(), line(3, "广场东", NEAR_HOME, "崂山", FAR));
		passenger(TestServer.newMobile(), line(3, "崂山", FAR, "北站北", NEAR_WORK));
		String mine = TestServer.newMobile();
		driver(mine, line(1, "五四广场", HOME, "青岛北站", WORK));

		Activity main = home(mine);
		main.findViewById(R.id.tableRow_a).performClick();
		Activity search = Screens.next(main);
		assertEquals(SearchWeekdayLinesActivity.class, search.getClass());
		assertEquals("顺路乘客", ((TextView) search.findViewById(R.id.title)).getText().toString());
		// The first answer holds only the line near at both ends.
		ListView list = (ListView) search.findViewById(R.id.ls_c);
		List<String> both = answerAfter(list, null);
		assertTrue(both.toString(), both.contains(r("万象城", "北站旁")));
		assertFalse(both.toString(), both.contains(r("崂山", "金沙滩")));
		assertFalse(both.toString(), both.contains(r("广场东", "崂山")));
		assertFalse(both.toString(), both.contains(r("崂山", "北站北")));
		assertEquals("五四广场" + tag, ((TextView) search.findViewById(R.id.tv_start_titlec)).getText().toString());

		// 更多 shows the filter options; picking the start filter hides them again.
		search.findViewById(R.id.ll_more).performClick();
		assertTrue(search.findViewById(R.id.tv_search_sta).isShown());
		search.findViewById(R.id.ll_search_sta).performClick();
		assertFalse(search.findViewById(R.id.tv_search_sta).isShown());
		// The chosen filter shows on 更多, in the row that opens the filters again.
		TextView more = (TextView) search.findViewById(R.id.tv_more);
		assertTrue("起点相近".equals(more.getText().toString()) && more.getParent() == search.findViewById(R.id.ll_more));
		// The current adapter is passed so the wait ends only on the filtered answer; start-near
		// lines now include the one whose end is far.
		List<String> start = answerAfter(list, list.getAdapter());
		assertTrue(start.toString(), start.containsAll(Arrays.asList(r("万象城", "北站旁"), r("广场东", "崂山"))));
		assertFalse(start.toString(), start.contains(r("崂山", "北站北")));

		search.findViewById(R.id.ll_more).performClick();
		// The end filter keeps lines near my end, including the one starting far away.
		search.findViewById(R.id.ll_search_end).performClick();
		List<String> end = answerAfter(list, list.getAdapter());
		assertTrue(end.toString(), end.containsAll(Arrays.asList(r("万象城", "北站旁"), r("崂山", "北站北"))));
		assertFalse(end.toString(), end.contains(r("广场东", "崂山")));

		// A row opens that line's detail; the header my own line.
		int row = end.indexOf(r("崂山", "北站北"));
		// A freshly built row view is clicked with position and id both equal to its index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Robolectric records the started intent instead of opening the screen; its params carry
		// the clicked line's type, 3 for the passenger line.
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, ((TXSerialParams) detail.getSerializableExtra("params")).getTarget_line_type());
		// The header row with my own line opens myLineDetailActivity.
		search.findViewById(R.id.tableRowc).performClick();
		assertEquals(myLineDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoDriverAlongTheLineThePassengerSeesTheSearchGoOn() throws Exception {
		// A route of its own, away from every other test's lines: no driver line there.
		String mine = TestServer.newMobile();
		// Shifted 10 to 20 degrees south of the real coordinates, far from any line other tests
		// post, so no driver can match.
		double away = 10 + Math.random() * 10;
		passenger(mine, line(3, "济南站", new double[] { 36.6710 - away, 116.9900 }, "泉城广场", new double[] { 36.6610 - away, 117.0220 }));
		Activity main = home(mine);
		main.findViewById(R.id.tableRow_a).performClick();
		Activity search = Screens.next(main);
		// The answer arrives as an empty list rather than no adapter.
		assertEquals(Arrays.asList(), answerAfter((ListView) search.findViewById(R.id.ls_c), null));
		assertEquals("暂无顺路车主，持续寻找中", ((TextView) search.findViewById(R.id.tv_msg)).getText().toString());
		TextView found = (TextView) search.findViewById(R.id.tv_findtimec);
		// The running search timer must read zero days and zero hours, with minutes and seconds
		// filled.
		Screens.waitFor(() -> found.getText().toString().matches("0天0时\\d+分\\d+秒"));
	}

	@Test
	public void passengerFindsDriversForTheSecondLine() throws Exception {
		// Two drivers post type 2 lines, one near my second route and one far from it.
		driver(TestServer.newMobile(), line(2, "万象城", NEAR_HOME, "北站旁", NEAR_WORK));
		driver(TestServer.newMobile(), line(2, "崂山", FAR, "金沙滩", FAR2));
		String mine = TestServer.newMobile();
		// My first line lies in another city, so only the second, type 4 line can match these
		// drivers.
		passenger(mine, line(3, "济南站", new double[] { 36.6710, 116.9900 }, "泉城广场", new double[] { 36.6610, 117.0220 }),
				line(4, "五四广场", HOME, "青岛北站", WORK));
		Activity main = home(mine);
		// The second home row becomes visible only once the second line is shown; tapping earlier
		// would miss it.
		Screens.waitFor(() -> main.findViewById(R.id.tableRow_b).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tableRow_b).performClick();
		Activity search = Screens.next(main);
		assertEquals(SearchOtherdayLinesActivity.class, search.getClass());
		List<String> rows = answerAfter((ListView) search.findViewById(R.id.ls_o), null);
		assertTrue(rows.toString(), rows.contains(r("万象城", "北站旁")));
		assertFalse(rows.toString(), rows.contains(r("崂山", "金沙滩")));
		// The search screen's header shows the end of my second line.
		assertEquals("青岛北站" + tag, ((TextView) search.findViewById(R.id.tv_end_titleo)).getText().toString());
	}

	@Test
	public void driverSeesPassengersNearHereNearestFirstAndOpensTheirProfile() throws Exception {
		String far = TestServer.newMobile();
		passenger(far, line(3, "八大关", new double[] { 36.0530, 120.3550 }, "崂山", FAR));
		JSONObject near = passenger(TestServer.newMobile(), line(3, "广场东", NEAR_HOME, "金沙滩", FAR2));
		String mine = TestServer.newMobile();
		// My own line is in another city, so results can only come from where the device stands.
		driver(mine, line(1, "济南站", new double[] { 36.6710, 116.9900 }, "泉城广场", new double[] { 36.6610, 117.0220 }));
		// The device stands at 五四广场.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A network fix with the current time is registered as the last known location, so the app
		// reads HOME as its position.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(HOME[0]);
		here.setLongitude(HOME[1]);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		Activity main = home(mine);
		main.findViewById(R.id.ll_against_near).performClick();
		Activity search = Screens.next(main);
		assertEquals(SearchNearLinesActivity.class, search.getClass());
		ListView list = (ListView) search.findViewById(R.id.ls_c);
		List<String> rows = answerAfter(list, null);
		int nearRow = rows.indexOf(r("广场东", "金沙滩"));
		// The near passenger starts about half a kilometre from HOME, the 八大关 one nearly three, so
		// it must be listed first.
		assertTrue(rows.toString(), nearRow >= 0 && nearRow < rows.indexOf(r("八大关", "崂山")));

		// Tapping the head photo inside the row opens the profile; userid_target must be that
		// passenger's server id.
		list.getAdapter().getView(nearRow, null, list).findViewById(R.id.img_head_photo).performClick();
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(OtherUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(near.getString("id"), profile.getStringExtra("userid_target"));
	}

	@Test
	public void driverSeesDriversWithRoutesLikeBothOfMine() throws Exception {
		passenger(TestServer.newMobile(), line(3, "万象城", NEAR_HOME, "北站旁", NEAR_WORK));
		driver(TestServer.newMobile(), line(1, "万象城", NEAR_HOME, "北站旁", NEAR_WORK));
		driver(TestServer.newMobile(), line(2, "崂山东", FAR, "沙滩边", FAR2));
		String mine = TestServer.newMobile();
		driver(mine, line(1, "五四广场", HOME, "青岛北站", WORK), line(2, "崂山", FAR, "金沙滩", FAR2));

		Activity main = home(mine);
		main.findViewById(R.id.ll_same).performClick();
		Activity search = Screens.next(main);
		assertEquals(SearchSameLinesActivity.class, search.getClass());
		ListView same = (ListView) search.findViewById(R.id.ls_c);
		List<String> a = answerAfter(same, null);
		assertTrue(a.toString(), a.contains(r("万象城", "北站旁")));
		// The passenger line has the same titles as the driver's, so a count of one shows only one
		// of the two is listed.
		assertEquals(1, Collections.frequency(a, r("万象城", "北站旁")));
		assertFalse(a.toString(), a.contains(r("崂山东", "沙滩边")));

		// Both answers in, the screen shows the first line; the switch shows the other and back.
		ListView other = (ListView) search.findViewById(R.id.ls_o);
		// The second line's answer fills a list kept hidden until the switch is tapped.
		List<String> b = answerAfter(other, null);
		assertFalse(other.isShown());
		// Each switch tap swaps which list and which header are shown.
		search.findViewById(R.id.ll_switch).performClick();
		assertTrue(other.isShown() && search.findViewById(R.id.tv_start_titleo).isShown());
		assertFalse(same.isShown() || search.findViewById(R.id.tv_start_titlec).isShown());
		assertTrue(b.toString(), b.contains(r("崂山东", "沙滩边")));
		assertFalse(b.toString(), b.contains(r("万象城", "北站旁")));
		search.findViewById(R.id.ll_switch).performClick();
		assertTrue(same.isShown() && !other.isShown());
	}

	@Test
	public void passengerOpensADriversLineAndChatsWithItsOwner() throws Exception {
		String owner = TestServer.newMobile();
		// The owner's server id is kept to check the chat screen's extra.
		JSONObject driver = driver(owner, line(1, "万象城", NEAR_HOME, "北站旁", NEAR_WORK));
		String mine = TestServer.newMobile();
		passenger(mine, line(3, "五四广场", HOME, "青岛北站", WORK));
		Activity main = home(mine);
		main.findViewById(R.id.tableRow_a).performClick();
		Activity search = Screens.next(main);
		ListView list = (ListView) search.findViewById(R.id.ls_c);
		int row = answerAfter(list, null).indexOf(r("万象城", "北站旁"));
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Unlike the intent checks above, the detail screen is actually started here so its fields
		// can be read.
		Activity detail = Screens.next(search);
		assertEquals(LineDetailActivity.class, detail.getClass());
		// The detail screen is told it has window focus before the test waits for its owner fields
		// to fill.
		detail.onWindowFocusChanged(true);
		TextView mobile = (TextView) detail.findViewById(R.id.tv_mobile);
		Screens.waitFor(() -> mobile.getText().length() > 0);
		assertEquals(owner, mobile.getText().toString());
		assertEquals("万象城" + tag, text(detail, R.id.tv_start_title));
		assertEquals("北站旁" + tag, text(detail, R.id.tv_end_title));
		assertEquals("10", text(detail, R.id.tv_price));
		// The 12300 metres from line show as 13 kilometres.
		assertEquals("共13公里", text(detail, R.id.tv_distance));
		assertEquals("上班时间：07:30", text(detail, R.id.tv_start_time));
		assertEquals("下班时间：17:30", text(detail, R.id.tv_end_time));
		assertEquals("周一 周二 周三 周四 周五  ", text(detail, R.id.tv_cycle));
		// Assembled from province, city, number, brand, model and colour as driver posted them.
		assertEquals("鲁B12345 · 大众 朗逸 · 白色", text(detail, R.id.tv_car_info));
		assertTrue(text(detail, R.id.tv_user_name).startsWith("车主·"));

		assertTrue(detail.findViewById(R.id.btn_submit).isEnabled());
		assertEquals("聊天", text(detail, R.id.btn_submit));
		detail.findViewById(R.id.btn_submit).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the owner as a JSON string whose tx_user_id is the driver's id.
		assertEquals(driver.getString("id"), JSONObject.parseObject(chat.getStringExtra("user")).getString("tx_user_id"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
