// Stand-in for the app's own HTTP server (which can't be had). A small working replacement that
// keeps users, SMS codes, lines, contacts, order requests, orders, chat messages, photos, wallet
// records and verification state in memory, and stands in for the SMS gateway and the push
// service's server side.
//
// Run:   java -cp <classes>:fastjson-1.2.83.jar txserver.Main [port [address]]
// The port defaults to 80 and the address to 127.0.0.1 (a loopback address: it listens on this machine only). The app reaches it through the JVM host-name file stubs/hosts
// (-Djdk.net.hosts.file=stubs/hosts maps the app's host names to 127.0.0.1).
// -Dtxserver.radius=<metres> sets the search radius (default 5000).
//
// App endpoints: POST (or GET) /app/<path> or /<path>; repeated slashes are collapsed, the first
// value of a repeated form key counts, and every answer is HTTP 200 with a JSON body in the
// sc_errorcode envelope (see Api). GET /upload/images/headphoto/<file> serves uploaded head photos.
// GET / answers a plain page (the app reads only its Date header).
//
// SMS gateway stand-in: user/smsnew.htm makes a 6-digit code and prints "SMS to <mobile>: <code>".
//
// Push service, server side: payloads wait in a queue per push client id (bound with
// user/bindgt.htm). The app's push stand-in polls
//   GET /getui/poll?clientid=<cid>[&wait=<seconds, default 20, at most 60>]
// and gets 200 with one payload (the JSON the app's push receiver parses) as the body, or 204
// when none came within the wait.
//
// Operator calls (GET or POST, answers in the same JSON envelope; user= takes a user id or mobile,
// userid= and mobile= work too):
//   /operator/sms?mobile=M                        the last SMS code sent to M
//   /operator/user[?user=U]                       one user (or all) with car, lines, balance, photos,
//                                                 red packet wakes
//   /operator/wallet?user=U&amount=N[&action_type=0|1|2][&comment=..][&status=..]
//                                                 adds a wallet record (default: 0 = money in; a spend
//                                                 or withdrawal is kept and answered negative)
//   /operator/verify?user=U&result=pass|refuse    decides a driver's real-name verification
//   /operator/photo?user=U&part=image_xsz|image_jsz|image_car   a verification photo
//   /operator/notice?to=all|drivers|passengers|U&type=176&title=..&text=..[&sub_title=..][&image=..]
//                    [&text_image=..][&button_text=..][&params=..][&action=..][&line_id=..][&comment=..]
//                                                 queues a notice (160 line, with line_id; 162/163
//                                                 line report/status; 176/177 broadcast, params = URL)
//   /operator/pushes?clientid=C | ?user=U         the pushes waiting, without taking them
//   /operator/active?url=..&share_title=..&share_text=..&share_image=..&share_url=..&active_image=..
//                    | ?clear=1                   sets or ends the promotion
//   /operator/setting?setting_id=0&share_title=..&share_text=..&share_image=..&share_url=..
//   /operator/oil?p93=..&p97=..&attach=..         fuel prices and attach ratio for the price cap
//   /operator/suggestions, /operator/orders, /operator/requests, /operator/messages   what came in
package txserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class Main {

	private final Store store = new Store();
	private final Api api = new Api(store);
	private final Operator operator = new Operator(store);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		InetAddress address = args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 64);
		Main main = new Main();
		server.createContext("/", main::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("txserver listening on " + address.getHostAddress() + ":" + port);
		System.out.flush();
	}

	/** JSON text with every shared object written out in full (no "$ref" back-references). */
	static String toJson(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
	}

	/** "image/png" or "image/jpeg" by the file's first bytes, else null. */
	static String imageType(byte[] b) {
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W') {
			return "image/webp";
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		Http r;
		try {
			r = new Http(ex);
		} catch (ApiError e) {
			byte[] body = toJson(Api.error(e.code, e.getMessage())).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			return;
		}
		try {
			route(r);
		} catch (IOException e) {
			ex.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.json(Api.error(ApiError.INTERNAL, "服务器繁忙，请稍后再试"));
		}
	}

	private void route(Http r) throws IOException {
		String p = r.path;
		if (p.equals("/getui/poll")) {
			poll(r);
			return;
		}
		if (p.startsWith("/operator/")) {
			String name = p.substring("/operator/".length());
			if (name.equals("photo")) {
				photo(r);
				return;
			}
			r.json(call(operator.routes.get(name), r));
			return;
		}
		String rest = p.startsWith("/app/") ? p.substring(5) : p.substring(1);
		if (rest.startsWith("upload/images/headphoto/")) {
			byte[] img;
			synchronized (store) {
				img = store.headPhotos.get(rest.substring("upload/images/headphoto/".length()));
			}
			if (img == null) {
				r.send(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				r.send(200, imageType(img), img);
			}
			return;
		}
		Api.Handler h = api.routes.get(rest);
		if (h != null || rest.endsWith(".htm")) {
			JSONObject answer = call(h, r);
			System.out.println(r.ex.getRequestMethod() + " " + p + " -> "
					+ (answer.containsKey("errorcode") && !"0".equals(answer.getString("errorcode"))
							? answer.getString("errorcode") + " " + answer.getString("errormsg") : "ok"));
			System.out.flush();
			r.json(answer);
			return;
		}
		if (rest.isEmpty()) {
			r.send(200, "text/html;charset=UTF-8", "<html><body>txserver</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		r.send(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject call(Api.Handler h, Http r) {
		if (h == null) {
			return Api.error(ApiError.UNKNOWN, "未知的接口");
		}
		synchronized (store) {
			try {
				return h.handle(r);
			} catch (ApiError e) {
				return Api.error(e.code, e.getMessage());
			} catch (JSONException | NumberFormatException | ClassCastException e) {
				return Api.error(ApiError.BAD_PARAM, "参数错误");
			} catch (RuntimeException e) {
				e.printStackTrace();
				return Api.error(ApiError.INTERNAL, "服务器繁忙，请稍后再试");
			} catch (Exception e) {
				e.printStackTrace();
				return Api.error(ApiError.INTERNAL, "服务器繁忙，请稍后再试");
			}
		}
	}

	/** The push client's long poll: one payload, or 204 after the wait. */
	private void poll(Http r) throws IOException {
		String cid = r.get("clientid");
		if (cid == null || cid.isEmpty()) {
			r.json(Api.error(ApiError.BAD_PARAM, "clientid expected"));
			return;
		}
		long wait = Math.max(0, Math.min(60, r.getInt("wait", 20))) * 1000L;
		String payload;
		try {
			payload = store.pushes.take(cid, wait);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			payload = null;
		}
		if (payload == null) {
			r.send(204, null, null);
		} else {
			r.send(200, "application/json;charset=UTF-8", payload.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void photo(Http r) throws IOException {
		byte[] img;
		synchronized (store) {
			User u = store.find(r.get("user", r.get("userid", r.get("mobile"))));
			img = u == null ? null : u.verifyPhotos.get(r.get("part", ""));
		}
		if (img == null) {
			r.json(Api.error(ApiError.NO_DATA, "没有该照片"));
		} else {
			String type = imageType(img);
			r.send(200, type == null ? "application/octet-stream" : type, img);
		}
	}
}
