/*
 * Receives push-SDK broadcasts and turns them into chat delivery, system notifications and local
 * database rows. onReceive either binds the push client id to the signed-in user through an HTTP
 * post, whose reply handler rewrites the stored user, or parses a JSON payload, drops it unless it
 * is addressed to the current user, and dispatches on the header type. A chat message goes to an
 * open chat screen when that screen is talking to the sender and otherwise becomes a notification;
 * it is saved locally in both cases. Notify and broadcast types each post a notification and
 * insert a row. Static fields carry the listener list, a ten-second vibration throttle, the
 * notification id map and the broadcast list across calls.
 */
package com.melsator.txapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.bean.User;
import com.melsator.txapp.db.DBTbBroadcast;
import com.melsator.txapp.db.DBTbLastMessage;
import com.melsator.txapp.db.DBTbMessage;
import com.melsator.txapp.db.DBTbNotify;
import com.melsator.txapp.db.TXTbLastMessage;
import com.melsator.txapp.db.TXTbMessage;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txbase.TXJsonHelper;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_message;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.txstructs.tx_message;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are reused between calls on the same object, while every static field is shared
 * by all instances.
 */
public class TXPushReceiver extends BroadcastReceiver{

    /**
     * Callback that hands an incoming chat message straight to an open screen instead of turning
     * it into a notification.
     */
    public interface EventHandler {
        void onMessage(tx_message message);
    }

    /**
     * Registered chat listeners; OnRecvMessageChat casts every entry to ChatActivity, so each item
     * added here must be of that type.
     */
    public static ArrayList<EventHandler> m_ls_evHandler = new ArrayList<EventHandler>();
    /**
     * Time in milliseconds of the last notification that got vibration and sound. Every build
     * method shares it, so only one notification in any ten-second window gets them.
     */
    public static long m_prevVibrate = 0;

    /**
     * Maps a key (notify id, line id or sender id) to a notification id, so a repeat notice with
     * the same key replaces the earlier notification. Equal strings from different kinds of key
     * share one id.
     */
    private static Map<String, Integer> m_mapNotify = new HashMap<String, Integer>();
    /**
     * Last id handed out by getNotifyId; it runs from 1 to 1000, then wraps to 0.
     */
    private static int m_notifyId = 0;
    /**
     * Every type-176 notice received so far in this process. It is only appended to here, and the
     * whole list is passed to the broadcast screen.
     */
    private static List<tx_notify> list = new ArrayList<tx_notify>();

    /**
     * Assigned in BindGetuiClientId before the post is sent, because the reply handler reads it.
     */
    TXApplication app;

    // 保存在手机里的chat表,最后一条message信息
    private TXTbMessage m_tbMessage = new TXTbMessage();
    /**
     * Message row and its DAO; the same row object is overwritten and inserted anew for each saved
     * message.
     */
    private DBTbMessage m_dbMessage = new DBTbMessage();

    /**
     * Latest-message row for each conversation and its DAO, refilled for each message.
     */
    private TXTbLastMessage m_tbMessageLast = new TXTbLastMessage();
    private DBTbLastMessage m_dbMessageLast = new DBTbLastMessage();
    /**
     * Becomes true once a repeat check finds an existing row and then stays true for this
     * instance, so later saves update without checking again.
     */
    private boolean m_bInsertLastMessage = false;

    /**
     * Handles the reply to the client-id bind post.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            SQLiteDatabase db = app.GetDBW();
            DBTbUser tb = new DBTbUser();
            tx_app_user obj = new tx_app_user();
            String rc = new String(responseBody);

            try {
                // The body is read twice: first as an error record, which shows a toast when it
                // carries a code, then as a user record that is still written to the user table. A
                // toast does not stop the update.
                tx_errorcode err = fastjson_helper.deserialize(rc,tx_errorcode.class);
                if(err.getErrorcode() != null) {
                    Toast.makeText(TXApplication.GetApp(), err.getErrormsg(), Toast.LENGTH_SHORT).show();
                }

                obj = fastjson_helper.deserialize(rc,tx_app_user.class);
                // Any result other than -1 from Update triggers RefreshUser, so the application
                // picks up the stored values.
                if (tb.Update(db, obj) != -1){
                    app.RefreshUser();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // A transport or HTTP failure only shows a short toast; the user object keeps the
            // client id that was set before the post.
            Toast.makeText(TXApplication.GetApp(), "消息服务更新异常", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("TXPushReceiver", "*********************************************:in onReceiver");

        Bundle bundle = intent.getExtras();
        // This check only logs; processing continues either way.
        if (TXApplication.GetApp() == null) {
            Log.i("TXPushReceiver", "*********************************************:txapplication.getapp is null");
        }

        //1. 获取消息类型
        switch (bundle.getInt("action")) {
            // The payload bytes are decoded with the platform default charset and passed to
            // ActionRecvMessage. JSON or parse errors are printed and the message is dropped.
            // Action values not listed here are ignored.
            case com.igexin.sdk.PushConsts.GET_MSG_DATA:
                //2.获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    String data = new String(payload);

                    try {
                        ActionRecvMessage(context, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The client id is stored on the current user and posted to the server.
            case com.igexin.sdk.PushConsts.GET_CLIENTID:
                //④获取ClientID(CID)
                //第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送  有些情况下CID in payload
                String cid = bundle.getString("clientid");

                BindGetuiClientId(cid);
                break;
        }
    }

    /**
     * Stores the push client id on the application's user and clears the channel id. It then posts
     * the user id, token, mobile and both ids, and responseHandler handles the reply.
     */
    private void BindGetuiClientId(String clientid) {
        final String URL = "user/bindgt.htm";
        app = TXApplication.GetApp();
        app.GetUser().setBd_user_id(clientid);
        app.GetUser().setBd_channel_id("");

        String userid = app.GetUser().getId();
        String token = app.GetUser().getToken();
        String mobile = app.GetUser().getMobile();
        String bd_user_id = app.GetUser().getBd_user_id();
        String bd_channel_id = app.GetUser().getBd_channel_id();

        RequestParams _param = new RequestParams();
        _param.put("userid", userid);
        _param.put("token", token);
        _param.put("mobile", mobile);
        _param.put("bd_user_id", bd_user_id);
        _param.put("bd_channel_id", bd_channel_id);

        TXAsyncHttpClient.post(URL, _param, responseHandler);
    }

    /**
     * Only the header is parsed first, so messages for other users are dropped before any full
     * deserialization. Each type handler then parses the raw string again into its own structure.
     */
    private void ActionRecvMessage(Context context, String message) throws JSONException, ParseException {
        JSONObject json = new JSONObject(message);
        com.melsator.txapp.txstructs.tx_header header = new com.melsator.txapp.txstructs.tx_header();
        TXJsonHelper.toJavaBean(header,json.getJSONObject("header").toString());

        if (header == null) {
            return;
        }

        // 只处理发给当前用户的消息
        if (header.getReceiver().indexOf(TXApplication.GetApp().GetUser().getId()) < 0 ) {
            // Substring test: the message is kept when the current user's id appears anywhere in
            // the receiver string. getReceiver must not return null.
            return;
        }

        // Types 0, 17, 33 to 41 and 48 are chat. 160 goes to the line-notice path, and 162 and 163
        // share the line-report path. 176 and 177 go to the two broadcast paths. Any other value
        // shows a long toast, and nothing is stored.
        switch (header.getType()) {

            case 0:
                OnRecvMessageChat(context, message);
                break;
            case 17:
                OnRecvMessageChat(context,message);
                break;
            case 33:
                OnRecvMessageChat(context, message);
                break;
            case 34:
                OnRecvMessageChat(context, message);
                break;
            case 35:
                OnRecvMessageChat(context, message);
                break;
            case 36:
                OnRecvMessageChat(context, message);
                break;
            case 37:
                OnRecvMessageChat(context, message);
                break;
            case 38:
                OnRecvMessageChat(context,message);
                break;
            case 39:
                OnRecvMessageChat(context, message);
                break;
            case 40:
                OnRecvMessageChat(context, message);
                break;
            case 41:
                OnRecvMessageChat(context, message);
                break;
            case 48:
                OnRecvMessageChat(context, message);
                break;
            case 160:
                OnRecvNotifyLine(context,message);
                break;
            case 162:
                OnRecvNotifyLineReport(context,message);
                break;
            case 163:
                OnRecvNotifyLineReport(context,message);
                break;
            case 176:
                OnRecvBroadcastAction(context, message);
                break;
            case 177:
                OnRecvBroadcastAD(context, message);
                break;
            default:
                Toast.makeText(context,"未识别的推送消息",Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Deserializes the whole push into a header and a message, stamps the message with the header
     * timestamp, then delivers it or notifies before saving it.
     */
    private void OnRecvMessageChat(Context context , String message) throws JSONException, ParseException {
        sc_message ec = fastjson_helper.deserialize(message,sc_message.class);
        com.melsator.txapp.txstructs.tx_header header = ec.getHeader();
        tx_message msg = ec.getContent();

        msg.setMessage_time(header.getTimestamp());
        // Direction 0 is also the value saveMessageChat writes for every stored row.
        msg.setMessage_direction(0);

        // 发送到当前页面
        if (m_ls_evHandler.size() > 0) {
            // Each listener is checked separately. One whose chat partner is the sender receives
            // the message; each other listener causes a notification. Those notifications share
            // the sender's id, so several non-matching listeners still leave one notification.
            for (int i = 0; i < m_ls_evHandler.size(); i++){

                // A null m_userChatWith means no partner is set, which also leads to a
                // notification.
                ChatActivity obj = (ChatActivity)m_ls_evHandler.get(i);
                if (obj.m_userChatWith != null && obj.m_userChatWith.getTx_user_id().equals(msg.getSender_user_id())){
                    m_ls_evHandler.get(i).onMessage(msg);
                }else{
                    buildNotifyChat(context, msg);
                }
            }
        } else {
            // 非 聊天页面： 1.记录message, message_last
            // 2. 显示notify，等待点击进入具体message
            buildNotifyChat(context,msg);
        }

        // 无论界面，都保存到本地
        saveMessageChat(msg);
    }

    //176
    private void OnRecvBroadcastAction (Context context, String message) throws JSONException, ParseException {
        sc_notify notify = new sc_notify();
        notify = fastjson_helper.deserialize(message,sc_notify.class);
        tx_notify msg = notify.getContent();

        // The notice is appended before building, so the serialized list already includes it.
        list.add(msg);

        buildBroadcastAction(context, msg);
    }

    //177
    private void OnRecvBroadcastAD (Context context, String message) throws JSONException, ParseException {
        sc_notify notify = new sc_notify();
        notify = fastjson_helper.deserialize(message,sc_notify.class);
        tx_notify msg = notify.getContent();

        buildBroadcastAD(context, msg);
    }


    private void OnRecvNotifyLine(Context context , String message) throws JSONException, ParseException {
        sc_notify notify = new sc_notify();
        notify = fastjson_helper.deserialize(message,sc_notify.class);
        tx_notify msg = notify.getContent();

        buildNotifyLine(context,msg);
    }

    /**
     * Shared by types 162 and 163.
     */
    private void OnRecvNotifyLineReport(Context context , String message) throws JSONException, ParseException {
        sc_notify notify = new sc_notify();
        notify = fastjson_helper.deserialize(message,sc_notify.class);
        tx_notify msg = notify.getContent();

        buildNotifyLineReport(context, msg);
    }

    /**
     * Posts a notification whose tap opens BroadcastActivity with every type-176 notice received
     * so far. It then stores the notice in the broadcast table and refreshes the main screen if it
     * exists.
     */
    private void buildBroadcastAction(Context context, tx_notify msg) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        String strTitle = msg.getNotify_title();

        long when = System.currentTimeMillis();

        CharSequence contentText = msg.getNotify_text();

        // Serializes the whole static list, not only msg.
        String notifyJson = fastjson_helper.serialize(list);
        Intent notificationIntent = new Intent(context, BroadcastActivity.class);
        notificationIntent.putExtra("notifyJson", notifyJson);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every pending intent for BroadcastActivity
        // from this class the same one. Each new notification replaces its extras, so tapping an
        // older notification opens with the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.melsator)
                .setContentTitle(strTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();

        //时间内只震动一次
        if ((System.currentTimeMillis() - m_prevVibrate) > (1000 * 10)) {
            //震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
            // Throttle example: a notice at t=0 vibrates, one at t=5000 does not, and one at
            // t=10001 does, since the gap exceeds 10000.
            notification.vibrate = new long[] { 0, 100, 200, 300 };

            //声音
            notification.defaults = Notification.DEFAULT_SOUND;

            // Updated only when the throttle passes, so the window counts from the last
            // notification that vibrated.
            m_prevVibrate = System.currentTimeMillis();
        }

        // 三色灯闪烁
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Green LED, on for 300 ms and off for 1000 ms; applied to every notification regardless
        // of the throttle.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // The id comes from the notice's own id, so a repeated notify id replaces the earlier
        // notification.
        mNotificationManager.notify(getNotifyId(msg.getNotify_id()),notification);

        //insert sqlLite local
        DBTbBroadcast db = new DBTbBroadcast();
        // Stored after posting; the notice also stays in the static list.
        db.Insert(msg);

        //这里添加fragment更新。
        if (TXApplication.GetMain() != null) {
            TXApplication.GetMain().RefreshFragment();
        }
    }

    /**
     * Works like buildBroadcastAction, but the intent carries only this notice and the notice is
     * not added to the list. It targets the same activity with request code 0, so it shares that
     * pending intent and its extras.
     */
    private void buildBroadcastAD(Context context, tx_notify msg) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        String strTitle = msg.getNotify_title();

        long when = System.currentTimeMillis();

        CharSequence contentText = msg.getNotify_text();

        String notifyJson = fastjson_helper.serialize(msg);
        Intent notificationIntent = new Intent(context, BroadcastActivity.class);
        notificationIntent.putExtra("notifyJson", notifyJson);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.melsator)
                .setContentTitle(strTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();

        //时间内只震动一次
        if ((System.currentTimeMillis() - m_prevVibrate) > (1000 * 10)) {
            //震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.vibrate = new long[] { 0, 100, 200, 300 };

            //声音
            notification.defaults = Notification.DEFAULT_SOUND;

            m_prevVibrate = System.currentTimeMillis();
        }

        // 三色灯闪烁
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(getNotifyId(msg.getNotify_id()),notification);

        //insert sqlLite local
        DBTbBroadcast db = new DBTbBroadcast();
        db.Insert(msg);

        if (TXApplication.GetMain() != null) {
            TXApplication.GetMain().RefreshFragment();
        }

    }

    /**
     * Opens NewsActivity with this notice under "notifyJson" and stores it in the notify table
     * rather than the broadcast table.
     */
    private void buildNotifyLineReport(Context context, tx_notify msg) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        String strTitle = msg.getNotify_title();

        long when = System.currentTimeMillis();

        CharSequence contentText = msg.getNotify_text();

        String notifyJson = fastjson_helper.serialize(msg);
        Intent notificationIntent = new Intent(context, NewsActivity.class);
        notificationIntent.putExtra("notifyJson", notifyJson);

        // The line-notice list branch uses the same activity and request code, so both share one
        // pending intent. The newest intent's extras replace the previous ones, including a key
        // the other path set.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.melsator)
                .setContentTitle(strTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();

        //时间内只震动一次
        if ((System.currentTimeMillis() - m_prevVibrate) > (1000 * 10)) {
            //震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.vibrate = new long[] { 0, 100, 200, 300 };

            //声音
            notification.defaults = Notification.DEFAULT_SOUND;

            m_prevVibrate = System.currentTimeMillis();
        }

        // 三色灯闪烁
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(getNotifyId(msg.getNotify_id()),notification);

        //insert sqlLite local
        DBTbNotify db = new DBTbNotify();
        db.Insert(msg);

        if (TXApplication.GetMain() != null) {
            TXApplication.GetMain().RefreshFragment();
        }

    }

    /**
     * The action params decide the target. The literal "NO" opens the news list; anything else is
     * parsed as line details and opens LineDetailActivity. In both cases the notice goes into the
     * notify table. The params must not be null.
     */
    private void buildNotifyLine(Context context, tx_notify msg) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        String strTitle = msg.getNotify_title();

        long when = System.currentTimeMillis();

        CharSequence contentText = msg.getNotify_text();

        //如果不是具体路线，打开列表
        if (msg.getNotify_action_params().equals("NO")) {
            // This branch passes the notice under "notifyJsonOther", not under the "notifyJson"
            // key the report path uses.
            String notifyJson = fastjson_helper.serialize(msg);
            Intent notificationIntent = new Intent(context, NewsActivity.class);
            notificationIntent.putExtra("notifyJsonOther", notifyJson);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.melsator)
                    .setContentTitle(strTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setWhen(when)
                    .build();

            //时间内只震动一次
            if ((System.currentTimeMillis() - m_prevVibrate) > (1000 * 10)) {
                //震动
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[] { 0, 100, 200, 300 };

                //声音
                notification.defaults = Notification.DEFAULT_SOUND;

                m_prevVibrate = System.currentTimeMillis();
            }

            // 三色灯闪烁
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            mNotificationManager.notify(getNotifyId(msg.getNotify_id()),notification);

            //insert sqlLite local
            DBTbNotify db = new DBTbNotify();
            db.Insert(msg);

            if (TXApplication.GetMain() != null) {
                TXApplication.GetMain().RefreshFragment();
            }
            // Returns here, so the detail branch below runs only when the params are not "NO".
            return;
        }

        //如果是具体详情
        String params = msg.getNotify_action_params();
        // The params must hold tx_line_info JSON carrying the line id and type read below.
        tx_line_info item = fastjson_helper.deserialize(params,tx_line_info.class);

        Intent notificationIntent = new Intent(context, LineDetailActivity.class);
        // NEW_TASK is added here and on the chat intent, but not on the list intents.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TXSerialParams _params = new TXSerialParams();
        // Tells the detail screen that it was opened from this receiver.
        _params.setTarget_from("TXPushReceiver");
        _params.setTarget_line_id(item.getLine_id());
        _params.setTarget_line_type(item.getLine_type());
        notificationIntent.putExtra("params", _params);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.melsator)
                .setContentTitle(strTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();

        //时间内只震动一次
        if ((System.currentTimeMillis() - m_prevVibrate) > (1000 * 10)) {
            //震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.vibrate = new long[] { 0, 100, 200, 300 };

            //声音
            notification.defaults = Notification.DEFAULT_SOUND;

            m_prevVibrate = System.currentTimeMillis();
        }

        // 三色灯闪烁
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Keyed by line id, so repeated notices about one line replace each other even when their
        // notify ids differ.
        mNotificationManager.notify(getNotifyId(item.getLine_id()),notification);

        //insert sqlLite local
        DBTbNotify db = new DBTbNotify();
        db.Insert(msg);

        if (TXApplication.GetMain() != null) {
            TXApplication.GetMain().RefreshFragment();
        }

    }


    /**
     * The title is the first character of the sender's real name followed by 先生 when the sex is
     * "男" and by 女士 otherwise. The name must be non-empty and the sex non-null. A tap opens
     * ChatActivity with a User built from the sender fields.
     */
    private void buildNotifyChat(Context context, tx_message msg) {
        String strTitle;
        if (msg.getSender_sex().equals("男")){
            strTitle = String.format("%s先生",msg.getSender_real_name().substring(0,1));
        }else{
            strTitle = String.format("%s女士",msg.getSender_real_name().substring(0,1));
        }

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);

        long when = System.currentTimeMillis();

        CharSequence contentText = msg.getMessage_text();
        Intent notificationIntent = new Intent(context, ChatActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        User user = new User();
        user.setTx_user_id(msg.getSender_user_id());
        user.setMobile(msg.getSender_mobile());
        user.setSex(msg.getSender_sex());
        user.setNick(msg.getSender_real_name());
        user.setUser_type(msg.getSender_user_type());
        notificationIntent.putExtra("user", user);

        // As in the other paths, all chat notifications share one pending intent, so the latest
        // sender's user replaces the extras for every chat notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.melsator)
                .setContentTitle(strTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();

        //时间内只震动一次
        if ((System.currentTimeMillis() - m_prevVibrate) > (1000 * 10)) {
            //震动
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.vibrate = new long[] { 0, 100, 200, 300 };

            //声音
            notification.defaults = Notification.DEFAULT_SOUND;

            m_prevVibrate = System.currentTimeMillis();
        }

        // 三色灯闪烁
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Keyed by sender id, so each sender has one notification, replaced by each new message.
        mNotificationManager.notify(getNotifyId(msg.getSender_user_id()),notification);
    }

    /**
     * Writes the message row, then inserts or updates the conversation's latest row, then
     * refreshes the main screen.
     */
    private void saveMessageChat(tx_message msg) {
        // 文本记录
        m_tbMessage.setUser_id_main(msg.getReceiver_user_id());
        m_tbMessage.setUser_id_chat(msg.getSender_user_id());
        m_tbMessage.setMessage_type(msg.getMessage_type());
        m_tbMessage.setMessage(msg.getMessage_text());
        m_tbMessage.setMessage_direction(0);

        // New rows start with status 0 and read time 0.
        m_tbMessage.setMessage_status(0);
        m_tbMessage.setMessage_read_time(0);

        m_tbMessage.setMessage_time(msg.getMessage_time());
        m_tbMessage.setMessage_params_id(msg.getMessage_params_id());
        // Message parameters are stored as serialized JSON text in one column.
        String params = fastjson_helper.serialize(msg.getMessage_params());
        m_tbMessage.setMessage_params(params);
        m_dbMessage.Insert(m_tbMessage);


        // 消息最新
        m_tbMessageLast.setUser_id_main(msg.getReceiver_user_id());
        m_tbMessageLast.setUser_id_chat(msg.getSender_user_id());
        m_tbMessageLast.setChat_user_type(msg.getSender_user_type());
        m_tbMessageLast.setChat_sex(msg.getSender_sex());
        m_tbMessageLast.setChat_mobile(msg.getSender_mobile());
        m_tbMessageLast.setChat_comment_name(msg.getSender_real_name());
        m_tbMessageLast.setChat_head_photo(msg.getSender_head_photo());
        m_tbMessageLast.setMessage_time(msg.getMessage_time());
        m_tbMessageLast.setMessage(msg.getMessage_text());



        if (!m_bInsertLastMessage)
        {
            // IsRecordRepeat decides whether a latest row already exists for this conversation.
            m_bInsertLastMessage = m_dbMessageLast.IsRecordRepeat(m_tbMessageLast);

            if (!m_bInsertLastMessage){

                // A new conversation starts with one unread message; the update path sets no count
                // here.
                m_tbMessageLast.setMessage_count_new(1);//默认收到的message都是未读的
                m_dbMessageLast.Insert(m_tbMessageLast);

            } else {

                m_dbMessageLast.Update(m_tbMessageLast);
            }

        } else {
            m_dbMessageLast.Update(m_tbMessageLast);
        }

        //这里添加fragment更新。
        if (TXApplication.GetMain() != null) {
            TXApplication.GetMain().RefreshFragment();
        }
    }

    /**
     * Returns the id already mapped to the key; otherwise it assigns the next counter value.
     * Example: the first new key gets 1 and the thousandth gets 1000. The next new key moves the
     * counter to 1001, which is over 1000, so it gets 0. The key after that gets 1, the same id as
     * the first key.
     */
    public static int getNotifyId(String userId){
        if(m_mapNotify.containsKey(userId)){
            return m_mapNotify.get(userId);
        }
        else{
            if(++m_notifyId > 1000)
                m_notifyId = 0;

            m_mapNotify.put(userId, m_notifyId);

            return m_notifyId;
        }
    }

}
