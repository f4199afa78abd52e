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
		String address = InetAddress.getByName("rideshare.example").getHostAddress();
		final Process p = new ProcessBuilder("java", "-cp", System.getProperty("txserver.classpath"), "txserver.Main", "80", address)
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String first = out.readLine();
		if (first == null || !first.startsWith("txserver listening")) {
			throw new IllegalStateException("server did not start: " + first);
		}
		System.out.println(first);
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
			operator("user");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** An operator call, e.g. operator("sms?mobile=13800000000"); the answer's JSON. */
	public static JSONObject operator(String call) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://rideshare.example/operator/" + call).openConnection();
		c.setConnectTimeout(2000);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return JSON.parseObject(s.hasNext() ? s.next() : "{}");
		}
	}
}
