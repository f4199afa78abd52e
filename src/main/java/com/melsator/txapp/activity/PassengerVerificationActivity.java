/*
 * Collects a passenger's real name and sex, saves them to the local user row and, if no main line
 * is set, passes them on as JSON to ReleaseAPActivity. It also lets the user replace the head
 * photo. The name watcher and the sex radio group both call CheckSubmit, which copies the input
 * into passenger_info and enables or disables submit. The photo path runs from a popup menu to the
 * camera or gallery, then to a square crop written to a file on external storage, then to upload.
 * Upload re-fetches the user profile, refreshes the local record and redisplays the photo, with
 * uritempFile carrying the crop file location between steps.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXDefines;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.c_passenger_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.TXFileUtil;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;
import com.melsator.txapp.view.xlistview.ImagesUitls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassengerVerificationActivity extends FragmentActivity
{
	private TXApplication m_app = null;

	private EditText m_edtOwnerName = null;
	private TextView m_btnSubmit = null;
	private RadioGroup m_rgSex = null;
	private LinearLayout m_back = null;
	/**
	 * Holds the name and sex as entered; apart from onCreate, only CheckSubmit and OnRGChanged
	 * write it, and the submit handler and the JSON sent onward read it.
	 */
	private c_passenger_info passenger_info = null;
	/**
	 * Shown while a cropped photo is uploaded; the success chain inside upload is the only place
	 * that dismisses it.
	 */
	private ProgressDialog pd;
	private UserManager userManager;

	private final int AC_USER_TYPE = 10;
	/**
	 * Request codes that onActivityResult switches on; each launch uses a distinct one so the
	 * results can be told apart.
	 */
	private final int AC_CAMERA = 11;
	private final int AC_GALLERY = 12;
	private final int AC_CUT = 13;
	
	/**
	 * Round-cropped photo; upload replaces it with the downsampled decode returned by
	 * compressImage.
	 */
	private Bitmap m_bitmap ;
	private ImageView m_imgHeadPhoto;
	private TextView m_tvFwxy;

	private ListView m_listPopup;
	private TXPopListMenu m_popup;
	private static final String PHOTO_FILE_NAME = "tx_temp_photo.jpg";
	private File m_tempFile;
	private ImageLoader m_imageLoader;

	/**
	 * Set by crop just before the crop activity starts and read when its AC_CUT result arrives, so
	 * a crop must be launched through crop for that result to find the file.
	 */
	private Uri uritempFile = null;
	/**
	 * Captured at construction so the anonymous listeners can use the activity as a Context.
	 */
	private Context c = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_app = (TXApplication)getApplication();
		setContentView(R.layout.activity_passenger_verification);

		// Cancelable, so the back key can hide it while an upload is running.
		pd = new ProgressDialog(c);
		pd.setMessage("拼命加载中...");
		pd.setCancelable(true);

		m_edtOwnerName = (EditText)findViewById(R.id.edt_owner_name);
		m_btnSubmit = (TextView)findViewById(R.id.btn_submit);
		m_rgSex = (RadioGroup)findViewById(R.id.rg_sex);
		m_imgHeadPhoto = (ImageView)findViewById(R.id.img_head_photo);
		m_imgHeadPhoto.setOnClickListener(onImgClick);
		m_tvFwxy = (TextView) findViewById(R.id.tv_fwxy);

		m_rgSex.setOnCheckedChangeListener(OnRGChanged);

		m_edtOwnerName.addTextChangedListener(OnEditWatcherOwnerName);

		userManager = new UserManager();
		m_imageLoader = ImageLoader.getInstance();

		// The popup content is inflated with no parent, and its list is filled before
		// TXPopListMenu wraps the view.
		View popview = LayoutInflater.from(c).inflate(R.layout.tx_pop_list_menu_center, null);

		m_listPopup = (ListView) popview.findViewById(R.id.list_view);

		BuildPopupListMenu();

		m_listPopup.setOnItemClickListener(OnListItemClickMenu);

		m_popup = new TXPopListMenu(popview);

		// Restores full window brightness whenever the photo menu closes, undoing the dimming
		// applied when it opened.
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		m_btnSubmit.setOnClickListener(OnSubmit);
		// Sex starts empty, so submit stays invalid until a radio button is chosen.
		passenger_info = new c_passenger_info();

			 passenger_info.setSex("");
		 passenger_info.setReal_name(passenger_info.getReal_name());

		m_back = (LinearLayout)findViewById(R.id.ll_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Makes the agreement phrase inside tv_fwxy tappable.
		LinkBuilder linkBuilder = LinkBuilder.on(m_tvFwxy);
		linkBuilder.addLinks(getLinks());
		linkBuilder.build();
	}

	/**
	 * Builds the single clickable span for the service-agreement phrase; tapping it opens
	 * WebkitActivity with from, title and url extras that name this screen as the caller.
	 */
	private List<Link> getLinks()
	{
		List<Link> links = new ArrayList<Link>();
		Link l = new Link("《服务协议》");
		l.setTextColor(Color.parseColor("#F4982E"));
		l.setUnderlined(false);
		l.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedText) {
				Intent intent = new Intent(c, WebkitActivity.class);
				Bundle bd = new Bundle();
				bd.putString("from",  "PassengerVerificationActivity");
				bd.putString("title", "服务协议");
				bd.putString("url", "http://carpool.example/app/tx0002.html ");
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		links.add(l);

		return links;
	}

	/**
	 * Copies the current name text into passenger_info, with getText() + "" turning the Editable
	 * into a String. Submit is enabled only when the name is non-empty and sex is exactly the male
	 * or female string; for example, an empty name with 女 chosen returns false and disables the
	 * button.
	 */
	private boolean CheckSubmit() {
		passenger_info.setReal_name(m_edtOwnerName.getText() + "");
		boolean bSubmit = true;

		if (passenger_info.getReal_name().equals("")) {
			bSubmit = false;
		}

		if (!passenger_info.getSex().equals("男") && !passenger_info.getSex().equals("女")) {
			bSubmit = false;
		}
		m_btnSubmit.setEnabled(bSubmit);

		return bSubmit;
	}

	/**
	 * Maps the checked radio id to the stored sex string, leaving sex unchanged for any other id,
	 * then re-runs CheckSubmit so the button follows the choice.
	 */
	RadioGroup.OnCheckedChangeListener OnRGChanged = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int id) {
			switch (id) {
				case R.id.rb_girl:  passenger_info.setSex("女"); break;
				case R.id.rb_boy:  passenger_info.setSex("男");  break;
			}
			CheckSubmit();
		}
	};

	View.OnClickListener onImgClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes offsets of 50 with CENTER gravity, and dims the window to 0.8 until the
			// popup's dismiss listener restores it.
			m_popup.showAtLocation(v, Gravity.CENTER, 50, 50);
			backgroundAlpha(0.8f);
		}
	};

	/**
	 * Re-checks the stored values and toasts the first missing field; the name checked here is
	 * whatever CheckSubmit last copied in from the text field.
	 */
	View.OnClickListener OnSubmit = new View.OnClickListener() {
		public void onClick(View view) {
			if (passenger_info.getReal_name().length() < 1) {
				Toast.makeText(PassengerVerificationActivity.this, "请输入真实有效的姓氏", Toast.LENGTH_LONG).show();
			} else if (!passenger_info.getSex().equals("男") && !passenger_info.getSex().equals("女")) {
				Toast.makeText(PassengerVerificationActivity.this, "请选择您的性别", Toast.LENGTH_LONG).show();
			} else {
				// 保存到本地
				sc_user user = m_app.GetUser();
				// Writes the name and sex into the cached user's row through DBUser, and
				// RefreshUser then reloads the app's user so later GetUser calls see them.
				SQLiteDatabase db = m_app.GetUDBW();
				DBUser tbUser = new DBUser();

				user.setReal_name(passenger_info.getReal_name());
				user.setSex(passenger_info.getSex());
				tbUser.Update(db, user);

				m_app.RefreshUser();

				// RESULT_OK with no data tells the caller that the details were saved.
				setResult(RESULT_OK, null);

				String passengerJson = fastjson_helper.serialize(passenger_info);
				String pa = TXApplication.GetApp().GetUser().getMain_line_id_passenger();
				// The main line id counts as unset when it is null, empty or the text "null"; only
				// then is the user sent to ReleaseAPActivity with passenger_info serialized as
				// JSON.
				if (pa == null || pa.equals("") || pa.equalsIgnoreCase(null) || pa.equalsIgnoreCase("null")) {
					Toast.makeText(PassengerVerificationActivity.this, "您还没有设置上下班线路，请设置", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(PassengerVerificationActivity.this, ReleaseAPActivity.class);
					intent.putExtra("passengerJson", passengerJson);
					startActivity(intent);
				}
			}
		}
	};

	TextWatcher OnEditWatcherOwnerName = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Re-validates after each edit so both the button state and the name in passenger_info
			// follow the field.
			CheckSubmit();
		}
	};

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims or restores the whole activity window through its alpha, where 0.0 is transparent
		// and 1.0 is opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Fills the popup list with two entries in a fixed order: OnListItemClickMenu treats position
	 * 0 as the camera and position 1 as the gallery.
	 */
	private void BuildPopupListMenu() {
		//生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item", "手机拍照");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("item", "本地图片");
		listItem.add(map);

		//生成适配器的Item和动态数组对应的元素
		if (c != null) {
			SimpleAdapter listItemAdapter = new SimpleAdapter(c, listItem,
					R.layout.tx_list_menu_item,
					new String[]{"item"},
					new int[]{R.id.item}
			);

			//添加并且显示
			m_listPopup.setAdapter(listItemAdapter);
		}
	}

	/**
	 * 弹出列表监听器
	 */
	AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes the menu before another activity is launched.
			m_popup.dismiss();

			switch (position) {
				case 0: {
					// With no output extra, the camera returns a small bitmap in the "data" extra,
					// which the AC_CAMERA branch reads.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (hasSdcard()) {

					}
					startActivityForResult(intent, AC_CAMERA);
				}
				break;
				case 1: {
					// ACTION_PICK with an image type lets the user choose a picture, whose Uri
					// comes back as the result's data.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, AC_GALLERY);
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * 判断是否有sdcard
	 */
	private boolean hasSdcard() {
		// Only the fully mounted state counts; a read-only mount or a missing card returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Camera and gallery results both end in crop, whose own result arrives as AC_CUT and
		// starts the upload. For those two, cancellation is detected by a null data Intent rather
		// than by resultCode.
		switch (requestCode) {
			case AC_CAMERA: {  // 调用相机拍照
				if (hasSdcard()) {
					if (data != null) {
						if (data.hasExtra("data")) {
							Bitmap thumbnail = data.getParcelableExtra("data");
							// The thumbnail is first saved into the media store so that the crop
							// activity can be handed a Uri.
							Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
									thumbnail, null, null));

							crop(uri);
						}
					} else {
						Toast.makeText(c, "已取消", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(c, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
			}
			break;
			case AC_GALLERY: {  // 直接从相册获取
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
				 else {
					Toast.makeText(c, "已取消", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case AC_CUT:{
				// A cancelled crop stops here, before the progress dialog is shown.
				if (resultCode != RESULT_OK)
					break;
				try {
					pd.setMessage("拼命加载中...");
					pd.show();

					// Reads the cropped file that crop directed the output to, rounds it and
					// uploads it; any exception is only printed.
					Bitmap bitmap = ImagesUitls.getBitmapFromUri(uritempFile, c);
					m_bitmap = TXCommon.toRoundBitmap(bitmap);

					upload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Requests a 1:1 crop scaled to a 100 by 100 JPEG. With return-data false, the result is
	 * written to small.jpg on external storage instead of being returned in the Intent, and
	 * uritempFile records that location for AC_CUT.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 此处可以设置裁剪框的长宽比例
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() +"/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		startActivityForResult(intent, AC_CUT);
	}

	/**
	 * Encodes image as PNG into baos, lowers the quality when the encoding exceeds size KB, then
	 * re-encodes. It returns a copy decoded at a quarter of each dimension, while baos keeps the
	 * final encoded bytes that upload sends.
	 */
	private Bitmap compressImage(Bitmap image, int size, ByteArrayOutputStream baos) {

		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int options = 100;
		//判断图片是否大于size kb,大于则按比例降低质量
		int i = baos.toByteArray().length / 1024;
		if (i > size)
		{
			baos.reset();//重置baos即清空
			// Integer division runs first: with size 500, any i above 500 makes 100 / i zero, so
			// options drops to the floor of 10. For example, i = 600 gives 0, then 10.
			options = options / i * size;
			if (options <= 0)
			{
				options = 10;
			}
		}
		baos.reset();
		//第一个参数：图片格式，第二个参数：图片质量，100为最高，0为最差，第三个参数：保存压缩后的数据的流
		image.compress(Bitmap.CompressFormat.PNG, options, baos);

		//把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		//把ByteArrayInputStream数据生成图片
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		//缩放比,表示缩小为原来的1/4
		bitmapOptions.inSampleSize = 4;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, bitmapOptions);
		return bitmap;
	}

	/**
	 * Sends Base64 of the bytes left in out rather than of the downsampled bitmap. On success it
	 * fetches the user profile, stores it and reloads the head photo.
	 */
	public void upload() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m_bitmap = compressImage(m_bitmap, 500, out);
			out.flush();
			out.close();
			// DEFAULT flags insert line breaks into the encoded text.
			byte[] encode = Base64.encode(out.toByteArray(), Base64.DEFAULT);
			String photo = new String(encode);
			userManager.uploadHeadPhoto(photo);
			// Callback2 receives the upload outcome; its success starts a getUserInfo request,
			// whose result arrives through setCallBack.
			userManager.setCallBack2(new ICallBack() {
				@Override
				public void success(Object object) {
					userManager.getUserInfo();
					userManager.setCallBack(new ICallBack() {
						@Override
						public void success(Object object) {
							// The profile arrives as a JSON string and replaces the local user
							// row.
							String str = (String)object;
							sc_user app_user = fastjson_helper.deserialize(str, sc_user.class);

							SQLiteDatabase dbUW = TXApplication.GetApp().GetUDBW();
							DBUser dbUser = new DBUser();
							int ret = dbUser.Update(dbUW, app_user);
							// Only when Update returns 0 is the app's user reloaded, the photo
							// refreshed and the progress dialog dismissed.
							if (ret == 0) {
								TXApplication.GetApp().RefreshUser();
								String user_id = TXApplication.GetApp().GetUser().getId();
								// Both image caches are cleared so a cached copy of the old head
								// photo is not shown.
								m_imageLoader.clearDiskCache();
								m_imageLoader.clearMemoryCache();
								String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
								final String head_photo = TXApplication.GetApp().GetUser().getHead_photo();
								// The local copy goes into a per-user cache directory built from
								// TXDefines and the user id, saved under the server file name.
								final String picpath = "/" + TXDefines.Dir +"/Android/data/" + TXDefines.pkName +"/"+ user_id + "/cache/headphoto/";

								m_imageLoader.loadImage(strImageUrl, TXApplication.getImageOptions(), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
										if (bitmap != null) {
											TXFileUtil.makeRootDirectory(picpath);
											TXFileUtil.saveBitmap(picpath, head_photo, bitmap);
										}
									}
								});
								// Shows the refreshed photo in the header image, and then the main
								// screen is told to redraw.
								PassengerVerificationActivity.this.initImageLoader();
								PassengerVerificationActivity.this.pd.dismiss();
								TXApplication.GetMain().RefreshFragment();
							}
						}

						@Override
						public void failure() { }

						@Override
						public void error(sc_errorcode errorcode) { }
					});
				}

				@Override
				public void failure() {
					// An upload failure only shows a toast.
					Toast.makeText(PassengerVerificationActivity.this.c, "网络访问异常 ", Toast.LENGTH_LONG).show();
				}

				@Override
				public void error(sc_errorcode errorcode) {
					Toast.makeText(PassengerVerificationActivity.this.c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initImageLoader() {
		// Builds the photo URL from the current user's head_photo name.
		String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
		m_imageLoader.displayImage(strImageUrl, m_imgHeadPhoto, TXApplication.getImageOptions());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are reported in pairs with onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
