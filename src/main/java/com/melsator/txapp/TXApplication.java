/*
 * Process-wide application object that, on startup, launches TXService and opens the common SQLite
 * database. If a login record names a user, it also creates that user's folders and per-user
 * database. It then fills the emoticon map, configures the image loader, records the screen size
 * and turns on StrictMode logging. Other code reaches it through the static GetApp, which returns
 * null until onCreate has run, and gets databases, the current user, Gson and shared preferences
 * from lazily built members. The user database helper is keyed by the logged-in user id, so
 * initUserDB must be called again after that id changes.
 */
package com.melsator.txapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.melsator.txapp.activity.MainActivity;
import com.melsator.txapp.db.DBLogin;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.manager.DBCommonHelper;
import com.melsator.txapp.manager.DBUserHelper;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.service.TXService;
import com.melsator.txapp.utils.SharePreferenceUtil;
import com.melsator.txapp.utils.TXFileUtil;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TXApplication extends Application {
    /**
     * Screen width and height in pixels, filled in onCreate; both stay 0 before that.
     */
    public static int m_width;
    public static int m_height;
    /**
     * NUM stays writable by any class, unlike the final NUM_PAGE.
     */
    public static         int                   NUM            = 20;
    public static final   int                   NUM_PAGE       = 6;
    /**
     * Name of the shared-preferences file that GetSpUtil opens.
     */
    public static final   String                SP_FILE_NAME   = "push_msg_sp";
    private               SQLiteDatabase        m_dbComm;
    private               SQLiteDatabase        m_dbUser;
    /**
     * Built in initCommDB, and rebuilt on demand by GetCDBW and GetCDBR if it is still null.
     */
    private               DBCommonHelper        m_dbCommHelper = null;
    /**
     * Replaced, after the old one is closed, each time initUserDB runs; GetUDBW and GetUDBR build
     * it from the login record when it is null.
     */
    private               DBUserHelper          m_dbUserHelper = null;
    /**
     * Cached user row; stays null until GetUser or RefreshUser finds a row in tb_user.
     */
    private               sc_user               m_user         = null;
    private               String                m_strLocalCity = "";
    private               Gson                  m_gson;
    private               SharePreferenceUtil   m_spUtil;
    private               int                   m_netStatus;
    private               String                user_id;
    /**
     * Insertion order is kept, so iterating yields emoticons in the order initFaceMap adds them,
     * f000 first.
     */
    private               Map<String, Integer>  m_faceMap      = new LinkedHashMap<String, Integer>();
    private static        DisplayImageOptions   m_imageOptions;
    private static        DisplayImageOptions   m_activeImageOptions;
    /**
     * Set in onCreate only after the common database is open.
     */
    private static TXApplication m_app = null;
    /**
     * Only SetMain changes this; GetMain returns null until it is called.
     */
    private static MainActivity m_main = null;

    public static TXApplication GetApp() {
        return m_app;
    }

    public static MainActivity GetMain() {
        return m_main;
    }

    public static void SetMain(MainActivity main) {
        m_main = main;
    }

    /**
     * Social platform keys are registered in the constructor, before onCreate and before any
     * component starts.
     */
    public TXApplication() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        start();//启动后台Service
        // The common database must be open before getLoginUser, which reads the login record from
        // m_dbComm.
        initCommDB();
        m_app = this;
        user_id = getLoginUser();
        // With no logged-in user, the per-user folders and database are skipped; GetUDBW builds
        // the helper later on first use.
        if (user_id != null) {
            creatFilePath();
            initUserDB(user_id);
        }
        initFaceMap();
        initImageLoader(getApplicationContext());
        // 获取屏幕大小分辨率
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        m_width = wm.getDefaultDisplay().getWidth();
        m_height = wm.getDefaultDisplay().getHeight();
        // StrictMode is set last, so the disk work done earlier in onCreate is not reported.
        SetStrictMode();
        PgyCrashManager.register(this);
    }

    private void start(){
        // Runs on every process start, before any database is opened.
        Intent intent = new Intent(getApplicationContext(),
                TXService.class);
        startService(intent);

    }

    public void initCommDB() {
        m_dbCommHelper = new DBCommonHelper(this);
        if (m_dbCommHelper != null) {
            m_dbComm = m_dbCommHelper.getWritableDatabase();
        }
    }

    /**
     * Closing the previous helper first means switching users leaves no open handle on the old
     * user's database.
     */
    public void initUserDB(String user_id) {
        if (m_dbUserHelper != null) {
            m_dbUserHelper.close();
        }
        m_dbUserHelper = new DBUserHelper(this, user_id);
        m_dbUser = m_dbUserHelper.getWritableDatabase();
    }

    private void creatFilePath() {
        TXFileUtil.makeRootDirectory(TXDefines.AndroidPath);
        TXFileUtil.makeRootDirectory(TXDefines.DataPath);
        TXFileUtil.makeRootDirectory(TXDefines.PKPath);
        // Example: with user_id "42", the paths below resolve to "/" + Dir + "/Android/data/" +
        // pkName + "/42/" and its data/, data/actives/, db/, cache/ and config/ subfolders. The
        // user folder comes before its children, and data/ comes before data/actives/.
        TXFileUtil.makeRootDirectory("/" + TXDefines.Dir
                + "/Android/data/" + TXDefines.pkName
                + "/" + user_id + "/");
        TXFileUtil.makeRootDirectory("/" + TXDefines.Dir
                + "/Android/data/" + TXDefines.pkName
                + "/" + user_id + "/data/");
        TXFileUtil.makeRootDirectory("/" + TXDefines.Dir
                + "/Android/data/" + TXDefines.pkName
                + "/" + user_id + "/data/actives/");
        TXFileUtil.makeRootDirectory("/" + TXDefines.Dir
                + "/Android/data/" + TXDefines.pkName
                + "/" + user_id + "/db/");
        TXFileUtil.makeRootDirectory("/" + TXDefines.Dir
                + "/Android/data/" + TXDefines.pkName
                + "/" + user_id + "/cache/");
        TXFileUtil.makeRootDirectory("/" + TXDefines.Dir
                + "/Android/data/" + TXDefines.pkName
                + "/" + user_id + "/config/");
    }

    /**
     * Returns the user id that DBLogin.QueryStatus reads from the login record in the common
     * database; onCreate treats null as nobody logged in.
     */
    public String getLoginUser() {
        DBLogin dbLogin = new DBLogin();
        return dbLogin.QueryStatus(m_dbComm);
    }

    /**
     * Creates the common helper lazily if initCommDB has not run, then returns a writable handle.
     */
    public SQLiteDatabase GetCDBW() {
        if (m_dbCommHelper == null) {
            m_dbCommHelper = new DBCommonHelper(this);
        }
        return m_dbCommHelper.getWritableDatabase();
    }

    /**
     * Same as GetCDBW, but asks the helper for a readable handle.
     */
    public SQLiteDatabase GetCDBR() {
        if (m_dbCommHelper == null) {
            m_dbCommHelper = new DBCommonHelper(this);
        }
        return m_dbCommHelper.getReadableDatabase();
    }

    /**
     * With no helper yet, the id comes from the login record in the common database, not from
     * GetUser, because GetUser loads tb_user through this method.
     */
    public SQLiteDatabase GetUDBW() {
        if (m_dbUserHelper == null) {
            m_dbUserHelper = new DBUserHelper(this, getLoginUser());
        }
        return m_dbUserHelper.getWritableDatabase();
    }

    /**
     * Readable counterpart of GetUDBW, with the same lazy helper creation from the login record.
     */
    public SQLiteDatabase GetUDBR() {
        if (m_dbUserHelper == null) {
            m_dbUserHelper = new DBUserHelper(this, getLoginUser());
        }
        return m_dbUserHelper.getReadableDatabase();
    }

    /**
     * Queries tb_user only while no user is cached; after a successful load, callers get the same
     * object until RefreshUser runs again.
     */
    public sc_user GetUser() {
        if (m_user == null) {
            RefreshUser();
        }
        return m_user;
    }

    /**
     * Reads every row of tb_user from the user database and keeps the last one: with rows A then
     * B, m_user ends as B. With no rows, the previous value is returned unchanged, so a first call
     * on an empty table yields null.
     */
    public sc_user RefreshUser() {
        String sql = "SELECT * FROM tb_user ";
        ArrayList<sc_user> list = new ArrayList<sc_user>();
        DBUser dbObj = new DBUser();
        SQLiteDatabase db = GetUDBW();
        dbObj.Query(db, sql, list);
        for (int i = 0; i < list.size(); i++) {
            m_user = list.get(i);
        }
        return m_user;
    }

    private void SetStrictMode() {
        // detectAll turns on every thread check, and penaltyLog only logs violations, so nothing
        // crashes.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectAll()
                .penaltyLog().build());
        // Reports SQLite objects and closable objects that are garbage-collected without being
        // closed, again only by logging.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().build());

    }

    /**
     * Logged in means the login record yields a non-null, non-empty user id; null and "" both
     * return false.
     */
    public boolean CheckLogin() {
        DBLogin tblog = new DBLogin();
        String user_id = "";
        user_id = tblog.QueryStatus(m_dbComm);
        if (user_id == null || user_id.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public void SetLocalCity(String city) {
        m_strLocalCity = city;
    }

    public String GetLocalCity() {
        // Both an empty city and the literal text "null" fall back to a fixed default city, which
        // is then stored so later calls return it directly.
        if (m_strLocalCity.equals("") || m_strLocalCity.equals("null")) {
            m_strLocalCity = "青岛市";
        }
        return m_strLocalCity;
    }

    public synchronized Gson GetGson() {
        if (m_gson == null) {
            m_gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return m_gson;
    }

    /**
     * Static so it can be called with any context; ImageLoader is a singleton and must be
     * initialized before any display call.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "universalimageloader/Cache");
        // Memory-cached bitmaps are capped at 480x800, and the memory cache at 2 * 1024 * 1024 =
        // 2,097,152 bytes, with the least frequently used image evicted first. Three threads load
        // at below-normal priority. LIFO serves the most recently requested image first. Downloads
        // time out after 5,000 ms to connect or 30,000 ms to read. Disk file names are MD5 hashes
        // of image URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, // connectTimeout
                        30 * 1000)) // readTimeout
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Built once on first call and then shared. Avatars show the same default drawable while
     * loading, for an empty URI and on failure, and are cached in memory and on disk.
     */
    public static DisplayImageOptions getImageOptions() {
        if (m_imageOptions == null) {
            m_imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.photo_default_man)
                    .showImageForEmptyUri(R.drawable.photo_default_man)
                    .showImageOnFail(R.drawable.photo_default_man)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return m_imageOptions;
    }

    /**
     * Same pattern as getImageOptions, with a different placeholder drawable for all three states.
     */
    public static DisplayImageOptions getActiveImageOptions() {
        if (m_activeImageOptions == null) {
            m_activeImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_load_broadcast)
                    .showImageForEmptyUri(R.drawable.icon_load_broadcast)
                    .showImageOnFail(R.drawable.icon_load_broadcast)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        return m_activeImageOptions;
    }

    /**
     * One SharePreferenceUtil over SP_FILE_NAME is created on first call and reused; synchronized
     * so concurrent callers get the same instance.
     */
    public synchronized SharePreferenceUtil GetSpUtil() {
        if (null == m_spUtil) {
            m_spUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
        }
        return m_spUtil;
    }

    /**
     * Stores a status code supplied by callers; no meaning is applied here, and it reads 0 until
     * first set.
     */
    public void setNetStatus(int status) {
        m_netStatus = status;
    }

    public int getNetStatus() {
        return m_netStatus;
    }

    /**
     * Returns the live map, not a copy, or null when the map is empty, such as before initFaceMap
     * has run in onCreate.
     */
    public Map<String, Integer> GetFaceMap() {
        if (!m_faceMap.isEmpty()) {
            return m_faceMap;
        } else {
            return null;
        }
    }

    /***
     * 功能 初始化表情资源
     */
    private void initFaceMap() {
        // Each bracketed token maps to a drawable, numbered f000 to f106 in insertion order, for
        // 107 put calls in all; a repeated key would overwrite the earlier drawable rather than
        // add an entry.
        m_faceMap.put("[呲牙]", R.drawable.f000);
        m_faceMap.put("[调皮]", R.drawable.f001);
        m_faceMap.put("[流汗]", R.drawable.f002);
        m_faceMap.put("[偷笑]", R.drawable.f003);
        m_faceMap.put("[再见]", R.drawable.f004);
        m_faceMap.put("[敲打]", R.drawable.f005);
        m_faceMap.put("[擦汗]", R.drawable.f006);
        m_faceMap.put("[猪头]", R.drawable.f007);
        m_faceMap.put("[玫瑰]", R.drawable.f008);
        m_faceMap.put("[流泪]", R.drawable.f009);
        m_faceMap.put("[大哭]", R.drawable.f010);
        m_faceMap.put("[嘘]", R.drawable.f011);
        m_faceMap.put("[酷]", R.drawable.f012);
        m_faceMap.put("[抓狂]", R.drawable.f013);
        m_faceMap.put("[委屈]", R.drawable.f014);
        m_faceMap.put("[便便]", R.drawable.f015);
        m_faceMap.put("[炸弹]", R.drawable.f016);
        m_faceMap.put("[菜刀]", R.drawable.f017);
        m_faceMap.put("[可爱]", R.drawable.f018);
        m_faceMap.put("[色]", R.drawable.f019);
        m_faceMap.put("[害羞]", R.drawable.f020);
        m_faceMap.put("[得意]", R.drawable.f021);
        m_faceMap.put("[吐]", R.drawable.f022);
        m_faceMap.put("[微笑]", R.drawable.f023);
        m_faceMap.put("[发怒]", R.drawable.f024);
        m_faceMap.put("[尴尬]", R.drawable.f025);
        m_faceMap.put("[惊恐]", R.drawable.f026);
        m_faceMap.put("[冷汗]", R.drawable.f027);
        m_faceMap.put("[爱心]", R.drawable.f028);
        m_faceMap.put("[示爱]", R.drawable.f029);
        m_faceMap.put("[白眼]", R.drawable.f030);
        m_faceMap.put("[傲慢]", R.drawable.f031);
        m_faceMap.put("[难过]", R.drawable.f032);
        m_faceMap.put("[惊讶]", R.drawable.f033);
        m_faceMap.put("[疑问]", R.drawable.f034);
        m_faceMap.put("[睡]", R.drawable.f035);
        m_faceMap.put("[亲亲]", R.drawable.f036);
        m_faceMap.put("[憨笑]", R.drawable.f037);
        m_faceMap.put("[爱情]", R.drawable.f038);
        m_faceMap.put("[衰]", R.drawable.f039);
        m_faceMap.put("[撇嘴]", R.drawable.f040);
        m_faceMap.put("[阴险]", R.drawable.f041);
        m_faceMap.put("[奋斗]", R.drawable.f042);
        m_faceMap.put("[发呆]", R.drawable.f043);
        m_faceMap.put("[右哼哼]", R.drawable.f044);
        m_faceMap.put("[拥抱]", R.drawable.f045);
        m_faceMap.put("[坏笑]", R.drawable.f046);
        m_faceMap.put("[飞吻]", R.drawable.f047);
        m_faceMap.put("[鄙视]", R.drawable.f048);
        m_faceMap.put("[晕]", R.drawable.f049);
        m_faceMap.put("[大兵]", R.drawable.f050);
        m_faceMap.put("[可怜]", R.drawable.f051);
        m_faceMap.put("[强]", R.drawable.f052);
        m_faceMap.put("[弱]", R.drawable.f053);
        m_faceMap.put("[握手]", R.drawable.f054);
        m_faceMap.put("[胜利]", R.drawable.f055);
        m_faceMap.put("[抱拳]", R.drawable.f056);
        m_faceMap.put("[凋谢]", R.drawable.f057);
        m_faceMap.put("[饭]", R.drawable.f058);
        m_faceMap.put("[蛋糕]", R.drawable.f059);
        m_faceMap.put("[西瓜]", R.drawable.f060);
        m_faceMap.put("[啤酒]", R.drawable.f061);
        m_faceMap.put("[瓢虫]", R.drawable.f062);
        m_faceMap.put("[勾引]", R.drawable.f063);
        m_faceMap.put("[OK]", R.drawable.f064);
        m_faceMap.put("[爱你]", R.drawable.f065);
        m_faceMap.put("[咖啡]", R.drawable.f066);
        m_faceMap.put("[钱]", R.drawable.f067);
        m_faceMap.put("[月亮]", R.drawable.f068);
        m_faceMap.put("[美女]", R.drawable.f069);
        m_faceMap.put("[刀]", R.drawable.f070);
        m_faceMap.put("[发抖]", R.drawable.f071);
        m_faceMap.put("[差劲]", R.drawable.f072);
        m_faceMap.put("[拳头]", R.drawable.f073);
        m_faceMap.put("[心碎]", R.drawable.f074);
        m_faceMap.put("[太阳]", R.drawable.f075);
        m_faceMap.put("[礼物]", R.drawable.f076);
        m_faceMap.put("[足球]", R.drawable.f077);
        m_faceMap.put("[骷髅]", R.drawable.f078);
        m_faceMap.put("[挥手]", R.drawable.f079);
        m_faceMap.put("[闪电]", R.drawable.f080);
        m_faceMap.put("[饥饿]", R.drawable.f081);
        m_faceMap.put("[困]", R.drawable.f082);
        m_faceMap.put("[咒骂]", R.drawable.f083);
        m_faceMap.put("[折磨]", R.drawable.f084);
        m_faceMap.put("[抠鼻]", R.drawable.f085);
        m_faceMap.put("[鼓掌]", R.drawable.f086);
        m_faceMap.put("[糗大了]", R.drawable.f087);
        m_faceMap.put("[左哼哼]", R.drawable.f088);
        m_faceMap.put("[哈欠]", R.drawable.f089);
        m_faceMap.put("[快哭了]", R.drawable.f090);
        m_faceMap.put("[吓]", R.drawable.f091);
        m_faceMap.put("[篮球]", R.drawable.f092);
        m_faceMap.put("[乒乓球]", R.drawable.f093);
        m_faceMap.put("[NO]", R.drawable.f094);
        m_faceMap.put("[跳跳]", R.drawable.f095);
        m_faceMap.put("[怄火]", R.drawable.f096);
        m_faceMap.put("[转圈]", R.drawable.f097);
        m_faceMap.put("[磕头]", R.drawable.f098);
        m_faceMap.put("[回头]", R.drawable.f099);
        m_faceMap.put("[跳绳]", R.drawable.f100);
        m_faceMap.put("[激动]", R.drawable.f101);
        m_faceMap.put("[街舞]", R.drawable.f102);
        m_faceMap.put("[献吻]", R.drawable.f103);
        m_faceMap.put("[左太极]", R.drawable.f104);
        m_faceMap.put("[右太极]", R.drawable.f105);
        m_faceMap.put("[闭嘴]", R.drawable.f106);
    }

}
