// Stand-in for the app's own HTTP server (which can't be had): the endpoints the app posts to.
package txserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each endpoint takes the form fields and answers one JSON object in the sc_errorcode envelope:
 * an error carries errorcode and errormsg; a success carries no errorcode (or "0" where the app
 * checks for "0") with errormsg "ok" and the payload keys at the top level.
 */
final class Api {

	interface Handler {
		JSONObject handle(Http r) throws Exception;
	}

	private static final String[] PROFILE_KEYS = { "user_degree", "user_birthday", "birthday_secret", "user_industry",
			"user_hometown_id", "user_hometown_province", "user_hometown_city", "user_hometown_district",
			"user_current_id", "user_current_province", "user_current_city", "user_current_district", "comment" };
	private static final String[] CAR_KEYS = { "car_id", "car_brand", "car_model", "car_color", "car_province",
			"car_city", "car_number", "car_owner_name", "car_owner_sex", "car_oil", "car_oil_type" };
	/** What a real-name verified driver may still change on the car. */
	private static final Set<String> CAR_KEYS_ALWAYS = new HashSet<>(Arrays.asList("car_oil", "car_oil_type"));
	/** Keys of a stored line that the app's line JSON does not set. */
	private static final Set<String> LINE_OWN_KEYS = new HashSet<>(Arrays.asList("line_id", "id", "line_status",
			"line_build_time", "user_id", "user_mobile", "line_type"));
	private static final String[] VERIFY_PARTS = { "image_xsz", "image_jsz", "image_car" };

	private final Store s;
	final Map<String, Handler> routes = new HashMap<>();

	Api(Store store) {
		this.s = store;
		routes.put("user/smsnew.htm", this::sms);
		routes.put("user/login.htm", this::login);
		routes.put("user/bindgt.htm", this::bindGetui);
		routes.put("user/usertype.htm", this::userType);
		routes.put("user/getuserinfo.htm", r -> ok(auth(r).json()));
		routes.put("user/getuserdetail.htm", this::getUserDetail);
		routes.put("user/setuserdetail.htm", this::setUserDetail);
		routes.put("user/addcontact.htm", this::addContact);
		routes.put("user/removecontact.htm", this::removeContact);
		routes.put("user/getcontacts.htm", this::getContacts);
		routes.put("user/getuserinfobymobile.htm", this::getUserByMobile);
		routes.put("user/getcarinfo.htm", this::getCarInfo);
		routes.put("user/getusercarinfo.htm", this::getUserCarInfo);
		routes.put("user/updatecar.htm", this::updateCar);
		routes.put("user/getcarattach.htm", this::getCarAttach);
		routes.put("user/driververificationreal.htm", this::applyVerification);
		routes.put("user/usersuggest.htm", this::suggest);
		routes.put("upload/imgdriververification.htm", this::uploadVerification);
		routes.put("upload/imgheadphoto.htm", this::uploadHeadPhoto);
		routes.put("release/releasecd.htm", r -> release(r, true));
		routes.put("release/releasecp.htm", r -> release(r, false));
		routes.put("release/updatecd.htm", r -> updateLine(r, true));
		routes.put("release/updatecp.htm", r -> updateLine(r, false));
		routes.put("line/openlinecd.htm", r -> setLineStatus(r, true, 0));
		routes.put("line/openlinecp.htm", r -> setLineStatus(r, false, 0));
		routes.put("line/closelinecd.htm", r -> setLineStatus(r, true, 1));
		routes.put("line/closelinecp.htm", r -> setLineStatus(r, false, 1));
		routes.put("search/userlinesd.htm", r -> userLines(r, true));
		routes.put("search/userlinesp.htm", r -> userLines(r, false));
		routes.put("search/getlinecd.htm", this::getLine);
		routes.put("search/getlinecp.htm", this::getLine);
		routes.put("search/searchd.htm", r -> searchMatch(r, true));
		routes.put("search/searchp.htm", r -> searchMatch(r, false));
		routes.put("search/searchneard.htm", r -> searchNear(r, true));
		routes.put("search/searchnearp.htm", r -> searchNear(r, false));
		routes.put("order/requestlines.htm", this::requestLines);
		routes.put("order/getorderpricelist.htm", this::orderPriceList);
		routes.put("order/orderrequest.htm", this::orderRequest);
		routes.put("order/orderrequestansweryes.htm", r -> answer(r, true));
		routes.put("order/orderrequestanswerno.htm", r -> answer(r, false));
		routes.put("order/selectorders.htm", this::selectOrders);
		routes.put("push/pushchatmsg.htm", this::pushChat);
		routes.put("pay/getwalletinfo.htm", this::walletInfo);
		routes.put("pay/getwalletdetail.htm", this::walletDetail);
		routes.put("pay/withdraw.htm", this::withdraw);
		routes.put("setting/getappsetting.htm", this::appSetting);
		routes.put("active/getactive.htm", this::getActive);
		routes.put("active/wxhb_waken.htm", this::wakeRedPacket);
	}

	// ---------------------------------------------------------------- envelope

	/** Success without an errorcode, the payload at the top level. */
	static JSONObject ok(JSONObject payload) {
		JSONObject o = new JSONObject(true);
		if (payload != null) {
			o.putAll(payload);
		}
		o.remove("errorcode");
		o.put("errormsg", "ok");
		return o;
	}

	static JSONObject ok() {
		return ok(null);
	}

	/** Success for the callers that check errorcode "0". */
	static JSONObject okZero() {
		JSONObject o = new JSONObject(true);
		o.put("errorcode", "0");
		o.put("errormsg", "ok");
		return o;
	}

	static JSONObject error(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("errorcode", String.valueOf(code));
		o.put("errormsg", msg);
		return o;
	}

	private User auth(Http r) {
		return auth(r.get("userid"), r.get("token"));
	}

	private User auth(String id, String token) {
		User u = id == null ? null : s.users.get(id);
		if (u == null || token == null || !token.equals(u.token)) {
			throw new ApiError(ApiError.BAD_TOKEN, "登录已失效，请重新登录");
		}
		return u;
	}

	private User user(String id, String missing) {
		User u = id == null ? null : s.users.get(id);
		if (u == null) {
			throw new ApiError(ApiError.NO_USER, missing);
		}
		return u;
	}

	private static JSONObject parse(String json, String key) {
		if (json == null || json.trim().isEmpty()) {
			throw new ApiError(ApiError.BAD_PARAM, "缺少参数：" + key);
		}
		try {
			JSONObject o = JSON.parseObject(json);
			if (o == null) {
				throw new ApiError(ApiError.BAD_PARAM, "参数错误：" + key);
			}
			return o;
		} catch (RuntimeException e) {
			if (e instanceof ApiError) {
				throw e;
			}
			throw new ApiError(ApiError.BAD_PARAM, "参数错误：" + key);
		}
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty() || v.equals("null");
	}

	// ---------------------------------------------------------------- login, user

	private JSONObject sms(Http r) {
		String mobile = r.get("mobile");
		if (mobile == null || !mobile.matches("^1\\d{10}$")) {
			throw new ApiError(ApiError.BAD_PARAM, "请输入正确的手机号码");
		}
		String code = s.newSmsCode();
		s.smsCodes.put(mobile, new long[] { Long.parseLong(code), System.currentTimeMillis() });
		// The stand-in for the SMS gateway: the text goes to stdout.
		System.out.println("SMS to " + mobile + ": " + code);
		System.out.flush();
		return okZero();
	}

	private JSONObject login(Http r) {
		String mobile = r.get("mobile");
		String sms = r.get("sms");
		if (empty(mobile) || empty(sms)) {
			throw new ApiError(ApiError.BAD_PARAM, "请输入手机号码和验证码");
		}
		long[] sent = s.smsCodes.get(mobile);
		if (sent == null) {
			throw new ApiError(ApiError.BAD_SMS, "请先获取验证码");
		}
		if (System.currentTimeMillis() - sent[1] > Store.SMS_VALID_MS) {
			s.smsCodes.remove(mobile);
			throw new ApiError(ApiError.BAD_SMS, "验证码已过期，请重新获取");
		}
		if (!sms.trim().equals(String.format("%06d", sent[0]))) {
			throw new ApiError(ApiError.BAD_SMS, "验证码错误");
		}
		s.smsCodes.remove(mobile);
		User u = s.usersByMobile.get(mobile);
		if (u == null) {
			u = s.createUser(mobile);
		}
		JSONObject o = new JSONObject(true);
		o.put("user", u.json());
		o.put("contacts", contactList(u));
		return ok(o);
	}

	private JSONObject bindGetui(Http r) {
		User u = auth(r);
		u.bdUserId = r.get("bd_user_id", "");
		u.bdChannelId = r.get("bd_channel_id", "");
		s.pushes.bound(u);
		return ok(u.json());
	}

	private JSONObject userType(Http r) {
		User u = auth(r);
		int type = r.getInt("usertype", -1);
		if (type == 1) {
			if (u.driverVer == 0 || u.car == null) {
				throw new ApiError(ApiError.NOT_ALLOWED, "请先完成车主认证");
			}
		} else if (type == 2) {
			if (empty(u.mainLinePassenger)) {
				throw new ApiError(ApiError.NOT_ALLOWED, "请先设置乘客上下班路线");
			}
		} else {
			throw new ApiError(ApiError.BAD_PARAM, "身份类型错误");
		}
		u.userType = type;
		u.updateTime = Store.now();
		return ok(u.json());
	}

	private JSONObject getUserDetail(Http r) {
		auth(r);
		User t = user(r.get("userid_target"), "该用户不存在");
		JSONObject o = new JSONObject(true);
		o.put("user_id", t.id);
		o.put("user_name", t.realName);
		o.put("user_sex", t.sex);
		o.put("mobile", t.mobile);
		o.put("main_line_id_passenger", t.mainLinePassenger);
		o.put("main_line_id_driver", t.mainLineDriver);
		o.put("head_photo", t.headPhoto);
		o.put("user_type", t.userType);
		o.putAll(t.detail);
		if (!o.containsKey("comment")) {
			o.put("comment", t.comment);
		}
		o.put("build_time", t.buildTime);
		o.put("update_time", t.updateTime);
		return ok(o);
	}

	private JSONObject setUserDetail(Http r) {
		User u = auth(r);
		JSONObject d = parse(r.get("params"), "params");
		for (String k : PROFILE_KEYS) {
			if (d.containsKey(k) && d.get(k) != null) {
				u.detail.put(k, d.get(k));
			}
		}
		if (!u.nameLocked()) {
			if (!empty(d.getString("user_name"))) {
				u.realName = d.getString("user_name").trim();
			}
			if (!empty(d.getString("user_sex"))) {
				u.sex = d.getString("user_sex");
			}
		}
		u.updateTime = Store.now();
		return okZero();
	}

	// ---------------------------------------------------------------- contacts

	private JSONObject contactView(User owner, User other, String added) {
		JSONObject c = new JSONObject(true);
		c.put("id", other.id);
		c.put("user_id", owner.id);
		c.put("contact_user_id", other.id);
		c.put("add_date_time", added == null ? "" : added);
		c.put("contact_status", 0);
		c.put("real_name", other.realName);
		c.put("mobile", other.mobile);
		c.put("sex", other.sex);
		c.put("user_type", other.userType);
		c.put("head_photo", other.headPhoto);
		return c;
	}

	private JSONArray contactList(User u) {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : u.contacts.entrySet()) {
			User other = s.users.get(e.getKey());
			if (other != null) {
				a.add(contactView(u, other, e.getValue()));
			}
		}
		return a;
	}

	private JSONObject addContact(Http r) {
		User u = auth(r);
		User other = user(r.get("contact_user_id"), "该拼友不存在");
		if (other == u) {
			throw new ApiError(ApiError.NOT_ALLOWED, "不能添加自己为拼友");
		}
		u.contacts.putIfAbsent(other.id, Store.now());
		return ok();
	}

	private JSONObject removeContact(Http r) {
		User u = auth(r);
		String cid = r.get("contact_user_id");
		if (empty(cid)) {
			throw new ApiError(ApiError.BAD_PARAM, "缺少参数：contact_user_id");
		}
		u.contacts.remove(cid);
		return ok();
	}

	private JSONObject getContacts(Http r) {
		User u = auth(r);
		JSONObject o = new JSONObject(true);
		o.put("contacts", contactList(u));
		return ok(o);
	}

	private JSONObject getUserByMobile(Http r) {
		User u = auth(r);
		String mobile = r.get("mobile");
		User other = mobile == null ? null : s.usersByMobile.get(mobile.trim());
		if (other == null) {
			throw new ApiError(ApiError.NO_USER, "该手机号未注册");
		}
		return ok(contactView(u, other, u.contacts.get(other.id)));
	}

	// ---------------------------------------------------------------- car, verification, photos

	private JSONObject carOf(User u, String missing) {
		if (u.car == null) {
			throw new ApiError(ApiError.NO_CAR, missing);
		}
		JSONObject c = new JSONObject(true);
		c.putAll(u.car);
		return c;
	}

	/** Takes the car fields sent; a verified driver keeps name, plate, model and sex. */
	private static void mergeCar(User u, JSONObject info) {
		if (u.car == null) {
			u.car = new JSONObject(true);
		}
		boolean locked = u.nameLocked();
		for (String k : CAR_KEYS) {
			if (info.containsKey(k) && info.get(k) != null && (!locked || CAR_KEYS_ALWAYS.contains(k))) {
				u.car.put(k, info.get(k));
			}
		}
		u.car.put("user_id", u.id);
		if (!locked) {
			if (!empty(u.car.getString("car_owner_name"))) {
				u.realName = u.car.getString("car_owner_name").trim();
			}
			if (!empty(u.car.getString("car_owner_sex"))) {
				u.sex = u.car.getString("car_owner_sex");
			}
		}
		u.updateTime = Store.now();
	}

	private JSONObject getCarInfo(Http r) {
		return ok(carOf(auth(r), "您还没有填写车辆信息"));
	}

	private JSONObject getUserCarInfo(Http r) {
		auth(r);
		User t = user(r.get("userid_target"), "该用户不存在");
		return ok(carOf(t, "该用户还没有填写车辆信息"));
	}

	private JSONObject updateCar(Http r) {
		User u = auth(r);
		carOf(u, "您还没有填写车辆信息");
		mergeCar(u, parse(r.get("params"), "params"));
		return ok(u.json());
	}

	private JSONObject getCarAttach(Http r) {
		User u = auth(r);
		JSONObject o = new JSONObject(true);
		o.put("car_oil_price_93", s.oilPrice93);
		o.put("car_oil_price_97", s.oilPrice97);
		o.put("car_attach_price", s.attachRatio);
		o.put("car_oil", u.car == null ? 0 : u.car.getIntValue("car_oil"));
		o.put("car_oil_type", u.car == null ? 0 : u.car.getIntValue("car_oil_type"));
		return ok(o);
	}

	private JSONObject applyVerification(Http r) {
		User u = auth(r);
		if (u.driverVer == 0 || u.car == null) {
			throw new ApiError(ApiError.NO_CAR, "请先填写车辆信息");
		}
		if (u.driverVer != 2) {
			List<String> missing = new ArrayList<>();
			String[] names = { "行驶证", "驾驶证", "爱车照片" };
			for (int i = 0; i < VERIFY_PARTS.length; i++) {
				if (!u.verifyPhotos.containsKey(VERIFY_PARTS[i])) {
					missing.add(names[i]);
				}
			}
			if (!missing.isEmpty()) {
				throw new ApiError(ApiError.BAD_PARAM, "请上传" + String.join("、", missing));
			}
			u.driverVer = 3;
			u.updateTime = Store.now();
			System.out.println("VERIFY request from user " + u.id + " (" + u.mobile + ")");
			System.out.flush();
		}
		return ok(u.json());
	}

	private JSONObject uploadVerification(Http r) {
		User u = user(r.get("userid"), "用户不存在");
		String token = r.get("token");
		if (token != null && !token.equals(u.token)) {
			throw new ApiError(ApiError.BAD_TOKEN, "登录已失效，请重新登录");
		}
		int stored = 0;
		for (String part : VERIFY_PARTS) {
			byte[] img = r.files.get(part);
			if (img != null && img.length > 0) {
				u.verifyPhotos.put(part, img);
				stored++;
			}
		}
		if (stored == 0) {
			throw new ApiError(ApiError.BAD_PARAM, "没有收到照片");
		}
		return okZero();
	}

	private JSONObject uploadHeadPhoto(Http r) {
		User u = auth(r);
		String image = r.get("image");
		if (empty(image)) {
			throw new ApiError(ApiError.BAD_PARAM, "没有收到照片");
		}
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(image.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new ApiError(ApiError.BAD_PARAM, "照片格式错误");
		}
		if (Main.imageType(bytes) == null) {
			throw new ApiError(ApiError.BAD_PARAM, "照片格式错误");
		}
		String name = u.id + "_base.png";
		s.headPhotos.put(name, bytes);
		u.headPhoto = name;
		u.updateTime = Store.now();
		return okZero();
	}

	// ---------------------------------------------------------------- lines

	private static void checkLine(JSONObject line, boolean driver) {
		if (empty(line.getString("start_title")) || empty(line.getString("end_title"))) {
			throw new ApiError(ApiError.BAD_PARAM, "请设置起点和终点");
		}
		if (empty(line.getString("start_time")) || empty(line.getString("end_time"))) {
			throw new ApiError(ApiError.BAD_PARAM, "请设置上班和下班时间");
		}
		if (driver) {
			int price = line.getIntValue("price");
			int top = line.getIntValue("top_price");
			if (price < 0 || (top > 0 && price > top)) {
				throw new ApiError(ApiError.BAD_PARAM, "价格不能超过最高限价" + top + "元");
			}
		}
	}

	/** Copies the line's own fields; the identity fields stay the server's. */
	private static void copyLine(JSONObject from, JSONObject to) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			if (!LINE_OWN_KEYS.contains(e.getKey())) {
				to.put(e.getKey(), e.getValue());
			}
		}
	}

	/** Publishes the user's line of this type, replacing the one there was. */
	private JSONObject saveLine(User u, JSONObject line, int type) {
		JSONObject l = s.lineOf(u.id, type);
		String id = l == null ? s.newLineId() : l.getString("line_id");
		l = new JSONObject(true);
		copyLine(line, l);
		l.put("line_id", id);
		l.put("user_id", u.id);
		l.put("user_mobile", u.mobile);
		l.put("line_type", type);
		l.put("line_status", 0);
		l.put("line_build_time", Store.now());
		s.lines.put(id, l);
		return l;
	}

	/** release/releasecd.htm (driver lines 1, 2) and release/releasecp.htm (passenger lines 3, 4). */
	private JSONObject release(Http r, boolean driver) {
		User u = auth(r);
		JSONObject line = parse(r.get("params"), "params");
		int type = line.getIntValue("line_type");
		if (driver ? !Store.isDriverType(type) : !Store.isPassengerType(type)) {
			throw new ApiError(ApiError.BAD_PARAM, "线路类型错误");
		}
		checkLine(line, driver);
		if (driver) {
			String info = r.get("params_driver_info");
			JSONObject car = empty(info) ? null : parse(info, "params_driver_info");
			if (car != null) {
				if (u.car == null && (empty(car.getString("car_owner_name")) || empty(car.getString("car_number")))) {
					throw new ApiError(ApiError.BAD_PARAM, "请填写车主姓名和车牌号");
				}
				mergeCar(u, car);
				if (u.driverVer == 0) {
					u.driverVer = 1;
				}
				u.userType = 1;
			} else if (u.driverVer == 0 || u.car == null) {
				throw new ApiError(ApiError.NO_CAR, "请先完成车主认证");
			}
			JSONObject l = saveLine(u, line, type);
			if (type == 1) {
				u.mainLineDriver = l.getString("line_id");
			}
			s.noticeNewLine(l);
		} else {
			String info = r.get("params_passenger_info");
			JSONObject p = empty(info) ? null : parse(info, "params_passenger_info");
			if (p != null) {
				if (empty(p.getString("real_name"))) {
					throw new ApiError(ApiError.BAD_PARAM, "请填写您的姓名");
				}
				if (!u.nameLocked()) {
					u.realName = p.getString("real_name").trim();
					if (!empty(p.getString("sex"))) {
						u.sex = p.getString("sex");
					}
				}
				u.passengerVer = 1;
				if (type == 3) {
					u.userType = 2;
				}
			} else if (u.passengerVer == 0 && empty(u.realName)) {
				throw new ApiError(ApiError.NOT_ALLOWED, "请先填写乘客信息");
			}
			JSONObject l = saveLine(u, line, type);
			if (type == 3) {
				u.mainLinePassenger = l.getString("line_id");
			}
			s.noticeNewLine(l);
		}
		u.updateTime = Store.now();
		return ok(u.json());
	}

	/** The app sends the line without a separate id: an id key inside it, else the user's line of its type. */
	private JSONObject updateLine(Http r, boolean driver) {
		User u = auth(r);
		JSONObject line = parse(r.get("params"), "params");
		String id = line.getString("line_id");
		if (empty(id)) {
			id = line.getString("id");
		}
		JSONObject target = empty(id) ? null : s.lines.get(id);
		if (target != null && !u.id.equals(target.getString("user_id"))) {
			target = null;
		}
		if (target == null) {
			target = s.lineOf(u.id, line.getIntValue("line_type"));
		}
		if (target == null || Store.isDriverType(target.getIntValue("line_type")) != driver) {
			throw new ApiError(ApiError.NO_LINE, "线路不存在");
		}
		checkLine(line, driver);
		copyLine(line, target);
		return ok();
	}

	/** The cd endpoints open and close driver lines, the cp endpoints passenger lines. */
	private JSONObject setLineStatus(Http r, boolean driver, int status) {
		User u = auth(r);
		JSONObject l = s.lines.get(r.get("line_id"));
		if (l == null || !u.id.equals(l.getString("user_id")) || Store.isDriverType(l.getIntValue("line_type")) != driver) {
			throw new ApiError(ApiError.NO_LINE, "线路不存在");
		}
		l.put("line_status", status);
		return okZero();
	}

	/** All lines of the user's role, closed ones too; only userid is sent (maybe another user's). */
	private JSONObject userLines(Http r, boolean driver) {
		User u = user(r.get("userid"), "用户不存在");
		JSONObject o = new JSONObject(true);
		o.put("lines", s.lineInfos(s.linesOf(u.id, driver, false)));
		o.put("result", "ok");
		return ok(o);
	}

	private JSONObject getLine(Http r) {
		auth(r);
		JSONObject l = s.lines.get(r.get("line_id"));
		if (l == null) {
			throw new ApiError(ApiError.NO_LINE, "线路不存在");
		}
		User owner = s.users.get(l.getString("user_id"));
		JSONObject o = new JSONObject(true);
		o.put("head_photo", owner.headPhoto);
		o.put("bd_user_id", owner.bdUserId);
		o.put("user_name", owner.nick());
		if (Store.isDriverType(l.getIntValue("line_type"))) {
			o.put("car_info", carInfo(owner));
		}
		JSONObject line = new JSONObject(true);
		line.putAll(l);
		o.put("line", line);
		return ok(o);
	}

	/** "鲁B12345 · 大众 朗逸 · 白色" */
	private static String carInfo(User u) {
		if (u.car == null) {
			return "";
		}
		List<String> parts = new ArrayList<>();
		String plate = str(u.car, "car_province") + str(u.car, "car_city") + str(u.car, "car_number");
		String model = (str(u.car, "car_brand") + " " + str(u.car, "car_model")).trim();
		for (String p : new String[] { plate, model, str(u.car, "car_color") }) {
			if (!p.isEmpty()) {
				parts.add(p);
			}
		}
		return String.join(" · ", parts);
	}

	private static String str(JSONObject o, String k) {
		String v = o.getString(k);
		return v == null ? "" : v;
	}

	/** searchd/searchp: lines near both ends, the start or the end of one of the caller's lines. */
	private JSONObject searchMatch(Http r, boolean driverLines) {
		User u = auth(r);
		JSONObject ref = s.lines.get(r.get("line_id"));
		if (ref == null) {
			throw new ApiError(ApiError.NO_LINE, "线路不存在");
		}
		int type = r.getInt("search_type", 16);
		Store.Ends ends = type == 17 || type == 33 ? Store.Ends.START
				: type == 18 || type == 34 ? Store.Ends.END : Store.Ends.BOTH;
		List<JSONObject> found = s.search(driverLines, u.id, ends, ref.getDoubleValue("start_lat"),
				ref.getDoubleValue("start_lng"), ref.getDoubleValue("end_lat"), ref.getDoubleValue("end_lng"));
		JSONObject o = new JSONObject(true);
		o.put("lines", s.lineInfos(found));
		return ok(o);
	}

	/** searchneard/searchnearp: lines starting (0, 2) or ending (1, 3) near the given point. */
	private JSONObject searchNear(Http r, boolean driverLines) {
		User u = auth(r);
		double lat = r.getDouble("lat", 0);
		double lng = r.getDouble("lng", 0);
		int type = r.getInt("search_type", driverLines ? 0 : 2);
		Store.Ends ends = type == 1 || type == 3 ? Store.Ends.END : Store.Ends.START;
		JSONObject o = new JSONObject(true);
		o.put("lines", s.lineInfos(s.search(driverLines, u.id, ends, lat, lng, lat, lng)));
		return ok(o);
	}

	// ---------------------------------------------------------------- orders

	private JSONArray roleLines(String userId, int userType) {
		if (userType != 1 && userType != 2) {
			return new JSONArray();
		}
		return s.lineInfos(s.linesOf(userId, userType == 1, true));
	}

	private JSONObject requestLines(Http r) {
		User u = auth(r.get("user_id_mine"), r.get("user_token_mine"));
		User other = user(r.get("user_id_other"), "对方用户不存在");
		JSONObject o = new JSONObject(true);
		o.put("lines_mine", roleLines(u.id, r.getInt("user_type_mine", u.userType)));
		o.put("lines_other", roleLines(other.id, r.getInt("user_type_other", other.userType)));
		return ok(o);
	}

	private static JSONObject priceItem(String title, String desc, int value, int max, int priceType) {
		JSONObject i = new JSONObject(true);
		i.put("title", title);
		i.put("desc", desc);
		i.put("value", value);
		i.put("value_max", max);
		i.put("value_step", 1);
		i.put("price_type", priceType);
		return i;
	}

	private static JSONObject priceList(int price, int max) {
		JSONArray items = new JSONArray();
		items.add(priceItem("油费分摊", "按线路距离和油耗计算，每人每次", price, max, 0));
		JSONObject o = new JSONObject(true);
		o.put("item", items);
		return o;
	}

	private JSONObject requestOf(Http r, String key) {
		JSONObject rq = s.requests.get(r.get(key));
		if (rq == null) {
			throw new ApiError(ApiError.NO_REQUEST, "拼车请求不存在");
		}
		return rq;
	}

	private JSONObject orderPriceList(Http r) {
		User u = auth(r);
		if (empty(r.get("requestid"))) {
			return ok(priceList(0, 0));
		}
		JSONObject rq = requestOf(r, "requestid");
		if (!u.id.equals(rq.getString("request_user_id")) && !u.id.equals(rq.getString("answer_user_id"))) {
			throw new ApiError(ApiError.NOT_ALLOWED, "无权查看该拼车请求");
		}
		JSONObject detail = s.priceDetails.get(rq.getString("id"));
		return ok(detail != null ? detail : priceList(rq.getIntValue("price"), rq.getIntValue("price_max")));
	}

	private JSONObject orderRequest(Http r) {
		User u = auth(r);
		int price = r.getInt("price", 0);
		int priceMax = r.getInt("price_max", 0);
		if (price <= 0) {
			throw new ApiError(ApiError.BAD_PARAM, "拼车价格必须大于0");
		}
		JSONObject mine = s.lines.get(parse(r.get("line_request"), "line_request").getString("line_id"));
		JSONObject other = s.lines.get(parse(r.get("line_answer"), "line_answer").getString("line_id"));
		if (mine == null || !u.id.equals(mine.getString("user_id"))) {
			throw new ApiError(ApiError.NO_LINE, "请选择您自己的线路");
		}
		if (other == null) {
			throw new ApiError(ApiError.NO_LINE, "对方线路不存在");
		}
		if (u.id.equals(other.getString("user_id"))) {
			throw new ApiError(ApiError.NOT_ALLOWED, "不能向自己发起拼车请求");
		}
		if (Store.isDriverType(mine.getIntValue("line_type")) == Store.isDriverType(other.getIntValue("line_type"))) {
			throw new ApiError(ApiError.NOT_ALLOWED, "双方同为车主或同为乘客，无法拼车");
		}
		if (mine.getIntValue("line_status") != 0) {
			throw new ApiError(ApiError.NOT_ALLOWED, "您的线路已关闭");
		}
		if (other.getIntValue("line_status") != 0) {
			throw new ApiError(ApiError.NOT_ALLOWED, "对方线路已关闭");
		}
		User answerer = s.users.get(other.getString("user_id"));
		JSONObject detail = empty(r.get("pricedetail")) ? null : parse(r.get("pricedetail"), "pricedetail");

		JSONObject requestLines = new JSONObject(true);
		requestLines.put("line_request", s.lineInfo(mine));
		requestLines.put("line_answer", s.lineInfo(other));

		JSONObject rq = new JSONObject(true);
		rq.put("id", s.newRequestId());
		rq.put("request_user_id", u.id);
		rq.put("answer_user_id", answerer.id);
		rq.put("request_line_id", mine.getString("line_id"));
		rq.put("request_line_type", mine.getIntValue("line_type"));
		rq.put("answer_line_id", other.getString("line_id"));
		rq.put("answer_line_type", other.getIntValue("line_type"));
		rq.put("price", price);
		rq.put("price_max", priceMax);
		rq.put("request_time", Store.now());
		rq.put("status", 0);
		rq.put("reason", "");
		rq.put("params", Main.toJson(requestLines));
		s.requests.put(rq.getString("id"), rq);
		if (detail != null && detail.getJSONArray("item") != null) {
			s.priceDetails.put(rq.getString("id"), detail);
		}

		JSONObject params = new JSONObject(true);
		params.put("request", rq);
		params.put("request_lines", requestLines);
		s.pushChatCard(answerer, u, 0x21, u.nick() + "向您发起拼车请求", rq.getString("id"), params);
		s.pushChatCard(u, answerer, 0x22, "拼车请求已发送，等待" + answerer.nick() + "确认", rq.getString("id"), params);
		return okZero();
	}

	private JSONObject answer(Http r, boolean yes) {
		User u = auth(r);
		JSONObject rq = requestOf(r, "request_id");
		if (!u.id.equals(rq.getString("answer_user_id"))) {
			throw new ApiError(ApiError.NOT_ALLOWED, "只有被邀请的一方可以回复");
		}
		if (rq.getIntValue("status") != 0) {
			throw new ApiError(ApiError.NOT_ALLOWED, "该拼车请求已处理");
		}
		User requester = s.users.get(rq.getString("request_user_id"));
		JSONObject requestLines = JSON.parseObject(rq.getString("params"));
		JSONObject params = new JSONObject(true);
		params.put("request", rq);
		params.put("request_lines", requestLines);
		boolean requesterDrives = Store.isDriverType(rq.getIntValue("request_line_type"));
		if (!yes) {
			String reason = r.get("reason", "").trim();
			rq.put("status", 2);
			rq.put("reason", reason);
			String text = u.nick() + "拒绝了您的拼车请求" + (reason.isEmpty() ? "" : "：" + reason);
			// 0x24 answers a passenger's request, 0x26 a driver's.
			s.pushChatCard(requester, u, requesterDrives ? 0x26 : 0x24, text, rq.getString("id"), params);
			return ok();
		}
		JSONObject reqLine = s.lines.get(rq.getString("request_line_id"));
		if (reqLine == null || reqLine.getIntValue("line_status") != 0) {
			throw new ApiError(ApiError.NOT_ALLOWED, "对方线路已关闭");
		}
		rq.put("status", 1);
		User driver = requesterDrives ? requester : u;
		User passenger = requesterDrives ? u : requester;
		String driverPrefix = requesterDrives ? "request_" : "answer_";
		String passengerPrefix = requesterDrives ? "answer_" : "request_";

		JSONObject order = new JSONObject(true);
		order.put("id", s.newOrderId());
		order.put("request_id", rq.getString("id"));
		order.put("driver_user_id", driver.id);
		order.put("driver_line_id", rq.getString(driverPrefix + "line_id"));
		order.put("driver_line_type", rq.getIntValue(driverPrefix + "line_type"));
		order.put("passenger_user_id", passenger.id);
		order.put("passenger_line_id", rq.getString(passengerPrefix + "line_id"));
		order.put("passenger_line_type", rq.getIntValue(passengerPrefix + "line_type"));
		order.put("build_time", Store.now());
		order.put("price", rq.getIntValue("price"));
		order.put("price_max", rq.getIntValue("price_max"));
		order.put("params", rq.getString("params"));
		order.put("status", 0);
		order.put("comment", "");
		s.orders.put(order.getString("id"), order);

		params.put("order", order);
		String toRequester = u.nick() + "同意了您的拼车请求，订单已生成";
		String toAnswerer = "您已同意" + requester.nick() + "的拼车请求，订单已生成";
		s.pushChatCard(driver, passenger, 0x27, driver == requester ? toRequester : toAnswerer, order.getString("id"), params);
		s.pushChatCard(passenger, driver, 0x28, passenger == requester ? toRequester : toAnswerer, order.getString("id"), params);
		return ok();
	}

	private JSONObject orderView(JSONObject order) {
		JSONObject v = new JSONObject(true);
		v.putAll(order);
		User d = s.users.get(order.getString("driver_user_id"));
		User p = s.users.get(order.getString("passenger_user_id"));
		v.put("driver_real_name", d.realName);
		v.put("driver_sex", d.sex);
		v.put("driver_mobile", d.mobile);
		v.put("driver_clientid", d.bdUserId);
		v.put("driver_head_photo", d.headPhoto);
		v.put("passenger_real_name", p.realName);
		v.put("passenger_sex", p.sex);
		v.put("passenger_mobile", p.mobile);
		v.put("passenger_clientid", p.bdUserId);
		if (d.car != null) {
			v.put("car_model", (str(d.car, "car_brand") + " " + str(d.car, "car_model")).trim());
			v.put("car_province", str(d.car, "car_province"));
			v.put("car_city", str(d.car, "car_city"));
			v.put("car_number", str(d.car, "car_number"));
		}
		return v;
	}

	private JSONObject selectOrders(Http r) {
		User u = auth(r);
		String driver = r.get("user_id_driver");
		JSONArray a = new JSONArray();
		List<JSONObject> all = new ArrayList<>(s.orders.values());
		Collections.reverse(all);
		for (JSONObject o : all) {
			boolean mine = u.id.equals(o.getString("driver_user_id")) || u.id.equals(o.getString("passenger_user_id"));
			if (mine && (empty(driver) || driver.equals(o.getString("driver_user_id")))) {
				a.add(orderView(o));
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("orders", a);
		o.put("items", a);
		return ok(o);
	}

	// ---------------------------------------------------------------- chat

	private JSONObject pushChat(Http r) {
		JSONObject m = parse(r.get("txmessagechat"), "txmessagechat");
		User from = auth(m.getString("sender_user_id"), m.getString("sender_user_token"));
		User to = user(m.getString("receiver_user_id"), "对方用户不存在");
		if (to == from) {
			throw new ApiError(ApiError.NOT_ALLOWED, "不能给自己发消息");
		}
		int type = m.getIntValue("message_type");
		String text = m.getString("message_text");
		JSONObject params = m.getJSONObject("message_params");
		if (type == 0) {
			if (text == null || text.trim().isEmpty()) {
				throw new ApiError(ApiError.BAD_PARAM, "消息不能为空");
			}
		} else if (type == 0x11) {
			if (params == null || params.getJSONObject("line") == null) {
				throw new ApiError(ApiError.BAD_PARAM, "缺少线路信息");
			}
		} else {
			throw new ApiError(ApiError.BAD_PARAM, "不支持的消息类型");
		}
		if (params == null) {
			params = new JSONObject(true);
		}
		// The app's push receiver reads the sender photo from request_lines.line_answer.
		if (params.getJSONObject("request_lines") == null) {
			JSONObject answer = new JSONObject(true);
			answer.put("head_photo", from.headPhoto);
			JSONObject rl = new JSONObject(true);
			rl.put("line_answer", answer);
			params.put("request_lines", rl);
		}
		String paramsId = m.getString("message_params_id");
		if (empty(paramsId) && type == 0x11) {
			paramsId = params.getJSONObject("line").getString("line_id");
		}
		JSONObject c = new JSONObject(true);
		c.put("message_type", type);
		c.put("message_text", text == null ? "" : text);
		c.put("message_time", System.currentTimeMillis());
		c.put("message_params_id", paramsId == null ? "" : paramsId);
		c.put("message_params", params);
		c.put("message_direction", 0);
		Store.putSender(c, from);
		c.put("receiver_user_id", to.id);
		s.messages.add(c);
		s.push(to, type, c);
		return okZero();
	}

	// ---------------------------------------------------------------- wallet

	private JSONObject walletInfo(Http r) {
		User u = auth(r);
		JSONObject o = new JSONObject(true);
		o.put("balance", u.balance());
		return ok(o);
	}

	private JSONObject walletDetail(Http r) {
		User u = auth(r);
		JSONArray a = new JSONArray();
		for (int i = u.wallet.size() - 1; i >= 0; i--) {
			a.add(u.wallet.get(i));
		}
		JSONObject o = new JSONObject(true);
		o.put("items", a);
		return ok(o);
	}

	private JSONObject withdraw(Http r) {
		User u = auth(r);
		if (u.userType == 2) {
			throw new ApiError(ApiError.NOT_ALLOWED, "乘客暂不支持充值及转出");
		}
		if (u.driverVer != 2) {
			throw new ApiError(ApiError.NOT_ALLOWED, "请先通过车主实名认证");
		}
		if (r.getInt("account_type", 0) != 0) {
			throw new ApiError(ApiError.NOT_ALLOWED, "目前仅支持转出到支付宝");
		}
		String account = r.get("account_id");
		if (empty(account) || empty(r.get("real_name"))) {
			throw new ApiError(ApiError.BAD_PARAM, "请填写支付宝账号和姓名");
		}
		int amount = r.getInt("amount", 0);
		if (amount < 10) {
			throw new ApiError(ApiError.NO_MONEY, "转出金额不能少于10元");
		}
		if (amount > u.balance()) {
			throw new ApiError(ApiError.NO_MONEY, "余额不足");
		}
		JSONObject rec = new JSONObject(true);
		rec.put("action_type", 2);
		rec.put("action_amount", -amount);
		rec.put("action_comment", "转出到支付宝 " + account.trim());
		rec.put("status", Store.STATUS_WAITING);
		rec.put("build_time", Store.now());
		rec.put("account_id", account.trim());
		rec.put("real_name", r.get("real_name").trim());
		u.wallet.add(rec);
		return ok();
	}

	// ---------------------------------------------------------------- misc

	private JSONObject suggest(Http r) {
		User u = auth(r);
		String text = r.get("suggest");
		if (empty(text)) {
			throw new ApiError(ApiError.BAD_PARAM, "请填写您的意见");
		}
		JSONObject o = new JSONObject(true);
		o.put("user_id", u.id);
		o.put("mobile", u.mobile);
		o.put("suggest", text);
		o.put("build_time", Store.now());
		s.suggestions.add(o);
		System.out.println("SUGGESTION from " + u.id + ": " + text);
		System.out.flush();
		return ok();
	}

	private JSONObject appSetting(Http r) {
		auth(r);
		JSONObject setting = s.settings.get(r.getInt("setting_id", 0));
		if (setting == null) {
			throw new ApiError(ApiError.NO_DATA, "暂无数据");
		}
		return ok(setting);
	}

	private JSONObject getActive(Http r) {
		auth(r);
		if (s.active == null) {
			throw new ApiError(ApiError.NO_DATA, "暂无活动");
		}
		return ok(s.active);
	}

	private JSONObject wakeRedPacket(Http r) {
		User u = auth(r);
		if (s.active == null) {
			throw new ApiError(ApiError.NO_DATA, "活动已结束");
		}
		s.redPacketWakes.merge(u.id, 1, Integer::sum);
		return ok();
	}
}
