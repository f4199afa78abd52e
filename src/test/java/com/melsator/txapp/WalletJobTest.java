/*
 * Checks the wallet screens against the balance and records set on the server. It also provides
 * the static helpers that the verification and withdraw tests share: newDriver registers a driver
 * and line builds the line JSON. meTab, open and fromMeTab log in and open a me-tab entry, and
 * every test class starts the server in setUp before using them.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.UserWalletActivity;
import com.melsator.txapp.activity.WalletDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet from the me tab: the balance and the records the server holds. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** A driver with a car and a main line, registered as the app's ReleaseAD screen does; the user's mobile. */
	static String newDriver() throws Exception {
		String mobile = TestServer.newMobile();
		JSONObject u = TestServer.newUser(mobile);
		// The line carries a price of 5 under a top price of 10; car_owner_name 张三 is what the
		// withdraw screen later fills in as the real name.
		TestServer.post("release/releasecd.htm", "userid", u.getString("id"), "token", u.getString("token"),
				"params", line(1, ",\"price\":5,\"top_price\":10"),
				"params_driver_info", "{\"car_owner_name\":\"张三\",\"car_owner_sex\":\"男\",\"car_province\":\"鲁\",\"car_city\":\"B\",\"car_number\":\"12345\",\"car_brand\":\"大众\",\"car_model\":\"朗逸\",\"car_color\":\"白色\",\"car_oil\":8,\"car_oil_type\":0}");
		return mobile;
	}

	/**
	 * A main line of this type at a place of its own, so that it matches no other test's line (the server
	 * pushes a new line to the users whose lines match it, and a push can reach a later test's app).
	 */
	static String line(int type, String more) {
		// The start latitude is in [20, 40) and the longitude in [80, 120), and the end lies 0.1
		// degrees of latitude north. `more` is appended raw before the closing brace, so it must
		// be empty or begin with a comma.
		double lat = 20 + Math.random() * 20, lng = 80 + Math.random() * 40;
		return "{\"line_type\":" + type + ",\"start_title\":\"东站\",\"end_title\":\"西站\",\"start_time\":\"08:00\",\"end_time\":\"18:00\""
				+ ",\"start_lat\":" + lat + ",\"start_lng\":" + lng + ",\"end_lat\":" + (lat + 0.1) + ",\"end_lng\":" + lng + more + "}";
	}

	/** Logs the user in and shows the me tab; the main screen. */
	static Activity meTab(String mobile) throws Exception {
		Activity main = Screens.login(mobile);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.tv_tab_user).performClick();
		Screens.idle();
		return main;
	}

	/** Taps the me tab's entry with this id; the screen it starts. */
	static Activity open(Activity main, int entry) {
		main.findViewById(entry).performClick();
		// The entry's screen may open only after a server answer, so the started intent is polled
		// for.
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Screens.next(main);
	}

	static Activity fromMeTab(String mobile, int entry) throws Exception {
		return open(meTab(mobile), entry);
	}

	@Test
	public void theWalletShowsTheBalanceAndRecordsTheServerHolds() throws Exception {
		String mobile = newDriver();
		// Money in of 30, then 12 with action_type=1, which the balance below counts as money out:
		// 30 - 12 = 18.
		TestServer.operator("wallet?user=" + mobile + "&amount=30&comment=top");
		TestServer.operator("wallet?user=" + mobile + "&amount=12&action_type=1&comment=fare");

		Activity wallet = fromMeTab(mobile, R.id.ll_ls_user_wallet);
		assertEquals(UserWalletActivity.class, wallet.getClass());
		TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
		Screens.waitFor(() -> balance.getText().toString().equals("18"));

		GridView grid = (GridView) wallet.findViewById(R.id.gv_action);
		// There are two actions; position 1 opens the records.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Activity detail = Screens.next(wallet);
		assertEquals(WalletDetailActivity.class, detail.getClass());
		ListView list = (ListView) detail.findViewById(R.id.ls);
		// Both records must have loaded before the screen is described.
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		String shown = Screens.describe(detail);
		assertTrue(shown, shown.contains("fare") && shown.contains("top"));
		// Money out reads negative, money in positive.
		assertTrue(shown, shown.contains("[-12 元]") && shown.contains("[+30 元]"));
	}
}
