/*
 * Holds the app-wide constant codes: message and notify kinds, statuses and directions, user and
 * driver states, service command ids, line, pay, wallet and search types, plus web addresses and
 * storage paths. Most values are plain ints, and groups reuse the same numbers. For example, 0 is
 * TXDEF_MESSAGE, TXDEF_STATUS_MESSAGE_NEW, ST_NET_OFF and PAY_TYPE_ALIPAY, so a value only means
 * something within its own group. The int and String literals are compile-time constants and are
 * inlined where used. The path fields are not, so reading any of them runs class initialization,
 * which calls TXApplication.GetApp() and the external storage lookup.
 */
package com.melsator.txapp;

import android.os.Environment;

public class TXDefines
{
    /**
     * Format template with a single %s slot, so String.format must be given exactly one argument
     * to fill it.
     */
    public static final String  TXIMG_IMAGElOAD     = "http://carpool.example/upload/images/headphoto/%s";

	/**
	 * Top-level record kinds. The same 0 and 1 also appear in other groups below, so compare only
	 * against fields of this kind.
	 */
	public static final int TXDEF_MESSAGE  = 0;
	public static final int TXDEF_NOTIFY   = 1;

	//Message Status
	public static final int TXDEF_STATUS_MESSAGE_NEW            = 0;
    public static final int TXDEF_STATUS_MESSAGE_READ           = 1;
    public static final int TXDEF_STATUS_MESSAGE_SEND_OK        = 2;
    public static final int TXDEF_STATUS_MESSAGE_SEND_ERROR     = 3;
    public static final int TXDEF_STATUS_MESSAGE_ORDER_REQUEST_ANSWER_YES  = 4;
    public static final int TXDEF_STATUS_MESSAGE_ORDER_REQUEST_ANSWER_NO   = 5;
	
	//消息发送方向
	public static final int TXDEF_DIRECTION_MESSAGE_RECV        = 0;  //消息接收
	public static final int TXDEF_DIRECTION_MESSAGE_SEND        = 1;  //消息发出
    public static final int TXDEF_DIRECTION_MESSAGE_SYSTEM      = 2;  //系统消息


	/**
	 * Message type codes are written in hex. CHAT is 0 and LINE is 0x11 (17).
	 */
	public static final int TXDEF_MESSAGE_TYPE_CHAT                  = 0;  //对话消息
	public static final int TXDEF_MESSAGE_TYPE_LINE                  = 0x11;  //线路消息

	//系统对话消息
	public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM                            = 0x02;  //系统消息
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ASK                        = 0x21;  //服务器询问
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ASK_REQUEST                = 0x22;  //要求询问确认
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ANSWER_YES                 = 0x23;  //乘客询问-乘客回答需要
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ANSWER_NO                  = 0x24;  //乘客询问-乘客回答不需要
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ANSWER_YES_RESPONSE        = 0x25;  //司机询问-乘客回答需要
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ANSWER_NO_RESPONSE         = 0x26;  //司机询问-乘客回答不需要
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ORDER_OK_TO_DRIVER         = 0x27;  //司机-后台通知同意接单
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_ORDER_OK_TO_PASSENGER      = 0x28;  //乘客-后台通知同意接单
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_PAY_RESPONSE               = 0x29;  //乘客支付反馈
    public static final int TXDEF_MESSAGE_TYPE_CHAT_SYSTEM_PAY                        = 0x30;  //乘客支付

	//Notify Type
    public static final int TXDEF_NOTIFY_TYPE_LINE_RECOMMENDATION   = 0x10;    //推荐拼车
    public static final int TXDEF_NOTIFY_TYPE_LINE                  = 0xA0;
    public static final int TXDEF_NOTIFY_TYPE_PAY                   = 0xA1;
    public static final int TXDEF_NOTIFY_TYPE_LINE_REPORT           = 0xA2;
    public static final int TXDEF_NOTIFY_TYPE_LINE_STATUS           = 0xA3;

    public static final int TXDEF_NOTIFY_TYPE_BROADCAST_ACTION         = 0xB0;
    public static final int TXDEF_NOTIFY_TYPE_BROADCAST_AD             = 0xB1;

	//User Type
	public static final int TXDEF_USER_TYPE_UNKNOWN     = 0;  //未知用户
	public static final int TXDEF_USER_TYPE_DRIVER      = 1;  //司机
	public static final int TXDEF_USER_TYPE_PASSENGER   = 2;  //乘客


    //Driver Status
    public static final int TXDEF_DRIVER_VERIFICATION                 = 1;  //司机已通过认证
    public static final int TXDEF_DRIVER_VERIFICATION_REAL            = 2;  //司机已通过实名认证
    public static final int TXDEF_DRIVER_VERIFICATION_REAL_WAITING    = 3;  //司机已通过实名认证，待审核
    public static final int TXDEF_DRIVER_VERIFICATION_REAL_REFUSE     = 4;  //司机实名认证被拒绝

	//CMD ID executed in service
	public static final int TXCMD_LOAD_SELF_LINES_P = 1;		//加载司机自己线路
    public static final int TXCMD_LOAD_SELF_LINES_D = 2;		//加载乘客自己线路
    public static final int TXCMD_LOAD_USER_LINES_P = 3;        //其他司机线路
    public static final int TXCMD_LOAD_USER_LINES_D = 4;        //其它乘客线路
    public static final int TXCMD_SEARCH_LINES_D    = 5;        //查找司机线路
    public static final int TXCMD_SEARCH_LINES_P    = 6;        //查找乘客线路
    public static final int TXCMD_LOAD_ORDER        = 7;        //加载订单

    public static final int SETTING_ID_SHARE_APP    = 0;       //分享给好友

    /**
     * Status strings are case-sensitive: TX_STR_NO is upper-case while the other two are
     * lower-case.
     */
    public static final String TX_STR_ERROR = "error";
    public static final String TX_STR_OK = "ok";
    public static final String TX_STR_NO = "NO";

    public static final int NO_DATA = 40019;
    public static final String activeFileName = "active";

	/* network info :**/
	public static final int ST_NET_OFF = 0;     //net off
	public static final int ST_NET_WIFI = 1;    //net wifi
	public static final int ST_NET_MOBILE = 2;  //net mobile

    /* line info :**/
    public static final int ST_LINE_NORMAL = 0;     //line normal
    public static final int ST_LINE_CLOSE = 1;      //line close

    //Line Type
    public static final int LINE_TYPE_UNKOWN        = 0;
    public static final int LINE_TYPE_CDA	        = 1;
    public static final int LINE_TYPE_CDB	        = 2;
    public static final int LINE_TYPE_CPA	        = 3;
    public static final int LINE_TYPE_CPB	        = 4;
    public static final int LINE_TYPE_SPOD_CNY	    = 16;
    public static final int LINE_TYPE_SPOP_CNY	    = 17;
    public static final int LINE_TYPE_SPOD_11	    = 18;
    public static final int LINE_TYPE_SPOP_11	    = 19;


	

    /**
     * Read state of a notification: 0 is new and 1 is read.
     */
    public static final int ST_NOTIFY_NEW = 0;
    public static final int ST_NOTIFY_READED = 1;

	/**
	 * Payment states, including a separate timeout value (3) apart from failure (2).
	 */
	public static final int ST_PAY_WAITING  = 0;
	public static final int ST_PAY_OK       = 1;
	public static final int ST_PAY_FAILED   = 2;
    public static final int ST_PAY_TIME_OUT   = 3;


	public static final int ST_WALLET_WITHDRAW_WAITING  = 0;    //提现等待
	public static final int ST_WALLET_WITHDRAW_OK       = 1;    //提现成功
	public static final int ST_WALLET_WITHDRAW_REFUSE   = 2;    //提现失败


	public static final int WALLET_ACTION_TYPE_PC_IN        = 0;  //储蓄
	public static final int WALLET_ACTION_TYPE_PC_OUT       = 1;  //消费
	public static final int WALLET_ACTION_TYPE_ALIPAY_OUT   = 2;  //提现到支付宝


    /**
     * Withdrawal channel codes 0 to 4, with OTHER (4) as the catch-all.
     */
    public static final int WALLET_WITHDRAW_TYPE_ALIPAY      = 0;  //提现-支付宝
    public static final int WALLET_WITHDRAW_TYPE_WECHAT      = 1;  //提现-微信
    public static final int WALLET_WITHDRAW_TYPE_BANK        = 2;  //提现-银行卡
    public static final int WALLET_WITHDRAW_TYPE_CASH        = 3;  //提现-现金
    public static final int WALLET_WITHDRAW_TYPE_OTHER       = 4;  //提现-其他

    /**
     * Not final, and evaluated when the class initializes, so TXApplication.GetApp() must already
     * return the application by then.
     */
    public static String pkName = TXApplication.GetApp().getPackageName();
    /**
     * Worked example: if Dir were "/storage/emulated/0", AndroidPath would be
     * "//storage/emulated/0/Android/" and PKPath would be "//storage/emulated/0/Android/data/"
     * followed by the package name and "/".
     */
    public static String Dir = Environment.getExternalStorageDirectory().toString();
    public static final String AndroidPath = "/"+Dir +"/Android/";
    public static final String DataPath = AndroidPath + "data/";
    public static final String PKPath = AndroidPath + "data/"+ pkName+"/";

    public static final int PAY_TYPE_ALIPAY = 0;
    public static final int PAY_TYPE_WECHAT = 1;
    public static final int PAY_TYPE_MELSATOR = 2;


    /**
     * Search type codes: the "near" searches are 0 to 3, passenger searches are 16 to 18 (0x10
     * band) and driver searches are 32 to 34 (0x20 band). In each band, the base value is the
     * combined start-and-end search.
     */
    public static final int SEARCH_TYPE_D_NEAR_START_DEFAULT    = 0;     //拼车乘客-附近出发点默认线路
    public static final int SEARCH_TYPE_D_NEAR_END_DEFAULT      = 1;     //拼车乘客-附近到达点默认线路
    public static final int SEARCH_TYPE_P_NEAR_START_DEFAULT    = 2;     //拼车司机-附近出发点默认线路
    public static final int SEARCH_TYPE_P_NEAR_END_DEFAULT      = 3;     //拼车司机-附近到达点默认线路

    public static final int SEARCH_TYPE_D_START_DEFAULT     = 17;     //拼车乘客-出发点默认线路
    public static final int SEARCH_TYPE_D_END_DEFAULT       = 18;     //拼车乘客-到达点默认线路
    public static final int SEARCH_TYPE_D_START_END_DEFAULT = 16;     //拼车乘客-出发地默认线路

    public static final int SEARCH_TYPE_P_START_DEFAULT = 33;     //拼车司机-出发点默认线路
    public static final int SEARCH_TYPE_P_END_DEFAULT   = 34;     //拼车司机-到达点默认线路
    public static final int SEARCH_TYPE_P_START_END_DEFAULT = 32;     //拼车司机-出发地默认线路

    /**
     * What to do when an item is tapped: nothing, open a line detail, or open a web page.
     */
    public static final int ACTION_GOTO_NOTHING       = 0;
    public static final int ACTION_GOTO_LINE_DETAIL   = 1;
    public static final int ACTION_GOTO_WEB           = 2;


    public static final int TXDEF_ROUTE_SPEED          = 0;    //行程时间最短
    /**
     * Fixed page addresses on the same host. Each string is used exactly as written, including its
     * final character.
     */
    public static final String fwxy = "http://carpool.example/app/tx0002.html ";
    public static final String pcxy = "http://carpool.example/app/tx0003.html ";
    public static final String zysx = "http://carpool.example/app/tx0004.html ";
    public static final String cjwt = "http://carpool.example/app/tx0005.html ";
    public static final String lxwm = "http://carpool.example/app/tx0006.html ";
    public static final String txsm = "http://carpool.example/app/tx0007.html ";
    public static final String rhpc = "http://carpool.example/app/tx0001.html ";
    public static final String bbjs = "http://carpool.example/app/tx_ver_160801.html ";

}
