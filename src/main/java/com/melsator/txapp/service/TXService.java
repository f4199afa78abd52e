/*
 * Runs as a bound Android service that listens for push broadcasts and turns each one into stored
 * records and a system notification. onCreate registers mReceiver, and onDestroy unregisters it.
 * onReceive branches on the bundle's "action" int: one branch sends the payload text to
 * ActionRecvMessage, the other sends the client id to BindGetuiClientId, which posts it to the
 * server and refreshes the local user from the reply. ActionRecvMessage drops messages not
 * addressed to the current user, then routes by header type to the chat, line, line-report,
 * broadcast or ad handlers. Each handler parses the JSON again, posts a notification, saves a row
 * and refreshes the main screen when it exists. Static fields (last vibration time, per-key
 * notification ids, accumulated broadcast notices) are shared by every instance in the process.
 */
package com.melsator.txapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.Manifest;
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

public class TXService  extends Service {
    public static final String TAG = "MyService";
    /**
     * Epoch milliseconds of the last notification allowed to vibrate. It starts at 0, so the first
     * notification after process start always passes the 10-second check. Every notification
     * builder shares it, so the window spans chat, broadcast, ad and line notifications together.
     */
    public static long m_prevVibrate = 0;
    /**
     * Maps a key to the notification id returned by getNotifyId. Keys are a sender user id, a
     * notify id or a line id, all in this one map. Nothing in this file removes entries.
     */
    private static Map<String,Integer> m_mapNotify = new HashMap<String,Integer>();
    /**
     * Last id handed out by getNotifyId. It is incremented before use and reset to 0 once it
     * passes 1000.
     */
    private static int m_notifyId=0;
    /**
     * Every notice routed to OnRecvBroadcastAction since the process started, in arrival order.
     * buildBroadcastAction serializes the whole list into its intent. Nothing here clears it.
     */
    private static List<tb_notify> list = new ArrayList<>();

    public TXService() {
    }

    /**
     * Assigned only in BindGetuiClientId. responseHandler.onSuccess reads it, so a reply can only
     * be handled after that method has run.
     */
    TXApplication app;

    /**
     * Returned from onBind. Clients in the same process cast it to MyBinder to reach this service
     * instance directly.
     */
    private Binder binder = new MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() executed");



        // The receiver accepts a single action string. Because the scheduler argument is null,
        // onReceive runs on the main thread, and so do every database write and notification build
        // it triggers.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        // Only a sender that holds the app's own signature permission reaches the receiver.
        registerReceiver(mReceiver, iFilter, Manifest.permission.txapp, null);


    }

    /**
     * Adds no work per start and returns Service's default start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        public TXService getService() {
            return TXService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        Log.d(TAG, "onDestroy() executed");
    }



    // 处理事件

    private tb_message m_tbMessage = new tb_message();
    /**
     * m_tbMessage above and the last-message row below are single mutable rows reused for every
     * incoming chat. saveMessageChat rewrites the fields it sets before each Insert or Update. Any
     * field it does not set keeps the value from the previous message.
     */
    private DBMessage m_dbMessage = new DBMessage();
    private tb_LastMessage m_tbMessageLast = new tb_LastMessage();
    private DBLastMessage m_dbMessageLast = new DBLastMessage();

    /**
     * Entry point for every push. It only decodes the bundle and dispatches; all parsing and
     * notification work happens in the helpers it calls.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("TXPushReceiver", "*********************************************:in onReceiver");
            Bundle bundle = intent.getExtras();
            // Only logs. Processing continues even when the application instance is null.
            if(TXApplication.GetApp() == null){
                Log.i("TXPushReceiver", "*********************************************:txapplication.getapp is null");
            }

            // Bundle.getInt returns 0 when "action" is absent, which falls to the default branch
            // and does nothing.
            int action = bundle.getInt("action");
            switch (action){

                case 10001:{
                    // 透传消息
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) {
                        // Decodes the bytes with the platform default charset, which is UTF-8 on
                        // Android.
                        String data = new String(payload);

                        // Any exception thrown while parsing or handling is swallowed, including
                        // those from the handlers below. A malformed payload therefore produces
                        // neither a notification nor a stored row.
                        try
                        {
                            ActionRecvMessage(context, data);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                }
                case 10002:{
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");
                    BindGetuiClientId(cid);
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Handles the server's reply to the client-id binding posted by BindGetuiClientId.
     */
    AsyncHttpResponseHandler responseHandler =  new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] byteResponse) {

            SQLiteDatabase dbw = app.GetUDBW();
            DBUser dbUser = new DBUser();
            sc_user scUser = new sc_user();

            String srcString = new String(byteResponse);
            try
            {
                // The same reply text is parsed twice: first as an error-code object, then as a
                // user. A reply carrying an error code shows its message as a toast, but user
                // parsing and the update below still run.
                sc_errorcode sc = fastjson_helper.deserialize(srcString, sc_errorcode.class);
                if(sc.getErrorcode() != null) {
                    Toast.makeText(TXApplication.GetApp(), sc.getErrormsg(), Toast.LENGTH_SHORT).show();
                }

                scUser = fastjson_helper.deserialize(srcString, sc_user.class);
                // Any result other than -1 from Update makes the application reload its user.
                if(dbUser.Update(dbw, scUser) != -1){
                    app.RefreshUser();
                }
            }
            catch (Exception ex)
            {

            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] byteResponse, Throwable error) {
            // Covers both non-2xx status codes and network errors. It shows a fixed toast and
            // makes no retry.
            Toast.makeText(TXApplication.GetApp(), "消息服务更新异常", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Writes the push client id into the in-memory user, clears the channel id to an empty string,
     * then posts the user's id, token and mobile plus both ids to the relative path
     * "user/bindgt.htm". The reply goes to responseHandler.
     */
    private void BindGetuiClientId(String clientid) {
        // url
        String URL = "user/bindgt.htm";

        // Sets the field that responseHandler.onSuccess later reads.
        app = TXApplication.GetApp();
        app.GetUser().setBd_user_id(clientid);
        app.GetUser().setBd_channel_id("");

        // The values are read back after the setters above. The request therefore carries the new
        // client id as bd_user_id and an empty bd_channel_id.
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

        TXAsyncHttpClient.post(URL, params, responseHandler);
    }


    /**
     * Parses the payload only for its header, to filter and route; each handler below parses the
     * full text again into its own type.
     */
    private void ActionRecvMessage(Context context, String data) {
        sc_message sc = fastjson_helper.deserialize(data, sc_message.class);
        sc_header header = sc.getHeader();

        //没有消息头 或者 不是发给自己的消息

        if(header == null
                || header.getReceiver().indexOf(TXApplication.GetApp().GetUser().getId()) < 0){
            // The receiver check is a substring match: indexOf finds the user id anywhere in the
            // receiver string. For example, receiver "12,34" with user id "34" gives index 3, so
            // the message is processed.
            return;
        }



        // The ten listed type codes share the chat handler, and 0xa2 and 0xa3 both reach the
        // report handler. Any unlisted type only shows a long toast and stores nothing.
        switch (header.getType()){
            case 0x21:
            case 0x00:
            case 0x11:
            case 0x22:
            case 0x24:
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29:
            case 0x30:
                OnRecvMessageChat(context, data);
                break;

            case 0xa0: // 行程
                OnRecvNotifyLine(context, data);
                break;
            case 0xa2: // 行程上报
                OnRecvNotifyLineReport(context, data);
                break;
            case 0xa3: // 行程上报
                OnRecvNotifyLineReport(context, data);
                break;
            case 0xb0: //公告
                OnRecvBroadcastAction(context, data);
                break;
            case 0xb1: //广告
                OnRecvBroadcastAD(context, data);
                break;
            default:
                Toast.makeText(context, "未识别的推送消息", Toast.LENGTH_LONG).show();
                break;
        }


    }


    /**
     * Callback used to hand a new chat message straight to an open screen instead of raising a
     * notification.
     */
    public interface EventHandler {
        void onMessage(c_message message);
    }


    /**
     * Static listener list registered from outside this file. OnRecvMessageChat casts each entry
     * to ChatActivity, so every entry must be one. A ClassCastException otherwise ends up
     * swallowed in onReceive.
     */
    public static ArrayList<EventHandler> m_ls_evHandler = new ArrayList<EventHandler>();

    /**
     * Parses the full message, stamps it with the push header's timestamp, stores it, then either
     * delivers it to a matching listener or raises a notification.
     */
    private void OnRecvMessageChat(Context context, String data) {
        //保存消息
        sc_message sc = fastjson_helper.deserialize(data, sc_message.class);
        sc_header header = sc.getHeader();
        c_message chat = sc.getContent();

        //来消息的时间为 推送消息头的时间
        chat.setMessage_time(header.getTimestamp());

        // The same direction value 0 is written to the stored row in saveMessageChat.
        chat.setMessage_direction(0);
        saveMessageChat(chat);



        // Each listener is checked on its own. With two listeners, one chatting with the sender
        // and one not, the first gets onMessage and a notification is also built for the second.
        // Two non-matching listeners build it twice under the same id, so the second replaces the
        // first.
        if (m_ls_evHandler.size() > 0)
        {
            for (int i = 0; i < m_ls_evHandler.size(); i++)
            {
                ChatActivity obj = (ChatActivity)m_ls_evHandler.get(i);

                if (obj.m_userChatWith != null
                        && obj.m_userChatWith.getTx_user_id().equals(chat.getSender_user_id()))
                {
                    m_ls_evHandler.get(i).onMessage(chat);
                }
                else
                {

                    buildNotifyChat(context, chat);
                }
            }
        }
        else
        {
            // With no listener registered, every chat message raises a notification.
            buildNotifyChat(context, chat);
        }

    }

    /**
     * Writes the message to the message table, then inserts or updates the conversation summary
     * row, and finally asks the main screen to refresh.
     */
    private void saveMessageChat(c_message chat) {
        // Rows are keyed by the pair: main is the receiving user, chat is the sender.
        m_tbMessage.setUser_id_main(chat.getReceiver_user_id());  //receiver
        m_tbMessage.setUser_id_chat(chat.getSender_user_id());    //sender

        m_tbMessage.setMessage_type(chat.getMessage_type());
        m_tbMessage.setMessage(chat.getMessage_text());
        m_tbMessage.setMessage_direction(0);
        m_tbMessage.setMessage_status(0);
        m_tbMessage.setMessage_read_time(0);
        m_tbMessage.setMessage_time(chat.getMessage_time());

        m_tbMessage.setMessage_params_id(chat.getMessage_params_id());
        // Message parameters are stored as a JSON string.
        String message_params = fastjson_helper.serialize(chat.getMessage_params());
        m_tbMessage.setMessage_params(message_params);
        m_tbMessage.setChat_head_photo(chat.getSender_head_photo());

        m_dbMessage.Insert(m_tbMessage);



        // LastMessage
        m_tbMessageLast.setUser_id_main(chat.getReceiver_user_id());
        m_tbMessageLast.setUser_id_chat(chat.getSender_user_id());
        m_tbMessageLast.setChat_user_type(chat.getSender_user_type());
        m_tbMessageLast.setChat_sex(chat.getSender_sex());
        m_tbMessageLast.setChat_mobile(chat.getSender_mobile());
        m_tbMessageLast.setChat_comment_name(chat.getSender_real_name());
        m_tbMessageLast.setMessage_time(chat.getMessage_time());
        m_tbMessageLast.setMessage(chat.getMessage_text());
        m_tbMessageLast.setChat_head_photo(chat.getSender_head_photo());

        boolean m_bInsertLastMessage = false;
        if(!m_bInsertLastMessage) {
            // A pair with no existing summary row is inserted with a new-message count of 1. An
            // existing pair is passed to Update with the same reused row.
            if (!m_dbMessageLast.IsRecordRepeat(m_tbMessageLast)) {
                m_tbMessageLast.setMessage_count_new(1);
                m_dbMessageLast.Insert(m_tbMessageLast);
            } else {
                m_dbMessageLast.Update(m_tbMessageLast);
            }
        }

        else{
            m_dbMessageLast.Update(m_tbMessageLast);
        }

        // The main screen is refreshed only when one exists.
        if(TXApplication.GetMain() != null){
            TXApplication.GetMain().RefreshFragment();
        }

    }

    /**
     * The notification title is the first character of the sender's real name plus a suffix chosen
     * by sex. A sender with sex "男" whose name starts with 李 gives "李先生"; any other sex value uses
     * 女士. substring(0, 1) needs a non-empty name, and equals needs a non-null sex.
     */
    private void buildNotifyChat(Context context, c_message chat){

        String strName = "";

        if(chat.getSender_sex().equals("男")){
            strName = String.format("%s先生", chat.getSender_real_name().substring(0, 1));
        }
        else
        {
            strName = String.format("%s女士", chat.getSender_real_name().substring(0, 1));
        }


        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        int icon = R.drawable.melsator;

        long when = System.currentTimeMillis();


        CharSequence contentTitle =  strName;
        CharSequence contentText = chat.getMessage_text();

        // Tapping opens ChatActivity with the sender packed as c_user JSON under "user". NEW_TASK
        // is added because the activity is started from outside an activity context.
        Intent notificationIntent = new Intent(context,
                ChatActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c_user userChatWith = new c_user();
        userChatWith.setTx_user_id(chat.getSender_user_id());
        userChatWith.setMobile(chat.getSender_mobile());
        userChatWith.setSex(chat.getSender_sex());
        userChatWith.setNick(chat.getSender_real_name());
        userChatWith.setUser_type(chat.getSender_user_type());

        String user_json = fastjson_helper.serialize(userChatWith);
        notificationIntent.putExtra("user", user_json );
        // The request code is the sender's notification id. With FLAG_UPDATE_CURRENT, each sender
        // keeps a separate PendingIntent whose extras are refreshed by that sender's newest
        // message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, getNotifyId(chat.getSender_user_id()),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();



        // Throttles vibration across all notification kinds. Example: with m_prevVibrate at 0, a
        // notification at t=0 vibrates and sets it. One at t=4s sees a difference of 4000, which
        // is not above 10000, so it skips. One at t=12s sees 12000 and vibrates again.
        if (System.currentTimeMillis() - m_prevVibrate > 10000L)//10秒内，最多只允许震动一次
        {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
            long[] vibrate = {0, 100, 200, 300};
            notification.vibrate = vibrate;
            notification.defaults = Notification.DEFAULT_SOUND;

            //本次震动时间
            m_prevVibrate = System.currentTimeMillis();
        }


        // Lights are added to every notification, whether or not the vibration branch ran.
        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        // A green LED blinks 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS is what makes the
        // platform apply these LED fields.
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

        // Uses the same id as the request code above, so a newer message from the same sender
        // replaces that sender's previous notification.
        mNotificationManager.notify(TXService.getNotifyId(chat.getSender_user_id()), notification);

    }

    //每个好友一个通知id
    public static int getNotifyId(String userId){
        // Returns a stable id per key. A new key takes the next counter value, starting at 1.
        // After 1000 has been assigned, the next new key pushes the counter to 1001, which resets
        // it to 0, so that key gets 0 and later keys get 1, 2 and so on again. From then on,
        // numbers already held by earlier keys are handed out again.
        int id = 0;
        if(m_mapNotify.containsKey(userId)){
            id = m_mapNotify.get(userId);
        }
        else{
            ++m_notifyId;
            if(m_notifyId > 1000){
                m_notifyId = 0;
            }

            m_mapNotify.put(userId, m_notifyId);
            id = m_notifyId;
        }

        return id;

    }

    /**
     * Broadcast notices are appended to the static list before the notification is built, so the
     * serialized list includes the current notice.
     */
    private void OnRecvBroadcastAction(Context context, String data) {
        sc_notify scNotify = new sc_notify();
        scNotify = fastjson_helper.deserialize(data, sc_notify.class);
        tb_notify notify = scNotify.getContent();

        list.add(notify);
        //保存通知
        buildBroadcastAction(context, notify);
    }

    /**
     * Unlike broadcast notices, ads are not added to the list; their intent carries only the
     * single notice.
     */
    private void OnRecvBroadcastAD(Context context, String data) {
        sc_notify scNotify = new sc_notify();
        scNotify = fastjson_helper.deserialize(data, sc_notify.class);
        tb_notify notify = scNotify.getContent();

        //保存通知
        buildBroadcastAD(context, notify);
    }

    /**
     * Posts a notification that opens BroadcastActivity with the whole accumulated notice list as
     * JSON, then saves the notice to the broadcast table and refreshes the main screen.
     */
    private void buildBroadcastAction(Context context, tb_notify notify) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        int icon = R.drawable.melsator;

        String strTitle = notify.getNotify_title();


        long when = System.currentTimeMillis();


        CharSequence contentTitle =  strTitle;
        CharSequence contentText = notify.getNotify_text();

        String notifyJson = fastjson_helper.serialize(list);
        Intent notificationIntent = new Intent(context,
                BroadcastActivity.class);
        notificationIntent.putExtra("notifyJson", notifyJson);
        // Broadcast and ad notifications both use request code 0 for the same activity. They
        // therefore share one PendingIntent, and with FLAG_UPDATE_CURRENT the most recently built
        // one's extras apply to every earlier notification still shown.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();



        if (System.currentTimeMillis() - m_prevVibrate > 10000L)//10秒内，最多只允许震动一次
        {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
            long[] vibrate = {0, 100, 200, 300};
            notification.vibrate = vibrate;
            notification.defaults = Notification.DEFAULT_SOUND;

            //本次震动时间
            m_prevVibrate = System.currentTimeMillis();
        }


        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

        // The notification id is keyed by the notice's notify id, so a repeated id replaces the
        // earlier notification.
        mNotificationManager.notify(TXService.getNotifyId(notify.getNotify_id()), notification);

        DBBroadcast dbTbBroadcast = new DBBroadcast();
        dbTbBroadcast.Insert(notify);

        //刷新主页面
        if(TXApplication.GetMain() != null){
            TXApplication.GetMain().RefreshFragment();
        }
    }

    /**
     * Same flow as buildBroadcastAction, except the intent carries only this one notice.
     */
    private void buildBroadcastAD(Context context, tb_notify notify) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        int icon = R.drawable.melsator;

        String strTitle = notify.getNotify_title();


        long when = System.currentTimeMillis();


        CharSequence contentTitle =  strTitle;
        CharSequence contentText = notify.getNotify_text();

        String notifyJson = fastjson_helper.serialize(notify);
        Intent notificationIntent = new Intent(context,
                BroadcastActivity.class);
        notificationIntent.putExtra("notifyJson", notifyJson);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();



        if (System.currentTimeMillis() - m_prevVibrate > 10000L)//10秒内，最多只允许震动一次
        {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
            long[] vibrate = {0, 100, 200, 300};
            notification.vibrate = vibrate;
            notification.defaults = Notification.DEFAULT_SOUND;

            //本次震动时间
            m_prevVibrate = System.currentTimeMillis();
        }


        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(TXService.getNotifyId(notify.getNotify_id()), notification);

        DBBroadcast dbTbBroadcast = new DBBroadcast();
        dbTbBroadcast.Insert(notify);

        //刷新主页面
        if(TXApplication.GetMain() != null){
            TXApplication.GetMain().RefreshFragment();
        }
    }

    /**
     * Handles both line-report type codes with one path.
     */
    private void OnRecvNotifyLineReport(Context context, String data) {
        sc_notify scNotify = new sc_notify();
        scNotify = fastjson_helper.deserialize(data, sc_notify.class);
        tb_notify notify = scNotify.getContent();

        //保存通知
        buildNotifyLineReport(context, notify);
    }

    /**
     * Opens NewsActivity with this notice under "notifyJson" and stores the notice in the notify
     * table rather than the broadcast table.
     */
    private void buildNotifyLineReport(Context context, tb_notify notify) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        int icon = R.drawable.melsator;

        String strTitle = notify.getNotify_title();


        long when = System.currentTimeMillis();


        CharSequence contentTitle =  strTitle;
        CharSequence contentText = notify.getNotify_text();

        String notifyJson = fastjson_helper.serialize(notify);
        Intent notificationIntent = new Intent(context,
                NewsActivity.class);
        notificationIntent.putExtra("notifyJson", notifyJson);
        // This request code 0 for NewsActivity is shared with the "NO" branch of buildNotifyLine,
        // so both kinds of notification point at one PendingIntent holding the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .build();



        if (System.currentTimeMillis() - m_prevVibrate > 10000L)//10秒内，最多只允许震动一次
        {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
            long[] vibrate = {0, 100, 200, 300};
            notification.vibrate = vibrate;
            notification.defaults = Notification.DEFAULT_SOUND;

            //本次震动时间
            m_prevVibrate = System.currentTimeMillis();
        }


        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

        mNotificationManager.notify(TXService.getNotifyId(notify.getNotify_id()), notification);

        DBNotify dbTbNotify = new DBNotify();
        dbTbNotify.Insert(notify);

        //刷新主页面
        if(TXApplication.GetMain() != null){
            TXApplication.GetMain().RefreshFragment();
        }
    }

    private void OnRecvNotifyLine(Context context, String data) {
        sc_notify scNotify = new sc_notify();
        scNotify = fastjson_helper.deserialize(data, sc_notify.class);
        tb_notify notify = scNotify.getContent();

        //保存通知
        buildNotifyLine(context, notify);
    }

    /**
     * Chooses between two paths by the notice's action params. The literal "NO" opens
     * NewsActivity. Any other value is parsed as line info and opens LineDetailActivity. Both
     * paths save the notice to the notify table and refresh the main screen.
     */
    private void buildNotifyLine(Context context, tb_notify notify) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
        int icon = R.drawable.melsator;

        String strTitle = notify.getNotify_title();


        long when = System.currentTimeMillis();


        CharSequence contentTitle =  strTitle;
        CharSequence contentText = notify.getNotify_text();



        // equals is called on the action params, so a null value throws, and onReceive swallows
        // the exception.
        if(notify.getNotify_action_params().equals("NO")){
            String notifyJson = fastjson_helper.serialize(notify);
            Intent notificationIntent = new Intent(context,
                    NewsActivity.class);
            // Stored under "notifyJsonOther", a different extra key from the report path's
            // "notifyJson".
            notificationIntent.putExtra("notifyJsonOther", notifyJson);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);



            Notification notification;
            notification = new Notification.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setWhen(when)
                    .build();



            if (System.currentTimeMillis() - m_prevVibrate > 10000L)//10秒内，最多只允许震动一次
            {
                notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                long[] vibrate = {0, 100, 200, 300};
                notification.vibrate = vibrate;
                notification.defaults = Notification.DEFAULT_SOUND;

                //本次震动时间
                m_prevVibrate = System.currentTimeMillis();
            }


            notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

            mNotificationManager.notify(TXService.getNotifyId(notify.getNotify_id()), notification);

            DBNotify dbTbNotify = new DBNotify();
            dbTbNotify.Insert(notify);

            //刷新主页面
            if(TXApplication.GetMain() != null){
                TXApplication.GetMain().RefreshFragment();
            }

            // 没有行程参数，不再解析
            return;
        }


        // The action params must be line-info JSON; a parse failure ends in onReceive's catch
        // before any notification is posted.
        sc_line_info line = fastjson_helper.deserialize(notify.getNotify_action_params(), sc_line_info.class);

        {
            Intent notificationIntent = new Intent(context,
                    LineDetailActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Carries the line id, line type and the origin tag "TXPushReceiver" to
            // LineDetailActivity as one extra.
            TXSerialParams params = new TXSerialParams();
            params.setTarget_from("TXPushReceiver");
            params.setTarget_line_id(line.getLine_id());
            params.setTarget_line_type(line.getLine_type());

            notificationIntent.putExtra("params", params);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);



            Notification notification;
            notification = new Notification.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setWhen(when)
                    .build();



            if (System.currentTimeMillis() - m_prevVibrate > 10000L)//10秒内，最多只允许震动一次
            {
                notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                long[] vibrate = {0, 100, 200, 300};
                notification.vibrate = vibrate;
                notification.defaults = Notification.DEFAULT_SOUND;

                //本次震动时间
                m_prevVibrate = System.currentTimeMillis();
            }


            notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

            // Keyed by line id rather than notify id, so successive notices about the same line
            // replace one another.
            mNotificationManager.notify(TXService.getNotifyId(line.getLine_id()), notification);

            DBNotify dbTbNotify = new DBNotify();
            dbTbNotify.Insert(notify);

            //刷新主页面
            if(TXApplication.GetMain() != null){
                TXApplication.GetMain().RefreshFragment();
            }

        }
    }

}
