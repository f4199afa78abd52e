/*
 * Walks a new user through first login against the test server. The user chooses driver or
 * passenger, fills the verification form and publishes lines on the release screens; the test then
 * checks the server's copy of the user. The static helpers at the bottom handle dialogs, popups
 * and lists. chooseAddress works the address screen the caller just started, taps the first hit
 * and hands the result back through returnResult. chooseTime turns two wheels in the latest popup
 * with synthetic drags, while pickItem and tickDays tap rows in the latest list dialog. Each
 * helper idles the main looper around its taps, so it must follow the tap that opened its dialog,
 * popup or screen.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.DriverVerificationActivity;
import com.melsator.txapp.activity.IdentityChoiceActivity;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.activity.PassengerVerificationActivity;
import com.melsator.txapp.activity.ReleaseADActivity;
import com.melsator.txapp.activity.ReleaseAPActivity;
import com.melsator.txapp.activity.ReleaseBDActivity;
import com.melsator.txapp.activity.ReleaseBPActivity;
import com.melsator.txapp.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First login: choose a role, register the car or the passenger, publish the first and the second line. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest extends AppTest {

	/**
	 * A fresh phone number per test, so each login is a first login.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		mobile = TestServer.newMobile();
	}

	@Test
	public void driverRegistersTheCarAndPublishesTheFirstLine() throws Exception {
		Activity choice = Screens.login(mobile);
		// A mobile with no role yet lands on the identity choice.
		assertEquals(IdentityChoiceActivity.class, choice.getClass());
		choice.findViewById(R.id.btn_driver).performClick();
		Activity form = Screens.next(choice);
		assertEquals(DriverVerificationActivity.class, form.getClass());

		((EditText) form.findViewById(R.id.edt_owner_name)).setText("张伟");
		form.findViewById(R.id.rb_boy).performClick();
		form.findViewById(R.id.tv_car_province).performClick();
		pickItem(0); // 京
		form.findViewById(R.id.tv_car_city).performClick();
		pickItem(2); // C
		((EditText) form.findViewById(R.id.edt_car_number)).setText("a1234");
		form.findViewById(R.id.tv_car_name).performClick();
		Activity cars = Screens.next(form);
		// Three taps walk the car picker's successive lists, taking row 0 each time.
		clickRow(cars, R.id.lv_cars, 0);
		clickRow(cars, R.id.lv_cars, 0);
		clickRow(cars, R.id.lv_cars, 0);
		returnResult(form, cars);
		form.findViewById(R.id.tv_car_oil).performClick();
		// The fuel tap shows two list dialogs in turn: consumption, then fuel type.
		pickItem(2); // 8L
		pickItem(1); // 97
		assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
		form.findViewById(R.id.btn_submit).performClick();
		Activity release = Screens.next(form);
		assertEquals(ReleaseADActivity.class, release.getClass());
		// Submit stays disabled until the route and times are filled.
		assertTrue(!release.findViewById(R.id.btn_submit).isEnabled());

		release.findViewById(R.id.ll_start).performClick();
		chooseAddress(release, "五四广场");
		release.findViewById(R.id.ll_end).performClick();
		chooseAddress(release, "青岛北站");
		Screens.waitFor(() -> ((TextView) release.findViewById(R.id.tv_price_msg)).getText().length() > 0);
		release.findViewById(R.id.ll_end_time).performClick();
		// The hour wheel turned 7 items and the ten-minute wheel 3 give "07:30".
		chooseTime(7, 3);
		release.findViewById(R.id.ll_back_time).performClick();
		chooseTime(18, 0);
		release.findViewById(R.id.ll_cycle).performClick();
		// The dialog starts with Monday to Friday ticked; toggling row 4 (Friday) off and row 5
		// (Saturday) on gives 周一 周二 周三 周四 周六.
		tickDays(4, 5); // Mon-Thu and Sat
		release.findViewById(R.id.btn_minus).performClick();
		// Read after one minus, so price is one under the route's cap.
		int price = Integer.parseInt(((TextView) release.findViewById(R.id.price)).getText().toString());
		release.findViewById(R.id.btn_submit).performClick();
		// Publishing is asynchronous; the test waits until the screen has started the next one.
		Screens.waitFor(() -> shadowOf(release).peekNextStartedActivity() != null);
		Activity main = Screens.next(release);
		assertEquals(MainActivity.class, main.getClass());

		JSONObject user = TestServer.operator("user?user=" + mobile);
		assertEquals("京C", user.getJSONObject("car").getString("car_province") + user.getJSONObject("car").getString("car_city"));
		assertEquals("A1234", user.getJSONObject("car").getString("car_number"));
		JSONObject line = user.getJSONArray("lines").getJSONObject(0);
		assertLine(line, 1, "五四广场", "青岛北站", "07:30", "18:00", "周一 周二 周三 周四 周六");
		assertEquals(price, line.getIntValue("line_price"));
		// Because price was read after one minus from the cap, the held maximum is price + 1.
		assertEquals(price + 1, line.getIntValue("line_price_max"));

		// The second line: the price cap comes from the car registered with the first.
		main.findViewById(R.id.tv_setother).performClick();
		Activity other = Screens.next(main);
		assertEquals(ReleaseBDActivity.class, other.getClass());
		other.findViewById(R.id.ll_start).performClick();
		chooseAddress(other, "青岛北站");
		other.findViewById(R.id.ll_end).performClick();
		chooseAddress(other, "李村商圈");
		// A non-empty price message means the second route has been measured.
		Screens.waitFor(() -> text(other, R.id.tv_price_msg).length() > 0);
		other.findViewById(R.id.ll_end_time).performClick();
		// 17 hours and 5 ten-minute steps give "17:50".
		chooseTime(17, 5);
		other.findViewById(R.id.ll_back_time).performClick();
		chooseTime(22, 0);
		// No days are chosen here, so the default Monday to Friday is held.
		other.findViewById(R.id.btn_submit).performClick();
		Screens.waitFor(other::isFinishing);
		JSONObject b = TestServer.operator("user?user=" + mobile).getJSONArray("lines").getJSONObject(1);
		assertLine(b, 2, "青岛北站", "李村商圈", "17:50", "22:00", "周一 周二 周三 周四 周五");
		assertEquals(Integer.parseInt(text(other, R.id.price)), b.getIntValue("line_price"));
		// The B line's held cap is 3, the floor checked in the price-cap test.
		assertEquals(3, b.getIntValue("line_price_max"));
	}

	@Test
	public void driverTakesAHeadPhotoFromTheGalleryCroppedAndUploaded() throws Exception {
		Activity choice = Screens.login(mobile);
		choice.findViewById(R.id.btn_driver).performClick();
		Activity form = Screens.next(choice);
		form.findViewById(R.id.img_head_photo).performClick();
		Screens.idle();
		// The photo menu is the application's latest popup window; its list holds the choices.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// Row 1 is tapped with a real row view from the adapter.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1); // 本地图片
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writeImage(picked, 400);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// The picked image leads straight to a crop request.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop app writes the cut image where the screen asked.
		writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 100);
		// The result carries no data; the form reads the file it named as EXTRA_OUTPUT.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload is asynchronous; the test waits until the app's user has a non-empty photo,
		// then requires it to equal the server's.
		Screens.waitFor(() -> TXApplication.GetApp().GetUser().getHead_photo() != null
				&& !TXApplication.GetApp().GetUser().getHead_photo().equals(""));
		assertEquals(TestServer.operator("user?user=" + mobile).getString("head_photo"), TXApplication.GetApp().GetUser().getHead_photo());
	}

	/**
	 * Makes the parent folders and writes a size × size PNG filled with blue; PNG ignores the
	 * quality value of 100.
	 */
	static void writeImage(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void passengerGivesTheNameAndPublishesTheFirstLineThenTheSecond() throws Exception {
		Activity choice = Screens.login(mobile);
		choice.findViewById(R.id.btn_passenger).performClick();
		Activity form = Screens.next(choice);
		assertEquals(PassengerVerificationActivity.class, form.getClass());
		// Submit is disabled while the name is empty.
		assertTrue(!form.findViewById(R.id.btn_submit).isEnabled());
		// The agreement link opens a screen whose "title" extra is 服务协议.
		Screens.tapLink(form.findViewById(R.id.tv_fwxy), "《服务协议》");
		assertEquals("服务协议", Screens.next(form).getIntent().getStringExtra("title"));
		((EditText) form.findViewById(R.id.edt_owner_name)).setText("李");
		form.findViewById(R.id.rb_girl).performClick();
		form.findViewById(R.id.btn_submit).performClick();
		// The toast prompting for a line shows as the form moves on to the line screen.
		assertEquals("您还没有设置上下班线路，请设置", ShadowToast.getTextOfLatestToast());
		Activity release = Screens.next(form);
		assertEquals(ReleaseAPActivity.class, release.getClass());
		// Hour 8 and 0 ten-minute steps give "08:00"; publish leaves the back time unset, which
		// the server holds as "NO".
		Activity main = publish(release, "青岛火车站", "青岛大学", 8, 0, true);
		assertEquals(MainActivity.class, main.getClass());
		JSONObject a = TestServer.operator("user?user=" + mobile).getJSONArray("lines").getJSONObject(0);
		assertLine(a, 3, "青岛火车站", "青岛大学", "08:00", "NO", "周一 周二 周三 周四 周六");
		assertEquals("李", TestServer.operator("user?user=" + mobile).getString("real_name"));
		Screens.waitFor(() -> "青岛火车站".equals(text(main, R.id.tv_start_title_a)));

		// The home screen's "set the other line" opens the second line; the home screen shows it after.
		main.findViewById(R.id.tv_setother).performClick();
		Activity other = Screens.next(main);
		assertEquals(ReleaseBPActivity.class, other.getClass());
		publish(other, "栈桥", "台东步行街", 17, 3, false);
		// The second-line screen finishes instead of starting another, hence opensNext false.
		assertTrue(other.isFinishing());
		JSONArray lines = TestServer.operator("user?user=" + mobile).getJSONArray("lines");
		assertLine(lines.getJSONObject(1), 4, "栈桥", "台东步行街", "17:30", "NO", "周一 周二 周三 周四 周六");
		// Handing its result to the home screen is what makes row B show the new start.
		returnResult(main, other);
		Screens.waitFor(() -> "栈桥".equals(text(main, R.id.tv_start_title_b)));
	}

	@Test
	public void theDriverFormChecksNamePlateAndSex() throws Exception {
		Activity choice = Screens.login(mobile);
		choice.findViewById(R.id.btn_driver).performClick();
		Activity form = Screens.next(choice);
		View submit = form.findViewById(R.id.btn_submit);
		assertTrue(!submit.isEnabled()); // nothing filled in
		((EditText) form.findViewById(R.id.edt_owner_name)).setText("张");
		((EditText) form.findViewById(R.id.edt_car_number)).setText("a123");
		assertTrue(!submit.isEnabled()); // no car, no fuel use yet
		form.findViewById(R.id.tv_car_name).performClick();
		Activity cars = Screens.next(form);
		clickRow(cars, R.id.lv_cars, 0);
		clickRow(cars, R.id.lv_cars, 0);
		clickRow(cars, R.id.lv_cars, 0);
		returnResult(form, cars);
		form.findViewById(R.id.tv_car_oil).performClick();
		// The first item of both fuel dialogs; the form passes car_oil 6 for this choice.
		pickItem(0);
		pickItem(0);
		assertTrue(submit.isEnabled());
		submit.performClick();
		// Checks run in a fixed order: owner name ("张" is refused), plate ("A123" is refused),
		// then sex; each fix moves the next toast forward.
		assertEquals("请输入真实有效的车辆驾驶人！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_owner_name)).setText("张伟");
		submit.performClick();
		assertEquals("请输入真实有效的车牌号！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_car_number)).setText("a1234");
		submit.performClick();
		assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
		// While any check fails, no screen is started.
		assertEquals(null, shadowOf(form).peekNextStartedActivity());
		form.findViewById(R.id.rb_girl).performClick();
		submit.performClick();
		// The next screen receives the car as JSON in the "usercarJson" extra.
		JSONObject car = JSONObject.parseObject(Screens.next(form).getIntent().getStringExtra("usercarJson"));
		assertEquals("A1234", car.getString("car_number"));
		assertEquals("女", car.getString("car_owner_sex"));
		assertEquals(6, car.getIntValue("car_oil"));
	}

	@Test
	public void theDriversPriceIsCappedByRouteFuelAndSurchargeNeverUnderThree() throws Exception {
		Screens.login(mobile);
		// The server's fuel prices are saved here and put back in the finally block, so later
		// tests see them unchanged.
		JSONObject was = TestServer.operator("oil");
		TestServer.operator("oil?p93=1&p97=7.5&attach=0.25");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseADActivity.class)
					.putExtra("usercarJson", "{\"car_oil\":12,\"car_oil_type\":1}");
			Activity release = Robolectric.buildActivity(ReleaseADActivity.class, intent).setup().get();
			Screens.idle();
			release.findViewById(R.id.ll_start).performClick();
			chooseAddress(release, "五四广场");
			release.findViewById(R.id.ll_end).performClick();
			chooseAddress(release, "青岛流亭国际机场");
			Screens.waitFor(() -> text(release, R.id.tv_price_msg).length() > 0);
			double km = Double.parseDouble(text(release, R.id.tv_price_msg).split("公里")[0]);
			// Over 20 km the computed cap is at least 12 (0.12 × 7.5 × 20 / 2 × 1.25 = 11.25,
			// rounded up), well above the floor of 3.
			assertTrue(km > 20);
			// Litres per 100 km × price × km, halved, plus the 0.25 surcharge, rounded up: for 30
			// km, 0.12 × 7.5 × 30 = 27, / 2 = 13.5, × 1.25 = 16.875, so cap 17.
			int cap = (int) Math.ceil(12 / 100.0 * 7.5 * km / 2 * 1.25);
			assertEquals("" + cap, text(release, R.id.price));
			release.findViewById(R.id.btn_plus).performClick();
			assertEquals("请将价格设置在0-" + cap + "内", ShadowToast.getTextOfLatestToast());
			assertEquals("" + cap, text(release, R.id.price));

			// A short route: the cap does not go under 3.
			release.findViewById(R.id.ll_end).performClick();
			chooseAddress(release, "青岛万象城");
			// On a short route the computed cap falls under 3, and the screen shows 3 instead.
			Screens.waitFor(() -> text(release, R.id.price).equals("3"));
			assertTrue(text(release, R.id.tv_price_msg).endsWith("最高限价为：3元/每人/每次"));
		} finally {
			TestServer.operator("oil?p93=" + was.getString("car_oil_price_93") + "&p97=" + was.getString("car_oil_price_97")
					+ "&attach=" + was.getString("car_attach_price"));
		}
	}

	@Test
	public void aPassengerWithoutARealNameGivesItBeforeTheLineIsSent() throws Exception {
		Screens.login(mobile);
		// As the identity change passes it for a user who never gave a name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseAPActivity.class).putExtra("passengerJson", "{}");
		Activity release = Robolectric.buildActivity(ReleaseAPActivity.class, intent).setup().get();
		Screens.idle();
		release.findViewById(R.id.ll_start).performClick();
		chooseAddress(release, "栈桥");
		release.findViewById(R.id.ll_end).performClick();
		chooseAddress(release, "青岛北站");
		release.findViewById(R.id.ll_end_time).performClick();
		chooseTime(8, 0);
		release.findViewById(R.id.ll_back_time).performClick();
		chooseTime(18, 0);
		// With no real name given, submitting starts the passenger form for a result, and no line
		// reaches the server.
		release.findViewById(R.id.btn_submit).performClick();
		Screens.idle();
		assertEquals(PassengerVerificationActivity.class.getName(),
				shadowOf(release).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(0, TestServer.operator("user?user=" + mobile).getJSONArray("lines").size());
	}

	/** Fills a line screen (no price) and submits it; the screen it opens, if any. */
	static Activity publish(Activity release, String from, String to, int hour, int tenMinutes, boolean opensNext) {
		release.findViewById(R.id.ll_start).performClick();
		chooseAddress(release, from);
		release.findViewById(R.id.ll_end).performClick();
		chooseAddress(release, to);
		release.findViewById(R.id.ll_end_time).performClick();
		chooseTime(hour, tenMinutes);
		release.findViewById(R.id.ll_back_time).performClick();
		Screens.idle();
		// Instead of turning wheels, the back-time popup is left through its left button, so no
		// back time is set.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_left).performClick();
		release.findViewById(R.id.ll_cycle).performClick();
		tickDays(4, 5);
		release.findViewById(R.id.btn_submit).performClick();
		// Screens that open another are waited on until they start it; the others until they
		// finish.
		Screens.waitFor(() -> opensNext ? shadowOf(release).peekNextStartedActivity() != null : release.isFinishing());
		return opensNext ? Screens.next(release) : null;
	}

	static void assertLine(JSONObject line, int type, String from, String to, String start, String back, String cycle) {
		assertEquals(type, line.getIntValue("line_type"));
		assertEquals(from, line.getString("line_start_title"));
		assertEquals(to, line.getString("line_end_title"));
		assertEquals(start, line.getString("start_time"));
		assertEquals(back, line.getString("back_time"));
		// Trimmed so spaces around the stored day list do not affect the comparison.
		assertEquals(cycle, line.getString("cycle").trim());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps an item of the list dialog shown last. */
	static void pickItem(int position) {
		Screens.idle();
		// The caller's previous tap must have opened a list AlertDialog; any other latest dialog
		// fails the cast.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = d.getListView();
		// A real row view from the adapter is passed, with the position also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Screens.idle();
	}

	/** In the weekday dialog shown last (Mon-Fri ticked), toggles the given rows and confirms. */
	static void tickDays(int... positions) {
		Screens.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = d.getListView();
		for (int p : positions) {
			list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
	}

	static void clickRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Screens.idle();
	}

	/** Hands the result the finished screen set back to the screen that started it for one. */
	static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// receiveResult finds the request code by matching this intent against the caller's
		// started-for-result intents, so finished must be a screen the caller started for a
		// result.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Screens.idle();
	}

	/** On the address screen the caller opened: types the place, taps the first hit and goes back. */
	static void chooseAddress(Activity caller, String place) {
		Activity select = Screens.next(caller);
		((EditText) select.findViewById(R.id.edt_addr)).setText(place);
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// Polls until the first hit's tv_title equals the place exactly, so the tap lands on the
		// searched place and not on an earlier list.
		Screens.waitFor(() -> list.getAdapter().getCount() > 0
				&& place.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("tv_title")));
		clickRow(select, R.id.list_view, 0);
		returnResult(caller, select);
	}

	/** In the time popup shown last: turns the hour wheel and the ten-minute wheel, then confirms. */
	static void chooseTime(int hour, int tenMinutes) {
		Screens.idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		// The wheel with id min takes the hour and the wheel with id sec the ten-minute step.
		turn((WheelView) v.findViewById(R.id.min), hour);
		turn((WheelView) v.findViewById(R.id.sec), tenMinutes);
		v.findViewById(R.id.tv_pop_confirm).performClick();
		Screens.idle();
	}

	/** Drags the wheel up by the given number of items and lets it come to rest. */
	static void turn(WheelView wheel, int items) {
		// The drag distance taken as one item: 18 scaled pixels doubled, 36 px at a scaled density
		// of 1.
		float h = 18 * wheel.getResources().getDisplayMetrics().scaledDensity * 2;
		long t = SystemClock.uptimeMillis();
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Four moves per item, each a quarter item higher and 50 ms later; for 3 items, 12 moves
		// end at y = 1000 - 108 with h = 36.
		for (int i = 1; i <= items * 4; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10, y - i * h / 4, 0));
		}
		// The last move lands exactly items × h up, 500 ms after the timed moves, and the up
		// follows 10 ms later at the same y.
		long end = t + items * 200 + 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, 10, y - items * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, end + 10, MotionEvent.ACTION_UP, 10, y - items * h, 0));
		// One second of looper time lets the wheel settle before its current item must equal the
		// count turned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(items, wheel.getCurrentItem());
	}
}
