/*
 * Collects three photos for driver verification (XSZ, JSZ and the car), uploads each one, and
 * submits the application once all three are recorded. Tapping an image opens
 * DriverVerificationRealSubmitAc. That screen returns a CAMERA or GALLERY choice, and
 * onActivityResult follows a fixed chain: choice, then capture or pick, then crop, then showImage,
 * where the image is saved, shown and uploaded. The three File fields are the shared state:
 * showImage sets them, a failed upload clears them through clearFile, and checksubmit reads them
 * before apply runs. On creation the activity also loads the user's verification status and car
 * details through the managers and fills the labels.
 */
package com.melsator.txapp.activity;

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

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.DriverVerificationManager;
import com.melsator.txapp.manager.datamanager.DriverVerificationRealManager;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_car_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.FileUtil;
import com.melsator.txapp.utils.FileUtils;
import com.melsator.txapp.utils.SDCardUtils;
import com.melsator.txapp.utils.fastjson_helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DriverVerificationRealActivity extends Activity{

	private LinearLayout		m_btnBack		=	null;

	/**
	 * One field per photo slot. A non-null value means the image was saved and its upload has not
	 * failed; checksubmit needs all three.
	 */
	private File filexsz;
	private File filejsz;
	private File filecar;

	private ImageView m_imgXSZ;
	private ImageView m_imgJSZ;
	private ImageView m_imgMyCar;
	private TextView		m_btnSubmit;
	private TextView m_tv_ownername;
	private TextView m_tv_carinfo;
	private TextView m_tv_carnumber;
	private TextView		m_tv_submit_again;
	/**
	 * Static, so every instance shares the last dialog shown; each upload callback hides whichever
	 * dialog is current.
	 */
	private static ProgressDialog pd;

	private String urlpath;
	private Context mContext;

	/**
	 * These marks only tell showImage which of the three File fields to set for the image it
	 * receives.
	 */
	private static final int MARK_XSZ 								= 61;				//行驶证
	private static final int MARK_JSZ 								= 62;				//驾驶证
	private static final int MARK_CAR								= 63;				//车照片

	/**
	 * Static finals are computed once, when the class is first loaded, so they carry the id of the
	 * user logged in at that moment for the rest of the process.
	 */
	private static final String PHOTO_FILE_NAME_JSZ = TXApplication.GetApp().GetUser().getId()+"_jsz.png";				//驾驶证
	private static final String PHOTO_FILE_NAME_XSZ = TXApplication.GetApp().GetUser().getId()+"_xsz.png";				//行驶证
	private static final String PHOTO_FILE_NAME_MYCAR	= TXApplication.GetApp().GetUser().getId()+"_car.png";				//车照片
	private static String phonePicsPath		=	"";
	private static final String sss = Environment.getExternalStorageDirectory()+"";

	private String applyURL	=	"/user/driververificationreal.htm";

	//程序智能选择图片所需参数
	final int REQUEST_SELECT_XSZ = 0;
	final int REQUEST_SELECT_JSZ = 1;
	final int REQUEST_SELECT_CAR = 2;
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
	 * DEF_ACTION is the result extra key read from the picker screen, and DEF_CAMERA and
	 * DEF_GALLERY are the values compared against it, ignoring case.
	 */
	final String DEF_ACTION = "ACTION";
	final String DEF_CAMERA = "CAMERA";
	final String DEF_GALLERY = "GALLERY";

	/**
	 * 800 by 530 reduces to the same 80:53 ratio that cropImageUri passes as aspectX and aspectY,
	 * so the crop box and the output size agree.
	 */
	final int CROP_WIDTH 	= 800;
	final int CROP_HEIGHT = 530;

	/**
	 * Fixed temp files under getTempPath. Camera shots land in m_uri_camera and are cropped into
	 * m_uri_crop; gallery crops are written to m_uri_gallery.
	 */
	Uri m_uri_camera, m_uri_gallery, m_uri_crop;
	private String m_tempPath;

	private UserManager userManager;
	private DriverVerificationRealManager driverManager;
	private DriverVerificationManager driverVerificationManager;

	/**
	 * The managers are created when the activity object is constructed, before onCreate, so the UI
	 * methods can use them straight away.
	 */
	public DriverVerificationRealActivity(){
		userManager = new UserManager();
		driverManager = new DriverVerificationRealManager();
		driverVerificationManager = new DriverVerificationManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_driver_verification_real );
		initUI();

		// The temp URIs must exist before any image request starts, because onActivityResult uses
		// them for every camera, gallery and crop step.
		m_tempPath = getTempPath();
		m_uri_camera = Uri.parse("file://" + m_tempPath + "/tempcamera.jpg");
		m_uri_gallery = Uri.parse("file://" + m_tempPath + "/tempgallery.jpg");
		m_uri_crop = Uri.parse("file://" + m_tempPath + "/tempcrop.jpg");

		getUserInfo();
		getMyCarInfo();
	}

	private void initUI() {
		m_btnBack = (LinearLayout) findViewById( R.id.ll_back );
		m_imgXSZ = (ImageView) findViewById( R.id.img_xsz );
		m_imgJSZ = (ImageView) findViewById( R.id.img_jsz );
		m_imgMyCar = (ImageView) findViewById( R.id.img_mycar );
		m_btnSubmit = (TextView) findViewById( R.id.tv_submit );

		m_tv_ownername = (TextView)findViewById(R.id.tv_owner_name);
		m_tv_carinfo = (TextView) findViewById(R.id.tv_car_info);
		m_tv_carnumber = (TextView) findViewById(R.id.tv_car_number);
		m_tv_submit_again = (TextView) findViewById(R.id.tv_submit_again);

		m_btnBack.setOnClickListener( OnBackClick );

		m_imgXSZ.setOnClickListener( OnClick );
		m_imgJSZ.setOnClickListener( OnClick );
		m_imgMyCar.setOnClickListener( OnClick );
		m_btnSubmit.setOnClickListener(OnClick);

		// mContext is set here, so the car-info callbacks and showImage depend on initUI having
		// run first.
		mContext = this;
	}

	private void getUserInfo() {
		// The label starts hidden and is shown only when the returned status is 4.
		m_tv_submit_again.setVisibility(View.GONE);
		userManager.getUserInfo();
		userManager.setCallBack(new ICallBack() {

			@Override
			public void success(Object object) {
				String json = (String)object;
				sc_user app_user = fastjson_helper.deserialize(json, sc_user.class);
				// Status 2 stores the fresh user record in the local database, where an Update
				// result of -1 means failure; status 4 shows the submit-again label; any other
				// status changes nothing.
				switch (app_user.getDriver_rerification()){
					case 2:
						SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
						DBUser tb = new DBUser();
						if(tb.Update(db,app_user)==-1)
							Toast.makeText(getApplicationContext(), "更新数据失败，您可能需要重新登陆！", Toast.LENGTH_LONG).show();
						break;
					case 4:
						m_tv_submit_again.setVisibility(View.VISIBLE);
						break;
				}
			}
			@Override
			public void failure() {
				Toast.makeText(DriverVerificationRealActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(DriverVerificationRealActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void apply(){
		driverManager.applyInfo();
		driverManager.setCallBack(new ICallBack() {
			@Override
			public void success(Object object) {
				String json = (String)object;
				sc_user app_user = fastjson_helper.deserialize(json, sc_user.class);
				Intent intent = null;
				// Statuses 2, 3 and 4 all open DriververificationRequestActivity, and only status
				// 2 also writes the user record to the local database first.
				switch (app_user.getDriver_rerification()){
					case 2:
						SQLiteDatabase db = TXApplication.GetApp().GetUDBW();
						DBUser tb = new DBUser();
						if(tb.Update(db,app_user)==-1)
							Toast.makeText(getApplicationContext(), "更新数据失败，您可能需要重新登陆！", Toast.LENGTH_LONG).show();
						intent = new Intent( DriverVerificationRealActivity.this, DriververificationRequestActivity.class);

						break;
					case 3:
						intent = new Intent( DriverVerificationRealActivity.this, DriververificationRequestActivity.class);
						break;
					case 4:
						m_tv_submit_again.setVisibility(View.VISIBLE);
						intent = new Intent( DriverVerificationRealActivity.this, DriververificationRequestActivity.class);
						break;
				}
				// The main fragment is refreshed only when the network status is nonzero; the
				// navigation happens only for the statuses above, and finish happens either way.
				if(TXApplication.GetApp().getNetStatus()!=0)
					TXApplication.GetMain().RefreshFragment();
				if(intent != null)
					startActivity(intent);
				finish();

			}
			@Override
			public void failure() {
				Toast.makeText(DriverVerificationRealActivity.this, "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(DriverVerificationRealActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getMyCarInfo(){
		driverVerificationManager.getCarInfo();
		driverVerificationManager.setCallBack(new ICallBack() {
			@Override
			public void success(Object object) {
				String json = (String)object;
				sc_car_info user_car_info = fastjson_helper.deserialize(json, sc_car_info.class);
				// Each label gets a fixed prefix; the vehicle line joins brand and model with " -
				// ", for example brand A and model B give "车辆信息：A - B".
				m_tv_ownername.setText("车主："+user_car_info.getCar_owner_name());
				m_tv_carnumber.setText("车牌号："+user_car_info.getCar_number());
				m_tv_carinfo.setText("车辆信息："+user_car_info.getCar_brand()+" - "+user_car_info.getCar_model());
			}
			@Override
			public void failure() {
				Toast.makeText(mContext, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void error(sc_errorcode errorcode) {
				Toast.makeText(mContext, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The intent and params are built on every click; the submit button uses neither, and
			// each image gets a different title and request code.
			TXSerialParams params = new TXSerialParams();
			Intent intent = new Intent(DriverVerificationRealActivity.this, DriverVerificationRealSubmitAc.class);

			switch (v.getId()) {
				case R.id.tv_submit:
					// apply is reached only when checksubmit finds all three photos recorded.
					if (checksubmit()) {
						apply();
					}
					break;
				case R.id.img_xsz:
					params.setTitle("行驶证");
					intent.putExtra( "params", params);
					startActivityForResult(intent, REQUEST_SELECT_XSZ);
					break;
				case R.id.img_jsz:
					params.setTitle("驾驶证");
					intent.putExtra( "params", params);
					startActivityForResult(intent, REQUEST_SELECT_JSZ);
					break;
				case R.id.img_mycar:
					params.setTitle("爱车照片");
					intent.putExtra( "params", params);
					startActivityForResult(intent, REQUEST_SELECT_CAR);
					break;
				default:
					break;
			}
		}
	};

	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	//ACTION------>CAMERA
	private void openCamera(Uri uri, int REQUESTCODE_TAKE)
	{
		// The camera writes the full image to the given URI, and REQUEST_CAMERA_* then crops from
		// that same file.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		startActivityForResult(intent, REQUESTCODE_TAKE);

	};

	//ACTION------>GALLERY
	private void openGallery(Uri uri,int requestCode)
	{
		// The output extras are added to a pick intent; the result is read from data.getData() and
		// passed on to cropImageUri.
		Intent intent = new Intent( Intent.ACTION_PICK );
		intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*" );

		final String MediaStore_EXTRA_OUTPUT = "output";

		intent.putExtra( MediaStore_EXTRA_OUTPUT, uri );
		intent.putExtra( "return-data"		, false );//返回数据为false
		intent.putExtra( "outputFormat"		, Bitmap.CompressFormat.JPEG.toString() );
		intent.putExtra( "noFaceDetection"	, true );

		startActivityForResult( intent, requestCode );
	}

	//裁剪图片
	private void cropImageUri(Uri uriIn, Uri uriOut, int outputX, int outputY,int requestCode)
	{
		// Output is fixed at the given size in JPEG, written to uriOut with return-data off, so
		// the cropped image is read back from the file and not from the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriIn, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 80);
		intent.putExtra("aspectY", 53);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("output", uriOut);//输出到的文件
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	//显示图片-上传服务器
	private void showImage(Uri uri, Intent picdata, ImageView imageView, int mark, String filename, String imagename){

		Bundle extras = picdata.getExtras();

		// When the result has no extras, there is no external storage, or the URI is null, nothing
		// happens at all: no image, no upload, and the slot's File field stays as it was.
		if (extras != null && hasSdcard() && uri!=null) {

			Bitmap bitmap = decodeUri2Bitmap(uri);
			imageView.setImageBitmap(bitmap);
			// The decoded bitmap is saved under the per-user name through FileUtil, and urlpath
			// becomes the path of that saved copy, which is what gets uploaded.
			urlpath = FileUtil.saveFile(mContext, filename, bitmap);
			pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候..."); pd.setCancelable(true);	// 加载进度条
			// The file field is set as soon as the image is saved locally, before the upload
			// result arrives, and a failed upload clears it again; checksubmit only looks at these
			// fields.
			File file=new File(urlpath);			// 获取图像文件
			switch (mark){
				case MARK_JSZ:
					filejsz = file;
					break;
				case MARK_XSZ:
					filexsz = file;
					break;
				case MARK_CAR:
					filecar = file;
					break;
			}
			upload(imagename, file);
		}



	}

	private boolean hasSdcard() {
		// True only when external storage reports MEDIA_MOUNTED; a read-only mount does not count.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void clearFile(File file) {
		// Matches by reference, so only a field that still holds this exact File object is
		// cleared. If the user picked a new image for the same slot while the upload ran, that
		// newer File stays.
		if(filexsz == file) filexsz = null;
		if(filejsz == file) filejsz = null;
		if(filecar == file) filecar = null;
	}

	public void upload(String imagename, final File file) {
		// Upload results come through setCallBack2, a separate setter from the setCallBack that
		// apply uses. Success only hides the dialog, while failure and error also drop the file so
		// checksubmit will refuse.
		driverManager.uploadInfo(imagename, file);
		driverManager.setCallBack2(new ICallBack() {
			@Override
			public void success(Object object) {
				pd.hide();
			}
			@Override
			public void failure() {
				pd.hide();
				clearFile(file);
				Toast.makeText(DriverVerificationRealActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void error(sc_errorcode errorcode) {
				pd.hide();
				clearFile(file);
				Toast.makeText(DriverVerificationRealActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	private Bitmap decodeUri2Bitmap(Uri uri){
		Bitmap bitmap = null;
		InputStream in = null;
		// Returns null when the URI cannot be opened; the stream is closed in every case, and an
		// error on close is ignored.
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}finally {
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

		// A cancelled or failed step ends the chain silently, and the earlier image for that slot
		// stays in place.
		if (resultCode == RESULT_OK)
		{
			String action;
			switch (requestCode)
			{
				case REQUEST_SELECT_XSZ:

					// Both checks run in turn; a value other than CAMERA or GALLERY starts
					// nothing.
					action = data.getStringExtra( DEF_ACTION );

					if (action.equalsIgnoreCase( DEF_CAMERA ))
					{
						openCamera( m_uri_camera, REQUEST_CAMERA_XSZ );
					}

					if (action.equalsIgnoreCase( DEF_GALLERY ))// 打开本地相册
					{
						openGallery( m_uri_gallery, REQUEST_GALLERY_XSZ );
					}

					break;

				case REQUEST_SELECT_JSZ:
					action = data.getStringExtra( DEF_ACTION );

					if (action.equalsIgnoreCase( DEF_CAMERA ))
					{
						openCamera( m_uri_camera, REQUEST_CAMERA_JSZ );
					}

					if (action.equalsIgnoreCase( DEF_GALLERY ))
					{
						openGallery( m_uri_gallery, REQUEST_GALLERY_JSZ );
					}

					break;

				case REQUEST_SELECT_CAR:
					action = data.getStringExtra( DEF_ACTION );

					if (action.equalsIgnoreCase( DEF_CAMERA ))
					{
						openCamera( m_uri_camera, REQUEST_CAMERA_CAR );
					}

					if (action.equalsIgnoreCase( DEF_GALLERY ))
					{
						openGallery( m_uri_gallery, REQUEST_GALLERY_CAR );
					}
					break;
				case REQUEST_GALLERY_XSZ:
					// The picked content URI is the crop input, and the crop result overwrites the
					// temp gallery file.
					data.getData();

					cropImageUri( data.getData(), m_uri_gallery, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_GALLERY_XSZ );

					break;

				case REQUEST_GALLERY_JSZ:
					cropImageUri( data.getData(), m_uri_gallery, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_GALLERY_JSZ );
					break;

				case REQUEST_GALLERY_CAR:
					cropImageUri( data.getData(), m_uri_gallery, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_GALLERY_CAR );
					break;

				case REQUEST_CAMERA_XSZ:

					// Camera crops read the shot from m_uri_camera and write to m_uri_crop, which
					// keeps input and output in separate files.
					cropImageUri( m_uri_camera, m_uri_crop, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_CAMERA_XSZ );

					break;

				case REQUEST_CAMERA_JSZ:
					cropImageUri( m_uri_camera, m_uri_crop, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_CAMERA_JSZ );
					break;

				case REQUEST_CAMERA_CAR:
					cropImageUri( m_uri_camera, m_uri_crop, CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_CAMERA_CAR );
					break;

				case REQUEST_CROP_CAMERA_XSZ:
					// Each crop result is shown from the temp file the crop wrote: m_uri_crop for
					// the camera path, m_uri_gallery for the gallery path.
					showImage( m_uri_crop, data, m_imgXSZ, MARK_XSZ, PHOTO_FILE_NAME_XSZ, "image_xsz");
					break;

				case REQUEST_CROP_CAMERA_JSZ:
					showImage( m_uri_crop, data, m_imgJSZ, MARK_JSZ, PHOTO_FILE_NAME_JSZ, "image_jsz");
					break;

				case REQUEST_CROP_CAMERA_CAR:
					showImage( m_uri_crop, data, m_imgMyCar, MARK_CAR, PHOTO_FILE_NAME_MYCAR, "image_car" );
					break;

				case REQUEST_CROP_GALLERY_XSZ:
					showImage(m_uri_gallery, data, m_imgXSZ, MARK_XSZ, PHOTO_FILE_NAME_XSZ, "image_xsz" );
					break;

				case REQUEST_CROP_GALLERY_JSZ:
					showImage(m_uri_gallery, data, m_imgJSZ, MARK_JSZ, PHOTO_FILE_NAME_JSZ, "image_jsz" );
					break;

				case REQUEST_CROP_GALLERY_CAR:
					showImage( m_uri_gallery, data, m_imgMyCar, MARK_CAR, PHOTO_FILE_NAME_MYCAR, "image_car" );
					break;

				default:
					break;

			}

		}

	}

	//获取临时路径位置 （有SD卡优先选SD卡， 没有SD卡选内存卡)
	private String getTempPath()
	{
		// The SD path lookup runs twice, once to test it and once to return it. When it yields
		// null, the app's internal files directory is used.
		if(getExternalSdCardPath()!=null)
		{
			return getExternalSdCardPath();
		}
		else
		{
			return getFilesDir().getAbsolutePath();
		}
	}

	private static ArrayList<String> getDevMountList() 
	{
		// Splits the whole fstab on single spaces and takes the token two places after each
		// "dev_mount" as a mount point. For example, "dev_mount sdcard /mnt/sdcard auto" yields
		// "/mnt/sdcard", which is kept only if it exists.
		String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab").split(" ");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < toSearch.length; i++) 
		{
			if (toSearch[i].contains("dev_mount"))
			{
				if (new File(toSearch[i + 2]).exists()) 
				{
					out.add(toSearch[i + 2]);
				}
			}
		}
		return out;
	}

	public static String getExternalSdCardPath()
	{
		String path = null;
		// When SDCardUtils reports a card, the standard external storage directory is used as-is;
		// otherwise the vold.fstab mount points are probed.
		if(SDCardUtils.isSDCardEnable())//有SD卡
		{
			File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			path = sdCardFile.getAbsolutePath();
		}
		else //无SD卡
		{
			ArrayList<String> devMountList = getDevMountList();
			for (String devMount : devMountList) 
			{
				File file = new File(devMount);
				// path ends as the result for the last candidate that is a writable directory. If
				// that candidate's probe fails, path is null even when an earlier one passed.
				if (file.isDirectory() && file.canWrite())
				{
					path = file.getAbsolutePath();
					// probe writability by creating and removing a test directory
					File testWritable = new File(path, "melsator");
					// mkdirs also returns false when the directory already exists, so an existing
					// "melsator" folder makes the probe fail.
					if (testWritable.mkdirs())
					{
						testWritable.delete();
					} 
					else
					{
						path = null;
					}
				}
			}
			// Converting again to an absolute path leaves an absolute path unchanged.
			if (path != null) 
			{
				File sdCardFile = new File(path);
				path = sdCardFile.getAbsolutePath();
			}
		}

		return path;
	}

	private Boolean checksubmit(){
		// Every missing slot is checked and gets its own toast, instead of stopping at the first,
		// so the user sees all missing photos at once.
		Boolean ok = true;
		if(filexsz == null){
			Toast.makeText(this, "行驶证未上传成功", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		if(filejsz == null){
			Toast.makeText(this, "驾驶证未上传成功", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		if(filecar == null){
			Toast.makeText(this, "汽车照片未上传成功", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		return ok;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page resume and pause to the StatService statistics SDK; the two calls are
		// made as a pair.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
