/*
 * Shows a full-screen popup with a WebView that loads a promotion page and turns specially
 * formatted link clicks into share or close commands. The constructor inflates the layout and
 * calls initactive, which fetches the active promotion. On success, getActive copies the share
 * fields, posts the user id and token to the promotion URL and then configures the WebView.
 * shouldOverrideUrlLoading pulls a command out of the last URL segment and hands it to
 * sharePromotion, which starts a share or records a browser target. A successful share dismisses
 * the popup, wakes a red packet, fetches the promotion again and opens a new popup.
 */
package com.melsator.txapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.PromotionManager;
import com.melsator.txapp.model.sc_active;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.fastjson_helper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebPopupwindow extends PopupWindow {

    private View mMenuView;
    private WebView web_detail;
    private LinearLayout ll_web_detail;
    private Context c;
    private int position;
    private String share_title = "";
    private String share_detail ="";
    private String load_url = "";
    private String share_url = "";
    private String share_image = "";
    private String target = "";
    /**
     * Command names that the links embed. The switch in sharePromotion compares them
     * case-sensitively, but CLOSE is checked ignoring case.
     */
    private final String QQ = "CMD_SHARE_QQ_APPMESSAGE";
    private final String QZONE = "CMD_SHARE_QQ_QZONE";
    private final String WEIXIN = "CMD_SHARE_WX_APPMESSAGE";
    private final String WEIXIN_CIRCLE = "CMD_SHARE_WX_TIMELINE";
    private final String SINA = "CMD_SHARE_XL_WEIBO";
    private final String APP_BROWSER = "CMD_OPEN_APP_BROWSER";
    private final String SYS_BROWSER = "CMD_OPEN_SYS_BROWSER";
    private final String CLOSE = "CMD_CLOSE";
    /**
     * Only targeturl gets the empty-string initializer, so href stays null until the first
     * intercepted URL. sharePromotion reads href, so it depends on a URL having been intercepted
     * first.
     */
    private String href,targeturl = "";
    private sc_active scActive;
    private PromotionManager manager = new PromotionManager();



    WebViewClient wvc = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String[] hrefs = url.split("/");
            href = hrefs[hrefs.length-1];
            Log.v("weburlhref", href);
            ArrayList<String> list = new ArrayList<String>();
            String regex = "\\*!([\\w/\\.]*)\\!*";
            Pattern p = Pattern.compile(regex);
            Matcher m=p.matcher(href);
            while (m.find()){
                list.add(m.group(1));
            }
            // A URL with no command is handed back to the WebView, which loads it normally.
            if (list.isEmpty()) {
                return false;
            }
            target = list.get(0);
            Log.v("weburltarget", list.get(0));
            if (target.equalsIgnoreCase(CLOSE)){
                dismiss();
            }
            else {
                // sharePromotion dismisses the popup itself. The same URL is then loaded again in
                // the view.
                sharePromotion(share_title, share_detail, share_url, share_image, target);
                view.loadUrl(url);
            }
            // The click is consumed unless the targeturl recorded by sharePromotion equals the
            // SYS_BROWSER command text. After a CLOSE, targeturl keeps whatever value an earlier
            // command left in it.
            return !targeturl.equalsIgnoreCase(SYS_BROWSER);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v("WebView", "onPageFinished ");
            //可以通过截取到html做相应处理
            view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            super.onPageFinished(view, url);
        }
    };


    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The success path runs a chain of requests. The popup is dismissed, wakeRedPacket is
            // requested, and when it succeeds the active promotion is fetched again. Once that
            // succeeds, a new popup is centred on the activity's decor view. This requires c to be
            // an Activity.
            Toast.makeText(c, " 分享成功啦", Toast.LENGTH_SHORT).show();
            dismiss();

            manager.wakeRedPacket();
            manager.setCallBack2(new ICallBack() {
                @Override
                public void success(Object object) {
                    manager.getActive();
                    manager.setCallBack(new ICallBack() {
                        @Override
                        public void success(Object object) {
                            // The new popup receives this instance's detailClick, so a click on
                            // its ll_web_detail calls dismiss on this instance rather than on the
                            // new one.
                            WebPopupwindow detailpop = new WebPopupwindow((Activity) c, detailClick, position);
                            detailpop.showAtLocation(((Activity) c).getWindow().getDecorView(),
                                    Gravity.CENTER, 0, 0);
                        }

                        @Override
                        public void failure() {

                        }

                        @Override
                        public void error(sc_errorcode errorcode) {

                        }
                    });
                }

                @Override
                public void failure() {

                }

                @Override
                public void error(sc_errorcode errorcode) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast text starts with the SHARE_MEDIA enum name of the platform.
            Toast.makeText(c, platform + " 分享失败啦" , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(c, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    View.OnClickListener detailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };



    /**
     * Wide viewport together with overview mode fits the page to the screen width. The local_obj
     * name must match the name used in the script that onPageFinished injects. getActive calls
     * this after postUrl, so the client and the interface are attached after the post has started.
     */
    private void initWebView(WebView web){
        WebSettings ws = web.getSettings();
        ws.setUseWideViewPort(true);       //设置此属性，可任意比例缩放
        ws.setLoadWithOverviewMode(true);
        web.getSettings().setJavaScriptEnabled(true);  // 设置支持javascript脚本
        web.getSettings().setAllowFileAccess(true); // 允许访问文件
        web.getSettings().setBuiltInZoomControls(false); //不显示缩放按钮
        web.getSettings().setSupportZoom(false);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        web.setHorizontalScrollBarEnabled(false);//水平不显示
        web.setVerticalScrollBarEnabled(false); //垂直不显示
        web.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        web.setWebViewClient(wvc);
    }

    /**
     * The callback casts the result to a JSON string and fills scActive before getActive reads it.
     * failure and error do nothing, so the WebView stays empty if the fetch fails.
     */
    private void initactive(){
        manager.getActive();
        manager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String json = (String) object;
                scActive = fastjson_helper.deserialize(json, sc_active.class);
                getActive();
            }

            @Override
            public void failure() {

            }

            @Override
            public void error(sc_errorcode errorcode) {

            }
        });

    }

    private void getActive(){
        share_title = scActive.getShare_title();
        share_detail = scActive.getShare_text();
        load_url = scActive.getUrl();
        share_url = scActive.getShare_url();
        share_image = scActive.getShare_image();
        // Builds a form body "userid=<id>&token=<token>" without URL encoding. The no-argument
        // getBytes encodes it with the platform's default charset.
        String postDate = "userid="+ TXApplication.GetApp().GetUser().getId() + "&token=" +TXApplication.GetApp().GetUser().getToken();
        try {
            web_detail.postUrl(load_url, postDate.getBytes());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        //初始化WebView并注入js接口
        initWebView(web_detail);
    }


    /**
     * Receives the page markup from the injected script. The JavascriptInterface annotation is
     * what exposes showSource to page JavaScript on newer API levels. The title and the text of
     * elements with class port_con_right are only logged, and parse errors are swallowed.
     */
    final class InJavaScriptLocalObj{
        @JavascriptInterface
        public void showSource(String html) {
            Log.v("HTML", html);
            try {
                Document document = Jsoup.parse(html);
                String title = document.head().getElementsByTag("title").text();
                String img = document.body().getElementsByClass("port_con_right").text();
                Log.v("html_ww", title + "------------" + img);
            } catch (Exception e) {

            }
        }
    }


    /**
     * The parameters shadow the fields of the same name, and shouldOverrideUrlLoading passes the
     * field values in. Each of the five share commands builds the same ShareAction (image, text,
     * title and target URL) and reports back through umShareListener.
     */
    public void sharePromotion( String share_title, String share_detail, String share_url,
                                String share_image, String target){
        UMImage image = new UMImage(c, share_image);
            ArrayList<String> list = new ArrayList<String>();
            String regex = "\\*!([\\w/\\.]*)\\!*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(href);
            switch (target){
                case QQ:
                    new ShareAction((Activity) c).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                            .withMedia(image)
                            .withText(share_detail)
                            .withTitle(share_title)
                            .withTargetUrl(share_url)
                            .share();
                    break;
                case QZONE:
                    new ShareAction((Activity)c).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                            .withMedia(image)
                            .withText(share_detail)
                            .withTitle(share_title)
                            .withTargetUrl(share_url)
                            .share();
                    break;
                case WEIXIN:
                    new ShareAction((Activity)c).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .withMedia(image)
                            .withText(share_detail)
                            .withTitle(share_title)
                            .withTargetUrl(share_url)
                            .share();
                    break;
                case WEIXIN_CIRCLE:
                    new ShareAction((Activity)c).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .withMedia(image)
                            .withText(share_detail)
                            .withTitle(share_title)
                            .withTargetUrl(share_url)
                            .share();
                    break;
                case SINA:
                    new ShareAction((Activity)c).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener)
                            .withMedia(image)
                            .withText(share_detail)
                            .withTitle(share_title)
                            .withTargetUrl(share_url)
                            .share();
                    break;
                case APP_BROWSER:
                    while (m.find()){
                        list.add(m.group(1));
                    }
                    targeturl = list.get(1);
                    break;
                case SYS_BROWSER:
                    while (m.find()){
                        list.add(m.group(1));
                    }
                    targeturl = list.get(1);
                    break;

            }
            // Runs after every branch, so unknown commands also close the popup.
            dismiss();
    }

    public WebPopupwindow(Activity context, View.OnClickListener itemsOnClick, int position) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_web_alert, null);
        web_detail = (WebView) mMenuView.findViewById(R.id.web_detail);
        ll_web_detail = (LinearLayout) mMenuView.findViewById(R.id.ll_web_detail);
        this.c = context;
        this.position = position;
        // Starts the asynchronous promotion fetch before the window is sized or shown.
        initactive();
        // The caller's listener receives clicks on the content box. Touches elsewhere go to the
        // touch listener below.
        ll_web_detail.setOnClickListener(itemsOnClick);

        setContentView(mMenuView);
        // 设置PromotionActivity弹出窗口的宽
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置PromotionActivity弹出窗口的高
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置PromotionActivity弹出窗口可点击
        setFocusable(true);
        // 设置PromotionActivity弹出窗口动画
        setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置PromotionActivity弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The box bounds are in mMenuView coordinates, the same frame as event.getX and
                // event.getY.
                int height = mMenuView.findViewById(R.id.ll_web_detail).getTop();
                int bottom = mMenuView.findViewById(R.id.ll_web_detail).getBottom();
                int left = mMenuView.findViewById(R.id.ll_web_detail).getLeft();
                int right = mMenuView.findViewById(R.id.ll_web_detail).getRight();

                int y = (int) event.getY();
                int x = (int) event.getX();

                Log.v("cancel", "cancel");
                if (event.getAction() == MotionEvent.ACTION_UP ) {
                    // Dismisses only for a release that is above the box's top and to the right of
                    // its right edge. With top 200 and right 600, a release at (650, 100)
                    // dismisses, while one at (650, 300) does not.
                    if (y < height && x > right) {
                        dismiss();
                    }
                }
                // Every touch on mMenuView is consumed, whether or not it dismisses.
                return true;
            }
        });

    }

}
