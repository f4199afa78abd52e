// Stand-in for the push SDK (Getui), which can't be had. It gives the app a client id the way the
// push service does and then hands it the payloads that the stand-in for the app's server
// (stubs/server, txserver.Main) queued for that client id, as the SDK's broadcasts:
//   action 10002 with "clientid" once initialised, action 10001 with the "payload" bytes per message.
// The payloads come from polling http://rideshare.example/getui/poll?clientid=<cid> on a
// background thread (200 = one payload, 204 = none within the wait); each broadcast is posted on
// the main thread.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class PushManager {

	/** The action the app's push receivers listen for (the one service/TXService registers). */
	private static final String ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";
	private static final String POLL_URL = "http://rideshare.example/getui/poll?wait=20&clientid=";
	private static final int GET_MSG_DATA = 10001;
	private static final int GET_CLIENTID = 10002;

	private static PushManager instance;

	private Context context;
	private String clientId;
	private Thread poller;
	private HttpURLConnection current;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Takes the client id kept for this app (a new one on first use), starts polling for its
	 * messages and tells the app the id.
	 */
	public void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String cid;
		synchronized (this) {
			this.context = app;
			SharedPreferences sp = app.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
			cid = sp.getString("clientid", null);
			if (cid == null) {
				// The client id is a random UUID with its dashes removed, made and kept on the
				// device, where the real SDK gets its client id by registering with its own push
				// service.
				cid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("clientid", cid).apply();
			}
			if (!cid.equals(clientId) && current != null) {
				// A poll still waiting for another id ends now; the next one asks for this id.
				current.disconnect();
			}
			clientId = cid;
			if (poller == null) {
				poller = new Thread(new Runnable() {
					@Override
					public void run() {
						poll();
					}
				}, "push-poll");
				poller.setDaemon(true);
				poller.start();
			}
		}
		Bundle extras = new Bundle();
		extras.putInt("action", GET_CLIENTID);
		extras.putString("clientid", cid);
		deliver(extras);
	}

	/** Broadcasts the extras to the app on the main thread. */
	private void deliver(final Bundle extras) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context c;
				synchronized (PushManager.this) {
					c = context;
				}
				if (instance != PushManager.this) {
					return;
				}
				Intent intent = new Intent(ACTION);
				intent.setPackage(c.getPackageName());
				intent.putExtras(extras);
				c.sendBroadcast(intent);
			}
		});
	}

	private void poll() {
		// The poller ends with its process: once another instance stands for the push service, this one stops.
		while (instance == this) {
			String cid;
			HttpURLConnection conn = null;
			synchronized (this) {
				cid = clientId;
			}
			try {
				conn = (HttpURLConnection) new URL(POLL_URL + URLEncoder.encode(cid, "UTF-8")).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				synchronized (this) {
					current = conn;
				}
				int code = conn.getResponseCode();
				if (code == 200) {
					byte[] payload = read(conn.getInputStream());
					if (payload.length > 0) {
						Bundle extras = new Bundle();
						extras.putInt("action", GET_MSG_DATA);
						extras.putByteArray("payload", payload);
						deliver(extras);
					}
				} else if (code != 204) {
					pause();
				}
			} catch (IOException e) {
				boolean switched;
				synchronized (this) {
					switched = !cid.equals(clientId);
				}
				if (!switched) {
					pause();
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				synchronized (this) {
					if (current == conn) {
						current = null;
					}
				}
			}
		}
	}

	/** Waits a little before asking again after a failed poll. */
	private static void pause() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
