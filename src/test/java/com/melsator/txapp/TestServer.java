/*
 * Runs the server process the app's tests talk to and makes direct calls to it. start is
 * synchronized and first asks the server for users; if that succeeds a running server is reused,
 * otherwise a java process is started on port 80 at the address the app's host name resolves to,
 * and start returns once it prints its listening line. post sends form-encoded app requests as
 * other devices would, operator makes GET calls to the operator paths, and newUser chains the SMS
 * request, the code lookup and the login into one step.
 */
package com.melsator.txapp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Starts the stand-in for the app's server (stubs/server) on this machine, at the address the host-name
 * file gives the app's host, and makes its operator calls.
 */
public class TestServer {

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		// The server listens at the address the app's host name resolves to, so the app's own
		// requests reach it.
		String address = InetAddress.getByName("rideshare.example").getHostAddress();
		final Process p = new ProcessBuilder("java", "-cp", System.getProperty("txserver.classpath"), "txserver.Main", "80", address)
				.redirectErrorStream(true).start();
		// The child process is destroyed when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the server prints its first line; null means the process ended first.
		String first = out.readLine();
		if (first == null || !first.startsWith("txserver listening")) {
			throw new IllegalStateException("server did not start: " + first);
		}
		System.out.println(first);
		// Drains the rest of the output so the server never blocks on a full pipe; daemon so it
		// does not keep the JVM alive.
		Thread echo = new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null;) {
					System.out.println(l);
				}
			} catch (Exception ignored) {
			}
		});
		echo.setDaemon(true);
		echo.start();
	}

	private static boolean answers() {
		try {
			// Any failure, such as a refused connection or the connect timeout, counts as no
			// server running.
			operator("user");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An app endpoint called directly, as another user's device would: form fields in, the answer's JSON out. */
	public static JSONObject post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments are read as key, value pairs; with five arguments i runs 0 and 2, and the odd
		// last key is dropped.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(keysAndValues[i], "UTF-8"))
					.append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://rideshare.example/app/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// The "\\A" delimiter reads the whole body as one token; an empty body parses as an empty
		// object.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JSON.parseObject(s.hasNext() ? s.next() : "{}");
		}
	}

	/** Logs another user in through the server's own endpoints; the answer's "user" (id, token, ...). */
	public static JSONObject newUser(String mobile) throws Exception {
		post("/user/smsnew.htm", "mobile", mobile);
		String code = operator("sms?mobile=" + mobile).getString("code");
		return post("user/login.htm", "mobile", mobile, "sms", code).getJSONObject("user");
	}

	/** A mobile number no test has used yet. */
	public static String newMobile() {
		// Eight random zero-padded digits after 139; for example 0.00123 gives 123000 and
		// "13900123000".
		return "139" + String.format("%08d", (int) (Math.random() * 100000000));
	}

	/** An operator call, e.g. operator("sms?mobile=13800000000"); the answer's JSON. */
	public static JSONObject operator(String call) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://rideshare.example/operator/" + call).openConnection();
		// A two-second connect timeout keeps answers quick when nothing is listening.
		c.setConnectTimeout(2000);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JSON.parseObject(s.hasNext() ? s.next() : "{}");
		}
	}
}
