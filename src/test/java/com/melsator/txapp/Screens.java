/*
 * Drives the app's screens under Robolectric. launch builds the manifest's launcher activity and
 * moves past the splash; next and start build whatever activity a screen started; back ends a
 * screen through its controller and brings back the one it covered. Controllers live in a static
 * map keyed by activity and cleared on each launch, so back can only end or resume screens that
 * start has made since then. waitFor idles the main looper in a polling loop with a fifteen-second
 * limit, because server answers arrive on other threads. login and the tests call it after every
 * asynchronous step.
 */
package com.melsator.txapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as Android would: the launcher intent, the screens each one starts, and what they show. */
public class Screens {

	/** The screens started here since the launch, to take one through the rest of its life. */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	/** Starts the launcher activity the manifest declares and lets the splash time pass. */
	public static Activity launch() {
		// Drops the controllers of screens from an earlier launch.
		controllers.clear();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
		// Eleven seconds of main-looper time cover the splash screen's delay before it starts the
		// next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		return next(splash);
	}

	/**
	 * Starts the app, logs in with the SMS code the server sends to the mobile number and returns the
	 * screen LoginActivity.Skip leads to.
	 */
	public static Activity login(String mobile) throws Exception {
		return login(launch(), mobile);
	}

	/** Logs in on this login screen as login(mobile) does. */
	public static Activity login(Activity login, String mobile) throws Exception {
		((android.widget.EditText) login.findViewById(R.id.edt_mobile)).setText(mobile);
		login.findViewById(R.id.btn_sms).performClick();
		// The SMS button is disabled once the code has been requested; only then is the code read
		// back from the server's operator query.
		waitFor(() -> !login.findViewById(R.id.btn_sms).isEnabled());
		((android.widget.EditText) login.findViewById(R.id.edt_sms)).setText(TestServer.operator("sms?mobile=" + mobile).getString("code"));
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Right after login the app binds its push client and stores the user the server answers over the
		// row it has; a person takes longer than that to go on.
		waitFor(() -> {
			java.util.ArrayList<com.melsator.txapp.model.sc_user> rows = new java.util.ArrayList<>();
			// Reads every stored user row. A non-empty bd_user_id on the last row shows that the
			// push client is bound and the user has been stored.
			new com.melsator.txapp.db.DBUser().Query(TXApplication.GetApp().GetUDBR(), "SELECT * FROM tb_user", rows);
			String cid = rows.isEmpty() ? null : rows.get(rows.size() - 1).getBd_user_id();
			return cid != null && !cid.equals("");
		});
		return next(login);
	}

	/** The activity that the given one started last, created and shown. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Returns null when the screen started nothing.
		return intent == null ? null : start(intent);
	}

	/** The activity the intent names (a tapped notification's), created and shown. */
	public static Activity start(Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
		// Records the controller so that back can later pause, stop and destroy this screen.
		controllers.put(c.get(), c);
		idle();
		return c.get();
	}

	/**
	 * Presses back on a screen. One that finishes is ended as Android ends it, and the screen it covered
	 * (null: none), stopped meanwhile, comes back to the front.
	 */
	public static void back(Activity a, Activity under) {
		a.onBackPressed();
		if (a.isFinishing()) {
			// This mirrors Android's order: the finishing screen is paused, the covered screen is
			// restarted and resumed, and only then is the finished one stopped and destroyed.
			ActivityController<? extends Activity> top = controllers.remove(a).pause();
			if (under != null) {
				controllers.get(under).pause().stop().restart().resume();
			}
			top.stop().destroy();
		}
		idle();
	}

	/** Idles the main looper until the condition holds (answers from the server arrive on other threads). */
	public static void waitFor(java.util.function.BooleanSupplier done) {
		// After fifteen seconds of the condition staying false, the wait fails the test with an
		// AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				// A short sleep gives other threads time to post their answers before the looper
				// is idled again.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the link a text view makes of these words, as a finger on them would. */
	public static void tapLink(TextView v, String words) {
		// A negative index means the words are absent, which leaves no spans and makes the method
		// throw.
		int at = v.getText().toString().indexOf(words);
		android.text.style.ClickableSpan[] links = at < 0 ? new android.text.style.ClickableSpan[0]
				: ((android.text.Spanned) v.getText()).getSpans(at, at + words.length(), android.text.style.ClickableSpan.class);
		if (links.length == 0) {
			throw new AssertionError("no link on " + words + " in " + v.getText());
		}
		// Calls the first clickable span over the words, as a tap on them would.
		links[0].onClick(v);
	}

	/** The screen's title and the texts it shows, one line. */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(": ");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views and everything inside them are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Collects texts depth-first in child order, each non-empty one in brackets.
			sb.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}
}
