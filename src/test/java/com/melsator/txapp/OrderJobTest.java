package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.OrderPriceAdjustActivity;
import com.melsator.txapp.activity.OrderRequestActivity;
import com.melsator.txapp.service.TXService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders: ask another user to carpool from the chat, answer a request, read it, pay the shared fare. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest extends AppTest {

	private String driverMobile;
	private JSONObject passenger;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		driverMobile = TestServer.newMobile();
		JSONObject driver = TestServer.newUser(driverMobile);
		TestServer.post("release/releasecd.htm", "userid", driver.getString("id"), "token", driver.getString("token"),
				"params", line(1, "软件园", "火车站", 12).toJSONString(),
				"params_driver_info", "{\"car_owner_name\":\"王小明\",\"car_owner_sex\":\"男\",\"car_number\":\"B12345\"}");
		passenger = TestServer.newUser(TestServer.newMobile());
		TestServer.post("release/releasecp.htm", "userid", passenger.getString("id"), "token", passenger.getString("token"),
				"params", line(3, "海景花园", "火车站", 0).toJSONString(),
				"params_passenger_info", "{\"real_name\":\"李丽\",\"sex\":\"女\"}");
	}

	private static JSONObject line(int type, String start, String end, int topPrice) {
		JSONObject l = new JSONObject();
		l.put("line_type", type);
		l.put("start_title", start);
		l.put("end_title", end);
		l.put("start_time", "07:30");
		l.put("end_time", "18:00");
		l.put("price", topPrice);
		l.put("top_price", topPrice);
		return l;
	}

	/** The chat with the passenger, opened as LineDetailActivity opens it (extra "user", a c_user). */
	private Activity chatWithPassenger() throws Exception {
		Screens.login(driverMobile);
		// Android hands a newly registered connectivity receiver the sticky state at once (MainActivity's).
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle();
		JSONObject user = new JSONObject();
		user.put("tx_user_id", passenger.getString("id"));
		user.put("nick", "李女士");
		user.put("mobile", passenger.getString("mobile"));
		user.put("sex", "女");
		user.put("user_type", 2);
		// Android creates TXService for the chat's bindService and hands its binder over; Robolectric needs it named.
		TXService service = Robolectric.buildService(TXService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), TXService.class), service.onBind(null));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user", user.toJSONString());
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		Screens.idle();
		return chat;
	}

	/** From the chat's title button to the request screen, both lines shown. */
	private Activity requestScreen(Activity chat) {
		chat.findViewById(R.id.ivTitleBtnRight).performClick();
		Screens.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Activity request = Screens.next(chat);
		assertEquals(OrderRequestActivity.class, request.getClass());
		Screens.waitFor(() -> ((TextView) request.findViewById(R.id.tv_start_title_other)).getText().length() > 0);
		return request;
	}

	@Test
	public void aRequestSentFromTheChatReachesTheServerAndTheOtherUser() throws Exception {
		Activity request = requestScreen(chatWithPassenger());
		assertEquals("海景花园", ((TextView) request.findViewById(R.id.tv_start_title_other)).getText().toString());
		assertEquals("12", ((TextView) request.findViewById(R.id.edt_price)).getText().toString());

		// Lower the shared cost by one on the cost screen and take it back.
		request.findViewById(R.id.ll_price).performClick();
		Activity adjust = Screens.next(request);
		assertEquals(OrderPriceAdjustActivity.class, adjust.getClass());
		ListView items = adjust.findViewById(R.id.lv_price_list);
		shadowOf(items).populateItems();
		items.getChildAt(0).findViewById(R.id.img_minus).performClick();
		adjust.findViewById(R.id.tv_submit).performClick();
		shadowOf(request).receiveResult(adjust.getIntent(), shadowOf(adjust).getResultCode(), shadowOf(adjust).getResultIntent());
		assertEquals("11", ((TextView) request.findViewById(R.id.edt_price)).getText().toString());

		((CheckBox) request.findViewById(R.id.cb_agreement)).setChecked(true);
		request.findViewById(R.id.btn_submit).performClick();
		Screens.waitFor(() -> ShadowToast.showedToast("已成功发送拼车请求！"));
		assertTrue(request.isFinishing());

		JSONArray requests = TestServer.operator("requests").getJSONArray("requests");
		JSONObject rq = requests.getJSONObject(requests.size() - 1);
		assertEquals(passenger.getString("id"), rq.getString("answer_user_id"));
		assertEquals(11, rq.getIntValue("price"));
		String pushes = TestServer.operator("pushes?user=" + passenger.getString("id")).toJSONString();
		assertTrue(pushes, pushes.contains("\\\"type\\\":33") || pushes.contains("\"type\":33"));
	}
}
