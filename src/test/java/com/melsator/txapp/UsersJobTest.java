/*
 * Drives the app's contacts and profile screens under Robolectric against TestServer. It creates
 * users through the server's HTTP endpoints before logging in through Screens. The passenger and
 * driver helpers register other users with the LINE route. The contacts and search helpers walk
 * from the main screen to the contacts list and the add-friend search, and popupItem and row click
 * list entries whose started screen Screens.next returns. Each test checks both what the screens
 * show and what the server or the local contacts database holds; setUp starts the server and gives
 * every test a fresh mobile, so users of earlier tests never collide.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.AddFriendActivity;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.ContactsActivity;
import com.melsator.txapp.activity.DriverLines;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.OtherDriverVerificationInfo;
import com.melsator.txapp.activity.OtherUserInfoActivity;
import com.melsator.txapp.activity.UserInfoActivity;
import com.melsator.txapp.db.DBContacts;
import com.melsator.txapp.model.c_contacts_sort;
import com.melsator.txapp.model.tb_Contacts;
import com.melsator.txapp.utils.CharacterParser;
import com.melsator.txapp.utils.ContactsPinyinComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, my contacts, adding a friend, my own profile. */
@RunWith(RobolectricTestRunner.class)
public class UsersJobTest extends AppTest {

	/**
	 * The same commute route for every helper user: %d takes the line type, which is 3 when
	 * passenger() publishes it and 1 when driver() does. The profile test expects start_title to
	 * come back on the driver's lines screen.
	 */
	private static final String LINE = "{\"line_type\":%d,\"start_title\":\"五四广场\",\"end_title\":\"石老人\","
			+ "\"start_lat\":36.06,\"start_lng\":120.38,\"end_lat\":36.10,\"end_lng\":120.47,\"start_time\":\"07:30\","
			+ "\"end_time\":\"17:30\",\"mon\":1,\"tue\":1,\"wed\":1,\"thu\":1,\"fri\":1,\"price\":5,\"top_price\":10}";

	/**
	 * The logged-in user's number, which is new in each test.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		mobile = TestServer.newMobile();
	}

	/** Another user, registered as a passenger with a commute line. */
	private static JSONObject passenger(String mobile, String name, String sex) throws Exception {
		// u carries the new user's id and token, which the release post sends for authentication.
		JSONObject u = TestServer.newUser(mobile);
		// A type-3 line posted with passenger info gives the user the name and sex the screens
		// show.
		TestServer.post("release/releasecp.htm", "userid", u.getString("id"), "token", u.getString("token"),
				"params", String.format(LINE, 3), "params_passenger_info", "{\"real_name\":\"" + name + "\",\"sex\":\"" + sex + "\"}");
		return u;
	}

	/** Another user, registered as a driver with a car and a commute line. */
	private static JSONObject driver(String mobile, String name, String sex) throws Exception {
		JSONObject u = TestServer.newUser(mobile);
		// Type 1 with car info makes a driver; the profile test later reads car_brand and
		// car_model back as "大众 - 朗逸".
		TestServer.post("release/releasecd.htm", "userid", u.getString("id"), "token", u.getString("token"),
				"params", String.format(LINE, 1), "params_driver_info", "{\"car_owner_name\":\"" + name + "\",\"car_owner_sex\":\""
						+ sex + "\",\"car_province\":\"鲁\",\"car_city\":\"B\",\"car_number\":\"12345\",\"car_brand\":\"大众\","
						+ "\"car_model\":\"朗逸\",\"car_color\":\"白色\",\"car_oil\":8,\"car_oil_type\":93}");
		return u;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Main screen → messages tab → 通讯录. */
	private static Activity contacts(Activity main) {
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.tv_tab_contacts).performClick();
		// Lets the tab switch finish before ll_contacts, on the messages tab, is clicked.
		Screens.idle();
		main.findViewById(R.id.ll_contacts).performClick();
		Activity contacts = Screens.next(main);
		assertEquals(ContactsActivity.class, contacts.getClass());
		return contacts;
	}

	/** The last popup list's item at the position, clicked. */
	private static void popupItem(int listId, int position) {
		// Takes the application shadow's latest popup, whichever screen showed it. The list id
		// differs per popup: listView for 更多, list_view for a contact's long-press menu.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		// A null view, with the position doubling as the row id, is enough for the list's item
		// listener.
		list.performItemClick(null, position, position);
		Screens.idle();
	}

	/** Contacts → 更多 → 添加拼友 → the mobile typed and searched. */
	private static Activity search(Activity contacts, String mobile) {
		contacts.findViewById(R.id.ll_more).performClick();
		popupItem(R.id.listView, 0);
		Activity add = Screens.next(contacts);
		assertEquals(AddFriendActivity.class, add.getClass());
		// The number is set next and the search clicked without waiting, so callers poll for the
		// result themselves.
		assertTrue(!add.findViewById(R.id.tv_search_friend).isEnabled()); // no number to search yet
		((EditText) add.findViewById(R.id.edt_mobile)).setText(mobile);
		add.findViewById(R.id.tv_search_friend).performClick();
		return add;
	}

	@Test
	public void aProfileShowsTheOtherUserAndAddsThemToContacts() throws Exception {
		// A second fresh number: the profile is found by it, so it must belong to this user alone.
		String otherMobile = TestServer.newMobile();
		JSONObject other = driver(otherMobile, "李明", "男");
		// A birthday of 1990-08-01 gives 狮子座 and an age ending in 岁 on the profile, and the
		// current city comes back as 青岛市.
		TestServer.post("user/setuserdetail.htm", "userid", other.getString("id"), "token", other.getString("token"),
				"params", "{\"user_birthday\":\"1990-08-01\",\"user_current_city\":\"青岛市\"}");
		// The logged-in user is a passenger, and the user whose profile is opened is the driver.
		passenger(mobile, "王芳", "女");

		Activity add = search(contacts(Screens.login(mobile)), otherMobile);
		// The profile opens only after the search's answer arrives, so the started intent is
		// polled for instead of taken at once.
		Screens.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Activity profile = Screens.next(add);
		assertEquals(OtherUserInfoActivity.class, profile.getClass());
		Screens.waitFor(() -> text(profile, R.id.tv_user_name).length() > 0);
		// The name shows as surname plus title: 李明 with 男 gives 李先生.
		assertEquals("李先生", text(profile, R.id.tv_user_name));
		assertEquals("男", text(profile, R.id.tv_user_sex));
		assertEquals("狮子座", text(profile, R.id.tv_user_star));
		assertTrue(text(profile, R.id.tv_user_age).endsWith("岁"));
		assertEquals("青岛市", text(profile, R.id.tv_user_curent));

		profile.findViewById(R.id.tv_add_friend).performClick();
		Screens.waitFor(() -> "已添加到通讯录".equals(ShadowToast.getTextOfLatestToast()));
		// The local record is looked up by the pair of user ids; the test expects IsRecordRepeat
		// to report the pair as stored, and the next assertion checks that the server holds it
		// too.
		tb_Contacts c = new tb_Contacts();
		c.setUser_id_main(TXApplication.GetApp().GetUser().getId());
		c.setUser_id_contact(other.getString("id"));
		assertTrue(new DBContacts().IsRecordRepeat(c));
		assertTrue(TestServer.operator("user?user=" + mobile).getJSONArray("contacts").contains(other.getString("id")));
		// Found again, a contact's profile offers the chat and no more adding.
		add.findViewById(R.id.tv_search_friend).performClick();
		Screens.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Activity again = Screens.next(add);
		Screens.waitFor(() -> text(again, R.id.tv_user_name).length() > 0);
		assertFalse(again.findViewById(R.id.tv_add_friend).isShown());
		assertTrue(again.findViewById(R.id.tv_chat).isShown());

		// The first profile screen stays usable; the driver's lines and car screens open from it.
		profile.findViewById(R.id.ll_lines_d).performClick();
		Activity lines = Screens.next(profile);
		assertEquals(DriverLines.class, lines.getClass());
		Screens.waitFor(() -> text(lines, R.id.tv_start_title_a).length() > 0);
		assertEquals("五四广场", text(lines, R.id.tv_start_title_a));
		// Only one type-1 line was published for this driver, so no second line is shown.
		assertFalse(lines.findViewById(R.id.ll_other_line).isShown());

		profile.findViewById(R.id.ll_driver_info).performClick();
		Activity car = Screens.next(profile);
		assertEquals(OtherDriverVerificationInfo.class, car.getClass());
		Screens.waitFor(() -> text(car, R.id.tv_car_number).length() > 0);
		assertEquals("大众 - 朗逸", text(car, R.id.tv_car_name));
	}

	@Test
	public void myContactsAreInPinyinOrderAndOneIsRemoved() throws Exception {
		// me's id and token let contacts be added directly on the server, before the app logs in
		// and loads them.
		JSONObject me = passenger(mobile, "王芳", "女");
		// Two men, two women and one Latin name; the expected list shows each as surname plus 先生
		// or 女士, and Anna as its first letter: A女士.
		String[][] people = { { "张伟", "男" }, { "Anna", "女" }, { "李雷", "男" }, { "王静", "女" } };
		String li = null;
		for (String[] p : people) {
			String id = passenger(TestServer.newMobile(), p[0], p[1]).getString("id");
			TestServer.post("user/addcontact.htm", "userid", me.getString("id"), "token", me.getString("token"), "contact_user_id", id);
			// Keeps 李雷's id so that the removal can be checked on the server at the end.
			li = p[0].equals("李雷") ? id : li;
		}

		Activity contacts = contacts(Screens.login(mobile));
		ListView list = (ListView) contacts.findViewById(R.id.ls_items);
		// The order follows each name's first pinyin letter: A, then 李 for L, 王 for W, 张 for Z.
		// The logged-in user 王芳 is not in the list.
		assertEquals("[A女士, 李先生, 王女士, 张先生]", names(list));

		// Position 1 is 李先生. getNextStartedActivity takes the intent off the shadow's queue,
		// unlike the peek used elsewhere.
		list.performItemClick(null, 1, 1);
		assertEquals(ChatActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());

		// The long-click listener is called directly with a null view; position 1 is again 李先生,
		// and the popup's first entry removes him.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		popupItem(R.id.list_view, 0);
		Screens.waitFor(() -> "已从通讯录中删除".equals(ShadowToast.getTextOfLatestToast()));
		ListView after = (ListView) contacts.findViewById(R.id.ls_items);
		assertEquals("[A女士, 王女士, 张先生]", names(after));
		// The removal reaches the server: 李雷's id is gone from the user's contacts there.
		assertTrue(!TestServer.operator("user?user=" + mobile).getJSONArray("contacts").contains(li));
	}

	/**
	 * Reads each adapter item's name and returns List.toString, the "[a, b]" form the assertions
	 * compare; the items must be c_contacts_sort.
	 */
	private static String names(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((c_contacts_sort) list.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	@Test
	public void anUnregisteredNumberBringsTheInvitationAndMyOwnNumberMyProfile() throws Exception {
		passenger(mobile, "王芳", "女");
		Activity contacts = contacts(Screens.login(mobile));

		// A fresh number that no user has, so the search finds nobody and the app offers an
		// invitation instead.
		Activity add = search(contacts, TestServer.newMobile());
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该手机号未注册，是否立即邀请好友？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog opens the share board as the latest alert dialog, and its first
		// item is clicked next.
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// the share stand-in's board: 微信 picked
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.idle();
		// The toast text starts with a space, and the comparison is exact.
		assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edt_mobile)).setText(mobile);
		// Searching one's own number opens one's own editable profile, UserInfoActivity, and not
		// another user's profile.
		add.findViewById(R.id.tv_search_friend).performClick();
		Activity mine = Screens.next(add);
		assertEquals(UserInfoActivity.class, mine.getClass());
		// Its answer arrives in this test, and the screen is left: its rows read the logged-in user whenever
		// they are laid out again (its head photo arriving), which must not happen in the next test's app.
		Screens.waitFor(() -> ((ListView) mine.findViewById(R.id.lv_user_info)).getChildCount() > 0);
		Screens.back(mine, add);
	}

	@Test
	public void contactsSortByPinyinWithLatinNamesAmongThem() {
		java.util.List<c_contacts_sort> list = new java.util.ArrayList<c_contacts_sort>();
		for (String name : new String[] { "张先生", "1号", "bob", "Tom", "安女士", "唐女士", "Anna" }) {
			c_contacts_sort c = new c_contacts_sort();
			c.setName(name);
			c.setSort_name(name);
			// Takes the first letter of the name's pinyin, upper-cased; anything outside A–Z, such
			// as "1" from "1号", becomes "#".
			String first = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			c.setSortLetters(first.matches("[A-Z]") ? first : "#");
			list.add(c);
		}
		// Latin and Chinese names mix within a letter: Anna comes before 安女士 and 唐女士 before Tom.
		// "#" names come last.
		java.util.Collections.sort(list, new ContactsPinyinComparator());
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (c_contacts_sort c : list) {
			names.add(c.getName());
		}
		assertEquals("[Anna, 安女士, bob, 唐女士, Tom, 张先生, 1号]", names.toString());
	}

	/** The list's row at the position clicked; the screen it starts. */
	private static Activity row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// Uses the same null-view click as popupItem.
		list.performItemClick(null, position, position);
		return Screens.next(a);
	}

	/** Hands the finished screen's result back to the one that started it. */
	private static void back(Activity to, Activity from) {
		// The result must come from a screen that finished itself; the shadow then delivers its
		// result code and intent to `to` as onActivityResult, and idle runs what that starts.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		Screens.idle();
	}

	@Test
	public void aBirthdayAndHomeTownSavedOnMyProfileAreWhatTheServerHolds() throws Exception {
		passenger(mobile, "王芳", "女");
		Activity main = Screens.login(mobile);
		// The me tab holds ll_user_info; idle lets the tab switch finish first.
		main.findViewById(R.id.tv_tab_user).performClick();
		Screens.idle();
		main.findViewById(R.id.ll_user_info).performClick();
		Activity me = Screens.next(main);
		assertEquals(UserInfoActivity.class, me.getClass());
		// The rows below are clicked by position, so the adapter must be set before any row is
		// used.
		Screens.waitFor(() -> ((ListView) me.findViewById(R.id.lv_user_info)).getAdapter() != null);

		// Position 4 is the birthday row.
		Activity birthday = row(me, R.id.lv_user_info, 4);
		((android.widget.DatePicker) birthday.findViewById(R.id.dp_birthday)).updateDate(1988, 2, 15);
		// DatePicker months count from 0, so updateDate(1988, 2, 15) picks 15 March, which the
		// server later returns as "1988-03-15".
		birthday.findViewById(R.id.tv_confirm).performClick();
		// The birthday screen has finished, and its result goes to the profile, which saves it and
		// shows 保存成功.
		back(me, birthday);
		Screens.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// 户口所在地: 山东省 → 青岛市 → 市南区
		Activity province = row(me, R.id.lv_user_info, 8);
		Activity city = row(province, R.id.country_lvcountry, 2);
		Activity district = row(city, R.id.country_lvcountry, 0);
		((ListView) district.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
		// back asserts that the province screen has finished, so picking the district must close
		// the chain down to it; only its result reaches the profile.
		back(me, province);
		// The save is asynchronous, so the server's user record is polled; the catch keeps polling
		// while detail or the field is missing.
		Screens.waitFor(() -> {
			try {
				return "青岛市".equals(TestServer.operator("user?user=" + mobile).getJSONObject("detail").getString("user_hometown_city"));
			} catch (Exception e) {
				return false;
			}
		});

		// A second user reads the profile through the app's own endpoint, which shows that the
		// saved fields are what other users are served.
		JSONObject other = TestServer.newUser(TestServer.newMobile());
		JSONObject seen = TestServer.post("user/getuserdetail.htm", "userid", other.getString("id"), "token", other.getString("token"),
				"userid_target", TXApplication.GetApp().GetUser().getId());
		assertEquals("1988-03-15", seen.getString("user_birthday"));
		assertEquals("山东省", seen.getString("user_hometown_province"));
		assertEquals("市南区", seen.getString("user_hometown_district"));
	}
}
