/*
 * Shows another user's profile. onCreate shows a loading dialog, wires the click handlers and a
 * one-item popup menu, then asks UserManager for the details of the user whose id arrives in the
 * "userid_target" extra. The success callback fills the text views, builds the contact record used
 * by add-friend, and decides which buttons to hide. It also starts a worker thread that loads the
 * head photo from a per-user disk cache or the network, blurs it, and hands the drawable to
 * pichandler, which sets the header background on the main thread. other_user_detail stays null
 * until that callback runs, so click branches that read it check for null first.
 */
package com.melsator.txapp.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXDefines;
import com.melsator.txapp.db.DBContacts;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ContactsManager;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.model.tb_Contacts;
import com.melsator.txapp.utils.BirthdayUtil;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.TXFileUtil;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.BlurPicture;
import com.melsator.txapp.view.TXPopListMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//查看其他用户资料页面
public class OtherUserInfoActivity extends Activity {
	/**
	 * The activity itself, used as the Context for dialogs, toasts, inflaters and intents.
	 */
	private Context c = this;
	private ImageLoader m_imageLoader;
	private Bitmap m_bitmap;
	private LinearLayout ll_back, ll_user_detail, ll_driver_info, ll_lines_p, ll_lines_d, ll_picture_bac, ll_add_friend, ll_chat;
	private TextView tv_user_name, tv_user_age, tv_user_star, tv_user_curent, tv_user_sex;
	private TextView tv_add_friend,tv_chat;
	private ImageView img_head_photo;

	private ProgressDialog pd;

	private TXPopListMenu m_popup;
	private ListView m_listPopup;

	/**
	 * Assigned only in the success callback of getUserDetail and read by click handlers, the popup
	 * and the photo thread.
	 */
	private sc_user_detail other_user_detail;

	/**
	 * Request codes. Of these, only AC_CUT is passed to startActivityForResult, by crop.
	 */
	private final int AC_USER_TYPE = 10;
	private final int AC_CAMERA = 11;
	private final int AC_GALLERY = 12;
	private final int AC_CUT = 13;
	private BirthdayUtil birthdayUtil;
	
	private UserManager userManager;
	private ContactsManager contactsManager;
	private static final String PHOTO_FILE_NAME = "tx_temp_photo.jpg";
	private File m_tempFile;
	/**
	 * Set by crop to the small.jpg location on external storage that the crop intent writes into.
	 */
	private Uri uritempFile = null;
	/**
	 * Filled in the success callback; before that, tv_add_friend would pass a record that has only
	 * its default fields.
	 */
	private tb_Contacts contact = new tb_Contacts();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_info);
		// init must run first: the callback registered in getUserDetail uses pd and the views that
		// init assigns.
		init();
		getUserDetail();
	}

	private void init() {
		birthdayUtil = new BirthdayUtil();
		userManager = new UserManager();
		contactsManager = new ContactsManager();
		pd = new ProgressDialog(c);
		pd.setMessage("拼命加载中...");
		pd.setCancelable(true);
		// The dialog is hidden only on the success path; failure and error leave it up, and
		// setCancelable lets the user dismiss it with back.
		pd.show();
		m_imageLoader = ImageLoader.getInstance();
		ll_picture_bac = (LinearLayout) findViewById(R.id.ll_picture_bac);
		img_head_photo = (ImageView) findViewById(R.id.img_head_photo);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		tv_user_star = (TextView) findViewById(R.id.tv_user_star);
		tv_user_age = (TextView) findViewById(R.id.tv_user_age);
		tv_user_curent = (TextView) findViewById(R.id.tv_user_curent);
		tv_add_friend = (TextView)findViewById(R.id.tv_add_friend);
		tv_chat = (TextView)findViewById(R.id.tv_chat);
		
		ll_user_detail = (LinearLayout) findViewById(R.id.ll_user_detail);
		ll_driver_info = (LinearLayout) findViewById(R.id.ll_driver_info);
		ll_lines_p = (LinearLayout) findViewById(R.id.ll_lines_p);
		ll_lines_d = (LinearLayout) findViewById(R.id.ll_lines_d);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_add_friend = (LinearLayout)findViewById(R.id.ll_add_friend);
		ll_chat = (LinearLayout)findViewById(R.id.ll_chat);
		img_head_photo.setOnClickListener(onLLClick);
		tv_add_friend.setOnClickListener(onLLClick);
		tv_chat.setOnClickListener(onLLClick);
		
		ll_user_detail.setOnClickListener(onLLClick);
		ll_driver_info.setOnClickListener(onLLClick);
		ll_lines_p.setOnClickListener(onLLClick);
		ll_lines_d.setOnClickListener(onLLClick);
		ll_back.setOnClickListener(onLLClick);

		View popview = LayoutInflater.from(c).inflate(
				R.layout.tx_pop_list_menu_center, null);
		m_listPopup = (ListView) popview.findViewById(R.id.list_view);
		// Must follow the assignment of m_listPopup, because BuildPopupListMenu sets the adapter
		// on it.
		BuildPopupListMenu();
		m_listPopup.setOnItemClickListener(OnListItemClickMenu);

		m_popup = new TXPopListMenu(popview);
		// The image click dims the window to 0.8 when the popup opens; this listener restores full
		// opacity however the popup closes.
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	
	/**
	 * Reads the extra again on every call; it returns null if the launching intent did not supply
	 * "userid_target".
	 */
	private String initData() {
		Intent intent = getIntent();
		String user_id = intent.getStringExtra("userid_target");
		return user_id;
	}

	// 设置窗口透明度
	public void backgroundAlpha(float bgAlpha) {
		// alpha applies to the whole window, from 0 (transparent) to 1 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void getUserDetail() {
		//获取此用户的资料
		userManager.getUserDetail(initData());
		userManager.setCallBack3(new ICallBack() {

			@Override
			public void success(Object object) {
				other_user_detail = (sc_user_detail) object;
				initImageLoader();
				setPicture();
				
				
				// The stored contact links the logged-in user as owner to the viewed user as
				// contact, with status 0 and the current time.
				contact.setUser_id_main(TXApplication.GetApp().GetUser().getId());
				contact.setUser_id_contact(initData());
				contact.setUser_type(other_user_detail.getUser_type());
				contact.setReal_name(other_user_detail.getUser_name());
				contact.setMobile(other_user_detail.getMobile());
				contact.setSex(other_user_detail.getUser_sex());
				contact.setStatus(0);
				contact.setHead_Photo(other_user_detail.getHead_photo());
				contact.setAdd_date_time(TXCommon.GetCurrDateTime());
				
				// Type 0 hides both add-friend and chat; an existing contact record hides only
				// add-friend.
				if(other_user_detail.getUser_type() == 0){//用户类型为0时隐藏添加好友和聊天
					ll_add_friend.setVisibility(View.GONE);
					ll_chat.setVisibility(View.GONE);
				}
				DBContacts dbContacts = new DBContacts();
				if(dbContacts.IsRecordRepeat(contact)){
					ll_add_friend.setVisibility(View.GONE);
				}
				// Shows only the surname initial plus a title. For example, name "王小明" with sex
				// "男" gives "王先生"; any other sex value, including null, gets "女士".
				if (other_user_detail.getUser_name() != null
						&& !other_user_detail.getUser_name().equals("")
						&& !other_user_detail.getUser_name().equals("null")) {
					String name = null;
					if ("男".equals(other_user_detail.getUser_sex())) {
						name = String.format(
								"%s先生",
								other_user_detail.getUser_name().substring(0,
										1));
					} else {
						name = String.format(
								"%s女士",
								other_user_detail.getUser_name().substring(0,
										1));
					}
					tv_user_name.setText(name);
				} else {
					tv_user_name.setText("未填");
				}
				String birthday = other_user_detail.getUser_birthday();
				// The age is computed before the privacy flag is checked; an empty or "null"
				// result hides the age view.
				String age = BirthdayUtil.calculateDatePoor(birthday);
				// A birthday_secret of 1 hides both age and star sign, whatever the birthday
				// holds.
				if (other_user_detail.getBirthday_secret() == 1) {
					tv_user_age.setVisibility(View.GONE);
					tv_user_star.setVisibility(View.GONE);
				} else{
					if (age != null && !age.equals("")
							&& !age.equals("null")) {
						tv_user_age.setVisibility(View.VISIBLE);
						tv_user_age.setText(age);
					} else {
						tv_user_age.setVisibility(View.GONE);
					}
					if (birthday != null && !birthday.equals("")
							&& !birthday.equals("null")) {
						String star = BirthdayUtil.getAstroByBirth(birthday);
						tv_user_star.setVisibility(View.VISIBLE);
						tv_user_star.setText(star);
					} else {
						tv_user_star.setVisibility(View.GONE);
					}
				}
				// Only null and the literal "null" hide the city; an empty string leaves the view
				// visible with no text.
				if (other_user_detail.getUser_current_city() != null
						&& !other_user_detail.getUser_current_city().equals(
								"null")) {
					tv_user_curent
							.setText(other_user_detail.getUser_current_city());
					tv_user_curent.setVisibility(View.VISIBLE);
				} else {
					tv_user_curent.setVisibility(View.GONE);
				}
				if (other_user_detail.getUser_sex() != null
						&& !other_user_detail.getUser_sex().equals("")
						&& !other_user_detail.getUser_sex().equals("null")) {
					tv_user_sex.setText(other_user_detail.getUser_sex());
				} else {
					tv_user_sex.setText("未填");
				}

				pd.hide();
			}

			@Override
			public void failure() {
				// A toast is the only feedback here; the views keep their layout defaults.
				Toast.makeText(c, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	// 页面控件点击响应监听
	View.OnClickListener onLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs on every click, before the switch, so it also serializes a null detail if the
			// response has not yet arrived.
			String str = fastjson_helper.serialize(other_user_detail);
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.img_head_photo:
				// Centers the one-item menu with a 50-pixel offset and dims the window behind it
				// until onDismiss.
				m_popup.showAtLocation(v, Gravity.CENTER, 50, 50);
				backgroundAlpha(0.8f);
				break;
			case R.id.ll_user_detail:
				Intent intent = new Intent(c, OtherUserDetail.class);
				// OtherUserDetail receives the whole detail as a JSON string under "user_detail".
				intent.putExtra("user_detail", str);
				startActivity(intent);
				break;
			case R.id.ll_lines_p:
				// The passenger-lines screen opens only when the main passenger line id is
				// non-null, non-empty and not the text "null"; otherwise a toast is shown.
				if (other_user_detail != null
						&& other_user_detail.getMain_line_id_passenger() != null
						&& !other_user_detail.getMain_line_id_passenger()
								.equals("")
						&& !other_user_detail.getMain_line_id_passenger()
								.equals("null")) {
					Intent intent2 = new Intent(c, PassengerLines.class);
					intent2.putExtra("user_id", initData());
					startActivity(intent2);
				} else {
					Toast.makeText(c, "该用户无乘客线路", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_lines_d:
				if (other_user_detail != null
						&& other_user_detail.getMain_line_id_driver() != null
						&& !other_user_detail.getMain_line_id_driver().equals(
								"")
						&& !other_user_detail.getMain_line_id_driver().equals(
								"null")) {
					Intent intent3 = new Intent(c, DriverLines.class);
					intent3.putExtra("user_id", initData());
					startActivity(intent3);
				} else {
					Toast.makeText(c, "该用户无车主线路", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_driver_info:
				// Driver verification is gated on the same driver-line test as ll_lines_d; the
				// target id and sex are passed on.
				if (other_user_detail != null
						&& other_user_detail.getMain_line_id_driver() != null
						&& !other_user_detail.getMain_line_id_driver().equals(
								"")
						&& !other_user_detail.getMain_line_id_driver().equals(
								"null")) {
					Intent intent4 = new Intent(c,
							OtherDriverVerificationInfo.class);
					intent4.putExtra("userid_target", initData());
					intent4.putExtra("usersex_target", other_user_detail.getUser_sex());
					startActivity(intent4);
				} else {
					Toast.makeText(c, "该用户无车主身份", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_add_friend: //添加好友
				// After handing the contact to ContactsManager, RESULT_OK tells the calling
				// activity that a friend was added.
				contactsManager.addToContact(contact,c);
				setResult(Activity.RESULT_OK);
				break;
			case R.id.tv_chat://跳转到聊天界面
				if (other_user_detail == null) {
					break;
				}
				// Builds the chat peer from the fetched detail, with headIcon fixed at 0, and
				// passes it to ChatActivity as JSON under "user".
				c_user user = new c_user();
				user.setTx_user_id(initData());
				user.setNick(other_user_detail.getUser_name());
				user.setHeadIcon(0);
				user.setMobile(other_user_detail.getMobile());
				user.setSex(other_user_detail.getUser_sex());
				user.setUser_type(other_user_detail.getUser_type());
				user.setHead_photo(other_user_detail.getHead_photo());
				
				Intent intent5 = new Intent(c, ChatActivity.class);
				String user_json = fastjson_helper.serialize(user);
				intent5.putExtra("user", user_json);
				startActivity(intent5);
				break;
			}
		}
	};

	/**
	 * Builds a single "查看大图" row; the "item" key is mapped to R.id.item in each row layout.
	 */
	private void BuildPopupListMenu() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("item", "查看大图");
		listItem.add(map);

		if (c != null) {
			SimpleAdapter listItemAdapter = new SimpleAdapter(c, listItem,
					R.layout.tx_list_menu_item, new String[] { "item" },
					new int[] { R.id.item });
			m_listPopup.setAdapter(listItemAdapter);
		}
	}

	private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			m_popup.dismiss();

			// Position 0 is the only row and opens the full-size head photo in a borderless
			// dialog.
			switch (position) {
			case 0:
				LayoutInflater inflater = LayoutInflater.from(c);
				View imgEntryView = inflater.inflate(
						R.layout.dialog_photo_entry, null);
				final AlertDialog dialog = new AlertDialog.Builder(c).create();
				ImageView img1 = (ImageView) imgEntryView
						.findViewById(R.id.large_image);
				// The URL is formed from the head_photo file name; this repeats the format used in
				// initImageLoader and setPicture.
				String strImageUrl = String.format(
						"http://carpool.example/upload/images/headphoto/%s",
						other_user_detail.getHead_photo());
				m_imageLoader.displayImage(strImageUrl, img1);
				dialog.setView(imgEntryView); // 自定义dialog
				dialog.show();
				// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
				imgEntryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						dialog.cancel();
					}
				});

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Loads the head photo straight into img_head_photo with the application's shared display
	 * options, separately from the blurred background.
	 */
	private void initImageLoader() {
		String strImageUrl = String.format(
				"http://carpool.example/upload/images/headphoto/%s",
				other_user_detail.getHead_photo());
		m_imageLoader.displayImage(strImageUrl, img_head_photo, TXApplication.getImageOptions());

	}
	private void setPicture() {
		// Loads, blurs and posts the background off the main thread; it reads other_user_detail,
		// so it must start only after the detail is set.
		Thread t = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(100);
					String user_id = TXApplication.GetApp().GetUser().getId();
					// The cache directory is per logged-in user, so different accounts on one
					// device keep separate head-photo caches.
					String picpath = "/"+TXDefines.Dir+"/Android/data/" + TXDefines.pkName+ "/"+user_id+"/cache/headphoto/";
					// When the file name would resolve outside picpath, the disk cache is neither
					// read nor written, and the photo still comes from the network.
					boolean cacheable = isInsideDir(picpath, other_user_detail.getHead_photo());
					Bitmap bitmap = cacheable ? TXFileUtil.getDiskBitmap(picpath+other_user_detail.getHead_photo()) : null;
					if(bitmap == null){
						String strImageUrl = String.format(
								"http://carpool.example/upload/images/headphoto/%s",
								other_user_detail.getHead_photo());
						// A disk miss falls back to a blocking load, which is allowed here because
						// this runs off the main thread; a loaded image is then saved for next
						// time.
						bitmap = m_imageLoader.loadImageSync(strImageUrl, TXApplication.getImageOptions());
						if(bitmap != null && cacheable){
							TXFileUtil.makeRootDirectory(picpath);
							TXFileUtil.saveBitmap(picpath, other_user_detail.getHead_photo(), bitmap);
						}
					}
					if(bitmap != null){
						try {
							// Any exception while blurring is swallowed, and the header background
							// stays unchanged.
							Drawable drawableBlur = BlurPicture.applyBlur(getResources(), getWindow(), bitmap, ll_picture_bac);//创建虚化背景
							Message msg = new Message();
							msg.obj = drawableBlur;
							// The drawable goes through the Handler because views may be changed
							// only on the main thread.
							pichandler.sendMessage(msg);
						} catch (Exception e) {
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		};
		t.start();
	}
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. Example: dir
	 * "/a/b/", name "x.jpg" gives "/a/b/x.jpg", which is inside; name "../c.jpg" gives "/a/c.jpg",
	 * which is not. Name "." resolves to the base itself, which lacks the trailing separator, so
	 * it returns false, as do a null or empty name and any IOException.
	 */
	private static boolean isInsideDir(String dir, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so messages are handled on the main looper.
	 */
	Handler pichandler = new Handler() {
		// View.setBackground needs API 16, which is what this annotation declares.
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Drawable drawableBlur = (Drawable) msg.obj;
			if (drawableBlur != null) {
				ll_picture_bac.setBackground(drawableBlur);
			}
		}
	};
	/**
	 * Asks a crop activity for a 1:1 JPEG scaled to 100x100, written to uritempFile rather than
	 * returned in the intent; onActivityResult here only calls super.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", false);
		// 图片输出地址
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/small.jpg");
		intent.putExtra("output", uritempFile);

		startActivityForResult(intent, AC_CUT);
	}
	
	/**
	 * The first PNG pass measures the size in KB as t. When t exceeds size, the quality becomes
	 * 100 / t * size using integer arithmetic. For example, t=40 and size=20 give 2*20=40, while
	 * t=250 and size=100 give 0*100=0, which is floored to 10. The bytes are then decoded with
	 * inSampleSize 4, a quarter of the width and height.
	 */
	private Bitmap compressImage(Bitmap image,int size, ByteArrayOutputStream baos) {
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		int t = baos.toByteArray().length / 1024;
		if (t > size) { // 大于size KB时按比例降低压缩质量
			baos.reset();
			options = options / t * size;
			if (options <= 0) {
				options = 10;
			}
		}
		baos.reset();
		image.compress(Bitmap.CompressFormat.PNG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		Bitmap bitmap = null;
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 4; // width，hight设为原来的1/4
		bitmap = BitmapFactory.decodeStream(isBm, null, bitmapOptions);
		return bitmap;
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Returns true only for MEDIA_MOUNTED; read-only or removed storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计SDK
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计SDK
		StatService.onPause(this);
	
	}
}
