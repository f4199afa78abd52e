/*
 * Checks the promotion screen against the test server. An operator call registers a promotion for
 * this test's user, who then logs in, and PromotionActivity lists it. Tapping the promotion opens
 * a popup whose WebView posts the page with the user's id and token. PostingWebView, installed as
 * the WebView shadow by the class's Config, records that post so page() can wait for it, and
 * popup() reads the latest popup from the application's shadow. A share link passed to the page's
 * WebViewClient must lead to a toast, a red-packet wake counted by the server, and a new popup
 * showing the same page.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsator.txapp.activity.PromotionActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Promotions: the server's promotion listed, its page opened in the popup, its share link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PromotionJobTest.PostingWebView.class)
public class PromotionJobTest extends AppTest {

	/** Robolectric's WebView, which also records the page it is told to post to (it fetches nothing). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Null until the page has been posted; page() polls on it.
		 */
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The body is decoded as UTF-8 so the test can compare it with "userid=…&token=…".
			postedData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	private String mobile;

	@Before
	public void setUp() throws Exception {
		MyLinesJobTest.shift = Math.random() * 10;
		TestServer.start();
		mobile = TestServer.newMobile();
	}

	/**
	 * The latest popup the app showed from any screen, or null if none has been shown yet.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The popup's page, once it has been posted. */
	private static PostingWebView page(PopupWindow p) {
		// Shadow.extract returns a PostingWebView because the class's Config installs it as the
		// shadow of every WebView.
		PostingWebView web = Shadow.extract(p.getContentView().findViewById(R.id.web_detail));
		Screens.waitFor(() -> web.postedUrl != null);
		return web;
	}

	@Test
	public void aPromotionsShareLinkWakesTheRedPacket() throws Exception {
		JSONObject u = MyLinesJobTest.publish(mobile, true);
		// The URL includes the test's mobile number, so the promotion registered here is this
		// test's own.
		String url = "http://carpool.example/active/a" + mobile + ".html";
		TestServer.operator("active?url=" + url + "&share_title=hb&share_text=go&share_url=http://carpool.example/s.html"
				+ "&share_image=http://carpool.example/s.png&active_image=http://carpool.example/a.png");
		Screens.login(mobile);

		// Nothing in the app opens the promotions screen; it is started as its intent would be.
		Activity promotions = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		ListView list = promotions.findViewById(R.id.ls_web);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, promotions.findViewById(R.id.ll_noactive_info).getVisibility());

		// A tap: the dim background fades in, then the popup posts the page with userid and token.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Runs a second of main-looper time so that the delayed work of the background fade is
		// done before the popup is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> popup() != null && popup().isShowing());
		PopupWindow first = popup();
		PostingWebView web = page(first);
		assertEquals(url, web.postedUrl);
		assertEquals("userid=" + u.getString("id") + "&token=" + u.getString("token"), web.postedData);

		// The page's share link: shared, then the wake call, and the page is shown again.
		WebView view = (WebView) first.getContentView().findViewById(R.id.web_detail);
		// The share link is handed straight to the page's WebViewClient, as the WebView would do
		// when the page navigates to it.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "http://carpool.example/active/*!CMD_SHARE_WX_APPMESSAGE!");
		Screens.waitFor(() -> " 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitFor(() -> {
			try {
				return TestServer.operator("user?user=" + mobile).getIntValue("red_packet_wakes") == 1;
			} catch (Exception e) {
				return false;
			}
		});
		// After sharing, a new popup replaces the first and posts the same page again.
		Screens.waitFor(() -> popup() != first && popup().isShowing());
		assertNotSame(first, popup());
		assertEquals(url, page(popup()).postedUrl);
		assertTrue(!first.isShowing());

		// 分享 turns share mode on; the button then reads 取消.
		promotions.findViewById(R.id.tv_share_promotion).performClick();
		assertEquals("点击活动分享", ShadowToast.getTextOfLatestToast());
		assertEquals("取消", ((TextView) promotions.findViewById(R.id.tv_share_promotion)).getText().toString());
	}
}
