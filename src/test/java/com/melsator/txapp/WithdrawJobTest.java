/*
 * Tests the wallet's 转出 button through to the withdraw request. tapWithdraw opens the wallet
 * through WalletJobTest's helpers and taps the button once the server's balance shows. started
 * takes the screen the tap opens, and fill submits the form. Each test sets a driver's
 * verification state and balance on the server, then checks which screen opens, the toast and the
 * balance the server keeps.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.DriverVerificationRealActivity;
import com.melsator.txapp.activity.DriververificationRequestActivity;
import com.melsator.txapp.activity.WalletInfoActivity;
import com.melsator.txapp.activity.WithdrawActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Withdraw ("转出") from the wallet to an Alipay account, and the gates before it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** Opens the wallet, waits for the balance and taps "转出"; the wallet. */
	private static Activity tapWithdraw(String mobile, String balance) throws Exception {
		Activity wallet = WalletJobTest.fromMeTab(mobile, R.id.ll_ls_user_wallet);
		// The tap is made only after the balance has loaded; with 9 the wallet refuses on its own,
		// as aBalanceUnderTenOpensNoWithdrawal shows.
		Screens.waitFor(() -> ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString().equals(balance));
		assertEquals("转出", ((TextView) wallet.findViewById(R.id.tv_deposit)).getText().toString());
		wallet.findViewById(R.id.tv_deposit).performClick();
		return wallet;
	}

	private static Activity started(Activity from) {
		Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Screens.next(from);
	}

	private static int balance(String mobile) throws Exception {
		// Reads the balance from the server, not the screen, so the assertions check what was
		// debited there.
		return TestServer.operator("user?user=" + mobile).getIntValue("balance");
	}

	private static void fill(Activity withdraw, String account, String amount) {
		((EditText) withdraw.findViewById(R.id.edt_account_id)).setText(account);
		((EditText) withdraw.findViewById(R.id.edt_amout)).setText(amount);
		withdraw.findViewById(R.id.tv_submit).performClick();
	}

	@Test
	public void aVerifiedDriverWithdrawsToAlipay() throws Exception {
		String mobile = WalletJobTest.newDriver();
		// The driver is marked as passed, which the wallet needs before it opens the withdraw
		// screen.
		TestServer.operator("verify?user=" + mobile + "&result=pass");
		TestServer.operator("wallet?user=" + mobile + "&amount=50");

		Activity withdraw = started(tapWithdraw(mobile, "50"));
		assertEquals(WithdrawActivity.class, withdraw.getClass());
		// Prefilled from the car owner name that newDriver sent.
		assertEquals("张三", ((EditText) withdraw.findViewById(R.id.edt_real_name)).getText().toString());
		// The amount is read as a whole number: the field takes digits only.
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, ((EditText) withdraw.findViewById(R.id.edt_amout)).getInputType());
		withdraw.findViewById(R.id.tv_withdraw_explain).performClick();
		assertEquals("提现说明", Screens.next(withdraw).getIntent().getStringExtra("title"));
		fill(withdraw, "zhangsan@alipay.example", "20");
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		// Advances the main looper's clock by 300 ms, so work the screen posted with a delay after
		// the toast runs before the next started screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Activity info = Screens.next(withdraw);
		assertEquals(WalletInfoActivity.class, info.getClass());
		assertTrue(Screens.describe(info), Screens.describe(info).contains("申请成功"));
		// 50 - 20 = 30: the withdrawal is debited on the server at once.
		assertEquals(30, balance(mobile));
	}

	@Test
	public void anAmountUnderTenIsNotSent() throws Exception {
		String mobile = WalletJobTest.newDriver();
		TestServer.operator("verify?user=" + mobile + "&result=pass");
		TestServer.operator("wallet?user=" + mobile + "&amount=50");

		Activity withdraw = started(tapWithdraw(mobile, "50"));
		fill(withdraw, "zhangsan@alipay.example", "9");
		// Checked right after the click without waiting, so the refusal comes from the screen
		// before any request; the balance stays at 50.
		assertEquals("抱歉，10元以下提现，请联系同行客服处理", ShadowToast.getTextOfLatestToast());
		assertEquals(50, balance(mobile));
	}

	@Test
	public void aBalanceUnderTenOpensNoWithdrawal() throws Exception {
		String mobile = WalletJobTest.newDriver();
		TestServer.operator("verify?user=" + mobile + "&result=pass");
		TestServer.operator("wallet?user=" + mobile + "&amount=9");

		Activity wallet = tapWithdraw(mobile, "9");
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("抱歉，10元以下提现，请联系同行客服处理", ShadowToast.getTextOfLatestToast());
		// No screen was started, so the tap only showed the toast.
		assertNull(shadowOf(wallet).peekNextStartedActivity());
	}

	@Test
	public void anUnverifiedDriverIsSentToVerification() throws Exception {
		String mobile = WalletJobTest.newDriver();
		// No verify call is made, so the driver is unverified and the tap leads to verification.
		TestServer.operator("wallet?user=" + mobile + "&amount=50");

		assertEquals(DriverVerificationRealActivity.class, started(tapWithdraw(mobile, "50")).getClass());
	}

	@Test
	public void aPassengerIsToldWithdrawalIsForDrivers() throws Exception {
		String mobile = TestServer.newMobile();
		JSONObject u = TestServer.newUser(mobile);
		// A type-3 line with passenger info makes the user a passenger.
		TestServer.post("release/releasecp.htm", "userid", u.getString("id"), "token", u.getString("token"),
				"params", WalletJobTest.line(3, ""),
				"params_passenger_info", "{\"real_name\":\"李四\",\"sex\":\"女\"}");
		TestServer.operator("wallet?user=" + mobile + "&amount=50");

		Activity request = started(tapWithdraw(mobile, "50"));
		assertEquals(DriververificationRequestActivity.class, request.getClass());
		Screens.waitFor(() -> Screens.describe(request).contains("乘客暂不支持充值及转出"));
		assertEquals(50, balance(mobile));
	}
}
