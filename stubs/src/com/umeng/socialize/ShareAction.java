// Part of the stand-in for the outside Umeng share SDK (no share platforms here): share() reports
// the share as done to its UMShareListener; open() shows a plain board (AlertDialog) of the display
// platforms and hands the pick to the ShareBoardlistener, or shares to it directly.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One share: platform, content and listeners.
 */
public class ShareAction {

    private final Activity m_activity;
    private SHARE_MEDIA m_platform;
    private SHARE_MEDIA[] m_displayList = new SHARE_MEDIA[0];
    private UMShareListener m_callback;
    private final Set<UMShareListener> m_boardListeners = new LinkedHashSet<UMShareListener>();
    private ShareBoardlistener m_boardClick;
    private String m_text;
    private String m_title;
    private String m_targetUrl;
    private UMImage m_media;

    public ShareAction(Activity activity) {
        m_activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        m_platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        m_callback = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        m_displayList = platforms;
        return this;
    }

    /** Listeners told of a share started from the board; each one once. */
    public ShareAction setListenerList(UMShareListener... listeners) {
        m_boardListeners.clear();
        for (UMShareListener listener : listeners) {
            if (listener != null) m_boardListeners.add(listener);
        }
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        m_boardClick = listener;
        return this;
    }

    public ShareAction withText(String text) {
        m_text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        m_title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        m_targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        m_media = image;
        return this;
    }

    /** Shares to the set platform; the outcome reaches the callback on the main thread. */
    public void share() {
        final UMShareListener callback = m_callback;
        final SHARE_MEDIA platform = m_platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onCancel is never called here; the library calls it when the user backs out of a
                // platform's share screen.
                if (callback == null) return;
                if (platform == null) {
                    callback.onError(null, new IllegalStateException("no share platform set"));
                } else {
                    log(platform);
                    callback.onResult(platform);
                }
            }
        });
    }

    /** Shows the board of the display platforms. */
    public void open() {
        String[] names = new String[m_displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = m_displayList[i].name();
        }
        new AlertDialog.Builder(m_activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA picked = m_displayList[which];
                        if (m_boardClick != null) {
                            m_boardClick.onclick(new SnsPlatform(), picked);
                        } else {
                            log(picked);
                            for (UMShareListener listener : m_boardListeners) {
                                listener.onResult(picked);
                            }
                        }
                    }
                })
                .show();
    }

    private void log(SHARE_MEDIA platform) {
        if (Log.LOG) {
            android.util.Log.d("ShareAction", "shared to " + platform + ": " + m_title + " / " + m_text
                    + " / " + m_targetUrl + " / " + m_media);
        }
    }
}
