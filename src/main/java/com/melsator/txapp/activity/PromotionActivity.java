/*
 * Shows the signed-in user's promotions as a list of images and lets the user open one in a popup
 * or share it. ShowActives reads the saved promotions from the user's actives directory into the
 * list field and builds the adapter. GetActiveNet then asks the server for a promotion and, if its
 * url is new, saves it and calls ShowActives again. A row click either opens the popup or starts a
 * share, and the top share button switches between the two modes.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXDefines;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.PromotionManager;
import com.melsator.txapp.model.c_active;
import com.melsator.txapp.model.sc_active;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.utils.TXFileUtil;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.WebPopupwindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionActivity extends TXActivity {
	/**
	 * The activity itself, used for toasts and cast back to Activity when a share is opened.
	 */
	private Context c = this;
	private WebPopupwindow popupwindow;
	private ListView ls_web;
	private LinearLayout ll_back;
	private LinearLayout ll_bac_cancel;
	private LinearLayout ll_noactive_info;
	private WebPromotionAdapter adapter;
	private TextView tv_share_promotion;
	/**
	 * Null until the saved file yields data; row positions index straight into it because the
	 * adapter is built from it in the same order.
	 */
	private List<c_active> list;
	/**
	 * Share mode flag, toggled together with the share button's label.
	 */
	private Boolean showChekBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		// Switches on log output in the share SDK's Log utility.
		Log.LOG=true;
		init();
	}

	private void init() {
		showChekBox=false;
		ll_bac_cancel = (LinearLayout) findViewById(R.id.ll_bac_cancel);
		ll_noactive_info = (LinearLayout) findViewById(R.id.ll_noactive_info);
		
		ls_web = (ListView) findViewById(R.id.ls_web);
		ls_web.setOnItemClickListener(listItemClick);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_share_promotion = (TextView) findViewById(R.id.tv_share_promotion);

		ll_back.setOnClickListener(onTopClick);
		tv_share_promotion.setOnClickListener(onTopClick);

		// The saved list is shown first so the screen is filled before the server answers.
		ShowActives();
		GetActiveNet();
	}

	private void ShowActives() {
		// 从文件中读取活动数据
		String userid = TXApplication.GetApp().GetUser().getId();
		String outtext = TXFileUtil.searchFile("active", "/" + TXDefines.Dir
				+ "/Android/data/" + TXDefines.pkName + "/" + userid
				+ "/data/actives/");
		// An empty read means there is no saved data, so the no-activity panel is shown and list
		// keeps its earlier value, null on the first call.
		if (outtext.equals("")) {
			ll_noactive_info.setVisibility(View.VISIBLE);
		} else {
			ll_noactive_info.setVisibility(View.GONE);
			list = fastjson_helper.deserializeList(outtext,c_active.class);
			// Only each promotion's image url reaches the adapter; for three saved promotions this
			// gives three maps, each holding one "url" entry.
			List<String> listimg = new ArrayList<String>();
			for (c_active active : list) {
				String share_image = active.getScActive().getActive_image();
				listimg.add(share_image);
			}

			List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (String url : listimg) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("url", url);
				listItem.add(map);
			}
			adapter = new WebPromotionAdapter(this, listItem);
			ls_web.setAdapter(adapter);
		}

	}

	/**
	 * Asks the server for its promotion and adds it to the promotion list file unless the list
	 * holds its page already; the list is then shown again.
	 */
	private void GetActiveNet() {
		final PromotionManager manager = new PromotionManager();
		manager.getActive();
		manager.setCallBack(new ICallBack() {
			@Override
			public void success(Object object) {
				sc_active active = fastjson_helper.deserialize((String) object, sc_active.class);
				String path = "/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName + "/"
						+ TXApplication.GetApp().GetUser().getId() + "/data/actives/";
				String text = TXFileUtil.searchFile(TXDefines.activeFileName, path);
				// No saved text means no file yet, so the new promotion starts an empty list.
				List<c_active> actives = text.equals("") ? new ArrayList<c_active>() : fastjson_helper.deserializeList(text, c_active.class);
				for (c_active kept : actives) {
					// A promotion is a duplicate when its url matches a saved one; saved entries
					// without a promotion are skipped in this check.
					if (kept.getScActive() != null && active.getUrl().equals(kept.getScActive().getUrl()))
						return;
				}
				c_active item = new c_active();
				item.setScActive(active);
				actives.add(item);
				// The directory is created before saving so the write has a place to go on first
				// use.
				TXFileUtil.makeRootDirectory(path);
				TXFileUtil.saveActives(actives, path + TXDefines.activeFileName);
				ShowActives();
			}

			@Override
			public void failure() {
			}

			@Override
			public void error(sc_errorcode errorcode) {
			}
		});
	}

	View.OnClickListener onTopClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.ll_back:
				finish();
				break;

			case R.id.tv_share_promotion:
				// The share mode can't start before any promotion has been loaded.
				if (list==null) {
					Toast.makeText(c, "暂无活动", Toast.LENGTH_SHORT).show();
					return;
				}
				// The label doubles as the mode state: "分享" enters share mode and becomes "取消",
				// and "取消" leaves it again.
				if (tv_share_promotion.getText().toString().equals("分享")) {
					showChekBox=true;
					tv_share_promotion.setText("取消");
					Toast.makeText(c, "点击活动分享", Toast.LENGTH_SHORT).show();
				}else {
					if(tv_share_promotion.getText().toString().equals("取消")){
						tv_share_promotion.setText("分享");
						showChekBox=false;
					}
				}

			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Rows exist only after list is loaded, so a null list means there is nothing to act
			// on.
			if (list!=null) {
				//修改阅读信息
				c_active position_active = list.get(position);
				if (position_active!=null) {
					String userId = TXApplication.GetApp().GetUser().getId();
					// Read information is written back before the mode check, so it happens
					// whether the row opens the popup or shares.
					TXFileUtil.updateReadToFile(position, position_active.getScActive(), "/" + TXDefines.Dir
							+ "/Android/data/" + TXDefines.pkName + "/" + userId
							+ "/data/actives/active", "active");
				}
				if(!showChekBox){
				showPop(position);
				}else {
					viewHolder holder = (viewHolder) v.getTag();
					if (tv_share_promotion.getText().toString().equals("分享"));
					// In share mode the clicked promotion's title, text and url become the share
					// content.
					if (tv_share_promotion.getText().toString().equals("取消")) {
						shareMelsaTor(list.get(position).getScActive().getShare_title(),
								list.get(position).getScActive().getShare_text(),list.get(position).getScActive().getShare_url());
					}
				}
			}
		}
	};

	/**
	 * One listener reports every share outcome as a toast; success, error and cancel each name the
	 * platform in their message.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(c, " 分享成功啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(c, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

			Toast.makeText(c, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	public void shareMelsaTor(String title,String text,String url) {
		// 分享信息
		UMImage img = new UMImage(c, BitmapFactory.decodeResource(
				getResources(), R.drawable.melsator_share));
		// Only these five platforms are offered in the share panel.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE };
		new ShareAction((Activity) c).setDisplayList(displaylist)
		.withText(text)
		.withTitle(title)
		.withTargetUrl(url)
		.withMedia(img)
		.setListenerList(umShareListener, umShareListener)
		.open();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share SDK receives the results of the platform screens it opened.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}

	// 显示popuwindow
	public void showPop(final int position) {
		// The dimming overlay is shown first and fades in over 500 ms; the popup only appears once
		// that fade ends.
		ll_bac_cancel.setVisibility(View.VISIBLE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.f, 1.0f);
		alphaAnimation.setDuration(500);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The popup gets the clicked position and detailClick, which closes it.
				popupwindow = new WebPopupwindow(PromotionActivity.this,
						detailClick,position);
				popupwindow.showAtLocation(
						(View) findViewById(R.id.ll_bac_cancel),
						Gravity.CENTER, 0, 0);
				// Dismissing the popup by any route hides the overlay again.
				popupwindow.setOnDismissListener(dismissListener);
			}
		});
		// The animation is attached rather than started, so it runs when the overlay is next
		// drawn, which the visibility change above brings about.
		ll_bac_cancel.setAnimation(alphaAnimation);

	}

	// 读取应用私有目录中的文件内容
	private String getfile(String filename) {
		String outtext = "";
		// Copies the app-private file in chunks of up to 1024 bytes into memory, then decodes the
		// whole buffer as UTF-8 at once so multi-byte characters split across chunks stay intact.
		byte[] buf = new byte[1024];
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			FileInputStream in = c.openFileInput(filename);
			int length;
			while ((length = in.read(buf)) != -1) {
				bout.write(buf, 0, length);
			}
			byte[] content = bout.toByteArray();
			outtext = new String(content, "UTF-8");
			in.close();
			bout.close();
			return outtext;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on any read or decode failure, so callers get an empty string instead of an
		// exception.
		return outtext;
	}

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Animating the alpha, 1 is opaque and 0 is completely transparent
			// alpha.

			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(500);

			// The overlay is hidden and given the reverse fade, from opaque to transparent over
			// 500 ms.
			ll_bac_cancel.setVisibility(View.GONE);
			ll_bac_cancel.setAnimation(alphaAnimation);
		}
	};

	View.OnClickListener detailClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closing the popup here also triggers dismissListener, which hides the overlay.
			popupwindow.dismiss();
		}

	};
	/**
	 * Caches the row's image view in the row's tag, so a recycled row skips the findViewById
	 * lookup.
	 */
	public class viewHolder {

		ImageView imageView;
	}

	/**
	 * Binds each map's "url" entry to one row image, loaded through the shared ImageLoader.
	 */
	public class WebPromotionAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list = null;
		/**
		 * One false entry per row, filled by init when the adapter is built.
		 */
		public HashMap<Integer, Boolean> isSelected;
		private Context context;
		private int[] idValue = null;
		private ImageLoader m_imageLoader;

		public WebPromotionAdapter(Context context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			m_imageLoader = ImageLoader.getInstance();
			// Sized to the row count at construction; it isn't resized if the list changes later.
			idValue = new int[list.size()];
			init();
		}

		// 初始化isSelected的数据
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			viewHolder holder;
			// A new row is inflated only when the list has no view to recycle; otherwise the
			// holder stored in its tag is reused.
			if (v == null) {
				holder = new viewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.item_activity_web, null);

				holder.imageView = (ImageView) v.findViewById(R.id.img_web);
				v.setTag(holder);
			} else {
				holder = (viewHolder) v.getTag();
			}
			String url = (String) list.get(position).get("url");
			// The image loads asynchronously with the app's promotion image options, so a recycled
			// row is rebound to the url of its new position.
			m_imageLoader.displayImage(url, holder.imageView, TXApplication.GetApp().getActiveImageOptions());
			return v;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//baidu
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//baidu
		StatService.onPause(this);

	}
}
