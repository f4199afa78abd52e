/*
 * Shows a sample picture and an upload prompt for the document named by the title of the "params"
 * extra, then returns the user's choice to the caller and closes. Each of the three rows, and the
 * back key, calls setResult with RESULT_OK and an "ACTION" extra of "CAMERA", "GALLERY" or
 * "CANCEL", then finishes. The caller must read ACTION to act on the choice. Baidu StatService is
 * told of each resume and pause.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.model.TXSerialParams;

public class DriverVerificationRealSubmitAc extends FragmentActivity {
private ImageView	img_pic_show;
private TextView	tv_pic_show;
private TextView	tv_upload;
private LinearLayout	ll_camera;
private LinearLayout	ll_gallery;
private LinearLayout	ll_cancel;
private static final int REQUESTCODE_PICK = 0;// 相册选图标记
private static final int REQUESTCODE_TAKE= 1;// 相机拍照标记
private static final int REQUESTCODE_CUTTING= 2;// 图片裁切标记
private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
private TXSerialParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_verification_real_submit);
		// init must run before initData, because initData writes into the views that init looks
		// up.
		init();
		initData();
	}
	
	private void init(){
		img_pic_show = (ImageView) findViewById(R.id.img_pic_show);
		tv_pic_show = (TextView) findViewById(R.id.tv_pic_show);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_camera.setOnClickListener(OnLLClick);
		ll_gallery.setOnClickListener(OnLLClick);
		ll_cancel.setOnClickListener(OnLLClick);
	}
	
	/**
	 * Every choice, cancel included, reports RESULT_OK, so only the ACTION extra tells the caller
	 * what was picked.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ll_camera:
				Intent intent = new Intent();
				intent.putExtra("ACTION", "CAMERA");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.ll_gallery:
				Intent intent1 = new Intent();
				intent1.putExtra("ACTION", "GALLERY");
				setResult(RESULT_OK, intent1);
				finish();
				break;
			case R.id.ll_cancel:
				Intent intent2 = new Intent();
				intent2.putExtra("ACTION", "CANCEL");
				setResult(RESULT_OK, intent2);
				finish();
				break;
			}
		}
	};
	
	private void initData(){
		// The "params" extra is required: getSerializableExtra returns null when it is absent, and
		// getTitle then throws a NullPointerException.
		params = (TXSerialParams)getIntent().getSerializableExtra("params");
		String title = params.getTitle();
		tv_pic_show.setText(title+"示例图");
		tv_upload.setText("请上传"+title);
		// These are three separate ifs rather than else-ifs, but the titles differ, so at most one
		// matches. For "行驶证" the labels read "行驶证示例图" and "请上传行驶证" and the traveler icon is shown.
		// Any other title keeps the layout's default image.
		if(title.equalsIgnoreCase("驾驶证")){
			img_pic_show.setImageResource(R.drawable.icon_au_driver_info);
		}if(title.equalsIgnoreCase("行驶证")){
			img_pic_show.setImageResource(R.drawable.icon_au_traveler_info);
		}if(title.equalsIgnoreCase("爱车照片")){
			img_pic_show.setImageResource(R.drawable.icon_au_car);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCoder,KeyEvent event) {
		// Back is reported as "CANCEL", the same as the cancel row, and super still handles the
		// key after finish.
		if(keyCoder == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("ACTION", "CANCEL");
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCoder, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
