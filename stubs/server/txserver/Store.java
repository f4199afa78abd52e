// Stand-in for the app's own HTTP server (which can't be had): everything it keeps, in memory.
package txserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, SMS codes, lines, order requests, orders, chat messages, photos, settings and the push
 * queues. Handlers hold the store's lock while they read or change it.
 */
final class Store {

	static final String STATUS_DONE = "已完成";
	static final String STATUS_WAITING = "处理中";
	static final String STATUS_REFUSED = "已退回";

	/** An SMS code is good for this long. */
	static final long SMS_VALID_MS = 30 * 60 * 1000L;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] DAY_KEYS = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };
	private static final String[] DAY_NAMES = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	final SecureRandom random = new SecureRandom();
	final Pushes pushes = new Pushes();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> usersByMobile = new HashMap<>();
	/** Mobile to {code, time}. */
	final Map<String, long[]> smsCodes = new HashMap<>();
	/** Line id to the line as the app sent it (c_lines_ad / c_lines_ap) plus line_id, line_status, line_build_time. */
	final Map<String, JSONObject> lines = new LinkedHashMap<>();
	final Map<String, JSONObject> requests = new LinkedHashMap<>();
	/** Request id to the price breakdown (sc_order_price) sent with it. */
	final Map<String, JSONObject> priceDetails = new HashMap<>();
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	final List<JSONObject> messages = new ArrayList<>();
	final List<JSONObject> suggestions = new ArrayList<>();
	/** Head photo file name to image bytes. */
	final Map<String, byte[]> headPhotos = new HashMap<>();
	/** setting_id to its setting object. */
	final Map<Integer, JSONObject> settings = new HashMap<>();
	/** The current promotion (sc_active), or null when there is none. */
	JSONObject active;
	final Map<String, Integer> redPacketWakes = new HashMap<>();

	double oilPrice93 = 6.10;
	double oilPrice97 = 6.50;
	double attachRatio = 0.2;
	/** Search radius in metres around a start or end point. */
	double radius = Double.parseDouble(System.getProperty("txserver.radius", "5000"));

	private int nextUser = 10001;
	private int nextLine = 20001;
	private int nextRequest = 30001;
	private int nextOrder = 40001;
	private int nextNotify = 50001;

	Store() {
		JSONObject share = new JSONObject(true);
		share.put("share_title", "TXApp 上下班拼车");
		share.put("share_text", "上下班顺路拼车，分摊油费，找到同路的车主和乘客");
		share.put("share_image", "");
		share.put("share_url", "http://carpool.example/");
		settings.put(0, share);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	String newSmsCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	User createUser(String mobile) {
		User u = new User(String.valueOf(nextUser++), mobile, newToken(), now());
		users.put(u.id, u);
		usersByMobile.put(mobile, u);
		return u;
	}

	String newLineId() {
		return String.valueOf(nextLine++);
	}

	String newRequestId() {
		return String.valueOf(nextRequest++);
	}

	String newOrderId() {
		return String.valueOf(nextOrder++);
	}

	String newNotifyId() {
		return String.valueOf(nextNotify++);
	}

	/** A user by id, or by mobile when the id is not known. */
	User find(String idOrMobile) {
		if (idOrMobile == null) {
			return null;
		}
		User u = users.get(idOrMobile);
		return u != null ? u : usersByMobile.get(idOrMobile);
	}

	// ---------------------------------------------------------------- lines

	static boolean isDriverType(int lineType) {
		return lineType == 1 || lineType == 2;
	}

	static boolean isPassengerType(int lineType) {
		return lineType == 3 || lineType == 4;
	}

	/** The user's line of one type (each user has at most one of each), or null. */
	JSONObject lineOf(String userId, int lineType) {
		for (JSONObject l : lines.values()) {
			if (userId.equals(l.getString("user_id")) && l.getIntValue("line_type") == lineType) {
				return l;
			}
		}
		return null;
	}

	/** The user's lines of a role (driver: types 1, 2; passenger: 3, 4), A before B. */
	List<JSONObject> linesOf(String userId, boolean driver, boolean openOnly) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject l : lines.values()) {
			int t = l.getIntValue("line_type");
			if (userId.equals(l.getString("user_id")) && (driver ? isDriverType(t) : isPassengerType(t))
					&& (!openOnly || l.getIntValue("line_status") == 0)) {
				out.add(l);
			}
		}
		out.sort(Comparator.comparingInt(l -> l.getIntValue("line_type")));
		return out;
	}

	/** "周一 周二 周三 周四 周五" from the day flags. */
	static String cycleText(JSONObject line) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DAY_KEYS.length; i++) {
			if (line.getIntValue(DAY_KEYS[i]) == 1) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(DAY_NAMES[i]);
			}
		}
		return sb.toString();
	}

	/** The list item (sc_line_info) of a stored line, with its owner's name, sex and photo. */
	JSONObject lineInfo(JSONObject line) {
		User owner = users.get(line.getString("user_id"));
		int type = line.getIntValue("line_type");
		JSONObject o = new JSONObject(true);
		o.put("line_status", line.getIntValue("line_status"));
		o.put("line_id", line.getString("line_id"));
		o.put("line_type", type);
		o.put("line_table", isDriverType(type) ? "cd" : "cp");
		o.put("line_start_title", line.getString("start_title"));
		o.put("line_end_title", line.getString("end_title"));
		o.put("line_user_id", line.getString("user_id"));
		o.put("line_price", line.getIntValue("price"));
		o.put("line_price_max", isDriverType(type) ? line.getIntValue("top_price") : line.getIntValue("price"));
		o.put("start_date", "");
		o.put("start_time", line.getString("start_time"));
		o.put("back_date", "");
		o.put("back_time", line.getString("end_time"));
		o.put("cycle", cycleText(line));
		o.put("seats", 0);
		o.put("line_distance", line.getIntValue("distance"));
		o.put("line_build_time", line.getString("line_build_time"));
		if (owner != null) {
			o.put("head_photo", owner.headPhoto);
			o.put("mobile", owner.mobile);
			o.put("nick_name", owner.nick());
			o.put("sex", owner.sex);
			o.put("real_name", owner.realName);
		}
		return o;
	}

	JSONArray lineInfos(List<JSONObject> ls) {
		JSONArray a = new JSONArray();
		for (JSONObject l : ls) {
			a.add(lineInfo(l));
		}
		return a;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000.0;
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = Math.toRadians(lat2 - lat1);
		double dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	/** Which ends of a line are compared in a search. */
	enum Ends { BOTH, START, END }

	/**
	 * Open lines of one role (the owner currently in that role), not the excluded user's, whose
	 * start, end or both lie within the radius of the given points; nearest first.
	 */
	List<JSONObject> search(boolean driverLines, String excludeUser, Ends ends,
			double startLat, double startLng, double endLat, double endLng) {
		List<Object[]> hits = new ArrayList<>();
		for (JSONObject l : lines.values()) {
			int t = l.getIntValue("line_type");
			if (!(driverLines ? isDriverType(t) : isPassengerType(t)) || l.getIntValue("line_status") != 0) {
				continue;
			}
			String owner = l.getString("user_id");
			User u = users.get(owner);
			if (owner.equals(excludeUser) || u == null || u.userType != (driverLines ? 1 : 2)) {
				continue;
			}
			double ds = distance(startLat, startLng, l.getDoubleValue("start_lat"), l.getDoubleValue("start_lng"));
			double de = distance(endLat, endLng, l.getDoubleValue("end_lat"), l.getDoubleValue("end_lng"));
			double score;
			switch (ends) {
			case START:
				if (ds > radius) {
					continue;
				}
				score = ds;
				break;
			case END:
				if (de > radius) {
					continue;
				}
				score = de;
				break;
			default:
				if (ds > radius || de > radius) {
					continue;
				}
				score = ds + de;
				break;
			}
			hits.add(new Object[] { score, l });
		}
		hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
		List<JSONObject> out = new ArrayList<>();
		for (Object[] h : hits) {
			out.add((JSONObject) h[1]);
		}
		return out;
	}

	/**
	 * Tells the owners of open lines of the other role that match a newly published line at both
	 * ends (notice 0xA0, which opens the line).
	 */
	void noticeNewLine(JSONObject line) {
		boolean driver = isDriverType(line.getIntValue("line_type"));
		User owner = users.get(line.getString("user_id"));
		List<JSONObject> matches = search(!driver, owner.id, Ends.BOTH, line.getDoubleValue("start_lat"),
				line.getDoubleValue("start_lng"), line.getDoubleValue("end_lat"), line.getDoubleValue("end_lng"));
		List<String> told = new ArrayList<>();
		for (JSONObject m : matches) {
			User to = users.get(m.getString("user_id"));
			if (told.contains(to.id)) {
				continue;
			}
			told.add(to.id);
			String text = owner.nick() + "发布了顺路线路：" + line.getString("start_title") + " → " + line.getString("end_title");
			push(to, 0xA0, notice(0xA0, driver ? "发现顺路车主" : "发现顺路乘客", null, text, null, null, null,
					1, Main.toJson(lineInfo(line)), null));
		}
	}

	// ---------------------------------------------------------------- pushes

	/** Sender fields of a pushed chat message, from the server's own record of the sender. */
	static void putSender(JSONObject content, User s) {
		content.put("sender_user_id", s.id);
		content.put("sender_real_name", s.shownName());
		content.put("sender_mobile", s.mobile);
		content.put("sender_sex", s.sex == null ? "" : s.sex);
		content.put("sender_user_type", s.userType);
		content.put("sender_head_photo", s.headPhoto);
	}

	/** Queues {"header":{type, receiver, timestamp}, "content": ...} for the user's client id. */
	void push(User to, int type, JSONObject content) {
		JSONObject header = new JSONObject(true);
		header.put("type", type);
		header.put("receiver", to.id);
		header.put("timestamp", System.currentTimeMillis());
		JSONObject payload = new JSONObject(true);
		payload.put("header", header);
		payload.put("content", content);
		pushes.push(to, Main.toJson(payload));
	}

	/** A system card in the chat between the two users, from the other party to the receiver. */
	void pushChatCard(User to, User from, int type, String text, String paramsId, JSONObject messageParams) {
		JSONObject c = new JSONObject(true);
		c.put("message_type", type);
		c.put("message_text", text);
		c.put("message_time", System.currentTimeMillis());
		c.put("message_params_id", paramsId);
		c.put("message_params", messageParams);
		c.put("message_direction", 0);
		putSender(c, from);
		c.put("receiver_user_id", to.id);
		push(to, type, c);
	}

	/** A notice (tb_notify) with every text field filled, "NO" standing for an absent one. */
	JSONObject notice(int type, String title, String subTitle, String text, String image, String textImage,
			String buttonText, int action, String actionParams, String comment) {
		JSONObject n = new JSONObject(true);
		n.put("notify_id", newNotifyId());
		n.put("notify_title", orNo(title));
		n.put("notify_sub_title", orNo(subTitle));
		n.put("notify_image", orNo(image));
		n.put("notify_text", orNo(text));
		n.put("notify_text_image", orNo(textImage));
		n.put("notify_button_text", orNo(buttonText));
		n.put("notify_action_params", orNo(actionParams));
		n.put("notify_status", 0);
		n.put("notify_comment", orNo(comment));
		n.put("notify_type", type);
		n.put("notify_action", action);
		n.put("notify_time", System.currentTimeMillis());
		return n;
	}

	private static String orNo(String s) {
		return s == null || s.isEmpty() ? "NO" : s;
	}
}
