// Stand-in for the app's own HTTP server (which can't be had): one registered user.
package txserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class User {

	final String id;
	final String mobile;
	final String token;
	final String buildTime;
	String tokenBuildTime;
	String updateTime;

	/** 0 not chosen, 1 driver, 2 passenger. */
	int userType;
	/** 0 no car, 1 car registered, 2 real name passed, 3 waiting for review, 4 refused. */
	int driverVer;
	/** 0 not yet, 1 name and sex given with the first passenger line. */
	int passengerVer;
	String comment = "";
	String headPhoto = "";
	String realName = "";
	String sex = "";
	String bdUserId = "";
	String bdChannelId = "";
	String mainLineDriver = "";
	String mainLinePassenger = "";

	/** sc_car_info as the app sent it, or null before the car is registered. */
	JSONObject car;
	/** The profile keys of sc_user_detail set through user/setuserdetail.htm. */
	final JSONObject detail = new JSONObject(true);
	/** Contact user id to the time it was added. */
	final Map<String, String> contacts = new LinkedHashMap<>();
	/** c_user_wallet_detail records, oldest first; money out (spends, withdrawals) has a negative amount. */
	final List<JSONObject> wallet = new ArrayList<>();
	/** Real-name verification photos by part name (image_xsz, image_jsz, image_car). */
	final Map<String, byte[]> verifyPhotos = new HashMap<>();

	User(String id, String mobile, String token, String now) {
		this.id = id;
		this.mobile = mobile;
		this.token = token;
		this.buildTime = now;
		this.tokenBuildTime = now;
		this.updateTime = now;
	}

	/** The complete sc_user; the app overwrites its stored row with it. */
	JSONObject json() {
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("mobile", mobile);
		o.put("token", token);
		o.put("token_build_time", tokenBuildTime);
		o.put("user_type", userType);
		o.put("driver_rerification", driverVer);
		o.put("passenger_rerification", passengerVer);
		o.put("driver_verification", driverVer);
		o.put("passenger_verification", passengerVer);
		o.put("comment", comment);
		o.put("head_photo", headPhoto);
		o.put("real_name", realName);
		o.put("sex", sex);
		o.put("bd_user_id", bdUserId);
		o.put("bd_channel_id", bdChannelId);
		o.put("main_line_id_driver", mainLineDriver);
		o.put("main_line_id_passenger", mainLinePassenger);
		return o;
	}

	/** The name the app shows for a user: first character and 先生/女士, else the mobile. */
	String nick() {
		if (realName == null || realName.isEmpty()) {
			return mobile;
		}
		return realName.substring(0, 1) + ("男".equals(sex) ? "先生" : "女士");
	}

	/** The real name where given, else the mobile, so a pushed sender always has a name. */
	String shownName() {
		return realName == null || realName.isEmpty() ? mobile : realName;
	}

	/** Real-name verified or waiting: the name, plate and sex of the car are locked. */
	boolean nameLocked() {
		return driverVer == 2 || driverVer == 3;
	}

	int balance() {
		int sum = 0;
		for (JSONObject r : wallet) {
			int amount = r.getIntValue("action_amount");
			if (r.getIntValue("action_type") == 0) {
				sum += amount;
			} else if (!Store.STATUS_REFUSED.equals(r.getString("status"))) {
				sum += amount;
			}
		}
		return sum;
	}
}
