/*
 * Runs a one-to-one chat screen: it loads the conversation with the user passed as a JSON "user"
 * extra from the local message store page by page, lets the user type text or pick emoticons from
 * a paged grid, and sends plain text, preset phrases or one of their own route records through
 * ChatManager. Incoming messages come from the bound TXService through onMessage, pass through a
 * short background delay into the main-thread handler, and are appended to the list and marked
 * read. One popup list is reused for three menus, and m_poplistType records which one fills it so
 * the item click handler can read the positions correctly. onCreate must run initData before
 * initView, and initView before initFacePage and getUserDetail, because later steps read the
 * adapter, user, views and UserManager that earlier steps create. Network requests go through
 * manager objects whose ICallBack results show toasts on failure or open follow-up activities.
 */
package com.melsator.txapp.activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.swipeback.SwipeBackActivity;
import com.melsator.txapp.adapter.FaceAdapter;
import com.melsator.txapp.adapter.FacePageAdeapter;
import com.melsator.txapp.adapter.LinesAdapter;
import com.melsator.txapp.adapter.MessageChatAdapter;
import com.melsator.txapp.db.DBLastMessage;
import com.melsator.txapp.db.DBMessage;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ChatManager;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.manager.datamanager.OrderRequestManager;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_message;
import com.melsator.txapp.model.c_message_params;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.model.sc_request_lines;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.model.tb_LastMessage;
import com.melsator.txapp.model.tb_message;
import com.melsator.txapp.service.TXService;
import com.melsator.txapp.utils.HomeWatcher;
import com.melsator.txapp.utils.HomeWatcher.OnHomePressedListener;
import com.melsator.txapp.utils.SharePreferenceUtil;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.CirclePageIndicator;
import com.melsator.txapp.view.JazzyViewPager;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.xlistview.MsgListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Acts as the service event sink, the touch and click listener for its own views, the home-key
 * listener and the pull-to-refresh listener of the message list, so several of its callbacks are
 * dispatched by view id or message code.
 */
public class ChatActivity extends SwipeBackActivity implements TXService.EventHandler,
        OnTouchListener, OnClickListener, OnHomePressedListener, MsgListView.IXListViewListener {

    /**
     * The what-codes handled by the main-thread handler: NEW_MESSAGE carries an incoming c_message
     * in obj, and ON_RESUME reloads the list after the screen comes back.
     */
    public static final int NEW_MESSAGE = 1;
    public static final int NEW_SEND_MESSAGE = 2;
    public static final int ON_RESUME = 3;
    /**
     * Zero-based page index of chat history passed to QueryMessagePage; it is static, so every
     * instance shares it, and initData resets it to 0 while onRefresh advances it.
     */
    private static int m_currPageChat ;

    private EditText m_edtMsg;
    private Button m_btnSend;
    private ImageButton m_btnFace;
    private LinearLayout m_ll_face;
    private LinearLayout m_ll_more;
    /**
     * Index of the emoticon page the user is on, kept in step with the pager by OnPageChange and
     * used to turn a grid position into an index into the face map.
     */
    private int m_currPageFace = 0;
    private JazzyViewPager m_vp_face;
    private InputMethodManager m_inputMethodManager;
    private WindowManager.LayoutParams m_paramsLayout;
    /**
     * True while the emoticon panel is visible; the face button toggles it, and touching the list
     * or edit box, onPause and the back key clear it.
     */
    private boolean m_bFaceShow = false;

    private MessageChatAdapter m_adapter;
    private MsgListView m_lsMsg;

    private TXApplication m_app;
    private Gson m_gson;
    private SharePreferenceUtil m_spUtil;
    private TextView m_btnTitleLeft;
    private TextView m_btnTitleRight;
    private LinearLayout ll_back;
    private LinearLayout m_ll_user_detail;

    private TextView m_tv_title;
    private TextView m_tv_title_mobile;

    public c_user m_userChatWith;
    private tb_message m_tbMessage;
    private DBMessage m_dbMessage;
    private tb_LastMessage m_tbMessageLast;
    private DBLastMessage m_dbMessageLast;

    private HomeWatcher m_homeWatcher;

    /**
     * Holds the text of the most recent send, read from the edit box just before it is cleared.
     */
    private String m_strSendText = "";

    /**
     * Route last sent through sendMessageLine; initData sets it to an empty sc_line_info.
     */
    private sc_line_info m_lineInfo;

    /**
     * Face map keys copied into a list so an index can be used; entry n must line up with entry n
     * of the map's values(), which holds because both views come from the same unchanged map.
     */
    private List<String> m_lsStrKeys;

    private TXPopListMenu m_popup;
    private ListView m_list;
    private TextView m_userType;
    /**
     * Which content the popup list holds: "More", "Normal" or "Lines"; each Build method sets it
     * and OnListItemClick branches on it.
     */
    private String m_poplistType;

    private sc_user_detail other_user_detail;

    /**
     * Request codes for startActivityForResult; onActivityResult handles AC_SELECT_LINES,
     * AC_SELECT_ORDER and AC_ORDER_ANSWER, while a result for AC_ORDER_REQUEST matches no case
     * there and changes nothing.
     */
    private final int AC_SELECT_LINES = 0;
    private final int AC_ORDER = 1;
    public final int AC_ORDER_ANSWER = 2;
    public final int AC_ORDER_ANSWER_YES = 3;
    public final int AC_ORDER_REQUEST = 16;
    public final int AC_SELECT_ORDER = 17;


    /**
     * Twelve pager transition effects indexed by the stored face-effect preference, so that
     * preference must be in 0 to 11 or initFacePage throws ArrayIndexOutOfBoundsException.
     */
    private JazzyViewPager.TransitionEffect mEffects[] = {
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

    private boolean m_bContact = false;
    private boolean m_bInsertLastMessage = false;
    private TXService txService;
    /**
     * True between onResume and onPause; lets onServiceConnected know whether to register for
     * events when the bind finishes after the screen is already in the foreground.
     */
    private boolean m_bResumed = false;
    private ChatManager chatManager = new ChatManager();
    private OrderRequestManager orderRequestManager = new OrderRequestManager();
    private LinesManager linesManager = new LinesManager();
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        // Binding gives the activity a TXService reference for event registration, and starting
        // the service as well keeps it running after this screen unbinds.
        bind();
        start();
        // The order matters: initView reads m_adapter and m_userChatWith from initData,
        // initFacePage needs the pager and panel found in initView, and getUserDetail uses the
        // UserManager that initView creates.
        initData();
        initView();
        initFacePage();
        initPopup();
        getUserDetail();
    }

    private void bind() {
        Intent intent = new Intent(getApplicationContext(), TXService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    private void start() {
        Intent intent = new Intent(getApplicationContext(), TXService.class);
        startService(intent);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initData reads the new "user" extra; only data and views
        // are rebuilt, while the emoticon pages and popup from onCreate are kept.
        setIntent(intent);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A new HomeWatcher is made on every resume and stopped in onPause, so each foreground
        // period has its own watcher.
        m_homeWatcher = new HomeWatcher(this);
        m_homeWatcher.setOnHomePressedListener(this);
        m_homeWatcher.startWatch();
        // Registered here (or once the service binds) and removed in onPause, so incoming
        // messages reach this screen only while it is in the foreground.
        m_bResumed = true;
        if (txService != null) {
            txService.m_ls_evHandler.add(this);
        }

        // The reload is posted from a background thread after 50 ms so it runs on the main thread
        // through the handler once onResume has returned.
        new Thread() {
            public void run() {
                super.run();
                try {
                    sleep(50);
                    handler.sendEmptyMessage(ON_RESUME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    @Override
    public void onMessage(final c_message message) {

        // onMessage may be called off the main thread, so the message goes to the handler, which
        // was built on the main thread, after a 50 ms pause; the final parameter lets the thread
        // capture it.
        new Thread() {
            public void run() {
              super.run();
             try {
                 sleep(50);
                 final Message handlerMsg = handler.obtainMessage(NEW_MESSAGE);
                 handlerMsg.obj = message;
                 handler.sendMessage(handlerMsg);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }
            }
        }.start();
    }


    @Override
    protected void onPause() {
        // Closes the keyboard and emoticon panel so the screen comes back with neither open.
        m_inputMethodManager.hideSoftInputFromWindow(
                m_edtMsg.getWindowToken(), 0);
        m_ll_face.setVisibility(View.GONE);
        m_bFaceShow = false;
        super.onPause();
        m_homeWatcher.setOnHomePressedListener(null);
        m_homeWatcher.stopWatch();
        Log.d("chatlife", "onpause");
        m_bResumed = false;
        // Unregistering here means incoming messages are not shown or marked read while the screen
        // is in the background; txService is null if the bind has not finished yet.
        if (txService != null) {
            txService.m_ls_evHandler.remove(this);
        }
        StatService.onPause(this);
    }




    @SuppressWarnings("unchecked")
    private void initData() {
        final String user_json = getIntent().getStringExtra("user");
        // The chat partner comes from the "user" JSON extra; the rest of the screen reads its id,
        // sex, nick and mobile, so a missing or bad extra leaves m_userChatWith null and later
        // calls fail.
        m_userChatWith = fastjson_helper.deserialize(user_json,c_user.class);

        if(m_userChatWith == null){

        }

        // A single params object is created per data load and reused by every route message, which
        // overwrites its line each time.
        message_params = new c_message_params();
        this.m_lineInfo = new sc_line_info();

        this.m_app = TXApplication.GetApp();

        this.m_tbMessage = new tb_message();
        this.m_dbMessage = new DBMessage();
        this.m_tbMessageLast = new tb_LastMessage();
        this.m_dbMessageLast = new DBLastMessage();

        this.m_spUtil = TXApplication.GetApp().GetSpUtil();
        this.m_gson = TXApplication.GetApp().GetGson();

        Set<String> keySet = TXApplication.GetApp().GetFaceMap().keySet();
        m_lsStrKeys = new ArrayList<String>();
        m_lsStrKeys.addAll(keySet);

        // Starts again from the newest page whenever data is reloaded.
        this.m_currPageChat = 0;
        // The adapter is filled with page 0 here, before initView attaches it to the list.
        m_adapter = new MessageChatAdapter(
                this, this, initMsgData());

        //修改lastmessage的
        if(TXApplication.GetApp() != null & TXApplication.GetMain() != null){
            m_dbMessageLast.ResetNewMessageCount(
                    TXApplication.GetApp().GetUser().getId(),
                    this.m_userChatWith.getTx_user_id());
        }
    }

    private void getUserDetail(){
        // Requests the partner's profile; on success it is kept in other_user_detail and its
        // photo, name and sex are written into the partner's last-message record so the
        // conversation list shows current details. Failure and error are ignored.
        userManager.getUserDetail(this.m_userChatWith.getTx_user_id());
        userManager.setCallBack3(new ICallBack() {
            @Override
            public void success(Object object) {
                other_user_detail = (sc_user_detail) object;

                DBLastMessage dbContacts = new DBLastMessage();
                dbContacts.UpdatePhotoNameSex(m_userChatWith.getTx_user_id(),other_user_detail);
            }

            @Override
            public void failure() {

            }

            @Override
            public void error(sc_errorcode errorcode) {

            }
        });
    }

    /**
     * Inflates the popup once and fills it with the "More" menu; later calls to the Build methods
     * only swap the list adapter and title inside this same view.
     */
    private void initPopup(){
        View view = LayoutInflater.from(this).inflate(R.layout.tx_pop_list_menu,null);
        m_list = (ListView) view.findViewById(R.id.list_view);
        m_userType = (TextView) view.findViewById(R.id.tv_user_type);
        BuildPopupListMenu();
        m_list.setOnItemClickListener(OnListItemClick);
        m_popup = new TXPopListMenu(view);
        // Dismissing the popup restores full window opacity after backgroundAlpha(0.8f) dimmed it.
        m_popup.setOnDismissListener(dismissListener);
    }

    private void initFacePage(){
        List<View> lv = new ArrayList<View>();
        // Builds six emoticon pages, each a seven-column grid whose FaceAdapter is given the page
        // number.
        for(int i = 0; i < 6; ++i){
            lv.add(getGridView(i));
        }


        FacePageAdeapter adapterFace = new FacePageAdeapter(lv,m_vp_face);
        m_vp_face.setAdapter(adapterFace);
        m_vp_face.setCurrentItem(m_currPageFace);
        // The transition effect comes from a saved preference used as an index into mEffects.
        m_vp_face.setTransitionEffect(mEffects[m_spUtil.getFaceEffect()]);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(m_vp_face);
        adapterFace.notifyDataSetChanged();



        m_ll_face.setVisibility(View.GONE);
        // The page listener is set on the indicator rather than the pager, because once the
        // indicator is bound to the pager it receives the pager's page changes and passes them on.
        indicator.setOnPageChangeListener(OnPageChange);
    }
    /**
     * Tracks the selected emoticon page so a grid click can compute an absolute emoticon index.
     */
    OnPageChangeListener OnPageChange = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            m_currPageFace = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Loads page m_currPageChat of the history between the logged-in user and the partner; the
     * page index is the only value that changes between calls.
     */
    private List<c_message> initMsgData(){
        List<c_message> list = m_dbMessage.QueryMessagePage(
                TXApplication.GetApp().GetUser().getId(),m_userChatWith.getTx_user_id(),m_currPageChat);
        return list;
    }


    private GridView getGridView(int i){
        final GridView gv = new GridView(this);

        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // Consumes ACTION_MOVE so the grid itself does not scroll, while down and up still reach
        // it and trigger item clicks.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(OnGVItemClick);

        return gv;
    }
    /**
     * Grid item clicks either delete text or insert one emoticon; the cell at position
     * TXApplication.NUM serves as the delete key on every page.
     */
    OnItemClickListener OnGVItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position == TXApplication.NUM){
                int selection = m_edtMsg.getSelectionStart();
                String text = m_edtMsg.getText().toString();
                // Nothing is deleted when the cursor is at the start. text2 is the rest of the
                // text from one before the cursor, so it equals "]" only when the cursor is at the
                // end and the last character is "]"; then everything from the last "[" up to the
                // cursor is removed. For "hi[ab]" with the cursor at 6, start is 2, leaving "hi".
                if(selection > 0){
                    String text2 = text.substring(selection - 1);
                    if("]".equals(text2)){
                        int start = text.lastIndexOf("[");
                        int end = selection;
                        if (start >= 0) {
                            m_edtMsg.getText().delete(start, end);
                            return;
                        }
                    }
                    // Any other case removes the single character before the cursor.
                    m_edtMsg.getText().delete(selection-1, selection);
                }
            }else{
                // Absolute emoticon index: the page times NUM, the number of emoticon cells per
                // page, plus the cell; on page 2, cell 3 gives 2*NUM+3. The same index picks the
                // drawable from the map's values and the text key from m_lsStrKeys.
                int count = m_currPageFace * TXApplication.NUM + position ;
                Bitmap bitmap = null;
                bitmap = BitmapFactory.decodeResource(
                        getResources(),
                        (Integer) TXApplication.GetApp().GetFaceMap().values().toArray()[count]);

                if (bitmap != null) {
                    int rawHeigh = bitmap.getHeight();
                    int rawWidth = bitmap.getWidth();
                    // Every emoticon is scaled to 40x40 pixels whatever its source size; an 80x80
                    // drawable gets 0.5 on both axes.
                    int newHeight = 40;
                    int newWidth = 40;
                    // 计算缩放因子
                    float heightScale = ((float) newHeight) / rawHeigh;
                    float widthScale = ((float) newWidth) / rawWidth;
                    // 新建立矩阵
                    Matrix matrix = new Matrix();
                    matrix.postScale(widthScale, heightScale);
                    // 对图片进行缩放
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            rawWidth, rawHeigh, matrix, true);

                    ImageSpan imageSpan = new ImageSpan(ChatActivity.this,
                            newBitmap);
                    String emojiStr = m_lsStrKeys.get(count);
                    SpannableString spannableString = new SpannableString(
                            emojiStr);
                    // The image replaces the key's characters from "[" through "]" inclusive, so
                    // the edit box shows the picture while its text still holds the key that is
                    // sent.
                    spannableString.setSpan(imageSpan,
                            emojiStr.indexOf('['),
                            emojiStr.indexOf(']') + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // With a bitmap the key is appended at the end of the text, whatever the
                    // cursor position.
                    m_edtMsg.append(spannableString);
                }else {
                    // When the resource cannot be decoded, the plain key text is inserted at the
                    // cursor and the cursor is moved past it; inserting "[ab]" at 2 puts the
                    // cursor at 6.
                    String ori = m_edtMsg.getText().toString();
                    int index = m_edtMsg.getSelectionStart();
                    StringBuilder stringBuilder = new StringBuilder(ori);
                    stringBuilder.insert(index, m_lsStrKeys.get(count));
                    m_edtMsg.setText(stringBuilder.toString());
                    m_edtMsg.setSelection(index +
                            m_lsStrKeys.get(count).length());
                }
            }

        }
    };
    private void initView(){

        m_inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        m_paramsLayout = getWindow().getAttributes();

        // UserManager is made here, so getUserDetail must run after initView.
        userManager = new UserManager();

        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_lsMsg = (MsgListView)findViewById(R.id.msg_listView);
        m_lsMsg.setOnTouchListener(this);
        m_lsMsg.setPullLoadEnable(false);
        m_lsMsg.setXListViewListener(this);

        m_lsMsg.setAdapter(m_adapter);
        // Scrolls the list to its end so the newest messages show first.
        m_lsMsg.setSelection(m_adapter.getCount() + 1);

        m_btnSend = (Button)findViewById(R.id.send_btn);
        m_btnFace = (ImageButton)findViewById(R.id.face_btn);
        m_edtMsg = (EditText)findViewById(R.id.msg_et);
        m_ll_face = (LinearLayout)findViewById(R.id.face_ll);
        m_ll_more = (LinearLayout)findViewById(R.id.ll_more);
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
        m_ll_user_detail = (LinearLayout)findViewById(R.id.ll_user_detail);

        //字符串截取
        String name;
        // Title is the first character of the nick followed by an honorific chosen by whether sex
        // equals "男"; an empty nick makes substring(0,1) throw.
        if(this.m_userChatWith.getSex().equals("男")){
            name = String.format("%s先生",this.m_userChatWith.getNick().substring(0,1));
        }else {
            name = String.format("%s女士",this.m_userChatWith.getNick().substring(0,1));
        }

        m_tv_title.setText(name);
        String str;
        // Only an 11-character mobile is shown, masked in the middle: "13812345678" becomes
        // "138****5678"; any other length shows nothing.
        if(this.m_userChatWith.getMobile().length() == 11){
            str = String.format("%s****%s",
                    this.m_userChatWith.getMobile().substring(0,3),
                    this.m_userChatWith.getMobile().substring(7));

        }else{
            str = "";
        }

        m_tv_title_mobile.setText(str);

        m_edtMsg.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back while the emoticon panel is open, or while softInputMode equals 4, only
                // hides the panel and consumes the key instead of leaving the screen.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if(m_paramsLayout.softInputMode == 4 || m_bFaceShow)
                    {
                        m_ll_face.setVisibility(View.GONE);
                        m_bFaceShow = false;
                        return true;
                    }
                }
                return false;
            }
        });
        m_edtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button and the "more" entry swap places: text present shows send, an
                // empty box shows "more". Clearing the box after a send therefore brings "more"
                // back.
                if(s.length() > 0){
                    m_btnSend.setVisibility(View.VISIBLE);
                    m_ll_more.setVisibility(View.GONE);
                }else{
                    m_btnSend.setVisibility(View.GONE);
                    m_ll_more.setVisibility(View.VISIBLE);
                }
            }
        });

        m_btnFace.setOnClickListener(this);
        m_btnSend.setOnClickListener(this);
        m_ll_more.setOnClickListener(this);
        m_ll_user_detail.setOnClickListener(this);
    }

    /**
     * Returns a listener that stops a face grid from scrolling by consuming move events; false for
     * every other action keeps clicks working.
     */
    private OnTouchListener forbidenScroll() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void onClick(View v) {
        Bundle mbundle = new Bundle();
        switch(v.getId()){
            case R.id.ll_more:
                // The window is dimmed here and dismissListener brings it back when the popup
                // closes.
                backgroundAlpha(0.8f);
                String strMsgs = "" + m_edtMsg.getText().toString();
                // "" + text is never null, so the "null" test matches only the literal text
                // "null"; the menu opens only for an empty box, which is also the only time the
                // "more" entry is visible.
                if(strMsgs.equals("null") || strMsgs.equals("")){
                    BuildPopupListMenu();
                    m_popup.showAtLocation((View) findViewById(R.id.send_btn),//要显示的view
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10); // 设置layout在PopupWindow中显示的位置
                }
                break;
            case R.id.ll_user_detail:
                Intent intent = new Intent(this, OtherUserInfoActivity.class);
                intent.putExtra("userid_target", m_userChatWith.getTx_user_id());
                startActivity(intent);
                break;
            case R.id.face_btn:
                // The keyboard is hidden and the UI thread waits 80 ms before the panel is shown,
                // so the keyboard has started closing first.
                if(!m_bFaceShow){
                    m_inputMethodManager.hideSoftInputFromWindow(m_edtMsg.getWindowToken(), 0);
                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    m_ll_face.setVisibility(View.VISIBLE);
                    m_bFaceShow = true;
                }else{
                    m_ll_face.setVisibility(View.GONE);
                    m_bFaceShow = false;
                }
                break;
            case R.id.send_btn:
                String strMsg = "" + m_edtMsg.getText().toString();
                // The same button opens the "More" menu when the box is empty and sends otherwise.
                if(strMsg.equals("null") || strMsg.equals("")){
                    BuildPopupListMenu();
                    m_popup.showAtLocation((View) findViewById(R.id.send_btn),//要显示的view
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10); // 设置layout在PopupWindow中显示的位置
                }else {
                    sendMessageChat();
                }
                break;
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            case R.id.ivTitleBtnRight:
                // A net status of 0 sends the user to the offline screen and closes the chat;
                // otherwise the route request is made and GetLinesNet picks the next screen from
                // its result.
                if(TXApplication.GetApp().getNetStatus() == 0){
                    Intent intentInOff = new Intent(ChatActivity.this,InfoNetOffActivity.class);
                    ChatActivity.this.startActivity(intentInOff);
                    ChatActivity.this.finish();
                }else {
                    TXSerialParams m_params = new TXSerialParams();
                    m_params.setTarget_from("ChatActivity");
                    String other_user_id = this.m_userChatWith.getTx_user_id();
                    m_params.setOther_user_id(other_user_id);
                    m_params.setTarget_user_nick(this.m_userChatWith.getNick());
                    try {
                        GetLinesNet(m_params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * Sends the edit box text as a type-0 outgoing message (direction 1) carrying the sender
     * fields of the logged-in user. The message is added to the list and the box cleared before
     * the network call, so a failed send still shows in the list and only a toast reports it.
     */
    private void sendMessageChat(){
        this.m_strSendText = m_edtMsg.getText().toString();

        c_message chat = new c_message();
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
        m_adapter.upDateMsg(chat);
        m_lsMsg.setSelection(m_adapter.getCount());
        m_edtMsg.setText("");

        // The JSON copy of the message, the raw text, the partner and both database helpers go to
        // ChatManager, which sends the message and reports the result through the callback set
        // next.
        final String chat_json = fastjson_helper.serialize(chat);
        chatManager.sendMessageChat(m_strSendText,chat_json,m_userChatWith,m_dbMessage,m_dbMessageLast);
        chatManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), "消息发送失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(getApplicationContext(), errorcode.getErrormsg()
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Message extras for route messages; initData creates it and sendMessageLine sets its line
     * before attaching it.
     */
    c_message_params message_params;

    /**
     * Sends a route as a type-17 message with fixed text and the route in message_params; it is
     * shown at once, like a text message.
     */
    private void sendMessageLine(sc_line_info line){
        this.m_strSendText = m_edtMsg.getText().toString();
        c_message chat = new c_message();
        chat.setMessage_type(17);
        chat.setMessage_direction(1);
        chat.setMessage_text("这是我的拼车线路，点击可查看");
        chat.setMessage_time(System.currentTimeMillis());

        this.message_params.setLine(line);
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
        // Clears the edit box, which also swaps back to the "more" entry through the text watcher.
        m_edtMsg.setText("");

        final String chat_json = fastjson_helper.serialize(chat);

        this.m_lineInfo = line;
        chatManager.sendMessageLine(chat_json,m_userChatWith,message_params,m_lineInfo,m_dbMessage,m_dbMessageLast);
        chatManager.setCallBack2(new ICallBack() {
            @Override
            public void success(Object object) {
                // On success ChatManager hands back a DBMessage that replaces the current one, and
                // when online the current page is reloaded so the list shows the stored version of
                // the route message.
                m_dbMessage = (DBMessage) object;
                if (TXApplication.GetApp().getNetStatus() != 0) {
                    List<c_message> msgList = initMsgData();
                    m_adapter.setMessageList(msgList);
                }
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), "消息发送失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(getApplicationContext(), errorcode.getErrormsg()
                        , Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * update views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case NEW_MESSAGE:
                    c_message txMessageChat = (c_message)msg.obj;
                    Toast.makeText(TXApplication.GetApp(), "有新消息", Toast.LENGTH_SHORT).show();
                    m_adapter.upDateMsg(txMessageChat);
                    // Messages from the partner are marked read and the conversation's unread
                    // count cleared; the receiver and sender ids come from the incoming message,
                    // so the receiver is the logged-in user.
                    m_dbMessage.UpdateReadMessageRecv(
                            txMessageChat.getReceiver_user_id(),txMessageChat.getSender_user_id()
                    );
                    m_dbMessageLast.ResetNewMessageCount(
                            txMessageChat.getReceiver_user_id(),txMessageChat.getSender_user_id());
                    break;
                case ON_RESUME:
                    // The partner's notification is cancelled by the per-user id TXService gives,
                    // since the conversation is now on screen.
                    String ns = Context.NOTIFICATION_SERVICE;
                    NotificationManager mNotificationManager = (NotificationManager) TXApplication.GetApp().getSystemService(ns);
                    mNotificationManager.cancel(TXService.getNotifyId(m_userChatWith.getTx_user_id()));

                    // A fresh adapter is built from page 0 and attached again, so messages stored
                    // while the screen was away appear.
                    m_adapter = new MessageChatAdapter(
                            ChatActivity.this, ChatActivity.this, initMsgData());

                    if(TXApplication.GetApp() != null & TXApplication.GetMain() != null){
                        m_dbMessageLast.ResetNewMessageCount(
                                TXApplication.GetApp().GetUser().getId(),
                                m_userChatWith.getTx_user_id());
                    }

                    //重新设置adapter
                    m_lsMsg.setAdapter(m_adapter);
                    m_lsMsg.setSelection(m_adapter.getCount() + 1);
                    break;
                default:
                    break;
            }
        }
    };

    private void BuildPopupListMenu(){
        //适配数据
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();

        // User type 2 gets a fifth item for paying the shared cost before "cancel"; other types
        // get four items. OnListItemClick relies on these positions.
        if(m_app.GetUser().getUser_type() == 2){
            //这里是乘客
            m_userType.setText("更多");
            String strText = "了解如何拼车";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "发我的线路给TA";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "常用消息";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "支付分摊费用";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            map.put("item", "取消");
            listItem.add(map);
        }else{
            m_userType.setText("更多");
            String strText = "了解如何拼车";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "发我的线路给TA";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "常用消息";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            map.put("item", "取消");
            listItem.add(map);
        }

        SimpleAdapter listItemAdapter = new SimpleAdapter(ChatActivity.this, listItem, R.layout.tx_list_menu_item,
                new String[] { "item" },
                new int[] {R.id.item});
        m_list.setAdapter(listItemAdapter);
        // Marks the popup as the "More" menu so positions are read against that list.
        m_poplistType = "More";
    }

    private void BuildPopupListMenuLines(){
        //适配数据
        String strURL;
        // The route list endpoint depends on user type: type 2 loads passenger routes, any other
        // type driver routes.
        if(TXApplication.GetApp().GetUser().getUser_type() == 2){
            //这里是乘客
            m_userType.setText("我的乘客线路");
            strURL = "search/userlinesp.htm";
        }else{
            m_userType.setText("我的车主线路");
            strURL = "search/userlinesd.htm";
        }

        linesManager.getLines(strURL
                ,TXApplication.GetApp().GetUser().getId());
        linesManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String rc = (String)object;
                List<sc_line_info> list;
                // The adapter and the "Lines" mode are set only after a successful parse; a parse
                // exception is swallowed, leaving the previous list and mode in place.
                try {
                    list = fastjson_helper
                            .deserialize(rc, sc_lines.class)
                            .getLines();

                    LinesAdapter m_adapter_c = new LinesAdapter(ChatActivity.this, list);
                    m_list.setAdapter(m_adapter_c);
                    m_poplistType = "Lines";
                } catch (Exception e) {

                }
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(), "服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(TXApplication.GetApp(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the popup with five preset phrases plus "cancel"; OnListItemClick's "Normal" branch
     * repeats the same texts in the same order, so both lists must change together.
     */
    private void BuildPopupListMenuNormal(){
        //适配数据
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();

            m_userType.setText("常用消息");
            String strText = "你好，请问现在还可以拼车吗？";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "价格还可以再调整一下不？";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "时间和具体线路，我可以略微调整下";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "我发了申请，你接受下吧";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            strText = "OK了，明天见！";
            map.put("item", strText);
            listItem.add(map);
            map = new HashMap<String, Object>();
            map.put("item", "取消");
            listItem.add(map);

        SimpleAdapter listItemAdapter = new SimpleAdapter(ChatActivity.this, listItem, R.layout.tx_list_menu_item,
                new String[] { "item" },
                new int[] {R.id.item});
        m_list.setAdapter(listItemAdapter);
        m_poplistType = "Normal";
    }

   private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // The popup is dismissed before any action; the submenu cases then show it again with
           // new content.
           m_popup.dismiss();
           Bundle bd = new Bundle();
           if(m_poplistType.equals("More")){
               switch (position) {
                   case 0:
                       //URL
                       Intent intent = new Intent(ChatActivity.this, WebkitActivity.class);
                       bd.putString("from", "ChatActivity");
                       bd.putString("title", "如何拼车");
                       bd.putString("url", "http://carpool.example/app/help0001.html ");
                       intent.putExtras(bd);
                       startActivity(intent);
                       break;
                   case 1:
                       // The popup is shown at once and its list is replaced when the route
                       // request delivers its result.
                       BuildPopupListMenuLines();
                       m_popup.showAtLocation((View) findViewById(R.id.send_btn),//要显示的view
                               Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10); // 设置layout在PopupWindow中显示的位置
                       break;
                   case 2:
                       BuildPopupListMenuNormal();
                       m_popup.showAtLocation((View) findViewById(R.id.send_btn),//要显示的view
                               Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 10, 10); // 设置layout在PopupWindow中显示的位置
                       break;
                   case 3:
                       // Position 3 opens order selection only for user type 2; for other types it
                       // is the "cancel" item and just dismisses.
                       if(TXApplication.GetApp().GetUser().getUser_type() == 2) {
                           if(TXApplication.GetApp().getNetStatus() == 0){
                               Intent intentInOff = new Intent(ChatActivity.this,InfoNetOffActivity.class);
                               ChatActivity.this.startActivity(intentInOff);
                               ChatActivity.this.finish();
                           }else {
                               Intent in = new Intent(ChatActivity.this, SelectOrdersActivity.class);
                               TXSerialParams m_params = new TXSerialParams();
                               String other_user_id = ChatActivity.this.m_userChatWith.getTx_user_id();
                               m_params.setOther_user_id(other_user_id);
                               in.putExtra("params", m_params);
                               // Started for a result so onActivityResult can clear unread counts
                               // and reload history on return.
                               startActivityForResult(in, AC_SELECT_ORDER);
                           }

                       }else{
                           m_popup.dismiss();
                       }
                       break;
                   case 4:
                       m_popup.dismiss();
                       break;
               }
           }else if(m_poplistType.equals("Normal")){
               switch (position) {
                   case 0:
                       // Each preset puts its text into the edit box and then sends through the
                       // normal text path, which reads and clears the box.
                       ChatActivity.this.m_edtMsg.setText("你好，请问现在还可以拼车吗？");
                       sendMessageChat();
                       break;
                   case 1:
                       ChatActivity.this.m_edtMsg.setText("价格还可以再调整一下不？");
                       sendMessageChat();
                       break;
                   case 2:
                       ChatActivity.this.m_edtMsg.setText("时间和具体线路，我可以略微调整下");
                       sendMessageChat();
                       break;
                   case 3:
                       ChatActivity.this.m_edtMsg.setText("我发了申请，你接受下吧");
                       sendMessageChat();
                       break;
                   case 4:
                       ChatActivity.this.m_edtMsg.setText("OK了，明天见！");
                       sendMessageChat();
                       break;
                   case 5:
                       m_popup.dismiss();
                       break;
               }
           }else if(m_poplistType.equals("Lines")){
               // In "Lines" mode the list holds a LinesAdapter, so the clicked item is the route
               // to send.
               sc_line_info line = (sc_line_info)parent.getItemAtPosition(position);
               sendMessageLine(line);
           }
       }
   };

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the list hides the keyboard and the emoticon panel; touching the edit box shows
        // the keyboard and hides the panel. Returning false lets both views still scroll and place
        // the cursor.
        switch(view.getId()){
            case R.id.msg_listView:
                m_inputMethodManager.hideSoftInputFromWindow(
                    m_edtMsg.getWindowToken(), 0);
                m_ll_face.setVisibility(View.GONE);
                m_bFaceShow = false;
                break;
            case R.id.msg_et:
                m_inputMethodManager.showSoftInput(m_edtMsg, 0);
                m_ll_face.setVisibility(View.GONE);
                m_bFaceShow = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onHomeLongPressed() {

    }

    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads the next older page and replaces the list with it.
        m_currPageChat++;
        List<c_message> msgList = initMsgData();
        int position = m_adapter.getCount();
        m_adapter.setMessageList(msgList);
        m_lsMsg.stopRefresh();
        // Keeps the view near where the user was reading: with 20 messages before and 40 after,
        // selection 40-20-1 = 19.
        m_lsMsg.setSelection(m_adapter.getCount() - position - 1);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("chatlife", "ondestroy");
    }



    /**
     * Whichever of onResume and onServiceConnected happens last registers the activity for events:
     * onResume adds it only if the service is already bound, and this callback adds it only if the
     * screen is already resumed.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {//连接上
            txService = ((TXService.MyBinder)service).getService();
            if (m_bResumed) {
                txService.m_ls_evHandler.add(ChatActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {//断开

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AC_SELECT_LINES:
                break;
            case AC_SELECT_ORDER:
                //订单申请结果
                m_dbMessageLast.ResetNewMessageCount(
                        TXApplication.GetApp().GetUser().getId(),
                        this.m_userChatWith.getTx_user_id());
                this.onRefresh();
                break;
            case AC_ORDER_ANSWER:
                // Only an OK result with data is handled; any other result does nothing.
                if(resultCode==RESULT_OK && data != null){
                    //订单申请
                    TXSerialParams params = (TXSerialParams) data
                            .getExtras().getSerializable("params");

                    // The attach value is parsed as the list position of the message being
                    // answered, and the title is the reason text sent with the answer.
                    int position = Integer.parseInt("" + params.getAttach());
                    String reason = params.getTitle();
                    c_message chat = (c_message) m_adapter.getItem(position);
                    String answer = data.getStringExtra("answer");

                    chatManager.orderRequestAnswer(answer,reason,chat);
                    chatManager.setCallBack3(new ICallBack() {
                        @Override
                        public void success(Object object) {
                            sc_errorcode sc_errorcode = (sc_errorcode) object;

                        }

                        @Override
                        public void failure() {
                            Toast.makeText(getApplicationContext(), "申请拼车失败，请稍后再试！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void error(sc_errorcode errorcode) {
                            Toast.makeText(getApplicationContext(), errorcode.getErrormsg()
                                    , Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
        }
    }


    private void GetLinesNet(TXSerialParams m_params) throws JSONException {
        // A user of type 1 asks for routes of type 2 and every other user for type 1, so each side
        // is matched against the opposite side's routes.
        if(TXApplication.GetApp().GetUser().getUser_type() == 1){
            //当前司机，找乘客线路
            m_params.setOther_line_type(2);
        }else{
            m_params.setOther_line_type(1);
        }


        orderRequestManager.getRequestLines(m_params);
        orderRequestManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String rc = (String)object;
                sc_request_lines linesList = fastjson_helper
                        .deserialize(rc, sc_request_lines.class);

                List<sc_line_info> lines_mine = linesList.getLines_mine();
                List<sc_line_info> lines_other = linesList.getLines_other();

                // With no matching routes on the other side, the route info screen opens and the
                // chat closes; otherwise order request starts with fresh params naming the
                // partner.
                if(lines_other.size() == 0){
                    Intent intent = new Intent(ChatActivity.this,InfoLineActivity.class);
                    ChatActivity.this.startActivity(intent);
                    ChatActivity.this.finish();
                }else {
                    Intent in = new Intent(ChatActivity.this,OrderRequestActivity.class);
                    TXSerialParams m_params = new TXSerialParams();
                    m_params.setTarget_from("ChatActivity");
                    String other_user_id = ChatActivity.this.m_userChatWith.getTx_user_id();
                    m_params.setOther_user_id(other_user_id);
                    m_params.setTarget_user_nick(ChatActivity.this.m_userChatWith.getNick());
                    in.putExtra("params", m_params);
                    startActivityForResult(in, AC_ORDER_REQUEST);
                }
            }

            @Override
            public void failure() {
                Toast.makeText(getApplicationContext(),"服务器繁忙，请稍候再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(getApplicationContext(), errorcode.getErrormsg(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Sets the window's alpha, from 0.0 transparent to 1.0 opaque; the screen uses 0.8 while the
     * popup is open and 1 after.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

}
