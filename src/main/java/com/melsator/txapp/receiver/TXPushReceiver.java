/*
 * Handles broadcasts from a push service, choosing the work by the integer "action" extra. Action
 * 10002 stores the assigned client id on the current user and posts it to the server, and the
 * reply goes to responseHandler. Action 10001 parses the payload as JSON and drops it unless its
 * header's receiver contains the current user's id, then routes it by header type. Chat types go
 * to an open chat screen or to a system notification, and are always saved to the message tables.
 * The other handled types post a notification, store the notice and refresh the main screen.
 * Static state shared across instances: the vibration timestamp, the registered handlers, the
 * broadcast list and the notification-id map.
 */
package com.melsator.txapp.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.BroadcastActivity;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.LineDetailActivity;
import com.melsator.txapp.activity.NewsActivity;
import com.melsator.txapp.db.DBBroadcast;
import com.melsator.txapp.db.DBLastMessage;
import com.melsator.txapp.db.DBMessage;
import com.melsator.txapp.db.DBNotify;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_message;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_header;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_message;
import com.melsator.txapp.model.sc_notify;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.model.tb_LastMessage;
import com.melsator.txapp.model.tb_message;
import com.melsator.txapp.model.tb_notify;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class TXPushReceiver extends BroadcastReceiver {
	/**
	 * Set only in BindGetuiClientId; responseHandler.onSuccess reads it, so that callback depends
	 * on BindGetuiClientId having run on this same instance.
	 */
	TXApplication app;
	/**
	 * Static, so the 10-second vibration throttle in every build method covers all instances in
	 * the process.
	 */
	public static long m_prevVibrate = 0;
	/**
	 * Listeners for live chat delivery; OnRecvMessageChat casts every entry to ChatActivity, so
	 * only ChatActivity instances may be added.
	 */
	public static ArrayList<EventHandler> m_ls_evHandler = new ArrayList<EventHandler>();
	
	/**
	 * Row objects reused by saveMessageChat, which overwrites their fields on each message instead
	 * of allocating new ones.
	 */
	private tb_message m_tbMessage = new tb_message();
	private DBMessage m_dbMessage = new DBMessage();
	
	private tb_LastMessage m_tbMessageLast = new tb_LastMessage();
	private DBLastMessage m_dbMessageLast = new DBLastMessage();
	/**
	 * Stays false until IsRecordRepeat reports an existing last-message row; after that,
	 * saveMessageChat goes straight to Update for every later message on this instance.
	 */
	private boolean m_bInsertLastMessage = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("TXPushReceiver", "*********************************************:in onReceiver");
		
		// getInt returns 0 when "action" is absent, and 0 falls to the default branch, which does
		// nothing.
		Bundle bundle = intent.getExtras();
		// A missing application is only logged; handling continues and any later failure is caught
		// below.
		if(TXApplication.GetApp() == null) {
			Log.i("TXPushReceiver", "*********************************************:txapplication.getapp is null");
		}
		switch (bundle.getInt("action")) {
		case 10002:// client id assigned by the push service
			String cid = bundle.getString("clientid");
			BindGetuiClientId(cid);
			break;

		case 10001:// pushed message payload
			byte[] bMessage = bundle.getByteArray("payload");
			if (bMessage != null) {
				// Decoded with the platform default charset.
				String strMessage = new String(bMessage);
				// Any exception from parsing, dispatching or saving is discarded here without
				// logging, so one bad payload ends only its own handling.
				try {
					ActionRecvMessage(context, strMessage);
				} catch (Exception e) {

				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The new client id is written onto the in-memory user before the fields are read back, so the
	 * post carries the new id and an empty channel id along with the user's id, token and mobile.
	 */
	private void BindGetuiClientId(String clientid) {
		String URL = "user/bindgt.htm";
		app = TXApplication.GetApp();
		app.GetUser().setBd_user_id(clientid);
		app.GetUser().setBd_channel_id("");

		String userid = app.GetUser().getId();
		String token = app.GetUser().getToken();
		String mobile = app.GetUser().getMobile();

		String bd_user_id = app.GetUser().getBd_user_id();
		String bd_channel_id = app.GetUser().getBd_channel_id();

		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("token", token);
		params.put("mobile", mobile);

		params.put("bd_user_id", bd_user_id);
		params.put("bd_channel_id", bd_channel_id);

		// Asynchronous; the reply is handled by responseHandler and not awaited here.
		TXAsyncHttpClient.post(URL, params, responseHandler);
	}

	/**
	 * 接收服务器推送的消息
	 */
	private void ActionRecvMessage(Context context, String strMessage) {

		// indexOf matches the user id anywhere in the receiver string, so a receiver such as
		// "u1,u2" is accepted for user "u2".
		sc_message scMessage = fastjson_helper.deserialize(strMessage, sc_message.class);
		sc_header header = scMessage.getHeader();
		if (header != null && header.getReceiver().indexOf(TXApplication.GetApp().GetUser().getId()) >= 0) {
			// Ten chat-like types go to OnRecvMessageChat, 160 to line notices, 162 and 163 to
			// line reports, 176 and 177 to broadcasts. Each handler parses strMessage again into
			// its own model type.
			switch (header.getType()) {
			case 0:// 普通消息
				OnRecvMessageChat(context, strMessage);
				break;

			case 17:// 抢座
				OnRecvMessageChat(context, strMessage);
				break;

			case 33:// 定金凭证申请
				OnRecvMessageChat(context, strMessage);
				break;

			case 34:// 定金凭证申请的回复
				OnRecvMessageChat(context, strMessage);
				break;

			case 36:// 乘客被司机移除本条路线
				OnRecvMessageChat(context, strMessage);
				break;

			case 38:// 拼车报名
				OnRecvMessageChat(context, strMessage);
				break;

			case 39:// 报名回复
				OnRecvMessageChat(context, strMessage);
				break;

			case 40:// 推荐的常规路线
				OnRecvMessageChat(context, strMessage);
				break;

			case 41:// 推荐常规路线的回复
				OnRecvMessageChat(context, strMessage);
				break;

			case 48:// 确认用车
				OnRecvMessageChat(context, strMessage);
				break;

			case 160:// 通知常规路线
				OnRecvNotifyLine(context, strMessage);
				break;

			case 162:// 上下线
				OnRecvNotifyLineReport(context, strMessage);
				break;

			case 163:// 取消路线的结果
				OnRecvNotifyLineReport(context, strMessage);
				break;

			case 176:// 通知车主取消路线的消息
				OnRecvBroadcastAction(context, strMessage);
				break;

			case 177:// 广播
				OnRecvBroadcastAD(context, strMessage);
				break;

			default:
				Toast.makeText(context, "未识别的推送消息", Toast.LENGTH_LONG).show();
				break;
			}			
		}

	}

	/**
	 * 接收聊天消息
	 */
	private void OnRecvMessageChat(Context context, String strMessage) {
		// The header timestamp becomes the message time, and direction 0 is the same value
		// saveMessageChat stores for received rows.
		sc_message scMessage = fastjson_helper.deserialize(strMessage, sc_message.class);
		sc_header header = scMessage.getHeader();
		c_message chat = scMessage.getContent();
		chat.setMessage_time(header.getTimestamp());
		chat.setMessage_direction(0);

		// Each registered handler is checked on its own. With handler A chatting with the sender
		// and B chatting with someone else, A gets onMessage and B's pass posts a notification.
		if (m_ls_evHandler.size() > 0) {
			for (int i = 0; i < m_ls_evHandler.size(); i++) {
				ChatActivity obj = (ChatActivity) m_ls_evHandler.get(i);
				if (obj.m_userChatWith != null && obj.m_userChatWith.getTx_user_id().equals(chat.getSender_user_id())) {//正在与发送人聊天
					
					m_ls_evHandler.get(i).onMessage(chat);
					
				}else {
					buildNotifyChat(context, chat);
				}
			}
		} else {
			buildNotifyChat(context, chat);
		}
		
		// Runs whether the message was delivered live, notified, or both.
		saveMessageChat(chat);
	}

	/**
	 * 接收车主取消路线的消息
	 */
	private void OnRecvBroadcastAction(Context context, String _notifyJson) {
		// Each action notice is appended to the static list, so the intent built next carries
		// every action notice received in this process so far.
		sc_notify scNotify = new sc_notify();

		scNotify = fastjson_helper.deserialize(_notifyJson, sc_notify.class);
		tb_notify notify = scNotify.getContent();
		list.add(notify);
		buildBroadcastAction(context, notify);
	}

	/**
	 * Unlike OnRecvBroadcastAction, only this one notice is passed on and serialized.
	 */
	private void OnRecvBroadcastAD(Context context, String _notifyJson) {
		sc_notify scNotify = new sc_notify();

		scNotify = fastjson_helper.deserialize(_notifyJson, sc_notify.class);
		tb_notify notify = scNotify.getContent();
		buildBroadcastAD(context, notify);
	}

	/**
	 * 接收新路线的消息
	 */
	private void OnRecvNotifyLine(Context context, String _notifyJson) {
		sc_notify scNotify = new sc_notify();

		scNotify = fastjson_helper.deserialize(_notifyJson, sc_notify.class);
		tb_notify notify = scNotify.getContent();
		buildNotifyLine(context, notify);
	}

	/**
	 * 接收上下班消息
	 */
	private void OnRecvNotifyLineReport(Context context, String _notifyJson) {
		sc_notify scNotify = new sc_notify();

		scNotify = fastjson_helper.deserialize(_notifyJson, sc_notify.class);
		tb_notify notify = scNotify.getContent();
		buildNotifyLineReport(context, notify);
	}

	/**
	 * Only OnRecvBroadcastAction adds to it, and nothing in this class removes entries.
	 */
	private static List<tb_notify> list = new ArrayList<tb_notify>();

	/**
	 * 构建车主推送通知，点击打开活动
	 */
	private void buildBroadcastAction(Context context, tb_notify notify) {

		NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp()
				.getSystemService(TXApplication.GetApp().NOTIFICATION_SERVICE);

		String strTitle = notify.getNotify_title();
		long when = System.currentTimeMillis();
		CharSequence contentText = notify.getNotify_text();

		Intent notificationIntent;
		PendingIntent contentIntent;

		// The whole accumulated list is serialized, not just the current notice.
		String notifyJson = fastjson_helper.serialize(list);

		notificationIntent = new Intent(context, BroadcastActivity.class);

		notificationIntent.putExtra("notifyJson", notifyJson);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity,
		// because Android compares intents without their extras. Older notifications for the same
		// activity therefore open with the newest extras.
		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.melsator).setContentTitle(strTitle).setContentText(contentText)
				.setContentIntent(contentIntent).setWhen(when).build();

		// Vibrate only if more than 10 000 ms have passed since the last vibration. With the last
		// one at t=0, a notice at 8 s gets none and one at 12 s gets it and resets the timestamp.
		if ((System.currentTimeMillis() - m_prevVibrate > 10 * 1000)) {

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Android pattern format: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
			notification.vibrate = new long[] { 0, 100, 200, 300 };
			notification.defaults = Notification.DEFAULT_SOUND;
			m_prevVibrate = System.currentTimeMillis();
		}

		// Green LED (ARGB 0xff00ff00) blinking 300 ms on and 1000 ms off on every notification,
		// whatever the throttle decided.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// The id comes from the notice id, so a repeated notice id replaces its earlier
		// notification instead of adding another.
		mNotificationManager.notify(getNotifyId(notify.getNotify_id()), notification);

		// The notice is stored after posting, and the main screen, if it exists, is refreshed so
		// it shows the new row.
		DBBroadcast dbTbBroadcast = new DBBroadcast();
		dbTbBroadcast.Insert(notify);

		if (TXApplication.GetMain() != null) {
			TXApplication.GetMain().RefreshFragment();
		}
	}

	/**
	 * Same steps as buildBroadcastAction, but the intent carries only this notice as JSON.
	 */
	private void buildBroadcastAD(Context context, tb_notify notify) {

		NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp()
				.getSystemService(TXApplication.GetApp().NOTIFICATION_SERVICE);

		String strTitle = notify.getNotify_title();
		long when = System.currentTimeMillis();
		CharSequence contentText = notify.getNotify_text();

		Intent notificationIntent;
		PendingIntent contentIntent;

		// Serializes one notice, so BroadcastActivity receives an object here and a list from
		// buildBroadcastAction under the same "notifyJson" key.
		String notifyJson = fastjson_helper.serialize(notify);

		notificationIntent = new Intent(context, BroadcastActivity.class);

		notificationIntent.putExtra("notifyJson", notifyJson);

		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.melsator).setContentTitle(strTitle).setContentText(contentText)
				.setContentIntent(contentIntent).setWhen(when).build();

		if ((System.currentTimeMillis() - m_prevVibrate > 10 * 1000)) {

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 0, 100, 200, 300 };
			notification.defaults = Notification.DEFAULT_SOUND;
			m_prevVibrate = System.currentTimeMillis();
		}

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		mNotificationManager.notify(getNotifyId(notify.getNotify_id()), notification);

		DBBroadcast dbTbBroadcast = new DBBroadcast();
		dbTbBroadcast.Insert(notify);

		if (TXApplication.GetMain() != null) {
			TXApplication.GetMain().RefreshFragment();
		}
	}

	/**
	 * 构建上下班加入取消消息
	 */
	private void buildNotifyLineReport(Context context, tb_notify notify) {

		NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp()
				.getSystemService(TXApplication.GetApp().NOTIFICATION_SERVICE);

		String strTitle = notify.getNotify_title();
		long when = System.currentTimeMillis();
		CharSequence contentText = notify.getNotify_text();

		Intent notificationIntent;
		PendingIntent contentIntent;

		String notifyJson = fastjson_helper.serialize(notify);

		notificationIntent = new Intent(context, NewsActivity.class);

		notificationIntent.putExtra("notifyJson", notifyJson);

		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.melsator).setContentTitle(strTitle).setContentText(contentText)
				.setContentIntent(contentIntent).setWhen(when).build();

		if ((System.currentTimeMillis() - m_prevVibrate > 10 * 1000)) {

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 0, 100, 200, 300 };
			notification.defaults = Notification.DEFAULT_SOUND;
			m_prevVibrate = System.currentTimeMillis();
		}

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		mNotificationManager.notify(getNotifyId(notify.getNotify_id()), notification);

		DBNotify dbTbNotify = new DBNotify();
		dbTbNotify.Insert(notify);

		if (TXApplication.GetMain() != null) {
			TXApplication.GetMain().RefreshFragment();
		}
	}

	/**
	 * 构建消息通知，点击进入路线详情
	 */
	private void buildNotifyLine(Context context, tb_notify notify) {

		NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp()
				.getSystemService(TXApplication.GetApp().NOTIFICATION_SERVICE);

		String strTitle = notify.getNotify_title();
		long when = System.currentTimeMillis();
		CharSequence contentText = notify.getNotify_text();

		Intent notificationIntent;
		PendingIntent contentIntent;

		if (notify.getNotify_action_params().equals("NO")) {
			String notifyJson = fastjson_helper.serialize(notify);
			
			notificationIntent = new Intent(context, NewsActivity.class);
			
			notificationIntent.putExtra("notifyJsonOther", notifyJson);

			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.melsator)
					.setContentTitle(strTitle)
					.setContentText(contentText)
					.setContentIntent(contentIntent)
					.setWhen(when)
					.build();

			if ((System.currentTimeMillis() - m_prevVibrate > 10 * 1000)) {

				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.vibrate = new long[] { 0, 100, 200, 300 };
				notification.defaults = Notification.DEFAULT_SOUND;
				m_prevVibrate = System.currentTimeMillis();
			}

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			mNotificationManager.notify(getNotifyId(notify.getNotify_id()), notification);

			DBNotify dbTbNotify = new DBNotify();
			dbTbNotify.Insert(notify);
			
			if (TXApplication.GetMain() != null) {
				TXApplication.GetMain().RefreshFragment();
			}
			
		}

		// Only the line id and type from this JSON reach the detail screen, wrapped in
		// TXSerialParams.
		sc_line_info line = fastjson_helper.deserialize(notify.getNotify_action_params(), sc_line_info.class);

		notificationIntent = new Intent(context, LineDetailActivity.class);

		// Needed because the activity may be started from a context that is not an activity.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		TXSerialParams params = new TXSerialParams();
		// Tags the params with this receiver's name as the source.
		params.setTarget_from("TXPushReceiver");
		params.setTarget_line_id(line.getLine_id());
		params.setTarget_line_type(line.getLine_type());

		notificationIntent.putExtra("params", params);

		contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.melsator)
				.setContentTitle(strTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.setWhen(when)
				.build();

		if ((System.currentTimeMillis() - m_prevVibrate > 10 * 1000)) {

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 0, 100, 200, 300 };
			notification.defaults = Notification.DEFAULT_SOUND;
			m_prevVibrate = System.currentTimeMillis();
		}

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Keyed by line id, so repeated notices about one line replace each other's notification.
		mNotificationManager.notify(getNotifyId(line.getLine_id()), notification);

		DBNotify dbTbNotify = new DBNotify();
		dbTbNotify.Insert(notify);

		if (TXApplication.GetMain() != null) {
			TXApplication.GetMain().RefreshFragment();
		}

	}
	/**
	 * 构建聊天消息通知，点击进入聊天界面
	 */
	private void buildNotifyChat(Context context, c_message chat) {
		
		String strName;
		// Title is the first character of the real name plus a title chosen by sex: "男" gives e.g.
		// "张先生", anything else "张女士". An empty real name makes substring throw, and onReceive's
		// catch then skips saving the message.
		if (chat.getSender_sex().equals("男")) {
			strName = String.format("%s先生", chat.getSender_real_name().substring(0, 1));
		} else {
			strName = String.format("%s女士", chat.getSender_real_name().substring(0, 1));
		}

		NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp()
				.getSystemService(TXApplication.GetApp().NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		CharSequence contentText = chat.getMessage_text();

		Intent notificationIntent;
		PendingIntent contentIntent;

		notificationIntent = new Intent(context, ChatActivity.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Rebuilds the sender as a user object from the message's sender fields and passes it as
		// JSON under "user" for ChatActivity to open that conversation.
		c_user userChatWith = new c_user();
		userChatWith.setTx_user_id(chat.getSender_user_id());
		userChatWith.setMobile(chat.getSender_mobile());
		userChatWith.setSex(chat.getSender_sex());
		userChatWith.setNick(chat.getSender_real_name());
		userChatWith.setUser_type(chat.getSender_user_type());
		String user_json = fastjson_helper.serialize(userChatWith);
		notificationIntent.putExtra("user", user_json);

		// Request code differs per sender, so each sender keeps a separate PendingIntent and its
		// own "user" extra instead of sharing one.
		contentIntent = PendingIntent.getActivity(context, getNotifyId(chat.getSender_user_id()), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.melsator)
				.setContentTitle(strName)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.setWhen(when)
				.build();

		if ((System.currentTimeMillis() - m_prevVibrate > 10 * 1000)) {

			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.vibrate = new long[] { 0, 100, 200, 300 };
			notification.defaults = Notification.DEFAULT_SOUND;
			m_prevVibrate = System.currentTimeMillis();
		}

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// Same id per sender, so each new message from a sender replaces that sender's earlier
		// notification.
		mNotificationManager.notify(getNotifyId(chat.getSender_user_id()), notification);
		
	}

	/**
	 * 保存接收到的聊天消息，更新最后聊天消息
	 */
	private void saveMessageChat(c_message chat) {
		m_tbMessage.setUser_id_main(chat.getReceiver_user_id());
		m_tbMessage.setUser_id_chat(chat.getSender_user_id());
		m_tbMessage.setMessage_type(chat.getMessage_type());
		m_tbMessage.setMessage(chat.getMessage_text());
		m_tbMessage.setMessage_direction(0);
		m_tbMessage.setMessage_status(0);
		m_tbMessage.setMessage_read_time(0);
		m_tbMessage.setMessage_time(chat.getMessage_time());
		m_tbMessage.setMessage_params_id(chat.getMessage_params_id());
		// The structured params are stored as a JSON string.
		String message_params = fastjson_helper.serialize(chat.getMessage_params());
		m_tbMessage.setMessage_params(message_params);
		// The head photo is taken from the line answer when the params carry one, and is null otherwise.
		boolean hasAnswer = chat.getMessage_params() != null && chat.getMessage_params().getRequest_lines() != null
				&& chat.getMessage_params().getRequest_lines().getLine_answer() != null;
		m_tbMessage.setChat_head_photo(hasAnswer ? chat.getMessage_params().getRequest_lines().getLine_answer().getHead_photo() : null);
		m_dbMessage.Insert(m_tbMessage);

		m_tbMessageLast.setUser_id_main(chat.getReceiver_user_id());
		m_tbMessageLast.setUser_id_chat(chat.getSender_user_id());
		m_tbMessageLast.setChat_user_type(chat.getSender_user_type());
		m_tbMessageLast.setChat_sex(chat.getSender_sex());
		m_tbMessageLast.setChat_mobile(chat.getSender_mobile());
		m_tbMessageLast.setChat_comment_name(chat.getSender_real_name());
		m_tbMessageLast.setMessage_time(chat.getMessage_time());
		m_tbMessageLast.setMessage(chat.getMessage_text());
		m_tbMessageLast.setChat_head_photo(hasAnswer ? chat.getMessage_params().getRequest_lines().getLine_answer().getHead_photo() : null);

		// First call on an instance asks whether a last-message row exists. If not, it inserts one
		// with a new-message count of 1 and the flag stays false; if so, it updates and the flag
		// becomes true. From then on every call updates whatever the sender.
		if (!m_bInsertLastMessage) {
			m_bInsertLastMessage = m_dbMessageLast.IsRecordRepeat(m_tbMessageLast);

			if (!m_bInsertLastMessage) {
				m_tbMessageLast.setMessage_count_new(1);
				m_dbMessageLast.Insert(m_tbMessageLast);
			} else {
				m_dbMessageLast.Update(m_tbMessageLast);
			}

		} else {
			m_dbMessageLast.Update(m_tbMessageLast);
		}
		// Refreshes the main screen so conversation lists reflect the saved message.
		if (TXApplication.GetMain() != null) {
			TXApplication.GetMain().RefreshFragment();
		}
	}
	
	/**
	 * Implemented by screens that want incoming chat messages delivered directly instead of as
	 * notifications.
	 */
	public interface EventHandler {
		void onMessage(c_message chat);
	}
	
	/**
	 * Keys mix sender ids, notice ids and line ids, so equal strings from different sources share
	 * one notification id.
	 */
	private static Map<String, Integer> m_mapNotify = new HashMap<String, Integer>();

	private static int m_notifyId = 0;

	/**
	 * A new key takes the next counter value; a known key gets its stored id back. The first new
	 * key gets 1, and after 1000 the counter wraps: the next new key gets 0, then 1, so ids stay
	 * in 0..1000. After the wrap a new key can share an id with an older key.
	 */
	public static int getNotifyId(String userId) {
		int notifyId = 0;
		if (m_mapNotify.containsKey(userId)) {
			notifyId = m_mapNotify.get(userId);
		} else {
			m_notifyId++;
			if (m_notifyId > 1000) {
				m_notifyId = 0;
			}
			m_mapNotify.put(userId, m_notifyId);
			notifyId = m_notifyId;
		}

		return notifyId;
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			// Uses app, set by BindGetuiClientId before the post.
			SQLiteDatabase db = app.GetUDBW();
			DBUser dbUser = new DBUser();
			sc_user user = new sc_user();

			String contents = new String(responseBody);
			try {
				// The body is read first as an error reply; a non-null error code only shows its
				// message, and parsing continues as a user record either way.
				sc_errorcode scError = fastjson_helper.deserialize(contents, sc_errorcode.class);
				if (scError.getErrorcode() != null) {
					Toast.makeText(TXApplication.GetApp(), scError.getErrormsg(), Toast.LENGTH_SHORT).show();
				}

				user = fastjson_helper.deserialize(contents, sc_user.class);
				// An update result other than -1 reloads the current user in the application; any
				// parse or database exception is discarded.
				if (dbUser.Update(db, user) != -1) {
					app.RefreshUser();
				}

			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Only a toast is shown; the client id already stored on the user is kept.
			Toast.makeText(TXApplication.GetApp(), "消息服务更新异常", Toast.LENGTH_SHORT).show();
		}
	};
}
