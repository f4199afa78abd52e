package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.InfoLineActivity;
import com.melsator.txapp.activity.LineDetailActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.NewsActivity;
import com.melsator.txapp.activity.WebkitActivity;
import com.melsator.txapp.activity.myLineDetailActivity;
import com.melsator.txapp.db.DBMessage;
import com.melsator.txapp.db.DBNotify;
import com.melsator.txapp.service.TXService;
import com.melsator.txapp.view.xlistview.MsgListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat with another user, send my line, receive pushes while the app runs, read the carpool notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** A line JSON at the given start and end (the same places match). */
	private static String line(int type, double lat, double lng) {
		JSONObject l = new JSONObject();
		l.put("line_type", type);
		l.put("start_title", "软件园");
		l.put("start_city", "青岛市");
		l.put("start_lat", lat);
		l.put("start_lng", lng);
		l.put("end_title", "火车站");
		l.put("end_city", "青岛市");
		l.put("end_lat", lat + 0.05);
		l.put("end_lng", lng + 0.05);
		l.put("start_time", "08:00");
		l.put("end_time", "18:00");
		l.put("mon", 1);
		l.put("price", 10);
		return l.toJSONString();
	}

	/** A passenger with an open commute line, logged in through the server's endpoints. */
	private static JSONObject passenger(String mobile, String name) throws Exception {
		JSONObject u = TestServer.newUser(mobile);
		TestServer.post("release/releasecp.htm", "userid", u.getString("id"), "token", u.getString("token"),
				"params", line(3, 36.1, 120.4), "params_passenger_info", "{\"real_name\":\"" + name + "\",\"sex\":\"女\"}");
		return u;
	}

	/** A chat message sent by the user (the other side) through the server. */
	private static JSONObject say(JSONObject from, String to, int type, String text, JSONObject params) throws Exception {
		JSONObject m = new JSONObject();
		m.put("message_type", type);
		m.put("message_direction", 1);
		m.put("message_text", text);
		m.put("message_time", System.currentTimeMillis());
		m.put("sender_user_id", from.getString("id"));
		m.put("sender_user_token", from.getString("token"));
		m.put("receiver_user_id", to);
		m.put("message_params", params);
		return TestServer.post("push/pushchatmsg.htm", "txmessagechat", m.toJSONString());
	}

	private static String me() {
		return TXApplication.GetApp().GetUser().getId();
	}

	/** The texts of the messages stored for the conversation with the other user, newest page. */
	private static String stored(String other) {
		StringBuilder sb = new StringBuilder();
		for (com.melsator.txapp.model.c_message m : new DBMessage().QueryMessagePage(me(), other, 0)) {
			sb.append('[').append(m.getMessage_text()).append(']');
		}
		return sb.toString();
	}

	/** Logs in to the main screen. */
	private static Activity login(String mobile) throws Exception {
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		return main;
	}

	/** What waits on the server for the user's push client. */
	private static String pushesFor(String user) throws Exception {
		return TestServer.operator("pushes?user=" + user).toJSONString();
	}

	/** Opens the messages tab of the main screen and taps the conversation row. */
	private static Activity openChatFromMessagesTab(Activity main) {
		main.findViewById(R.id.tv_tab_contacts).performClick();
		Screens.idle();
		ListView rows = (ListView) main.findViewById(R.id.ls_contacts);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		return Screens.next(main);
	}

	/** Whether a chat message with the text waits on the server for the user's push client. */
	private static boolean pushed(JSONObject user, String text) {
		try {
			return pushesFor(user.getString("id")).contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the chat's "更多" menu; its list. */
	private static ListView more(Activity chat) {
		chat.findViewById(R.id.ll_more).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
	}

	/** The face panel's page showing the faces from page * NUM on. */
	private static GridView facePage(Activity chat, int page) {
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.face_pager);
		Object first = new java.util.ArrayList<>(TXApplication.GetApp().GetFaceMap().values()).get(page * TXApplication.NUM);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);
			if (first.equals(g.getAdapter().getItem(0))) {
				return g;
			}
		}
		throw new AssertionError("no face page " + page + " among " + pager.getChildCount());
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** A finger pulling the list down by the given pixels and letting go. */
	private static void pull(View list, int by) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= by; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y + 50, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + by + 60, MotionEvent.ACTION_UP, 10, by + 60, 0));
		Screens.idle();
	}

	/** A person's pause: work the app posted a moment ahead (the chat's re-read, 50 ms after it comes to the front) runs. */
	private static void pause() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Screens.idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void chatWithAnotherUserThroughTheServer() throws Exception {
		String mine = TestServer.newMobile();
		JSONObject me = passenger(mine, "王丽");
		JSONObject other = TestServer.newUser(TestServer.newMobile());
		assertEquals(0, say(other, me.getString("id"), 0, "你好，还能拼车吗", null).getIntValue("errorcode"));
		for (int i = 1; i <= 20; i++) {
			say(other, me.getString("id"), 0, "第" + i + "条", null);
		}

		Activity main = login(mine);
		// The pushes reach the app while it runs: stored, counted on the messages tab, notified.
		Screens.waitFor(() -> "21".equals(((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString()));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		Activity chat = openChatFromMessagesTab(main);
		assertEquals(ChatActivity.class, chat.getClass());
		// The chat reads its messages again a moment after it comes to the front, before a person pulls.
		pause();
		Screens.waitFor(() -> Screens.describe(chat).contains("第20条"));
		MsgListView rows = (MsgListView) chat.findViewById(R.id.msg_listView);

		// The newest page shows; pulling the message list down pages back to the first message.
		assertEquals(20, rows.getAdapter().getCount() - 2);
		rows.setSelection(0);
		Screens.idle();
		pull(rows, 300);
		Screens.waitFor(() -> Screens.describe(chat).contains("你好，还能拼车吗"));
		assertEquals(21, rows.getAdapter().getCount() - 2);

		// Faces: the face button opens the paged panel; a tapped face puts its code in the message,
		// the delete key takes a whole code away, and the face sent shows as an image.
		chat.findViewById(R.id.face_btn).performClick();
		Screens.idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		EditText msg = (EditText) chat.findViewById(R.id.msg_et);
		tap(facePage(chat, 0), 0);
		((ViewPager) chat.findViewById(R.id.face_pager)).setCurrentItem(1);
		Screens.idle();
		tap(facePage(chat, 1), 3);
		assertEquals("[呲牙][微笑]", msg.getText().toString());
		tap(facePage(chat, 1), TXApplication.NUM);
		assertEquals("[呲牙]", msg.getText().toString());
		chat.findViewById(R.id.send_btn).performClick();
		Screens.waitFor(() -> pushed(other, "[呲牙]"));
		Screens.idle();
		TextView face = (TextView) rows.getAdapter().getView(rows.getAdapter().getCount() - 2, null, rows).findViewById(R.id.tv_message);
		assertEquals(1, ((Spanned) face.getText()).getSpans(0, face.length(), ImageSpan.class).length);

		// "更多" → "常用消息": each of the five phrases is sent as it is tapped.
		String[] phrases = {"你好，请问现在还可以拼车吗？", "价格还可以再调整一下不？", "时间和具体线路，我可以略微调整下", "我发了申请，你接受下吧", "OK了，明天见！"};
		for (int i = 0; i < phrases.length; i++) {
			ListView menu = more(chat);
			menu.performItemClick(null, 2, 2);
			menu.performItemClick(null, i, i);
		}
		Screens.waitFor(() -> java.util.Arrays.stream(phrases).allMatch(p -> pushed(other, p) && stored(other.getString("id")).contains(p)));

		// "更多" → "了解如何拼车": the help page.
		more(chat).performItemClick(null, 0, 0);
		Activity help = Screens.next(chat);
		assertEquals(WebkitActivity.class, help.getClass());
		assertEquals("http://carpool.example/app/help0001.html ", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

		// My line typed in the chat goes to the server for the other user's push client.
		msg.setText("明早八点软件园见");
		chat.findViewById(R.id.send_btn).performClick();
		Screens.waitFor(() -> pushed(other, "明早八点软件园见"));
		Screens.waitFor(() -> stored(other.getString("id")).contains("明早八点软件园见"));

		// The other user's reply shows live in the open chat and is stored.
		say(other, me.getString("id"), 0, "好的，明天见", null);
		Screens.waitFor(() -> Screens.describe(chat).contains("好的，明天见"));
		assertTrue(stored(other.getString("id")).contains("好的，明天见"));

		// The other user has no line: the order button tells so.
		chat.findViewById(R.id.ivTitleBtnRight).performClick();
		Screens.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Activity info = Screens.next(chat);
		assertEquals(InfoLineActivity.class, info.getClass());
		assertEquals("对方无与您匹配的车主线路", ((TextView) info.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void backFromAReadChatTheMessagesTabShowsNoUnread() throws Exception {
		String mine = TestServer.newMobile();
		JSONObject me = passenger(mine, "王丽");
		say(passenger(TestServer.newMobile(), "李明"), me.getString("id"), 0, "在吗", null);
		Activity main = login(mine);
		TextView badge = ((View) main.findViewById(R.id.tv_tab_contacts).getParent()).findViewById(R.id.tv_msg_count);
		Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE);

		Activity chat = openChatFromMessagesTab(main);
		Screens.waitFor(() -> Screens.describe(chat).contains("在吗"));
		// Brought to the front, the chat reads its messages again a moment later, before a person goes back.
		pause();
		Screens.back(chat, main);
		assertEquals(View.GONE, badge.getVisibility());
		ListView rows = (ListView) main.findViewById(R.id.ls_contacts);
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_msg_count).getVisibility());
	}

	@Test
	public void sendMyLineAndOpenTheOthersLineCard() throws Exception {
		String mine = TestServer.newMobile();
		JSONObject me = passenger(mine, "王丽");
		JSONObject other = passenger(TestServer.newMobile(), "李明");
		JSONObject hisLine = TestServer.post("search/userlinesp.htm", "userid", other.getString("id")).getJSONArray("lines").getJSONObject(0);
		JSONObject card = new JSONObject();
		card.put("line", hisLine);
		say(other, me.getString("id"), 17, "这是我的拼车线路，点击可查看", card);
		JSONObject mineCard = new JSONObject();
		mineCard.put("line", TestServer.post("search/userlinesp.htm", "userid", me.getString("id")).getJSONArray("lines").getJSONObject(0));
		say(other, me.getString("id"), 17, "这是我的拼车线路，点击可查看", mineCard);

		Activity main = login(mine);
		Screens.waitFor(() -> stored(other.getString("id")).contains("这是我的拼车线路"));
		Activity chat = openChatFromMessagesTab(main);
		assertEquals(ChatActivity.class, chat.getClass());

		// "更多" → "发我的线路给TA" → my line: sent as a line card for the other user.
		chat.findViewById(R.id.ll_more).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
		menu.performItemClick(null, 1, 1);
		Screens.waitFor(() -> menu.getAdapter().getCount() == 1 && menu.getAdapter().getItem(0) instanceof com.melsator.txapp.model.sc_line_info);
		menu.performItemClick(null, 0, 0);
		Screens.waitFor(() -> {
			try {
				return pushesFor(other.getString("id")).contains("\"message_type\":17");
			} catch (Exception e) {
				return false;
			}
		});

		// The other user's card opens his line.
		ListView rows = (ListView) chat.findViewById(R.id.msg_listView);
		Screens.waitFor(() -> rows.getAdapter().getCount() > 1);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.ll_line).performClick();
		Activity detail = Screens.next(chat);
		assertEquals(LineDetailActivity.class, detail.getClass());

		// A card of my own line opens it as mine.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.ll_line).performClick();
		assertEquals(myLineDetailActivity.class, Screens.next(chat).getClass());
	}

	@Test
	public void aChatAfterAPushServiceWasStoppedIsStoredOnce() throws Exception {
		String mine = TestServer.newMobile();
		JSONObject me = passenger(mine, "王丽");
		login(mine);
		// The system stopped an earlier run of the push service; the running one receives alone.
		Robolectric.buildService(TXService.class).create().destroy();
		JSONObject other = passenger(TestServer.newMobile(), "李明");
		say(other, me.getString("id"), 0, "在吗", null);
		Screens.waitFor(() -> stored(other.getString("id")).contains("在吗"));
		pause();
		assertEquals("[在吗]", stored(other.getString("id")));
	}

	@Test
	public void aPayloadForAnotherUserIsDropped() throws Exception {
		String mine = TestServer.newMobile();
		passenger(mine, "王丽");
		login(mine);
		String cid = TXApplication.GetApp().GetUser().getBd_user_id();
		// Someone who used this device before is still bound to its push client on the server.
		JSONObject before = TestServer.newUser(TestServer.newMobile());
		TestServer.post("user/bindgt.htm", "userid", before.getString("id"), "token", before.getString("token"), "bd_user_id", cid);
		JSONObject sender = TestServer.newUser(TestServer.newMobile());
		say(sender, before.getString("id"), 0, "不是给你的", null);
		Screens.waitFor(() -> {
			try {
				return !TestServer.operator("pushes?clientid=" + cid).toJSONString().contains("不是给你的");
			} catch (Exception e) {
				return false;
			}
		});
		pause();
		assertEquals("", stored(sender.getString("id")));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aMatchingNewLineBringsANoticeThatNewsListsAndOpens() throws Exception {
		String mine = TestServer.newMobile();
		passenger(mine, "王丽");
		Activity main = login(mine);

		// A driver publishes a line that matches mine: the server sends me a line notice.
		JSONObject driver = TestServer.newUser(TestServer.newMobile());
		JSONObject line = JSONObject.parseObject(line(1, 36.1, 120.4));
		line.put("top_price", 20);
		TestServer.post("release/releasecd.htm", "userid", driver.getString("id"), "token", driver.getString("token"),
				"params", line.toJSONString(), "params_driver_info",
				"{\"car_owner_name\":\"张强\",\"car_owner_sex\":\"男\",\"car_number\":\"B12345\",\"car_province\":\"鲁\",\"car_city\":\"B\"}");
		Screens.waitFor(() -> new DBNotify().query_notify_new_count() == 1);

		main.findViewById(R.id.tv_tab_contacts).performClick();
		main.findViewById(R.id.ll_news).performClick();
		Activity news = Screens.next(main);
		assertEquals(NewsActivity.class, news.getClass());
		Screens.waitFor(() -> Screens.describe(news).contains("张先生发布了顺路线路"));
		assertEquals(0, new DBNotify().query_notify_new_count());
		ListView list = (ListView) news.findViewById(R.id.ls_news);
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Activity detail = Screens.next(news);
		assertEquals(LineDetailActivity.class, detail.getClass());
	}
}
