/*
 * Runs a one-to-one chat screen with one other user. Saved messages are loaded page by page from
 * the local message table and shown through MessageChatAdapter in a pull-to-refresh list. New text
 * or route messages are added to the list at once and posted to the server as JSON. They are
 * written to the local message and last-message tables only after the reply carries error code 0.
 * Incoming pushes from TXPushReceiver reach the UI thread through a Handler, where they are shown
 * and marked read. A popup menu and an emoji panel of six grid pages start the other actions:
 * order confirmation, sending a route, canned messages, payment and inserting face codes.
 */
package com.melsator.txapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.adapter.FaceAdapter;
import com.melsator.txapp.adapter.FacePageAdeapter;
import com.melsator.txapp.bean.User;
import com.melsator.txapp.db.DBTbContacts;
import com.melsator.txapp.db.DBTbLastMessage;
import com.melsator.txapp.db.DBTbMessage;
import com.melsator.txapp.db.TXTbContacts;
import com.melsator.txapp.db.TXTbLastMessage;
import com.melsator.txapp.db.TXTbMessage;
import com.melsator.txapp.swipeback.SwipeBackActivity;
import com.melsator.txapp.txadapter.MessageChatAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.sc_request_lines;
import com.melsator.txapp.txstructs.tx_app_response;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.txstructs.tx_message;
import com.melsator.txapp.txstructs.tx_message_params;
import com.melsator.txapp.util.HomeWatcher;
import com.melsator.txapp.util.SharePreferenceUtil;
import com.melsator.txapp.view.CirclePageIndicator;
import com.melsator.txapp.view.JazzyViewPager;
import com.melsator.txapp.xlistview.MsgListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in TXPushReceiver's static handler list in onResume and removes itself in
 * onPause, so push messages reach this screen only while it is in the foreground. It also serves
 * as touch and click listener for several of its own views and as the list's refresh listener.
 */
public class ChatActivity extends SwipeBackActivity implements TXPushReceiver.EventHandler, View.OnTouchListener, View.OnClickListener, HomeWatcher.OnHomePressedListener, MsgListView.IXListViewListener{

    /** 是否显示表情view    */
    private boolean m_bFaceShow = false;
    /**
     * Index of the emoji page last selected in the pager. OnGVItemClick multiplies it by
     * TXApplication.NUM to turn a grid position into an index into the face map.
     */
    private int m_currPageFace = 0;
    /**
     * Page number of loaded chat history. It is static, so it is shared by every instance, and
     * initData resets it to 0 for each conversation. onRefresh raises it by one before querying
     * again.
     */
    private static int m_currPageChat = 0;

    private ImageButton m_btnFace;
    private Button m_btnSend;
    private LinearLayout m_ll_face;
    private JazzyViewPager m_vp_face;
    private EditText m_edtMsg;
    private MsgListView m_lsMsg;
    private TextView m_btnTitleLeft;
    private TextView m_btnTitleRight;
    private TextView m_tv_title;
    private TextView m_tv_title_mobile;

    private InputMethodManager m_inputMethodManager;
    private WindowManager.LayoutParams m_paramsLayout;

    private MessageChatAdapter m_adapter;
    private TXTbMessage m_tbMessage;
    private DBTbMessage m_dbMessage;
    private TXTbLastMessage m_tbMessageLast;
    private DBTbLastMessage m_dbMessageLast;

    /**
     * The other party, read from the "user" intent extra. Titles, queries, notifications and
     * outgoing messages all dereference it, so the activity needs this extra to work.
     */
    public User m_userChatWith;
    private TXApplication m_app;
    private SharePreferenceUtil m_spUtil;
    private Gson m_gson;
    /**
     * Text of the most recent outgoing text message. OnResponseHandler reads it when it stores the
     * sent message, because the edit field is already empty by then.
     */
    private String m_strSendText = "";
    /**
     * Face codes copied in the face map's key order. An index here is paired with the drawable at
     * the same index of values().toArray(), which relies on the keys and values iterating in the
     * same order.
     */
    private List<String> m_lsStrKeys;
    private HomeWatcher m_homeWatcher;

    /**
     * Message code used by onMessage to hand a pushed message to the handler below.
     */
    public static final int NEW_MESSAGE = 1;
    public static final int NEW_SEND_MESSAGE = 2;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread. For
     * NEW_MESSAGE it shows a toast and appends the message to the list. Because the user is
     * viewing this conversation, it then marks the stored messages read and clears the unread
     * count in the last-message table.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_MESSAGE:
                {
                    // msg.obj carries the tx_message passed in by onMessage.
                    tx_message txMessageChat = (tx_message) msg.obj;
                    Toast.makeText(TXApplication.GetApp(), "有新消息", Toast.LENGTH_SHORT).show();
                    // upDateMsg adds the pushed message to the adapter's list so it appears
                    // without reloading from the table.
                    m_adapter.upDateMsg(txMessageChat);
                    // 标记为已读并清零未读计数
                    m_dbMessage.UpdateReadMessageRecv(txMessageChat.getReceiver_user_id(), txMessageChat.getSender_user_id());
                    m_dbMessageLast.ResetNewMessageCount(txMessageChat.getReceiver_user_id(),txMessageChat.getSender_user_id());
                }
                break;
                default:
                break;
            }
        }
    };

    // 更多菜单
    private final int AC_SELECT_LINES = 0;
    /**
     * AC_SELECT_LINES above equals 0, the request code the route picker is started with.
     * AC_ORDER_ANSWER and AC_ORDER_REQUEST are request codes checked in onActivityResult.
     * AC_SELECT_ORDER (17) is both the request code of the order picker and the message type
     * stored for route messages.
     */
    private final int AC_ORDER = 1;
    public final int AC_ORDER_ANSWER = 2;                // 当有拼车申请时
    public final int AC_ORDER_ANSWER_YES = 3;                // 当有拼车申请时
    public final int AC_ORDER_REQUEST = 16;                // 向目标司机申请拼车线路
    public final int AC_SELECT_ORDER = 17;                // 选择支付费用的行程订单

    // 弹出菜单
    private TXPopListMenu m_popup, m_popup_normal;
    /**
     * List inside the popup view. BuildPopupListMenu and BuildPopupListMenuNormal swap its
     * adapter, so one popup shows either menu.
     */
    private ListView m_list;
    private TextView m_userType;
    /**
     * Either "More" or "Normal". It is set by whichever builder ran last, and OnListItemClick uses
     * it to decide what a clicked position means.
     */
    private String m_poplistType;
    /**
     * One shared params object. sendMessageLine puts the chosen route in it, and
     * OnResponseHandlerLine sets the route again from m_lineInfo before serializing it into the
     * stored row.
     */
    tx_message_params message_params = new tx_message_params();

    /**
     * The order of the init calls matters. initData creates the adapter and reads the chat
     * partner, which initView then attaches and displays. initFacePage needs the pager and panel
     * views found by initView. initPopup builds the menu from m_app, which initData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        //初始化数据
        initData();
        //初始化界面
        initView();
        //初始化表情页面
        initFacePage();
        //初始化PopupWindow
        initPopup();
    }

    /**
     * Reuses this activity for a new intent, such as a chat with another user. Only data and views
     * are rebuilt: initData resets the history page and creates a new adapter, and initView
     * attaches it. The emoji pages and popup built in onCreate are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);             //must store the new intent otherwise getIntent() will return the old one

        //初始化数据
        initData();
        //初始化界面
        initView();
    }

    /**
     * A new HomeWatcher is created on each resume because onPause stops the previous one.
     * Registering in TXPushReceiver's list lets onMessage receive pushes while visible.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // 注册 监听Home键长按广播
        m_homeWatcher = new HomeWatcher(this);
        m_homeWatcher.setOnHomePressedListener(this);
        m_homeWatcher.startWatch();

        TXPushReceiver.m_ls_evHandler.add(this);

        // 消除到这个目标用户的提示消息
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager)TXApplication.GetApp().getSystemService(ns);
        // getNotifyId maps the partner's user id to the notification id used for that user, so
        // only this conversation's notification is removed.
        mNotificationManager.cancel(TXPushReceiver.getNotifyId(m_userChatWith.getTx_user_id()));
    }

    /**
     * Hides the keyboard and the emoji panel so the screen returns with a plain input field.
     * Removing this activity from the handler list stops pushes from being delivered to a paused
     * screen.
     */
    @Override
    protected void onPause() {
        m_inputMethodManager.hideSoftInputFromWindow(m_edtMsg.getWindowToken(), 0);
        m_ll_face.setVisibility(View.GONE);
        m_bFaceShow = false;
        super.onPause();

        // Activity 暂停停止 HomeWatcher 广播
        m_homeWatcher.setOnHomePressedListener(null);
        m_homeWatcher.stopWatch();

        TXPushReceiver.m_ls_evHandler.remove(this);
    }

    /**
     * Builds the per-conversation state from the current intent: the partner, the DB helpers, the
     * face codes and an adapter holding the first page of history. onCreate and onNewIntent both
     * call it, so every field set here is replaced when a new intent arrives.
     */
    private void initData()
    {
        m_userChatWith = (User) getIntent().getSerializableExtra("user");
        if(m_userChatWith == null)
        {
        }

        // Fresh route holder. sendMessageLine overwrites it with the route just sent.
        m_lineInfo = new tx_line_info();

        m_app = TXApplication.GetApp();

        m_tbMessage = new TXTbMessage();
        m_dbMessage = new DBTbMessage();

        m_tbMessageLast = new TXTbLastMessage();
        m_dbMessageLast = new DBTbLastMessage();

        m_spUtil = TXApplication.GetApp().GetSpUtil();
        m_gson = TXApplication.GetApp().GetGson();

        // The face codes are copied into a list so they can be picked by index, matching the
        // drawable lookup in OnGVItemClick.
        Set<String> keySet = TXApplication.GetApp().GetFaceMap().keySet();
        m_lsStrKeys = new ArrayList<String>();
        m_lsStrKeys.addAll(keySet);

        m_currPageChat = 0;
        // Cleared so that the first successful send in this conversation checks the last-message
        // table again before choosing between insert and update.
        m_bInsertLastMessage = false;

        // The adapter starts with the page returned for page 0. The activity passes itself as
        // touch listener for the adapter's rows.
        m_adapter = new MessageChatAdapter(this, (View.OnTouchListener)this,initMsgData());

        // Both the application and main-screen objects must exist. The unread count for this pair
        // is reset because the user is now reading it. If net status is nonzero, the main screen's
        // fragment is refreshed to show the reset count.
        if((TXApplication.GetApp() != null) & (TXApplication.GetMain() != null)) {
            m_dbMessageLast.ResetNewMessageCount(TXApplication.GetApp().GetUser().getId(), m_userChatWith.getTx_user_id());
            if(TXApplication.GetApp().getNetStatus() != 0) TXApplication.GetMain().RefreshFragment();
        }
    }

    /**
     * Inflates one menu view and fills it with the "More" items. Both popup objects wrap this same
     * view, so they share its list, title and click listener.
     */
    private void initPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.tx_pop_list_menu, null);

        m_list = (ListView)view.findViewById(R.id.list_view);
        m_userType = (TextView)view.findViewById(R.id.tv_user_type);
        BuildPopupListMenu();
        m_list.setOnItemClickListener(OnListItemClick);

        m_popup = new TXPopListMenu(view);
        m_popup_normal = new TXPopListMenu(view);
    }

    /**
     * Builds six grid pages of faces, attaches them to the pager and indicator, and restores the
     * last viewed page. The panel starts hidden until the face button is pressed.
     */
    private void initFacePage() {
        List<View> lv = new ArrayList<View>();
        for(int i = 0; i < 6; ++i) {
            lv.add(getGridView(i));
        }

        FacePageAdeapter adapter = new FacePageAdeapter(lv, m_vp_face);
        m_vp_face.setAdapter(adapter);
        m_vp_face.setCurrentItem(m_currPageFace);

        // The transition effect comes from preferences as an index into mEffects, so the stored
        // value must be between 0 and 11.
        m_vp_face.setTransitionEffect(mEffects[m_spUtil.getFaceEffect()]);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(m_vp_face);
        adapter.notifyDataSetChanged();
        m_ll_face.setVisibility(View.GONE);

        indicator.setOnPageChangeListener(OnPageChange);
    }

    /**
     * Loads messages between the current user and the partner for page m_currPageChat. Whether a
     * page holds only that page or everything up to it is decided by QueryMessagePage.
     */
    private List<tx_message> initMsgData()
    {
        List<tx_message> list = m_dbMessage.QueryMessagePage(TXApplication.GetApp().GetUser().getId(),m_userChatWith.getTx_user_id(),m_currPageChat);
        return list;
    }

    /**
     * One page of the emoji panel, with seven columns. FaceAdapter receives the page number to
     * pick that page's faces.
     */
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // Move events are consumed so the grid itself cannot scroll. Taps still reach the item
        // click listener.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(OnGVItemClick);

        return gv;
    }

    /**
     * Looks up the views, attaches the adapter and wires the listeners. It relies on initData
     * having set m_adapter and m_userChatWith.
     */
    private void initView() {
        m_inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m_paramsLayout = getWindow().getAttributes();

        m_lsMsg = (MsgListView)findViewById(R.id.msg_listView);
        m_lsMsg.setOnTouchListener(this);

        // Only pull-to-refresh is used to load older messages. Loading more at the bottom is
        // turned off.
        m_lsMsg.setPullLoadEnable(false);
        m_lsMsg.setXListViewListener(this);

        m_lsMsg.setAdapter(m_adapter);
        // Asks for a position past the last row so the newest messages are in view when the screen
        // opens.
        m_lsMsg.setSelection(m_adapter.getCount() + 1);

        m_btnSend = (Button)findViewById(R.id.send_btn);
        m_btnFace = (ImageButton)findViewById(R.id.face_btn);
        m_edtMsg = (EditText)findViewById(R.id.msg_et);
        m_ll_face = (LinearLayout)findViewById(R.id.face_ll);
        m_vp_face = (JazzyViewPager)findViewById(R.id.face_pager);
        m_edtMsg.setOnTouchListener(this);

        m_btnTitleLeft = (TextView)findViewById(R.id.ivTitleBtnLeft);
        m_btnTitleLeft.setVisibility(View.VISIBLE);
        m_btnTitleLeft.setOnClickListener(this);

        m_btnTitleRight = (TextView)findViewById(R.id.ivTitleBtnRight);
        m_btnTitleRight.setVisibility(View.VISIBLE);
        m_btnTitleRight.setOnClickListener(this);

        m_tv_title = (TextView)findViewById(R.id.ivTitleName);
        m_tv_title_mobile = (TextView)findViewById(R.id.ivTitleMobile);

        m_tv_title.setText(m_userChatWith.getNick());

        String str = "";
        // Only an 11-character number is masked: the first 3 and last 4 characters are kept around
        // four asterisks. For example, 12345678901 becomes 123****8901. Any other length shows an
        // empty line.
        if(m_userChatWith.getMobile().length() == 11)
        {
            str =  String.format("%s****%s", m_userChatWith.getMobile().substring(0,3),m_userChatWith.getMobile().substring(7));
        }
        m_tv_title_mobile.setText(str);

        //监听返回键
        m_edtMsg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bRet = false;
                // Back in the input field closes the emoji panel and consumes the key when the
                // soft input mode equals SOFT_INPUT_STATE_VISIBLE or the panel is showing.
                // Otherwise the key is not consumed and normal back handling follows.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //点了返回键
                    if (m_paramsLayout.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            || m_bFaceShow) {
                        m_ll_face.setVisibility(View.GONE);
                        m_bFaceShow = false;
                        bRet = true;
                    }
                }
                return bRet;
            }
        });

        //监听检查输入是否为空
        m_edtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The send button's label follows the field: one label while text is present, the
                // menu label when empty. onClick decides by the field's text, not by this label.
                if (s.length() > 0) {
                    m_btnSend.setText("发送");
                } else {
                    m_btnSend.setText("更多");
                }
            }
        });

        m_btnFace.setOnClickListener(this);
        m_btnSend.setOnClickListener(this);
    }

    /**
     * 禁止滚动
     */
    private View.OnTouchListener forbidenScroll() {
        // Consuming ACTION_MOVE stops the grid from scrolling, while taps (down and up) pass
        // through.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Listens for page changes on the emoji pager through the indicator.
     */
    private  ViewPager.OnPageChangeListener OnPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            m_currPageFace = arg0;        //记录表情的当前页，为了调表情键盘时在原来位置显示
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Handles taps in an emoji grid. Position TXApplication.NUM is the delete key of each page,
     * and every other position inserts the face at that place in the whole face list.
     */
    private AdapterView.OnItemClickListener OnGVItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The delete key removes text before the caret. If the caret is at the end and the
            // text ends in ']', it removes from the last '[' to the caret, dropping a whole face
            // code. For example, "hi[ab]" with the caret at 6 gives substring(5) = "]", '[' at 2,
            // and delete(2, 6) leaves "hi". Otherwise one character is removed.
            if(arg2 == TXApplication.NUM) {//删除键的位置
                int selection = m_edtMsg.getSelectionStart();
                String text = m_edtMsg.getText().toString();
                // With the caret at 0 there is nothing before it, so nothing is deleted.
                if(selection > 0){
                    String text2 = text.substring(selection - 1);
                    if("]".equals(text2)){
                        int start = text.lastIndexOf("[");
                        int end = selection;
                        m_edtMsg.getText().delete(start, end);
                        return;
                    }
                    m_edtMsg.getText().delete(selection - 1 , selection);
                }

            } else {
                // Position on the page plus all faces on earlier pages. For example, were NUM 20,
                // position 5 on page 2 would give index 45.
                int count = m_currPageFace * TXApplication.NUM + arg2;

                // Decodes the drawable at the same index in the face map's values, whose code is
                // m_lsStrKeys.get(count).
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer)TXApplication.GetApp().GetFaceMap().values().toArray()[count]);
                if(bitmap != null) {
                    int rawHeigh = bitmap.getHeight();
                    int rawWidth = bitmap.getHeight();

                    // The face is scaled toward a 40-pixel square before being shown in the field.
                    int newHeight = 40;
                    int newWidth = 40;
                    float heightScale = ((float) newHeight) / rawHeigh;
                    float widthScale = ((float) newWidth) / rawWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(heightScale, widthScale);

                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                    ImageSpan imageSpan = new ImageSpan(ChatActivity.this, newBitmap);
                    // The image span covers the code from '[' to ']' inclusive, so the field shows
                    // the picture while its text still holds the code. It is appended at the end
                    // of the field, not at the caret.
                    String emojiStr = m_lsStrKeys.get(count);
                    SpannableString spannableString = new SpannableString(emojiStr);
                    spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    m_edtMsg.append(spannableString);
                } else {
                    // If decoding gave no bitmap, the plain code is inserted at the caret instead,
                    // and the caret is moved to just after it.
                    String ori = m_edtMsg.getText().toString();
                    int index = m_edtMsg.getSelectionStart();
                    StringBuilder stringBuilder = new StringBuilder(ori);
                    stringBuilder.insert(index, m_lsStrKeys.get(count));
                    m_edtMsg.setText(stringBuilder.toString());
                    m_edtMsg.setSelection(index + m_lsStrKeys.get(count).length());
                }
            }
        }
    };

    /**
     * Called by TXPushReceiver for each pushed chat message. Work is posted to the handler so the
     * adapter and tables are touched on the UI thread.
     */
    @Override
    public void onMessage(tx_message message) {
        //在这里处理接收到的消息，通过Handler交给UI线程处理
        Message handlerMsg = handler.obtainMessage(NEW_MESSAGE);
        handlerMsg.obj = message;
        handler.sendMessage(handlerMsg);
    }

    /**
     * Handles the face button, the send/more button, and the two title buttons (close, and the
     * help page).
     */
    @Override
    public void onClick(View v) {

        Bundle bd;
        switch (v.getId()) {
            case R.id.face_btn:
                // When the panel is shown, the keyboard is hidden first. The thread sleeps 80 ms
                // on the UI thread so the keyboard has begun closing before the panel appears. A
                // second press just hides the panel.
                if(!m_bFaceShow) {
                    m_inputMethodManager.hideSoftInputFromWindow(m_edtMsg.getWindowToken(), 0); //隐藏软键盘
                    try {
                        Thread.sleep(80);//等待软键盘收起后再显示表情
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    m_ll_face.setVisibility(View.VISIBLE);
                    m_bFaceShow = true;
                } else {
                    m_ll_face.setVisibility(View.GONE);
                    m_bFaceShow = false;
                }
            break;

            case R.id.send_btn:
                String strMsg =  "" + m_edtMsg.getText().toString();
                // An empty field, or the exact text "null", opens the "More" menu instead of
                // sending. The menu is rebuilt first because it may still show the canned
                // messages.
                if (strMsg.equals("null")  || strMsg.equals("")) {
                    BuildPopupListMenu();
                    m_popup.showAtLocation(findViewById(R.id.send_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
                } else {
                    sendMessageChat();
                }
            break;
            case R.id.ivTitleBtnLeft:
                this.finish();
            break;
            case R.id.ivTitleBtnRight:
            {
                // Opens the help page in WebkitActivity, passing source, title and url through a
                // Bundle.
                Intent intent = new Intent(this, WebkitActivity.class);
                bd = new Bundle();

                bd.putString("from", "ChatActivity");
                bd.putString("title", "如何拼车");
                bd.putString("url", "http://help.example/app/tx0001.html ");

                intent.putExtras(bd);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Sends a text message. The message is shown in the list immediately, before the server
     * answers. The edit field is cleared right away, so the text is kept in m_strSendText.
     * Each request's reply puts its own text back in m_strSendText before OnResponseHandler
     * writes it into the local tables.
     */
    private void sendMessageChat() {
        m_strSendText = m_edtMsg.getText().toString();

        tx_message chat = new tx_message();
        // Type 0 marks a plain text message, and direction 1 is the same value stored for sent
        // rows in OnResponseHandler.
        chat.setMessage_type(0);
        chat.setMessage_direction(1);

        chat.setMessage_text(m_strSendText);
        chat.setMessage_time(System.currentTimeMillis());

        chat.setSender_user_id(TXApplication.GetApp().GetUser().getId());
        chat.setSender_user_token(TXApplication.GetApp().GetUser().getToken());

        chat.setSender_real_name(TXApplication.GetApp().GetUser().getReal_name());
        chat.setSender_mobile(TXApplication.GetApp().GetUser().getMobile());
        chat.setSender_sex(TXApplication.GetApp().GetUser().getSex());
        chat.setSender_user_type(TXApplication.GetApp().GetUser().getUser_type());
        chat.setSender_head_photo(TXApplication.GetApp().GetUser().getHead_photo());

        chat.setReceiver_user_id(m_userChatWith.getTx_user_id());

        // The message is shown before the server replies. If the post fails, it stays in the list
        // but no table row is written.
        m_adapter.upDateMsg(chat);
        m_lsMsg.setSelection(m_adapter.getCount());

        // Clearing the field also fires the text watcher, which sets the button back to its menu
        // label.
        m_edtMsg.setText("");

        RequestParams params = new RequestParams();
        String chat_json = fastjson_helper.serialize(chat) ;
        params.add("txmessagechat", chat_json);

        String strURL = "push/pushchatmsg.htm";
        final String strSendText = m_strSendText;
        TXAsyncHttpClient.post(strURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                m_strSendText = strSendText;
                OnResponseHandler.onSuccess(statusCode, headers, responseBody);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OnResponseHandler.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * Sends a route as a chat message of type AC_SELECT_ORDER with a fixed text and the route
     * attached through message_params. Like sendMessageChat, it shows the message at once and
     * clears the field. The row is stored only when OnResponseHandlerLine sees a success reply.
     */
    private void sendMessageLine(tx_line_info line) {
        m_strSendText = m_edtMsg.getText().toString();

        tx_message chat = new tx_message();
        chat.setMessage_type(AC_SELECT_ORDER);
        chat.setMessage_direction(1);

        chat.setMessage_text("这是我的拼车线路，点击可查看");
        chat.setMessage_time(System.currentTimeMillis());

        // message_params is a field, so the route stays in it for the reply handler to serialize
        // again.
        message_params.setLine(line);
        chat.setMessage_params(message_params);

        chat.setSender_user_id(TXApplication.GetApp().GetUser().getId());
        chat.setSender_user_token(TXApplication.GetApp().GetUser().getToken());

        chat.setSender_real_name(TXApplication.GetApp().GetUser().getReal_name());
        chat.setSender_mobile(TXApplication.GetApp().GetUser().getMobile());
        chat.setSender_sex(TXApplication.GetApp().GetUser().getSex());
        chat.setSender_user_type(TXApplication.GetApp().GetUser().getUser_type());
        chat.setSender_head_photo(TXApplication.GetApp().GetUser().getHead_photo());

        chat.setReceiver_user_id(m_userChatWith.getTx_user_id());

        m_adapter.upDateMsg(chat);
        m_lsMsg.setSelection(m_adapter.getCount() + 1);

        m_edtMsg.setText("");

        RequestParams params = new RequestParams();
        String chat_json = fastjson_helper.serialize(chat) ;
        params.add("txmessagechat", chat_json);

        String strURL = "push/pushchatmsg.htm";
        // Uses the route-specific handler, which stores the params JSON and the line id with the
        // row.
        TXAsyncHttpClient.post(strURL, params, OnResponseHandlerLine);

        // The handler's callbacks are delivered to the UI thread after this method returns, so
        // m_lineInfo already holds this route when OnResponseHandlerLine reads it.
        m_lineInfo = line;
    }

    /**
     * Reply handler for text messages. On error code 0, given as number or string, it stores the
     * sent text in the message table and creates or updates the conversation's last-message row.
     * Any exception, such as a reply without an error code, is caught and printed, so nothing is
     * stored and no toast is shown.
     */
    AsyncHttpResponseHandler OnResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String re = new String(responseBody);
            // 初始化变量
            long timeSamp = System.currentTimeMillis();

            try
            {
                tx_errorcode errorcode = fastjson_helper.deserialize(re, tx_errorcode.class);
                // Both the integer 0 and the string "0" count as success, since the decoded type
                // of the error code may differ.
                if(errorcode.getErrorcode().equals(0) || errorcode.getErrorcode().equals("0"))
                {
                    // 返回消息成功，早已经插入到聊天界面里了,将聊天消息插入到消息表。
                    TXTbMessage tbMessage = new TXTbMessage();
                    tbMessage.setUser_id_main(TXApplication.GetApp().GetUser().getId());
                    tbMessage.setUser_id_chat(m_userChatWith.getTx_user_id());
                    // Reads m_strSendText, which the per-request callback in sendMessageChat
                    // restored just before calling here.
                    tbMessage.setMessage(m_strSendText);
                    tbMessage.setMessage_type(0);
                    // The row gets status 2, read time 0, direction 1, and the reply's arrival
                    // time rather than the time the message was shown in the list.
                    tbMessage.setMessage_status(2);
                    tbMessage.setMessage_read_time(0L);
                    tbMessage.setMessage_direction(1);
                    tbMessage.setMessage_time(timeSamp);

                    m_dbMessage.Insert(tbMessage);

                    TXTbLastMessage tbLastMessage = new TXTbLastMessage();
                    tbLastMessage.setUser_id_main(tbMessage.getUser_id_main());
                    tbLastMessage.setUser_id_chat(tbMessage.getUser_id_chat());

                    tbLastMessage.setChat_comment_name(m_userChatWith.getNick());
                    tbLastMessage.setChat_mobile(m_userChatWith.getMobile());
                    tbLastMessage.setChat_head_photo(m_userChatWith.getHead_photo());
                    tbLastMessage.setChat_sex(m_userChatWith.getSex());
                    tbLastMessage.setChat_user_type(m_userChatWith.getUser_type());

                    tbLastMessage.setMessage(m_strSendText);
                    tbLastMessage.setMessage_time(timeSamp);

                    // m_bInsertLastMessage caches that a last-message row is known to exist. Trace
                    // for a new conversation: the first send finds no row and inserts one, leaving
                    // the flag false. The second send finds the row, sets the flag true and
                    // updates. Later sends skip the check and only update.
                    if(!m_bInsertLastMessage)
                    {
                        m_bInsertLastMessage = m_dbMessageLast.IsRecordRepeat(tbLastMessage);
                        if(!m_bInsertLastMessage)
                        {
                            m_tbMessageLast.setMessage_count_new(0);
                            m_dbMessageLast.Insert(tbLastMessage);
                        }
                        else
                        {
                            m_dbMessageLast.UpdateResetNewMessage(tbLastMessage);
                        }
                    }
                    else
                    {
                        m_dbMessageLast.UpdateResetNewMessage(tbLastMessage);
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(getApplicationContext(), "消息发送失败！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reply handler for route messages, built like OnResponseHandler but storing the route as
     * params JSON, with the line id as params id. After storing, if net status is nonzero, it
     * refreshes the main screen and reloads the current history page into the adapter.
     */
    AsyncHttpResponseHandler OnResponseHandlerLine = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String re = new String(responseBody);
            // 初始化变量
            long timeSamp = System.currentTimeMillis();

            try
            {
                tx_errorcode errorcode = fastjson_helper.deserialize(re, tx_errorcode.class);
                if(errorcode.getErrorcode().equals(0) || errorcode.getErrorcode().equals("0"))
                {
                    // 返回消息成功，早已经插入到聊天界面里了,将聊天消息插入到消息表。
                    message_params.setLine(m_lineInfo);

                    TXTbMessage tbMessage = new TXTbMessage();
                    tbMessage.setUser_id_main(TXApplication.GetApp().GetUser().getId());
                    tbMessage.setUser_id_chat(m_userChatWith.getTx_user_id());
                    tbMessage.setMessage("这是我的拼车线路，点击可查看");
                    tbMessage.setMessage_type(AC_SELECT_ORDER);
                    tbMessage.setMessage_status(2);
                    tbMessage.setMessage_read_time(0L);
                    tbMessage.setMessage_direction(1);
                    tbMessage.setMessage_time(timeSamp);

                    String message_params_json = fastjson_helper.serialize(message_params) ;
                    tbMessage.setMessage_params(message_params_json);
                    // The line id is kept in its own column next to the JSON.
                    tbMessage.setMessage_params_id(m_lineInfo.getLine_id());

                    m_dbMessage.Insert(tbMessage);

                    TXTbLastMessage tbLastMessage = new TXTbLastMessage();
                    tbLastMessage.setUser_id_main(tbMessage.getUser_id_main());
                    tbLastMessage.setUser_id_chat(tbMessage.getUser_id_chat());

                    tbLastMessage.setChat_comment_name(m_userChatWith.getNick());
                    tbLastMessage.setChat_mobile(m_userChatWith.getMobile());
                    tbLastMessage.setChat_head_photo(m_userChatWith.getHead_photo());
                    tbLastMessage.setChat_sex(m_userChatWith.getSex());
                    tbLastMessage.setChat_user_type(m_userChatWith.getUser_type());

                    tbLastMessage.setMessage("这是我的拼车线路，点击可查看");
                    tbLastMessage.setMessage_time(timeSamp);

                    if(!m_bInsertLastMessage)
                    {
                        m_bInsertLastMessage = m_dbMessageLast.IsRecordRepeat(tbLastMessage);
                        if(!m_bInsertLastMessage)
                        {
                            m_tbMessageLast.setMessage_count_new(0);
                            m_dbMessageLast.Insert(tbLastMessage);
                        }
                        else
                        {
                            m_dbMessageLast.UpdateResetNewMessage(tbLastMessage);
                        }
                    }
                    else
                    {
                        m_dbMessageLast.UpdateResetNewMessage(tbLastMessage);
                    }

                    // Reloading replaces the adapter's list with rows from the table, so the route
                    // message just stored appears from the table rather than only the copy added
                    // at send time.
                    if(TXApplication.GetApp().getNetStatus() != 0)
                    {
                        TXApplication.GetMain().RefreshFragment();

                        List<tx_message> msgList = initMsgData();
                        m_adapter.setMessageList(msgList);
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(getApplicationContext(), "消息发送失败！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reply handler for a JSON reply with a "result" key. Any value other than "ok" shows a
     * failure toast. A reply that is not JSON or lacks the key throws JSONException, which is only
     * printed.
     */
    AsyncHttpResponseHandler OnResponseHandlerSystem = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String re = new String(responseBody);
            // 初始化变量
            long timeSamp = System.currentTimeMillis();
            try
            {
                JSONObject jsonObject = new JSONObject(re);
                // Success needs no action here; only the failure branch shows feedback.
                if (jsonObject.getString("result").equals("ok") == true)
                {
                }
                else
                {
                    Toast.makeText(ChatActivity.this.getApplicationContext(), "申请拼车失败，请稍后再试！", Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(getApplicationContext(), "申请拼车失败，请稍候再试！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reply handler shared by the accept and reject answers sent from onActivityResult. Both
     * branches show the server's error message. The main screen is refreshed only when the error
     * code is absent or the string "null".
     */
    AsyncHttpResponseHandler OnResponseHandlerAnswerNo = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String result = new String(responseBody);
            final tx_app_response request_response = new tx_app_response();

            try
            {
                final tx_errorcode errorcode = fastjson_helper.deserialize(result, tx_errorcode.class);
                // The error code counts as set when it is non-null and not the text "null", which
                // covers a code sent as JSON null or as the string "null".
                if(errorcode.getErrorcode() != null && !errorcode.getErrorcode().equals("null")) {
                    Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
                    if(TXApplication.GetApp().getNetStatus() != 0) TXApplication.GetMain().RefreshFragment();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(getApplicationContext(), "申请拼车失败，请稍候再试！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Adds the partner to local contacts at most once per activity, using m_bContact as a guard.
     * If the table already has the record, only the flag is set. Otherwise the server is called
     * first and the local row is inserted on success. A failed call leaves the flag false, so a
     * later call tries again.
     */
    private void AddNewContact(final TXTbContacts obj)
    {
        if(!m_bContact)
        {
            final DBTbContacts dbContacts = new DBTbContacts();

            if(dbContacts.IsRecordRepeat(obj))
            {
                m_bContact = true;
            }
            else
            {
                String url = "user/addcontact.htm";
                RequestParams params = new RequestParams();

                params.put("userid", TXApplication.GetApp().GetUser().getId());
                params.put("token", TXApplication.GetApp().GetUser().getToken());

                TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Insert returning -1 means the row was not written, so the flag stays
                        // false.
                        if(dbContacts.Insert(obj) != -1) {m_bContact = true;}
                    }
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
            }
        }
    }

    /**
     * Fills the popup with the "More" items. User type 2 gets four items and everyone else three,
     * so position 3 (payment) in OnListItemClick can be reached only by type 2. The item positions
     * must stay in step with the cases in OnListItemClick.
     */
    private void BuildPopupListMenu(){
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();

        if(m_app.GetUser().getUser_type() == 2)
        {
            m_userType.setText("更多");
            map.put("item", "已谈妥，进行拼车确认");
            listItem.add(map);

            map = new HashMap<String, Object>();
            map.put("item", "发我的线路给TA");
            listItem.add(map);

            map = new HashMap<String, Object>();
            map.put("item", "常用消息");
            listItem.add(map);

            map = new HashMap<String, Object>();
            map.put("item", "支付分摊费用");
            listItem.add(map);
        }
        else {
            m_userType.setText("更多");
            map.put("item", "已谈妥，进行拼车确认");
            listItem.add(map);

            map = new HashMap<String, Object>();
            map.put("item", "发我的线路给TA");
            listItem.add(map);

            map = new HashMap<String, Object>();
            map.put("item", "常用消息");
            listItem.add(map);
        }

        SimpleAdapter listItemAdapter = new SimpleAdapter( this, listItem,
                R.layout.tx_list_menu_item,
                new String[] { "item" },		//两个数组参数相对应
                new int[] { R.id.item }
        );
        m_list.setAdapter(listItemAdapter);
        // Tells OnListItemClick to read positions as the "More" menu.
        m_poplistType = "More";
    }

    /**
     * Fills the popup with five canned messages. Their texts are repeated by position in
     * OnListItemClick, so both lists must be changed together.
     */
    private void BuildPopupListMenuNormal(){
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();

        m_userType.setText("常用消息");
        map.put("item", "你好，请问现在还可以拼车吗？");
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "价格还可以再调整一下不？");
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "时间和具体线路，我可以略微调整下");
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "我发了申请，你接受下吧");
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "OK了，明天见！");
        listItem.add(map);

        SimpleAdapter listItemAdapter = new SimpleAdapter( this, listItem,
                R.layout.tx_list_menu_item,
                new String[] { "item" },		//两个数组参数相对应
                new int[] { R.id.item }
        );
        m_list.setAdapter(listItemAdapter);
        m_poplistType = "Normal";
    }

    /**
     * Handles a tap in the popup. The popup is dismissed first; "More" then dispatches by
     * position, and "Normal" sends the chosen canned text.
     */
    private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            m_popup.dismiss();

            if(m_poplistType.equals("More")) {
                switch (position) {
                    case 0: //拼车确认
                    {
                        // With net status 0, an offline screen is opened and this chat is closed.
                        // Otherwise the route lists of both users are requested, and
                        // OnlineResponseHandler opens the next screen.
                        if(TXApplication.GetApp().getNetStatus() ==0)
                        {
                            Intent intent = new Intent(ChatActivity.this, Net_Off_Activity.class);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            TXSerialParams params = new TXSerialParams();
                            params.setTarget_from("ChatActivity");
                            params.setOther_user_id(m_userChatWith.getTx_user_id());
                            params.setTarget_user_nick(m_userChatWith.getNick());
                            try {
                                GetLinesNet(params);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                case 1: //发送我的线路
                {
                    // Both user types open the route picker for their own routes and differ only
                    // in the command value: 2 for type 1, 1 for others. Request code 0 equals
                    // AC_SELECT_LINES, so the chosen route comes back to onActivityResult and is
                    // sent by sendMessageLine.
                    if(m_app.GetUser().getUser_type() == 1) {
                        Intent intent = new Intent(ChatActivity.this, SelectLinesActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        params.setTarget_from("ChatActivity");
                        params.setTarget_to("OrderRequestActivity");
                        params.setCommand(2);
                        params.setTitle("要发送的线路");

                        params.setTarget_user_id(TXApplication.GetApp().GetUser().getId());

                        intent.putExtra("params", params);
                        intent.putExtra("params_transmit", params);
                        startActivityForResult(intent, 0);
                    }
                    else {
                        Intent intent = new Intent(ChatActivity.this, SelectLinesActivity.class);
                        TXSerialParams params = new TXSerialParams();
                        params.setTarget_from("ChatActivity");
                        params.setTarget_to("OrderRequestActivity");
                        params.setCommand(1);
                        params.setTitle("要发送的线路");

                        params.setTarget_user_id(TXApplication.GetApp().GetUser().getId());

                        intent.putExtra("params", params);
                        intent.putExtra("params_transmit", params);
                        startActivityForResult(intent, 0);
                    }
                    }
                    break;

                case 2: //常用消息
                    BuildPopupListMenuNormal();
                    // The same popup is shown again, now holding the canned messages built just
                    // above.
                    m_popup.showAtLocation(findViewById(R.id.send_btn), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10);
                break;

                case 3: //支付分摊费用
                {
                    Intent intent = new Intent(ChatActivity.this, SelectOrdersActivity.class);
                    TXSerialParams params = new TXSerialParams();
                    params.setTarget_from("ChatActivity");
                    params.setTarget_to("PayActivity");
                    params.setTitle("选择支付对象");
                    params.setCommand(7);

                    String driver_user_id = m_userChatWith.getTx_user_id();
                    params.setOther_user_id(driver_user_id);

                    intent.putExtra("params", params);
                    // Opens the order picker for orders involving the partner, with
                    // AC_SELECT_ORDER as request code.
                    startActivityForResult(intent, AC_SELECT_ORDER);
                }

                break;
                }
            }
            else if(m_poplistType.equals("Normal")) {
                switch (position) {
                    case 0: //item 1
                        // Each canned text is put in the field and sent through sendMessageChat,
                        // which reads it back from the field and then clears it. This menu is
                        // reached only from "More", which opens only with an empty field, so no
                        // typed text is lost.
                        m_edtMsg.setText("你好，请问现在还可以拼车吗？");
                        sendMessageChat();
                    break;
                    case 1:
                        m_edtMsg.setText("价格还可以再调整一下不？");
                        sendMessageChat();
                    break;
                    case 2:
                        m_edtMsg.setText("时间和具体线路，我可以略微调整下");
                        sendMessageChat();
                    break;
                    case 3:
                        m_edtMsg.setText("我发了申请，你接受下吧");
                        sendMessageChat();
                    break;
                    case 4:
                        m_edtMsg.setText("OK了，明天见！");
                        sendMessageChat();
                        break;
                }
            }
        }
    };

    /** 响应发送对方线路申请的拼车命令 */
    AsyncHttpResponseHandler OnlineResponseHandler = new AsyncHttpResponseHandler() {
        // Reply handler for GetLinesNet. A set error code shows the server's message. Otherwise
        // the reply is read as the two users' route lists. If the partner has no routes, the route
        // info screen opens and this chat closes; if they do, OrderRequestActivity opens with
        // request code AC_ORDER_REQUEST.
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {

            final String rc = new String(bytes);
            // 获取当前绝对时间
            long timeSamp = System.currentTimeMillis();
            try
            {
                tx_errorcode errorcode = fastjson_helper.deserialize(rc, tx_errorcode.class);
                if (!(errorcode.getErrorcode() == null))
                {
                    Toast.makeText(getApplicationContext(), errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
                }
                else
                {
                    final sc_request_lines linesList = fastjson_helper.deserialize(rc, sc_request_lines.class);
                    final List<tx_line_info> lines_mine = linesList.getLines_mine();
                    final List<tx_line_info> lines_other = linesList.getLines_other();

                    // A missing lines_other list would throw here; the exception is caught and
                    // printed, and no screen opens.
                    if(lines_other.size() == 0)
                    {
                        // 对方没有线路
                        Intent intent = new Intent(ChatActivity.this, LineInfoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {

                        Intent in = new Intent(ChatActivity.this, OrderRequestActivity.class);
                        TXSerialParams params = new TXSerialParams();

                        params.setTarget_from("ChatActivity");
                        params.setOther_user_id(m_userChatWith.getTx_user_id());
                        params.setTarget_user_nick(m_userChatWith.getNick());

                        in.putExtra("params", params);

                        startActivityForResult(in, AC_ORDER_REQUEST);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Touching the message list hides the keyboard and emoji panel. Touching the input field shows
     * the keyboard and hides the panel. Returning false lets the list scroll and the field place
     * its caret as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.msg_listView:
                m_inputMethodManager.hideSoftInputFromWindow(m_edtMsg.getWindowToken(), 0); //隐藏软键盘

                m_ll_face.setVisibility(View.GONE);
                m_bFaceShow = false;
            break;
            case R.id.msg_et:
                m_inputMethodManager.showSoftInput(m_edtMsg, 0);        //显示软键盘

                m_ll_face.setVisibility(View.GONE);
                m_bFaceShow = false;
            break;
        }
        return false;
    }

    /**
     * Required by HomeWatcher's listener. A Home press causes no action here.
     */
    @Override
    public void onHomePressed() {
    }

    /**
     * Required by HomeWatcher's listener. A long Home press causes no action here.
     */
    @Override
    public void onHomeLongPressed() {
    }

    /**
     * Pull-down loads the next page of older messages. The list position is kept so the view does
     * not jump. For example, 20 rows before and 40 after gives selection 40 - 20 - 1 = 19, the row
     * just above the previous first row.
     */
    @Override
    public void onRefresh() {
        m_currPageChat++;
        List<tx_message> msgList = initMsgData();
        int position     = m_adapter.getCount();

        m_adapter.setMessageList(msgList);

        m_lsMsg.stopRefresh();

        m_lsMsg.setSelection(m_adapter.getCount() - position - 1);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Refreshes the main screen when net status is nonzero, so it can show changes this chat made
     * to the tables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(TXApplication.GetApp().getNetStatus() != 0) TXApplication.GetMain().RefreshFragment();
    }

    /**
     * Route most recently sent with sendMessageLine, read by OnResponseHandlerLine when storing
     * it.
     */
    private tx_line_info m_lineInfo;

    /**
     * True once the partner is known to be in local contacts. It stops AddNewContact from
     * repeating its work.
     */
    private boolean m_bContact = false;
    /**
     * True once a last-message row for this conversation is known to exist. It lets the reply
     * handlers update without checking the table again.
     */
    private boolean m_bInsertLastMessage = false;

    /**
     * Receives the results of the screens started from this chat, dispatched by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bd;
        switch (requestCode) {
        // The picker returns the chosen route as JSON in the "params" extra; it is decoded and
        // sent as a route message.
        case AC_SELECT_LINES:
            if (resultCode == RESULT_OK)
            {
                String lineJson = data.getStringExtra("params");
                tx_line_info lineInfo = fastjson_helper.deserialize(lineJson, tx_line_info.class);
                sendMessageLine(lineInfo);
            }

            break;

        case AC_ORDER_ANSWER:
            if (resultCode == RESULT_OK)
            {
                if(data != null)
                {
                    bd			= data.getExtras();
                    TXSerialParams params = (TXSerialParams)bd.getSerializable("params");

                    // The returned params carry the adapter position of the order request message
                    // in attach (as text) and the reject reason in title. The message at that
                    // position supplies the request id posted to the server.
                    int position = Integer.parseInt("" + params.getAttach());
                    String reason = params.getTitle();

                    tx_message chat = (tx_message) m_adapter.getItem(position);
                    String strURL = "";

                    RequestParams post_params = new RequestParams();
                    post_params.add("userid",	TXApplication.GetApp().GetUser().getId());
                    post_params.add("token",	TXApplication.GetApp().GetUser().getToken());
                    post_params.add("request_id",	chat.getMessage_params_id());

                    String answer = data.getStringExtra("answer");

                    // An answer of "NO" posts the rejection with its reason. Any other answer
                    // posts an acceptance without a reason. Both replies go to
                    // OnResponseHandlerAnswerNo.
                    if(answer.equals("NO"))
                    {
                        post_params.add("reason",	reason);
                        strURL = "order/orderrequestanswerno.htm";
                        TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerAnswerNo);
                    }
                    else	// 同意申请
                    {
                        strURL = "order/orderrequestansweryes.htm";
                        TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerAnswerNo);
                    }
                }
            }
            break;

        case AC_ORDER_REQUEST:

            // After a successful order request, the main screen is refreshed when net status is
            // nonzero.
            if (resultCode == RESULT_OK)
            {
                if(TXApplication.GetApp().getNetStatus() != 0) TXApplication.GetMain().RefreshFragment();
            }
            break;
        }
    }

    // 线路记录转换成线路对象
    private void TXLine2LineInfo(tx_line_info txLine, tx_line_info lineInfo)
    {
        lineInfo.setLine_id(txLine.getLine_id());
        lineInfo.setLine_type(txLine.getLine_type());
        lineInfo.setLine_start_title(txLine.getLine_start_title());
        lineInfo.setLine_end_title(txLine.getLine_end_title());
        // Copies the route fields into another tx_line_info. The source's single price goes into
        // the target's maximum price; fields not listed here stay as they were in the target.
        lineInfo.setLine_price_max(txLine.getLine_price());
        lineInfo.setLine_user_id(txLine.getLine_user_id());
        lineInfo.setCycle(txLine.getCycle());
        lineInfo.setSeats(txLine.getSeats());

        lineInfo.setBack_date(txLine.getBack_date());
        lineInfo.setBack_time(txLine.getBack_time());

        lineInfo.setStart_date(txLine.getStart_date());
        lineInfo.setStart_time(txLine.getStart_time());
    }

    /**
     * Asks the server for route lists of both users. The partner's line type is set opposite to
     * the current user's type: user type 1 asks for type 2, any other type asks for type 1. The
     * reply is handled by OnlineResponseHandler.
     */
    private void GetLinesNet(TXSerialParams m_params) throws JSONException {
        String strURL = "order/requestlines.htm";

        if(TXApplication.GetApp().GetUser().getUser_type() == 1)
        {
            m_params.setOther_line_type(2);
        }
        else
        {
            m_params.setOther_line_type(1);
        }

        RequestParams params = new RequestParams();

        // 这里的用户ID和TOKEN都是发出请求的用户
        params.add("user_token_mine", 	TXApplication.GetApp().GetUser().getToken());
        params.add("user_id_mine", 		TXApplication.GetApp().GetUser().getId());
        params.add("user_type_mine", 	"" + TXApplication.GetApp().GetUser().getUser_type());
        params.add("user_id_other", 	m_params.getOther_user_id());
        params.add("user_type_other", 	"" + m_params.getOther_line_type());
        TXAsyncHttpClient.post(strURL, params, OnlineResponseHandler);
    }

    /**
     * Pager transition effects for the emoji panel, twelve in all, indexed by the face-effect
     * value from preferences in initFacePage.
     */
    private JazzyViewPager.TransitionEffect mEffects[] = new JazzyViewPager.TransitionEffect[] {
            JazzyViewPager.TransitionEffect.Standard,
            JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn,
            JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal,
            JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn,
            JazzyViewPager.TransitionEffect.ZoomOut,
            JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion,
    };
}
