/*
 * Shows a sample picture and prompt for one upload item, then reports back to the calling activity
 * which source the user picked. The caller must supply a TXSerialParams extra named "params"; its
 * title labels the screen and picks one of three fixed sample drawables. Tapping the camera,
 * gallery or cancel row, or pressing the back key, finishes the activity with RESULT_OK and an
 * "ACTION" extra of "CAMERA", "GALLERY" or "CANCEL". The caller therefore tells the choices apart
 * by that extra, not by the result code.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.txstructs.TXSerialParams;

public class DriverVerificationRealSubmitAc extends	FragmentActivity {
	private ImageView img_pic_show;
	private TextView tv_pic_show;
	private TextView tv_upload;
	private LinearLayout ll_camera;
	private LinearLayout ll_gallery;
	private LinearLayout ll_cancel;
	/**
	 * Item description passed in by the caller; only its title is read, to build both labels and
	 * choose the sample image.
	 */
	private TXSerialParams params;
	// Global request code, // 相册选择图片
	private static final int REQUESTCODE_PICK = 0;
	// 照相机拍照获得图片
	private static final int REQUESTCODE_TAKE = 1; // 照相机拍照获得图片
	private static final int REQUESTCODE_CUTTING = 2;// 图片裁切
	Uri imageUri = Uri.parse("file:///sdcard/temp.jpg");
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_verification_real_submit);	
		// init must run before initData, because initData writes into the views that init looks
		// up.
		init();		
		initData();
	}
	
	private void init() {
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
	
	private void initData() {		
		// Precondition: the starting intent carries "params", since getTitle is called on the
		// result without a null check.
		params = (TXSerialParams) getIntent().getSerializableExtra("params");
		String title = params.getTitle();
		//如果标题为驾驶证行驶证或爱车照片，则显示上传提示图片
		tv_pic_show.setText(title + "示例图");
		tv_upload.setText("请上传" + title);
		// The three checks are independent; a title matching none of them keeps whatever image the
		// layout declares for img_pic_show.
		if(title.equalsIgnoreCase("驾驶证")){
			img_pic_show.setImageResource(R.drawable.icon_au_driver_info);
		}
		if(title.equalsIgnoreCase("行驶证")){
			img_pic_show.setImageResource(R.drawable.icon_au_traveler_info);
		}
		if(title.equalsIgnoreCase("爱车照片")){
			img_pic_show.setImageResource(R.drawable.icon_au_car);
		}		
	}

	/**
	 * One listener serves all three rows and branches on the clicked view's id; every branch sets
	 * the same RESULT_OK code and differs only in the "ACTION" value.
	 */
	View.OnClickListener OnLLClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_camera:
				Intent i = new Intent();
				i.putExtra("ACTION", "CAMERA");
				DriverVerificationRealSubmitAc.this.setResult(RESULT_OK, i);
				DriverVerificationRealSubmitAc.this.finish();
				break;
				
			case R.id.ll_gallery:
				i = new Intent();
				i.putExtra("ACTION", "GALLERY");
				DriverVerificationRealSubmitAc.this.setResult(RESULT_OK, i);
				DriverVerificationRealSubmitAc.this.finish();
				break;

			case R.id.ll_cancel:
				i = new Intent();
				i.putExtra("ACTION", "CANCEL");
				DriverVerificationRealSubmitAc.this.setResult(RESULT_OK, i);
				DriverVerificationRealSubmitAc.this.finish();
				break;

			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as "CANCEL" with RESULT_OK, the same as the cancel row, rather than as
		// a cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("ACTION", "CANCEL");
			DriverVerificationRealSubmitAc.this.setResult(RESULT_OK, i);
			DriverVerificationRealSubmitAc.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
