/*
 * Drives the car-info flow end to end against the test server. A fresh driver opens the car info
 * screen from the me tab and sees the car the server holds. The test then opens the modify form,
 * types a new plate, picks another car in the picker and submits. Finally it reads the server's
 * copy of the user to check the plate, brand and colour. The picker's result is handed back to the
 * form by hand, using the request code recorded when the form started the picker.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.DriverVerificationInfoActivity;
import com.melsator.txapp.activity.DriverVerificationModifyActivity;
import com.melsator.txapp.activity.SelectCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My car from the me tab: shown, then edited on the registration form. */
@RunWith(RobolectricTestRunner.class)
public class MyCarJobTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test because every step below, from login to the final operator
		// query, goes through TestServer.
		TestServer.start();
	}

	/** Taps the row at this position of the picker's current list. */
	private static void pick(Activity picker, int position) {
		ListView list = (ListView) picker.findViewById(R.id.lv_cars);
		// No row view is passed; the position doubles as the row id.
		list.performItemClick(null, position, position);
	}

	@Test
	public void anEditedCarIsWhatTheServerThenHolds() throws Exception {
		String mobile = WalletJobTest.newDriver();
		Activity info = WalletJobTest.fromMeTab(mobile, R.id.ll_ls_car_info);
		assertEquals(DriverVerificationInfoActivity.class, info.getClass());
		// The info screen fills in after it opens, so the test polls for the car name before
		// checking the plate once.
		Screens.waitFor(() -> Screens.describe(info).contains("大众 - 朗逸"));
		assertTrue(Screens.describe(info), Screens.describe(info).contains("12345"));

		info.findViewById(R.id.tv_update).performClick();
		Activity modify = Screens.next(info);
		assertEquals(DriverVerificationModifyActivity.class, modify.getClass());
		EditText number = (EditText) modify.findViewById(R.id.edt_car_number);
		// Waiting for the loaded plate makes the new text replace the form's own filling instead
		// of being replaced by it.
		Screens.waitFor(() -> number.getText().toString().equals("12345"));
		number.setText("a7788");

		modify.findViewById(R.id.tv_car_name).performClick();
		// Read before Screens.next so the request code the form used is kept for the hand-back
		// below.
		IntentForResult asked = shadowOf(modify).getNextStartedActivityForResult();
		Activity picker = Screens.next(modify);
		assertEquals(SelectCarActivity.class, picker.getClass());
		// Three taps walk the picker's successive lists: row 1, then row 0 twice; these positions
		// fix the 丰田 and 黑色 expected at the end.
		pick(picker, 1);
		pick(picker, 0);
		pick(picker, 0);
		// The picker's result code and intent go back to the form under the recorded request code,
		// as the system would deliver them.
		shadowOf(modify).callOnActivityResult(asked.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		modify.findViewById(R.id.btn_submit).performClick();
		// Submission is asynchronous; the form finishing marks the server's answer.
		Screens.waitFor(modify::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject car = TestServer.operator("user?user=" + mobile).getJSONObject("car");
		// The plate was typed as "a7788" and is held upper-cased.
		assertEquals("A7788", car.getString("car_number"));
		assertEquals("丰田", car.getString("car_brand"));
		assertEquals("黑色", car.getString("car_color"));
	}
}
