/*
 * Fetches the user's detail from UserDetailManager, builds title and value lists for
 * UserInfoAdapter, and maps row taps to pickers or a degree dialog. Each picker result is written
 * into m_userDetail and sent with saveUserDetail. Success redraws the list, while an error or
 * network failure fetches the detail again so the local edit is dropped. Head photos go through
 * camera or gallery, a 250×250 crop and an upload, after which the user record is fetched again,
 * stored locally and the screens are refreshed.
 */
package com.melsator.txapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.UserInfoAdapter;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.UserDetailManager;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料: the signed-in user's own profile. Row 0 (UserInfoAdapter's header) holds the head photo,
 * whose menu starts the camera or gallery here; birthday, degree, industry and the two places are
 * picked and saved to the server at once.
 */
public class UserInfoActivity extends TXActivity {

	/**
	 * 1 to 3 are the photo codes UserInfoAdapter starts with; the pickers use 4 on.
	 */
	private final int AC_CAMERA = 1;
	private final int AC_GALLERY = 2;
	private final int AC_CUT = 3;
	private final int AC_BIRTHDAY = 4;
	private final int AC_BUSINESS = 5;
	private final int AC_CURRENT_CITY = 6;
	private final int AC_HOMETOWN = 7;

	/**
	 * List rows after the header, in the order of showUserDetail.
	 */
	private static final int ROW_BIRTHDAY = 4;
	private static final int ROW_DEGREE = 5;
	private static final int ROW_INDUSTRY = 6;
	private static final int ROW_CURRENT_CITY = 7;
	private static final int ROW_HOMETOWN = 8;

	/**
	 * Shown in this order by the degree dialog; the tapped index picks the text that is saved.
	 */
	private static final String[] DEGREES = {"初中及以下", "高中", "中专", "大专", "本科", "硕士", "博士"};

	/**
	 * The activity as a Context, used by the dialogs, toasts and intents inside the listeners.
	 */
	private Context c = this;
	private ListView m_lvUserInfo;
	private UserInfoAdapter m_adapter;
	private sc_user_detail m_userDetail;
	/**
	 * One manager both reads and saves the detail. Reads register through setCallBack2 and saves
	 * through setCallBack.
	 */
	private UserDetailManager m_detailManager = new UserDetailManager();
	private UserManager userManager = new UserManager();
	private ImageLoader m_imageLoader;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("个人资料", R.layout.activity_user_info);
		m_imageLoader = ImageLoader.getInstance();
		pd = new ProgressDialog(c);
		pd.setMessage("拼命加载中...");
		// Cancelable, so the user can dismiss the spinner while a request is still running.
		pd.setCancelable(true);
		m_lvUserInfo = (ListView) findViewById(R.id.lv_user_info);
		m_lvUserInfo.setOnItemClickListener(OnItemClick);
		// The list stays empty, and row taps are ignored, until this fetch succeeds.
		getUserDetail();
	}

	private void getUserDetail() {
		String user_id = TXApplication.GetApp().GetUser().getId();
		m_detailManager.setCallBack2(new ICallBack() {
			@Override
			public void success(Object returObj) {
				// Stored before drawing, so the click listener and onActivityResult edit this same
				// object.
				m_userDetail = (sc_user_detail) returObj;
				showUserDetail();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure() {
				Toast.makeText(c, "网络访问异常", Toast.LENGTH_LONG).show();
			}
		});
		m_detailManager.getUserDetail(user_id, TXApplication.GetApp().GetUser().getToken(), user_id);
	}

	private void showUserDetail() {
		// Titles and values are built in step. Their order fixes the positions in ROW_BIRTHDAY to
		// ROW_HOMETOWN, so a row added here must shift those constants.
		List<String> list_title = new ArrayList<String>();
		List<String> list_detail = new ArrayList<String>();
		list_title.add("姓名");
		list_detail.add(m_userDetail.getUser_name());
		list_title.add("性别");
		list_detail.add(m_userDetail.getUser_sex());
		list_title.add("手机号");
		list_detail.add(m_userDetail.getMobile());
		list_title.add("生日");
		list_detail.add(m_userDetail.getUser_birthday());
		list_title.add("学历");
		list_detail.add(m_userDetail.getUser_degree());
		list_title.add("行业");
		list_detail.add(m_userDetail.getUser_industry());
		list_title.add("现居住地");
		list_detail.add(place(m_userDetail.getUser_current_city(), m_userDetail.getUser_current_district()));
		list_title.add("户口所在地");
		list_detail.add(place(m_userDetail.getUser_hometown_city(), m_userDetail.getUser_hometown_district()));
		// A new adapter is made on every call, so after a save the list shows m_userDetail as it
		// now stands.
		m_adapter = new UserInfoAdapter(this, list_title, list_detail, m_userDetail);
		m_lvUserInfo.setAdapter(m_adapter);
	}

	/**
	 * City and district as one text, or null when no city is set.
	 */
	private String place(String city, String district) {
		// The text "null" counts as a missing value. City "A市" with district "B区" gives "A市B区",
		// with district null it gives "A市", and an empty city gives null.
		if (city == null || city.equals("") || city.equals("null"))
			return null;
		if (district == null || district.equals("null"))
			return city;
		return city + district;
	}

	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps before the first fetch succeeds do nothing, since every branch reads or writes
			// m_userDetail.
			if (m_userDetail == null)
				return;
			Intent intent;
			switch (position) {
				case ROW_BIRTHDAY:
					intent = new Intent(c, BirthdaySelectActivity.class);
					intent.putExtra("birthday", m_userDetail.getUser_birthday());
					// The current birthday and secret flag preset the picker.
					intent.putExtra("birthday_secret", m_userDetail.getBirthday_secret());
					startActivityForResult(intent, AC_BIRTHDAY);
					break;
				case ROW_DEGREE:
					new AlertDialog.Builder(c).setTitle("学历").setItems(DEGREES, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The object is changed before the save; if the save fails,
							// saveUserDetail's refetch replaces it.
							m_userDetail.setUser_degree(DEGREES[which]);
							saveUserDetail();
						}
					}).show();
					break;
				case ROW_INDUSTRY:
					startActivityForResult(new Intent(c, BusinessActivity.class), AC_BUSINESS);
					break;
				case ROW_CURRENT_CITY:
					intent = new Intent(c, SelectProvinceActivity.class);
					// Both places use the same picker, and only the request code tells
					// onActivityResult which fields to fill.
					intent.putExtra("targetfrom", "UserInfoActivity");
					startActivityForResult(intent, AC_CURRENT_CITY);
					break;
				case ROW_HOMETOWN:
					intent = new Intent(c, SelectProvinceActivity.class);
					intent.putExtra("targetfrom", "UserInfoActivity");
					startActivityForResult(intent, AC_HOMETOWN);
					break;
				default:
					break;
			}
		}
	};

	private void saveUserDetail() {
		// Sends the whole m_userDetail. Success redraws from the local object without another
		// fetch, and an error or failure fetches again so the list shows the server's values.
		pd.show();
		m_detailManager.setCallBack(new ICallBack() {
			@Override
			public void success(Object returObj) {
				pd.dismiss();
				showUserDetail();
				Toast.makeText(c, "保存成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				pd.dismiss();
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				getUserDetail();
			}

			@Override
			public void failure() {
				pd.dismiss();
				Toast.makeText(c, "网络访问异常", Toast.LENGTH_LONG).show();
				getUserDetail();
			}
		});
		m_detailManager.setUserDetail(m_userDetail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case AC_BIRTHDAY:
				m_userDetail.setUser_birthday(data.getStringExtra("birthday"));
				m_userDetail.setBirthday_secret(data.getIntExtra("birthday_secret", 0));
				saveUserDetail();
				break;
			case AC_BUSINESS:
				m_userDetail.setUser_industry(data.getStringExtra("business"));
				saveUserDetail();
				break;
			case AC_CURRENT_CITY:
				// city_id, province, city and district come from SelectDistrictActivity's result
				// extras.
				m_userDetail.setUser_current_id(data.getStringExtra("city_id"));
				m_userDetail.setUser_current_province(data.getStringExtra("province"));
				m_userDetail.setUser_current_city(data.getStringExtra("city"));
				m_userDetail.setUser_current_district(data.getStringExtra("district"));
				saveUserDetail();
				break;
			case AC_HOMETOWN:
				m_userDetail.setUser_hometown_id(data.getStringExtra("city_id"));
				m_userDetail.setUser_hometown_province(data.getStringExtra("province"));
				m_userDetail.setUser_hometown_city(data.getStringExtra("city"));
				m_userDetail.setUser_hometown_district(data.getStringExtra("district"));
				saveUserDetail();
				break;
			case AC_CAMERA:
				// Without EXTRA_OUTPUT the camera returns a small bitmap under "data"; stored in
				// MediaStore it gives the crop a Uri to read.
				if (data.hasExtra("data")) {
					Bitmap bitmap = data.getParcelableExtra("data");
					// insertImage returns the stored image's Uri as text, which is parsed and
					// handed to the crop.
					crop(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null)));
				}
				break;
			case AC_GALLERY:
				// The gallery returns the picked image's Uri, which goes straight to the crop.
				crop(data.getData());
				break;
			case AC_CUT:
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					// Only a non-null crop result is uploaded, after it passes through
					// toRoundBitmap.
					upload(TXCommon.toRoundBitmap(bitmap));
				}
				break;
			default:
				break;
		}
	}

	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect and a 250 by 250 output keep every head photo square and the same size.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		// The cropped bitmap comes back in the "data" extra, read under AC_CUT.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, AC_CUT);
	}

	/**
	 * Uploads the photo as Base64 PNG, then fetches the user again to store the new head_photo
	 * and shows it.
	 */
	private void upload(Bitmap photoBitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value of 100, and Base64.DEFAULT puts line breaks into the text
		// sent.
		photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		String photo = new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
		pd.show();
		// The upload's callback chains a second request: getUserInfo is called only after
		// uploadHeadPhoto succeeds, and the spinner stays up until that second call ends.
		userManager.setCallBack2(new ICallBack() {
			@Override
			public void success(Object object) {
				userManager.setCallBack(new ICallBack() {
					@Override
					public void success(Object parameter) {
						// The returned user JSON is written over the stored user record before
						// RefreshUser is called.
						sc_user app_user = fastjson_helper.deserialize((String) parameter, sc_user.class);
						new DBUser().Update(TXApplication.GetApp().GetUDBW(), app_user);
						TXApplication.GetApp().RefreshUser();
						// The file name may stay the same, so the cached copy is dropped.
						m_imageLoader.clearDiskCache();
						m_imageLoader.clearMemoryCache();
						pd.dismiss();
						// notifyDataSetChanged redraws the header so the new photo loads, and the
						// main screen's tabs refresh too when it exists.
						if (m_adapter != null)
							m_adapter.notifyDataSetChanged();
						if (TXApplication.GetMain() != null)
							TXApplication.GetMain().RefreshFragment();
					}

					@Override
					public void error(sc_errorcode errorcode) {
						pd.dismiss();
						Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void failure() {
						pd.dismiss();
						Toast.makeText(c, "网络访问异常", Toast.LENGTH_LONG).show();
					}
				});
				userManager.getUserInfo();
			}

			@Override
			public void error(sc_errorcode errorcode) {
				pd.dismiss();
				Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure() {
				pd.dismiss();
				Toast.makeText(c, "网络访问异常", Toast.LENGTH_LONG).show();
			}
		});
		userManager.uploadHeadPhoto(photo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause for the statistics service.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
