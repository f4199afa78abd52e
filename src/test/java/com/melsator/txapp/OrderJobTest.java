/*
 * Exercises the carpool order flow end to end against the test server: setUp starts the server and
 * has a driver and a passenger each publish a line at this test's random place. Each test then
 * drives real screens through Screens, while seeding or checking server state with TestServer
 * posts and operator queries. The helpers build on each other: chat opens ChatActivity logged in
 * as one user, requestScreen goes from that chat to OrderRequestActivity once both lines and the
 * cost list have arrived, and lowerCost round-trips through the cost screen. tapCard and answer
 * carry a request card's screens and their results back into the chat. Server checks read the
 * newest request or order, so each test relies on its own posts being the latest.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.LineDetailActivity;
import com.melsator.txapp.activity.OrderAnswerNoActivity;
import com.melsator.txapp.activity.OrderRequestAskActivity;
import com.melsator.txapp.activity.OrderRequestReaderActivity;
import com.melsator.txapp.activity.PayActivity;
import com.melsator.txapp.activity.SelectOrdersActivity;
import com.melsator.txapp.adapter.MessageChatAdapter;
import com.melsator.txapp.model.c_message;
import com.melsator.txapp.model.c_view_order;
import com.melsator.txapp.activity.OrderPriceAdjustActivity;
import com.melsator.txapp.activity.OrderRequestActivity;
import com.melsator.txapp.service.TXService;

import billing.PaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Orders: ask another user to carpool from the chat, answer a request, read it, pay the shared fare. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest extends AppTest {

	private String driverMobile;
	/**
	 * User records from TestServer.newUser; the tests read their "id", "token" and "mobile" to
	 * post as them or to log in.
	 */
	private JSONObject driver;
	private JSONObject passenger;

	@Before
	public void setUp() throws Exception {
		// Started first, since every later step in setUp posts to it.
		TestServer.start();
		driverMobile = TestServer.newMobile();
		driver = TestServer.newUser(driverMobile);
		// The driver's line has type 1 and top price 12, which is the cost the request screen
		// shows first (checked as "12" below).
		TestServer.post("release/releasecd.htm", "userid", driver.getString("id"), "token", driver.getString("token"),
				"params", line(1, "软件园", "火车站", 12).toJSONString(),
				"params_driver_info", "{\"car_owner_name\":\"王小明\",\"car_owner_sex\":\"男\",\"car_number\":\"B12345\"}");
		passenger = TestServer.newUser(TestServer.newMobile());
		// The passenger's line has type 3 and top price 0; its start title is what the driver sees
		// as the other line on the request screen.
		TestServer.post("release/releasecp.htm", "userid", passenger.getString("id"), "token", passenger.getString("token"),
				"params", line(3, "海景花园", "火车站", 0).toJSONString(),
				"params_passenger_info", "{\"real_name\":\"李丽\",\"sex\":\"女\"}");
	}

	/** A place of this test's own, so the server's new-line notices reach no user of another test. */
	private final double lat = 20 + Math.random() * 20, lng = 100 + Math.random() * 20;

	/**
	 * Builds a line that starts at the test's random point and ends 0.05 degrees of latitude north
	 * of it. Both "price" and "top_price" take topPrice, so line(1, …, 12) gives 12 for each; a
	 * caller that wants another price overwrites "price" afterwards.
	 */
	private JSONObject line(int type, String start, String end, int topPrice) {
		JSONObject l = new JSONObject();
		l.put("start_lat", lat);
		l.put("start_lng", lng);
		l.put("end_lat", lat + 0.05);
		l.put("end_lng", lng);
		l.put("line_type", type);
		l.put("start_title", start);
		l.put("end_title", end);
		l.put("start_time", "07:30");
		l.put("end_time", "18:00");
		l.put("price", topPrice);
		l.put("top_price", topPrice);
		return l;
	}

	/** Logs in as me and opens the chat with the other user as LineDetailActivity does (extra "user", a c_user). */
	private static Activity chat(JSONObject me, JSONObject other, String nick, String sex, int otherType) throws Exception {
		// Logs in before building the chat, so the chat runs as me and the other user is the one
		// passed in.
		Screens.login(me.getString("mobile"));
		JSONObject user = new JSONObject();
		user.put("tx_user_id", other.getString("id"));
		user.put("nick", nick);
		user.put("mobile", other.getString("mobile"));
		user.put("sex", sex);
		user.put("user_type", otherType);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user", user.toJSONString());
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Lets the chat's first posted work run before the caller looks at it.
		Screens.idle();
		return chat;
	}

	/** From the chat's title button to the request screen, both lines shown. */
	private Activity requestScreen(Activity chat) {
		chat.findViewById(R.id.ivTitleBtnRight).performClick();
		// Polls until the click has started a screen, because the click may start it only after
		// queued work runs.
		Screens.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Activity request = Screens.next(chat);
		assertEquals(OrderRequestActivity.class, request.getClass());
		// A filled-in title for the other line shows that the server's lines answer has reached
		// the screen.
		Screens.waitFor(() -> ((TextView) request.findViewById(R.id.tv_start_title_other)).getText().length() > 0);
		// The cost list arrives after the lines; the cost screen needs it.
		Screens.waitFor(() -> ReflectionHelpers.getField(request, "orderPrice") != null);
		return request;
	}

	/** Taps the first cost item's minus the given times on OrderPriceAdjustActivity and hands the costs back. */
	private static void lowerCost(Activity request, int times) {
		// Each tap on the first item's minus lowers the shared cost by one: one tap turns 12 into
		// 11, and twelve taps turn it into 0.
		request.findViewById(R.id.ll_price).performClick();
		Activity adjust = Screens.next(request);
		assertEquals(OrderPriceAdjustActivity.class, adjust.getClass());
		ListView items = adjust.findViewById(R.id.lv_price_list);
		// Lays out the list's rows so that getChildAt(0) exists to be tapped.
		shadowOf(items).populateItems();
		for (int i = 0; i < times; i++) {
			items.getChildAt(0).findViewById(R.id.img_minus).performClick();
		}
		adjust.findViewById(R.id.tv_submit).performClick();
		// Under Robolectric a finished screen's result is not delivered by itself; this passes the
		// cost screen's result code and intent to the request screen's result handling.
		shadowOf(request).receiveResult(adjust.getIntent(), shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
	}

	@Test
	public void aRequestSentFromTheChatReachesTheServerAndTheOtherUser() throws Exception {
		// The driver opens a chat with the passenger, whose user type is given as 2.
		Activity request = requestScreen(chat(driver, passenger, "李女士", "女", 2));
		assertEquals("海景花园", ((TextView) request.findViewById(R.id.tv_start_title_other)).getText().toString());
		assertFalse(request.findViewById(R.id.tv_loading_other).isShown());
		// 12 is the top price of the driver's line posted in setUp.
		assertEquals("12", ((TextView) request.findViewById(R.id.edt_price)).getText().toString());
		// The cost shows in the row that opens the cost screen, the other line's title in the row that opens it.
		assertTrue(request.findViewById(R.id.edt_price).getParent() == request.findViewById(R.id.ll_price)
				&& request.findViewById(R.id.tv_start_title_other).getParent() == request.findViewById(R.id.ll_line_other));

		// Lower the shared cost by one on the cost screen and take it back.
		lowerCost(request, 1);
		assertEquals("11", ((TextView) request.findViewById(R.id.edt_price)).getText().toString());

		((CheckBox) request.findViewById(R.id.cb_agreement)).setChecked(true);
		request.findViewById(R.id.btn_submit).performClick();
		// The send is answered asynchronously, so the test waits for the success toast before it
		// checks whether the screen finished.
		Screens.waitFor(() -> ShadowToast.showedToast("已成功发送拼车请求！"));
		assertTrue(request.isFinishing());

		JSONArray requests = TestServer.operator("requests").getJSONArray("requests");
		// The newest request on the server is the one this test just sent.
		JSONObject rq = requests.getJSONObject(requests.size() - 1);
		assertEquals(passenger.getString("id"), rq.getString("answer_user_id"));
		assertEquals(11, rq.getIntValue("price"));
		String pushes = TestServer.operator("pushes?user=" + passenger.getString("id")).toJSONString();
		// Type 33 is the request card type that tapCard looks for. The check accepts it either
		// JSON-escaped inside a string payload or as plain JSON.
		assertTrue(pushes, pushes.contains("\\\"type\\\":33") || pushes.contains("\"type\":33"));
	}

	@Test
	public void changingToMyOtherLineShowsItsTopPrice() throws Exception {
		// This second line has price 8 but top price 15, and the screen shows 15, so the cost
		// shown comes from top_price. It is posted last and is the line the screen shows first;
		// the change button toggles between the two lines.
		JSONObject second = line(2, "会展中心", "火车站", 15);
		second.put("price", 8);
		TestServer.post("release/releasecd.htm", "userid", driver.getString("id"), "token", driver.getString("token"),
				"params", second.toJSONString());
		Activity request = requestScreen(chat(driver, passenger, "李女士", "女", 2));
		TextView title = request.findViewById(R.id.tv_start_title_mine), price = request.findViewById(R.id.edt_price);
		assertEquals("会展中心 15", title.getText() + " " + price.getText());
		request.findViewById(R.id.tv_change_mine).performClick();
		assertEquals("软件园 12", title.getText() + " " + price.getText());
		request.findViewById(R.id.tv_change_mine).performClick();
		assertEquals("会展中心 15", title.getText() + " " + price.getText());
	}

	/** The driver asks the passenger (played through the server); the passenger's chat shows the request card. */
	private Activity requestCardForPassenger() throws Exception {
		// Plays the driver through the server. requestlines answers with "lines_mine" and
		// "lines_other", and the first of each is sent as the requesting and answering line.
		JSONObject request = TestServer.post("order/requestlines.htm", "user_id_mine", driver.getString("id"), "user_token_mine",
				driver.getString("token"), "user_id_other", passenger.getString("id"), "user_type_mine", "1", "user_type_other", "2");
		// The passenger's chat is open before the request is posted, so the card arrives while it
		// is showing and tapCard's wait covers that arrival.
		Activity chat = chat(passenger, driver, "王先生", "男", 1);
		TestServer.post("order/orderrequest.htm", "userid", driver.getString("id"), "token", driver.getString("token"),
				"price", "12", "price_max", "12", "request_user_type", "1", "answer_user_type", "2",
				"line_request", request.getJSONArray("lines_mine").getJSONObject(0).toJSONString(),
				"line_answer", request.getJSONArray("lines_other").getJSONObject(0).toJSONString());
		return chat;
	}

	private static MessageChatAdapter messages(Activity chat) {
		ListAdapter a = ((ListView) chat.findViewById(R.id.msg_listView)).getAdapter();
		// The list's adapter is wrapped in a HeaderViewListAdapter when the list has headers or
		// footers; unwrapping it reaches the MessageChatAdapter either way.
		return (MessageChatAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** Waits for the card of this type in the chat, taps it and returns the screen it opens. */
	private static Activity tapCard(Activity chat, int type) {
		// The one-element array lets the lambda record the index it finds. The loop does not stop
		// at the first match, so the newest card of that type is the one chosen.
		int[] at = { -1 };
		Screens.waitFor(() -> {
			for (int i = 0; i < messages(chat).getCount(); i++) {
				if (((c_message) messages(chat).getItem(i)).getMessage_type() == type) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		ListView list = chat.findViewById(R.id.msg_listView);
		// Builds the row view for that position directly instead of relying on laid-out children,
		// then taps its line area.
		messages(chat).getView(at[0], null, list).findViewById(R.id.ll_line).performClick();
		return Screens.next(chat);
	}

	/** The answer screen's result handed back to the chat, which posts it. */
	private static void answer(Activity chat, Activity ask) {
		// The answer screen must have finished by itself before its result is handed to the chat.
		assertTrue(ask.isFinishing());
		shadowOf(chat).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
	}

	private static JSONObject lastRequest() throws Exception {
		// Each test reads the last entry, which is the request it just caused.
		JSONArray requests = TestServer.operator("requests").getJSONArray("requests");
		return requests.getJSONObject(requests.size() - 1);
	}

	@Test
	public void anAgreedRequestBecomesAnOrderBothSidesAreToldOfAndCanRead() throws Exception {
		Activity chat = requestCardForPassenger();
		Activity ask = tapCard(chat, 33);
		assertEquals(OrderRequestAskActivity.class, ask.getClass());
		// Waits for the lines to load; the passenger then sees the driver's start title.
		Screens.waitFor(() -> ((TextView) ask.findViewById(R.id.tv_start_title_other)).getText().length() > 0);
		assertEquals("软件园", ((TextView) ask.findViewById(R.id.tv_start_title_other)).getText().toString());
		((CheckBox) ask.findViewById(R.id.cb_agreement)).setChecked(true);
		ask.findViewById(R.id.btn_answer_yes).performClick();
		answer(chat, ask);

		// Status 1 marks an agreed request. An exception while polling counts as "not yet".
		Screens.waitFor(() -> {
			try {
				return lastRequest().getIntValue("status") == 1;
			} catch (Exception e) {
				return false;
			}
		});
		JSONArray orders = TestServer.operator("orders").getJSONArray("orders");
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		assertEquals(driver.getString("id"), order.getString("driver_user_id"));
		assertEquals(passenger.getString("id"), order.getString("passenger_user_id"));
		// The driver is expected to get a push carrying 39 once the order exists.
		assertTrue(TestServer.operator("pushes?user=" + driver.getString("id")).toJSONString().contains("39"));

		// The order card (type 40) reaches the passenger's chat; it opens the reader with both lines and the cost.
		Activity reader = tapCard(chat, 40);
		assertEquals(OrderRequestReaderActivity.class, reader.getClass());
		String shown = Screens.describe(reader);
		// The reader must show the passenger's start, the driver's start and the cost 12, and must
		// no longer show the loading text.
		assertTrue(shown, shown.contains("海景花园") && shown.contains("软件园") && shown.contains("12"));
		assertFalse(shown, shown.contains("加载中"));
		reader.findViewById(R.id.ll_line_other).performClick();
		assertEquals(LineDetailActivity.class, Screens.next(reader).getClass());
	}

	@Test
	public void aRefusedRequestIsARefusalWithItsReason() throws Exception {
		Activity chat = requestCardForPassenger();
		Activity ask = tapCard(chat, 33);
		// Refusing opens OrderAnswerNoActivity for the reason.
		ask.findViewById(R.id.btn_answer_no).performClick();
		Activity no = Screens.next(ask);
		assertEquals(OrderAnswerNoActivity.class, no.getClass());
		((EditText) no.findViewById(R.id.edt_text)).setText("时间不合适");
		no.findViewById(R.id.btn_submit).performClick();
		// The reason goes back to the answer screen first, which then finishes, and only after
		// that is the answer screen's result passed to the chat. This is the order the two screens
		// were stacked in.
		shadowOf(ask).receiveResult(no.getIntent(), shadowOf(no).getResultCode(), shadowOf(no).getResultIntent());
		answer(chat, ask);

		Screens.waitFor(() -> {
			try {
				// Status 2 marks a refused request, and the reason typed on the refusal screen is
				// stored with it.
				return lastRequest().getIntValue("status") == 2;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("时间不合适", lastRequest().getString("reason"));
		String id = lastRequest().getString("id");
		assertTrue(TestServer.operator("pushes?user=" + driver.getString("id")).toJSONString().contains("时间不合适"));
		// A refused request must leave no order whose request_id is this request's id.
		assertTrue(TestServer.operator("orders").getJSONArray("orders").stream()
				.noneMatch(o -> id.equals(((JSONObject) o).getString("request_id"))));
	}

	@Test
	public void aRequestWithoutTheAgreementOrWithAZeroPriceIsNotSent() throws Exception {
		// Counts requests before the screen opens, so the check at the end shows that nothing was
		// added.
		int before = TestServer.operator("requests").getJSONArray("requests").size();
		Activity request = requestScreen(chat(driver, passenger, "李女士", "女", 2));
		// The first submit is made without the agreement box ticked and gives only a toast.
		request.findViewById(R.id.btn_submit).performClick();
		assertEquals("拼车请求需要同意拼车协议", ShadowToast.getTextOfLatestToast());
		Screens.tapLink(request.findViewById(R.id.tv_agreement), "《拼车协议》");
		// The agreement link opens a screen whose "title" extra names the agreement.
		assertEquals("拼车协议", Screens.next(request).getIntent().getStringExtra("title"));

		// Twelve minus taps bring the cost from 12 to 0.
		lowerCost(request, 12);
		assertEquals("0", ((TextView) request.findViewById(R.id.edt_price)).getText().toString());
		((CheckBox) request.findViewById(R.id.cb_agreement)).setChecked(true);
		request.findViewById(R.id.btn_submit).performClick();
		assertEquals("请注意，您的价格为 0", ShadowToast.getTextOfLatestToast());
		// Lets any send the submit might have queued run before the request count is checked
		// again.
		Screens.idle();
		assertTrue(!request.isFinishing());
		assertEquals(before, TestServer.operator("requests").getJSONArray("requests").size());
	}

	@Test
	public void thePassengerPaysAnOrderFromHomeAndPaymentAnswersUnpaid() throws Exception {
		// The driver asks and the passenger agrees, both through the server.
		JSONObject lines = TestServer.post("order/requestlines.htm", "user_id_mine", driver.getString("id"), "user_token_mine",
				driver.getString("token"), "user_id_other", passenger.getString("id"), "user_type_mine", "1", "user_type_other", "2");
		// The request is posted for 12, with 12 as its upper limit.
		TestServer.post("order/orderrequest.htm", "userid", driver.getString("id"), "token", driver.getString("token"),
				"price", "12", "price_max", "12", "request_user_type", "1", "answer_user_type", "2",
				"line_request", lines.getJSONArray("lines_mine").getJSONObject(0).toJSONString(),
				"line_answer", lines.getJSONArray("lines_other").getJSONObject(0).toJSONString());
		// The passenger agrees through the server, which is what creates the order to be paid.
		TestServer.post("order/orderrequestansweryes.htm", "userid", passenger.getString("id"), "token", passenger.getString("token"),
				"request_id", lastRequest().getString("id"));

		// Logs in as the passenger; the returned screen is the home screen.
		Activity main = Screens.login(passenger.getString("mobile"));
		main.findViewById(R.id.ll_pay).performClick();
		Activity orders = Screens.next(main);
		assertEquals(SelectOrdersActivity.class, orders.getClass());
		ListView list = orders.findViewById(R.id.ls_orders);
		// Waits until exactly one order is listed, the one just made.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		c_view_order order = (c_view_order) list.getAdapter().getItem(0);
		assertEquals(lastRequest().getString("id"), order.getRequest_id());
		// Lays out the rows so that getChildAt(0) exists for the item click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);

		Activity pay = Screens.next(orders);
		assertEquals(PayActivity.class, pay.getClass());
		TextView result = pay.findViewById(R.id.tv_pay_result);
		pay.findViewById(R.id.tv_pay).performClick();
		// The first tap reports the order as unpaid because PaymentService has not marked it paid
		// yet.
		assertEquals("未支付，请稍后再试", result.getText().toString());

		// Marks the order paid by its id; the same button then reports success for 12.
		PaymentService.setPaid(order.getId());
		pay.findViewById(R.id.tv_pay).performClick();
		assertEquals("支付成功：￥12元", result.getText().toString());
	}
}
