/*
 * Lets a driver supply three images (XSZ, JSZ and a car photo), uploads each one as soon as it is
 * cropped, and then submits a verification request for the current user. Tapping an image opens a
 * chooser screen, whose CAMERA or GALLERY answer starts a capture or pick; that result goes to a
 * crop step, and showImage and upload then show, save and post the cropped file. onActivityResult
 * chains these stages by request code, and all three slots share the same temporary camera,
 * gallery and crop files. The filexsz, filejsz and filecar fields record which images were saved
 * without a failed upload, and the submit button calls apply only when all three are set. On
 * start, the user's verification status and car details are fetched and shown.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.getFilePath.FileUtils;
import com.melsator.txapp.getFilePath.SDCardUtils;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.tx_app_user_car;
import com.uploadimage.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;

public class DriverVerificationRealActivity extends Activity {
	/**
	 * These tags tell showImage which of filexsz, filejsz or filecar gets the saved file; only
	 * their being distinct from each other matters.
	 */
	private final static int MARK_XSZ = 0x3d;
	private final static int MARK_JSZ = 0x3e;
	private final static int MARK_CAR = 0x3f;
	private Context mContext;

	// SELECT ACTIVITY code
	final int REQUEST_SELECT_XSZ = 0x00;
	final int REQUEST_SELECT_JSZ = 0x01;
	final int REQUEST_SELECT_CAR = 0x02;
	
	/**
	 * Every request code is a case label in the onActivityResult switch, so each must be distinct;
	 * a duplicate constant would fail to compile. Each slot moves through select, then camera or
	 * gallery, then the matching crop code.
	 */
	final int REQUEST_GALLERY_XSZ = 0x10;
	final int REQUEST_GALLERY_JSZ = 0x11;
	final int REQUEST_GALLERY_CAR = 0x12;

	final int REQUEST_CAMERA_XSZ = 0x13;
	final int REQUEST_CAMERA_JSZ = 0x14;
	final int REQUEST_CAMERA_CAR = 0x15;

	final int REQUEST_CROP_CAMERA_XSZ = 0x16;
	final int REQUEST_CROP_CAMERA_JSZ = 0x17;
	final int REQUEST_CROP_CAMERA_CAR = 0x18;
	
	final int REQUEST_CROP_GALLERY_XSZ = 0x19;
	final int REQUEST_CROP_GALLERY_JSZ = 0x20;
	final int REQUEST_CROP_GALLERY_CAR = 0x21;
	
	/**
	 * The extra key and values returned by the chooser screen; onActivityResult compares the
	 * values ignoring case, so "camera" also starts the camera.
	 */
	final String DEF_ACTION = "ACTION";
	final String DEF_CAMERA = "CAMERA";
	final String DEF_GALLERY= "GALLERY";

	Uri m_uri_camera;		// temp URI for camera
	Uri m_uri_gallery;		// temp URI for gallery
	Uri m_uri_crop;			// temp URI for crop
	private String m_tempPath;
	/**
	 * 800 by 530 keeps the 80:53 aspect that cropImageUri requests, since 800/530 equals 80/53, so
	 * the cropper does not have to pad or distort.
	 */
	final int CROP_WIDTH		= 800;
	final int CROP_HEIGHT		= 530;

	private ImageView m_btnBack = null;
	private ImageView m_imgXSZ;
	private ImageView m_imgJSZ;
	private ImageView m_imgMyCar;
	private TextView m_btnSubmit;

	/**
	 * Non-null means the image was saved and its upload has not reported failure; checksubmit
	 * requires all three.
	 */
	private File filexsz;
	private File filejsz;
	private File filecar;

	private TextView m_tv_ownername;
	private TextView m_tv_carinfo;
	private TextView m_tv_carnumber;
	
	private LinearLayout m_ll_verification_info;
	private ImageView m_img_verification_info;
	private TextView m_tv_verification_info;
	private TextView m_tv_submit_again;

	/**
	 * Relative paths passed to TXAsyncHttpClient.post, each with its own response handler below.
	 */
	private String URL = "/user/getcarinfo.htm";
	private String userinfoUrl = "/user/getuserinfo.htm";
	private String applyURL = "/user/driververificationreal.htm";

	private String urlpath;
	/**
	 * Static finals are computed once, when the class is first initialized, from the user held by
	 * TXApplication at that moment; a later activity instance reuses the same names.
	 */
	private static final String PHOTO_FILE_NAME_JSZ = TXApplication.GetApp().GetUser().getId() + "_jsz.png";
	private static final String PHOTO_FILE_NAME_XSZ = TXApplication.GetApp().GetUser().getId() + "_xsz.png";
	private static final String PHOTO_FILE_NAME_MYCAR = TXApplication.GetApp().GetUser().getId() + "_car.png";

	private static String phonePicsPath = "";
	/**
	 * Static, so the dialog last shown by showImage is the one that a successful upload hides.
	 */
	private static ProgressDialog pd;

	final static private String sss = "" + android.os.Environment.getExternalStorageDirectory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_verification_real);
		initUI();

		// The temp path has to exist before the URIs are built, because the camera, gallery and
		// crop steps all read and write these files.
		m_tempPath = getTempPath();
		m_uri_camera  = Uri.parse("file://" + m_tempPath + "/" + "tempcamera.jpg");
		m_uri_gallery = Uri.parse("file://" + m_tempPath + "/" + "tempgallery.jpg");
		m_uri_crop    = Uri.parse("file://" + m_tempPath + "/" + "tempcrop.jpg");
		// Both requests run at the same time and their replies may arrive in either order; they
		// update different views, so order does not matter.
		getUserInfo();
		getMyCarInfo();
	}

	private void initUI() {
		m_btnBack = (ImageView) findViewById(R.id.btn_back);
		m_imgXSZ = (ImageView) findViewById(R.id.img_xsz);
		m_imgJSZ = (ImageView) findViewById(R.id.img_jsz);
		m_imgMyCar = (ImageView) findViewById(R.id.img_mycar);
		m_btnSubmit = (TextView) findViewById(R.id.tv_submit);

		m_tv_ownername = (TextView) findViewById(R.id.tv_owner_name);
		m_tv_carinfo = (TextView) findViewById(R.id.tv_car_info);
		m_tv_carnumber = (TextView) findViewById(R.id.tv_car_number);

		m_ll_verification_info = (LinearLayout) findViewById(R.id.ll_verification_info);
		m_img_verification_info = (ImageView) findViewById(R.id.img_verification_info);
		m_tv_verification_info = (TextView) findViewById(R.id.tv_verification_info);
		m_tv_submit_again = (TextView) findViewById(R.id.tv_submit_again);

		m_btnBack.setOnClickListener(OnBackClick);
		m_imgXSZ.setOnClickListener(OnClick);
		m_imgJSZ.setOnClickListener(OnClick);
		m_imgMyCar.setOnClickListener(OnClick);
		m_btnSubmit.setOnClickListener(OnClick);

		// Set last, but before any click or reply can use it; showImage and getResponseHandler
		// rely on it.
		mContext = this;
	}

	private void getUserInfo() {
		// The status panel and the resubmit link stay hidden until userInfoResponseHandler decides
		// from the server's status which ones to show.
		m_ll_verification_info.setVisibility(View.GONE);
		m_tv_submit_again.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		TXAsyncHttpClient.post(userinfoUrl, params, userInfoResponseHandler);
	}

	/**
	 * Only the user id and token are sent, because the three images are already posted one at a
	 * time by upload.
	 */
	private void apply() {
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		TXAsyncHttpClient.post(applyURL, params, applyResponseHandler);
	}

	private void getMyCarInfo() {
		RequestParams params = new RequestParams();
		params.put("userid", TXApplication.GetApp().GetUser().getId());
		params.put("token", TXApplication.GetApp().GetUser().getToken());
		TXAsyncHttpClient.post(URL, params, getResponseHandler);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the photo to uri, so the next step crops that file
	 * rather than reading an image from the result intent.
	 */
	private void openCamera(Uri uri, int REQUESTCODE_TAKE){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUESTCODE_TAKE);
	}

	/**
	 * The chosen image comes back as data.getData() in onActivityResult; uri is then used as the
	 * crop output for gallery images.
	 */
	private void openGallery(Uri uri, int requestCode){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, requestCode);// 打开相册
	}

	/**
	 * return-data false means the crop result is written to uriOut, not placed in the intent;
	 * showImage later decodes it from that URI.
	 */
	private void cropImageUri(Uri uriIn, Uri uriOut, int outputX, int outputY, int requestCode){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriIn, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 80);
		intent.putExtra("aspectY", 53);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOut);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Does nothing unless the result intent has extras, external storage is mounted and uri_crop
	 * is set. Otherwise it decodes the cropped file, shows it in image_view, saves a copy under
	 * filename through FileUtil, records the saved file in the field chosen by mark, and starts
	 * the upload.
	 */
	private void showImage(Uri uri_crop, Intent picdata, ImageView image_view, int mark, String filename, String imagename) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			if (hasSdcard() && uri_crop != null) {
				Bitmap bitmap = decodeUri2Bitmap(uri_crop);
				image_view.setImageBitmap(bitmap);
				// urlpath holds the saved copy; the File built from it is the one uploaded and the
				// one clearFile compares against.
				urlpath = FileUtil.saveFile(mContext, filename, bitmap);
				// The dialog is cancelable, so the user can dismiss it if no success reply
				// arrives.
				pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");
				pd.setCancelable(true);
				// checksubmit tests the file fields set here. They are set before the upload reply
				// arrives, and a failed upload clears its field again.
				File file = new File(urlpath);
				switch (mark) {
				case MARK_XSZ:
					filexsz = file;
					break;
				case MARK_JSZ:
					filejsz = file;
					break;
				case MARK_CAR:
					filecar = file;
					break;
				default:
					break;
				}
				upload(imagename, file);				
			}
		}
	}

	/**
	 * Compares by identity, so only a field still holding this exact File is cleared. If the user
	 * picked a newer image for the same slot before an older upload failed, the newer file stays
	 * recorded.
	 */
	private void clearFile(File file) {
		if(filexsz == file) filexsz = null;
		if(filejsz == file) filejsz = null;
		if(filecar == file) filecar = null;
	}

	/**
	 * 检测Sdcard是否存在
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 上传代码，需要导入loopj.jar
	 * 
	 * @param imagename
	 * @param file
	 */
	public void upload(String imagename, final File file) {

		// Catches exceptions raised while building or posting the request; the slot field set by
		// showImage is left as it is in that case.
		try {
			RequestParams params = new RequestParams();
			params.put(imagename, file);
			params.add("userid", TXApplication.GetApp().GetUser().getId());
			TXAsyncHttpClient.post("upload/imgdriververification.htm", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String ret = new String(responseBody);
					try {
						tx_errorcode tx_error_code = fastjson_helper.deserialize(ret, tx_errorcode.class);
						if (tx_error_code.getErrorcode().equals("0")) {
							pd.hide();
						} else {
							clearFile(file);
						}
					}
					catch (Exception e) {
						clearFile(file);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					clearFile(file);
					Toast.makeText(DriverVerificationRealActivity.this, "上传失败", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the URI cannot be opened or the data cannot be decoded. The stream is
	 * closed in finally, and errors on close are ignored.
	 */
	private Bitmap decodeUri2Bitmap(Uri uri){
		Bitmap bitmap = null;
		InputStream in = null;
		try {  
			in = getContentResolver().openInputStream(uri);  
			bitmap = BitmapFactory.decodeStream(in);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} finally {  
			try {  
				if (in != null) {
					in.close();  
				}
			} catch (IOException e) {  
			}  
		}

		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String action;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_XSZ:
				// The chooser must return the ACTION extra; it picks camera or gallery for this
				// slot by request code.
				action = data.getStringExtra(DEF_ACTION);
				if(action.equalsIgnoreCase(DEF_CAMERA)){
					openCamera(m_uri_camera, REQUEST_CAMERA_XSZ);
				}
				if(action.equalsIgnoreCase(DEF_GALLERY)){
					openGallery(m_uri_gallery, REQUEST_GALLERY_XSZ);
				}
				break;
			case REQUEST_SELECT_JSZ:
				action = data.getStringExtra(DEF_ACTION);
				if(action.equalsIgnoreCase(DEF_CAMERA)){
					openCamera(m_uri_camera, REQUEST_CAMERA_JSZ);
				}
				if(action.equalsIgnoreCase(DEF_GALLERY)){
					openGallery(m_uri_gallery, REQUEST_GALLERY_JSZ);
				}
				break;
			case REQUEST_SELECT_CAR:
				action = data.getStringExtra(DEF_ACTION);
				if(action.equalsIgnoreCase(DEF_CAMERA)){
					openCamera(m_uri_camera, REQUEST_CAMERA_CAR);
				}
				if(action.equalsIgnoreCase(DEF_GALLERY)){
					openGallery(m_uri_gallery, REQUEST_GALLERY_CAR);
				}
				break;
			case REQUEST_CAMERA_XSZ:
				// The camera wrote to m_uri_camera, so that file is cropped into m_uri_crop; the
				// crop code records which slot it belongs to.
				cropImageUri(m_uri_camera, m_uri_crop, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_CAMERA_XSZ);
				break;
			case REQUEST_CAMERA_JSZ:
				cropImageUri(m_uri_camera, m_uri_crop, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_CAMERA_JSZ);
				break;
			case REQUEST_CAMERA_CAR:
				cropImageUri(m_uri_camera, m_uri_crop, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_CAMERA_CAR);
				break;
			case REQUEST_GALLERY_XSZ:
				data.getData();
				// The picked image's content URI is cropped back into the gallery temp file, which
				// the gallery crop cases then read.
				cropImageUri(data.getData(), m_uri_gallery, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_GALLERY_XSZ);
				break;
			case REQUEST_GALLERY_JSZ:
				cropImageUri(data.getData(), m_uri_gallery, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_GALLERY_JSZ);
				break;
			case REQUEST_GALLERY_CAR:
				cropImageUri(data.getData(), m_uri_gallery, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_GALLERY_CAR);
				break;
			case REQUEST_CROP_CAMERA_XSZ:
				// Camera crops are read from m_uri_crop and gallery crops from m_uri_gallery,
				// matching where cropImageUri wrote them.
				showImage(m_uri_crop, data, m_imgXSZ, MARK_XSZ, PHOTO_FILE_NAME_XSZ, "image_xsz");
				break;
			case REQUEST_CROP_CAMERA_JSZ:
				showImage(m_uri_crop, data, m_imgJSZ, MARK_JSZ, PHOTO_FILE_NAME_JSZ, "image_jsz");
				break;
			case REQUEST_CROP_CAMERA_CAR:
				showImage(m_uri_crop, data, m_imgMyCar, MARK_CAR, PHOTO_FILE_NAME_MYCAR, "image_car");
				break;
			case REQUEST_CROP_GALLERY_XSZ:
				showImage(m_uri_gallery, data, m_imgXSZ, MARK_XSZ, PHOTO_FILE_NAME_XSZ, "image_xsz");
				break;
			case REQUEST_CROP_GALLERY_JSZ:
				showImage(m_uri_gallery, data, m_imgJSZ, MARK_JSZ, PHOTO_FILE_NAME_JSZ, "image_jsz");
				break;
			case REQUEST_CROP_GALLERY_CAR:
				showImage(m_uri_gallery, data, m_imgMyCar, MARK_CAR, PHOTO_FILE_NAME_MYCAR, "image_car");
				break;
			}
		}
	}

	/**
	 * Prefers the external path and falls back to the app's internal files directory when none is
	 * found.
	 */
	private String getTempPath() {
		return getExternalSdCardPath() != null ? getExternalSdCardPath() : getFilesDir().getAbsolutePath();
	}

	/**
	 * Splits the file on spaces and, after any token containing "dev_mount", takes the token two
	 * places later as a mount point if it exists. For "dev_mount sdcard /mnt/sdcard auto", that
	 * gives "/mnt/sdcard".
	 */
	private static ArrayList<String> getDevMountList() {
		String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab").split(" ");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < toSearch.length; i++) {
			if (toSearch[i].contains("dev_mount")) {
				if (new File(toSearch[i + 2]).exists()) {
					out.add(toSearch[i + 2]);
				}
			}
		}
		return out;
	}

	/**
	 * Uses the standard external storage directory when SDCardUtils reports it enabled. Otherwise
	 * each listed mount that is a writable directory sets path, so a later mount replaces an
	 * earlier result; it is then kept only if the probe directory can be made and deleted. Returns
	 * null if nothing qualifies.
	 */
	public static String getExternalSdCardPath() {
		String path = null;

		File sdCardFile = null;

		if (SDCardUtils.isSDCardEnable()) {
			sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			path = sdCardFile.getAbsolutePath();
		} else {
			ArrayList<String> devMountList = getDevMountList();
			for (String devMount : devMountList) {
				File file = new File(devMount);

				if (file.isDirectory() && file.canWrite()) {
					path = file.getAbsolutePath();

					// keep the mount only if a directory can be created on it
					String testWritable = path + "/" + "melsator";
					if (new File(testWritable).mkdirs()) {
						new File(testWritable).delete();
					} else {
						path = null;
					}
				}
			}
		}
		return path;
	}

	/**
	 * Checks all three slots rather than stopping at the first gap, so the user sees one toast per
	 * missing image. For example, with only the car photo uploaded, two toasts appear and the
	 * result is false.
	 */
	private Boolean checksubmit(){
		Boolean ok = true;
		if(filexsz==null)
		{
			Toast.makeText(this, "行驶证未上传成功", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		if(filejsz==null)
		{
			Toast.makeText(this, "驾驶证未上传成功", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		if(filecar==null)
		{
			Toast.makeText(this, "汽车照片未上传成功", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		return ok;
	}

	/**
	 * Each image tap opens the chooser screen with a title in TXSerialParams; the request code
	 * tells onActivityResult which slot the answer is for. Submit calls apply only after
	 * checksubmit passes.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			TXSerialParams params = new TXSerialParams();
			Intent intent = new Intent(DriverVerificationRealActivity.this, DriverVerificationRealSubmitAc.class);
			switch (v.getId()) {
			case R.id.img_xsz:
				params.setTitle("行驶证");
				intent.putExtra("params", params);
				startActivityForResult(intent, REQUEST_SELECT_XSZ);
				break;

			case R.id.img_jsz:
				params.setTitle("驾驶证");
				intent.putExtra("params", params);
				startActivityForResult(intent, REQUEST_SELECT_JSZ);
				break;

			case R.id.img_mycar:
				params.setTitle("爱车照片");
				intent.putExtra("params", params);
				startActivityForResult(intent, REQUEST_SELECT_CAR);
				break;
				
			case R.id.tv_submit:
				if (checksubmit()) {	
					apply();
				}
				break;
			}
		}
	};

	/**
	 * Maps the server's verification status to the panel: 1 hides it, 2 shows approval and updates
	 * the local user row, 3 shows pending, and 4 shows rejection with the resubmit link. Parse
	 * errors are swallowed, so the panel stays hidden.
	 */
	AsyncHttpResponseHandler userInfoResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String ret = new String(responseBody);
			try {
				tx_errorcode tx_error_code = fastjson_helper.deserialize(ret, tx_errorcode.class);
				if (tx_error_code.getErrormsg() != null) {
					tx_app_user tx_user = fastjson_helper.deserialize(ret, tx_app_user.class);
					switch (tx_user.getDriver_rerification()) {
					case 1:
						m_ll_verification_info.setVisibility(View.GONE);
						break;
					case 2:
						m_ll_verification_info.setVisibility(View.VISIBLE);
						m_tv_verification_info.setText("恭喜，车主资料已通过审核");
						SQLiteDatabase mdb = TXApplication.GetApp().GetDBW();
						DBTbUser temp = new DBTbUser();
						// DBTbUser.Update returning -1 is treated as a failed write, and the user
						// is told they may need to log in again.
						long tresult = temp.Update(mdb, tx_user);
						if (tresult == -1) {
							Toast.makeText(getApplicationContext(), "更新数据失败，您可能需要重新登陆！", Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						m_ll_verification_info.setVisibility(View.VISIBLE);
						m_tv_verification_info.setText("车主资料已提交审核,认证将在7个工作日完成，等待中...");
						break;
					case 4:
						m_ll_verification_info.setVisibility(View.VISIBLE);
						m_tv_verification_info.setText("车主资料没有通过审核,请重新申请");
						m_tv_submit_again.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				else {
					Toast.makeText(DriverVerificationRealActivity.this, tx_error_code.getErrormsg(), Toast.LENGTH_SHORT);
				}
			}
			catch (Exception e) {
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};
	
	/**
	 * Applies the same status mapping as userInfoResponseHandler for statuses 1 to 4. Then, when
	 * the network status is non-zero, it refreshes the main fragment, opens
	 * DriververificationRequestActivity and finishes this screen.
	 */
	AsyncHttpResponseHandler applyResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String ret = new String(responseBody);
			try {
				Intent intent = null;
				tx_errorcode tx_error_code = fastjson_helper.deserialize(ret, tx_errorcode.class);
				if (tx_error_code != null) {
					tx_app_user tx_user = fastjson_helper.deserialize(ret, tx_app_user.class);
					switch (tx_user.getDriver_rerification()) {
					case 1:
						m_ll_verification_info.setVisibility(View.GONE);
						break;
					case 2:
						m_ll_verification_info.setVisibility(View.VISIBLE);
						m_tv_verification_info.setText("恭喜，车主资料已通过审核");
						SQLiteDatabase mdb = TXApplication.GetApp().GetDBW();
						DBTbUser temp = new DBTbUser();
						long tresult = temp.Update(mdb, tx_user);
						if (tresult == -1) {
							Toast.makeText(getApplicationContext(), "更新数据失败，您可能需要重新登陆！", Toast.LENGTH_LONG).show();
						}
						intent = new Intent(DriverVerificationRealActivity.this, DriververificationRequestActivity.class);
						break;
					case 3:
						m_ll_verification_info.setVisibility(View.VISIBLE);
						m_tv_verification_info.setText("车主资料已提交审核,认证将在10个工作日完成，等待中...");
						intent = new Intent(DriverVerificationRealActivity.this, DriververificationRequestActivity.class);
						break;
					case 4:
						m_ll_verification_info.setVisibility(View.VISIBLE);
						m_tv_verification_info.setText("车主资料没有通过审核,请重新申请");
						m_tv_submit_again.setVisibility(View.VISIBLE);
						intent = new Intent(DriverVerificationRealActivity.this, DriververificationRequestActivity.class);
						break;
					default:
						break;
					}
					if (TXApplication.GetApp().getNetStatus() != 0) {
						TXApplication.GetMain().RefreshFragment();
					}
					startActivity(intent);	
					DriverVerificationRealActivity.this.finish();
				}
				else {
					Toast.makeText(DriverVerificationRealActivity.this, tx_error_code.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) {
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * A non-null error code is treated as an error and its message is shown; otherwise the reply
	 * is parsed as car data and fills the owner, plate and vehicle text views.
	 */
	AsyncHttpResponseHandler getResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String ret = new String(responseBody);
			try {
				tx_errorcode tx_error_code = fastjson_helper.deserialize(ret, tx_errorcode.class);
				if (tx_error_code.getErrorcode() != null) {
					Toast.makeText(mContext, tx_error_code.getErrormsg(), Toast.LENGTH_SHORT).show();
				}
				else {
					tx_app_user_car tx_user = fastjson_helper.deserialize(ret, tx_app_user_car.class);
					m_tv_ownername.setText("车主：" + tx_user.getCar_owner_name());
					m_tv_carnumber.setText("车牌号：" + tx_user.getCar_number());
					m_tv_carinfo.setText("车辆信息：" + tx_user.getCar_brand() + " - " + tx_user.getCar_model());
				}
			}
			catch (Exception e) {
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * Closes this screen without submitting; images already uploaded stay on the server.
	 */
	View.OnClickListener OnBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
