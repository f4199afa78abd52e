// Stand-in for the app's own HTTP server (which can't be had): the operator calls a person or a
// test uses in place of the real back office (listed at the top of Main).
package txserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Operator {

	private final Store s;
	final Map<String, Api.Handler> routes = new HashMap<>();

	Operator(Store store) {
		this.s = store;
		routes.put("sms", this::sms);
		routes.put("user", this::user);
		routes.put("wallet", this::wallet);
		routes.put("verify", this::verify);
		routes.put("notice", this::notice);
		routes.put("pushes", this::pushes);
		routes.put("active", this::active);
		routes.put("setting", this::setting);
		routes.put("oil", this::oil);
		routes.put("suggestions", r -> listOf("suggestions", s.suggestions));
		routes.put("orders", r -> listOf("orders", new ArrayList<>(s.orders.values())));
		routes.put("requests", r -> listOf("requests", new ArrayList<>(s.requests.values())));
		routes.put("messages", r -> listOf("messages", s.messages));
	}

	private static JSONObject listOf(String key, List<JSONObject> items) {
		JSONObject o = new JSONObject(true);
		o.put(key, items);
		return Api.ok(o);
	}

	/** user=, userid= or mobile= name a user by id or mobile. */
	private User target(Http r) {
		String key = r.get("user", r.get("userid", r.get("mobile")));
		User u = s.find(key);
		if (u == null) {
			throw new ApiError(ApiError.NO_USER, "用户不存在：" + key);
		}
		return u;
	}

	private JSONObject sms(Http r) {
		String mobile = r.get("mobile");
		long[] sent = mobile == null ? null : s.smsCodes.get(mobile);
		if (sent == null) {
			throw new ApiError(ApiError.NO_DATA, "没有发给该手机号的验证码");
		}
		JSONObject o = new JSONObject(true);
		o.put("mobile", mobile);
		o.put("code", String.format("%06d", sent[0]));
		o.put("sent_time", sent[1]);
		return Api.ok(o);
	}

	private JSONObject userView(User u) {
		JSONObject o = u.json();
		o.put("car", u.car);
		o.put("detail", u.detail);
		o.put("balance", u.balance());
		o.put("contacts", new ArrayList<>(u.contacts.keySet()));
		o.put("verify_photos", new ArrayList<>(u.verifyPhotos.keySet()));
		o.put("red_packet_wakes", s.redPacketWakes.getOrDefault(u.id, 0));
		o.put("lines", s.lineInfos(new ArrayList<>(linesOf(u))));
		return o;
	}

	private List<JSONObject> linesOf(User u) {
		List<JSONObject> ls = new ArrayList<>(s.linesOf(u.id, true, false));
		ls.addAll(s.linesOf(u.id, false, false));
		return ls;
	}

	private JSONObject user(Http r) {
		if (r.get("user") == null && r.get("userid") == null && r.get("mobile") == null) {
			JSONArray a = new JSONArray();
			for (User u : s.users.values()) {
				a.add(userView(u));
			}
			JSONObject o = new JSONObject(true);
			o.put("users", a);
			return Api.ok(o);
		}
		return Api.ok(userView(target(r)));
	}

	/** Adds a wallet record: action_type 0 (in, default), 1 (spend) or 2 (out); amount in yuan. */
	private JSONObject wallet(Http r) {
		User u = target(r);
		int amount = r.getInt("amount", 0);
		int type = r.getInt("action_type", 0);
		if (amount <= 0 || type < 0 || type > 2) {
			throw new ApiError(ApiError.BAD_PARAM, "amount>0 and action_type 0..2 expected");
		}
		JSONObject rec = new JSONObject(true);
		rec.put("action_type", type);
		rec.put("action_amount", type == 0 ? amount : -amount);
		rec.put("action_comment", r.get("comment", type == 0 ? "充值" : type == 1 ? "支付车费" : "转出"));
		rec.put("status", r.get("status", Store.STATUS_DONE));
		rec.put("build_time", Store.now());
		u.wallet.add(rec);
		JSONObject o = new JSONObject(true);
		o.put("record", rec);
		o.put("balance", u.balance());
		return Api.ok(o);
	}

	/** result=pass sets driver_rerification 2; result=refuse sets 4 and drops the photos. */
	private JSONObject verify(Http r) {
		User u = target(r);
		String result = r.get("result", "");
		if (u.driverVer == 0 || u.car == null) {
			throw new ApiError(ApiError.NO_CAR, "该用户还没有登记车辆");
		}
		if (result.equals("pass")) {
			u.driverVer = 2;
		} else if (result.equals("refuse")) {
			u.driverVer = 4;
			u.verifyPhotos.clear();
		} else {
			throw new ApiError(ApiError.BAD_PARAM, "result=pass or result=refuse expected");
		}
		u.updateTime = Store.now();
		return Api.ok(u.json());
	}

	/**
	 * Queues a notice for to=all|drivers|passengers|<user id or mobile>. type 160 (line, with
	 * line_id: opens that line), 162/163 (line report/status), 176/177 (broadcast action/ad, params
	 * = the URL to open).
	 */
	private JSONObject notice(Http r) {
		int type = r.getInt("type", 0xB0);
		if (type != 0xA0 && type != 0xA2 && type != 0xA3 && type != 0xB0 && type != 0xB1) {
			throw new ApiError(ApiError.BAD_PARAM, "type 160, 162, 163, 176 or 177 expected");
		}
		String params = r.get("params");
		int action = r.getInt("action", 0);
		String lineId = r.get("line_id");
		if (lineId != null) {
			JSONObject line = s.lines.get(lineId);
			if (line == null) {
				throw new ApiError(ApiError.NO_LINE, "线路不存在：" + lineId);
			}
			params = Main.toJson(s.lineInfo(line));
			action = 1;
		} else if ((type == 0xB0 || type == 0xB1) && params != null && !params.isEmpty() && r.get("action") == null) {
			action = 2;
		}
		if (r.get("title") == null && r.get("text") == null) {
			throw new ApiError(ApiError.BAD_PARAM, "title or text expected");
		}
		String to = r.get("to", "all");
		List<User> targets = new ArrayList<>();
		for (User u : s.users.values()) {
			if (to.equals("all") || (to.equals("drivers") && u.userType == 1)
					|| (to.equals("passengers") && u.userType == 2) || to.equals(u.id) || to.equals(u.mobile)) {
				targets.add(u);
			}
		}
		if (targets.isEmpty()) {
			throw new ApiError(ApiError.NO_USER, "没有接收者：" + to);
		}
		JSONObject n = s.notice(type, r.get("title"), r.get("sub_title"), r.get("text"), r.get("image"),
				r.get("text_image"), r.get("button_text"), action, params, r.get("comment"));
		for (User u : targets) {
			s.push(u, type, n);
		}
		JSONObject o = new JSONObject(true);
		o.put("queued", targets.size());
		o.put("notice", n);
		return Api.ok(o);
	}

	/** What waits for clientid= (or for user= before a client id is bound), not taken. */
	private JSONObject pushes(Http r) {
		String cid = r.get("clientid");
		String uid = null;
		if (cid == null) {
			User u = target(r);
			cid = u.bdUserId;
			uid = u.id;
		}
		JSONArray a = new JSONArray();
		for (String p : s.pushes.peek(cid, uid)) {
			a.add(JSON.parseObject(p));
		}
		JSONObject o = new JSONObject(true);
		o.put("clientid", cid);
		o.put("pushes", a);
		return Api.ok(o);
	}

	/** Sets the promotion (url, share_title, share_text, share_image, share_url, active_image); clear=1 ends it. */
	private JSONObject active(Http r) {
		if (r.get("clear") != null) {
			s.active = null;
			return Api.ok();
		}
		if (r.get("url") == null) {
			throw new ApiError(ApiError.BAD_PARAM, "url expected");
		}
		JSONObject a = new JSONObject(true);
		for (String k : new String[] { "url", "share_title", "share_text", "share_image", "share_url", "active_image" }) {
			a.put(k, r.get(k, ""));
		}
		s.active = a;
		return Api.ok(a);
	}

	/** Sets keys of one app setting (setting_id 0: share_title, share_text, share_image, share_url). */
	private JSONObject setting(Http r) {
		int id = r.getInt("setting_id", 0);
		JSONObject setting = s.settings.computeIfAbsent(id, k -> new JSONObject(true));
		for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
			if (!e.getKey().equals("setting_id") && !e.getValue().isEmpty()) {
				setting.put(e.getKey(), e.getValue().get(0));
			}
		}
		return Api.ok(setting);
	}

	/** Fuel prices per litre (p93, p97) and the attach ratio the price cap uses. */
	private JSONObject oil(Http r) {
		s.oilPrice93 = r.getDouble("p93", s.oilPrice93);
		s.oilPrice97 = r.getDouble("p97", s.oilPrice97);
		s.attachRatio = r.getDouble("attach", s.attachRatio);
		JSONObject o = new JSONObject(true);
		o.put("car_oil_price_93", s.oilPrice93);
		o.put("car_oil_price_97", s.oilPrice97);
		o.put("car_attach_price", s.attachRatio);
		return Api.ok(o);
	}
}
