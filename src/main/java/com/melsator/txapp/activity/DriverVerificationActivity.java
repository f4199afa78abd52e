/*
 * Collects a driver's car details and head photo on one screen, keeping the car fields in a shared
 * sc_car_info and handing it to the ad-release screen as JSON. Every text edit, dialog choice and
 * returned activity result ends in CheckSubmit, which copies the edit boxes into the model and
 * enables the submit button only when every required field is filled. Province, city and fuel
 * choices go through one reused list dialog builder, and the request code routes each answer in
 * onListItemSelected; the fuel choice chains into a second dialog for the fuel grade. The photo
 * path runs from camera or gallery to a crop into a file, then to compression, a Base64 upload and
 * a chained refresh of the stored user.
 */
package com.melsator.txapp.activity;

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
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.avast.android.dialogs.fragment.ListDialogFragment;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.IMultiChoiceListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXDefines;
import com.melsator.txapp.db.DBUser;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.sc_car_info;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.model.tb_cars;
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

/**
 * Acts as the listener for the list dialogs it opens; only the single-choice callback does any
 * work, and the other dialog callbacks are empty.
 */
public class DriverVerificationActivity extends FragmentActivity implements ISimpleDialogListener,
		ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener {

	/**
	 * Application object; it supplies the logged-in user's id when the car model is created.
	 */
	private TXApplication m_app = null;

	/**
	 * Sends the head photo and then fetches the user again; upload sets its callbacks.
	 */
	private UserManager userManager;
	/**
	 * Shown when a cropped photo starts uploading and dismissed only at the end of the successful
	 * upload chain.
	 */
	private ProgressDialog pd;

	private EditText m_edtOwnerName = null;
	private EditText m_edtCarNumber = null;

	private TextView m_tvCarProvince = null;
	private TextView m_tvCarCity = null;
	private TextView m_tvCarName = null;
	private TextView m_tvCarOil = null;
	private TextView m_btnSubmit = null;

	private LinearLayout m_btnBack = null;

	/**
	 * Request code for SelectCarActivity. It must differ from AC_CAMERA, AC_GALLERY and AC_CUT,
	 * because onActivityResult dispatches on the code alone.
	 */
	private static final int REQUEST_ACTIVITY = 0;

	// 单选列表
	private static final int REQUEST_LIST_SINGLE_PROVINCE = 1;
	private static final int REQUEST_LIST_SINGLE_CITY = 2;
	/**
	 * The oil dialog chains into the oil-type dialog, and the oil label changes only after both
	 * are answered.
	 */
	private static final int REQUEST_LIST_SINGLE_OIL = 3;
	private static final int REQUEST_LIST_SINGLE_OIL_TYPE = 4;
	/**
	 * A single builder is reused for every list dialog, so each caller sets the title, items,
	 * request code and checked item again before show().
	 */
	private ListDialogFragment.SimpleListDialogBuilder m_singleListDlg = null;

	/**
	 * The car model being filled in. CheckSubmit writes the typed text into it, dialogs and the
	 * car picker write the rest, and OnSubmit serializes it.
	 */
	private sc_car_info user_car = null;

	private ImageView m_imgHeadPhoto;

	private final int AC_CAMERA = 11;
	private final int AC_GALLERY = 12;
	private final int AC_CUT = 13;
	private File m_tempFile;
	private static final String PHOTO_FILE_NAME = "tx_temp_photo.jpg";
	/**
	 * Cropped, rounded photo waiting for upload; upload replaces it with the compressed,
	 * downsampled copy.
	 */
	private Bitmap m_bitmap;
	private ImageLoader m_imageLoader;

	private ListView m_listPopup;
	private TXPopListMenu m_popup;

	/**
	 * Target file for the cropper's output, read back when the AC_CUT result arrives, so crop must
	 * run before that result is handled.
	 */
	private Uri uritempFile = null;

	private RadioGroup m_rgSex = null;
	private RadioButton m_rbSexBoy = null;
	private RadioButton m_rbSexGirl = null;

	/**
	 * The activity itself, held as a Context for dialogs, toasts and inflation.
	 */
	private Context c = this;

	private TextView m_tv_ls_user_fwxy;
	/**
	 * Opens the service agreement page in WebkitActivity, passing the caller name, the title and
	 * the page address as bundle extras.
	 */
	private View.OnClickListener OnfwxyClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Intent intent = new Intent(DriverVerificationActivity.this, WebkitActivity.class);
			bd.putString("from", "DriverVerificationActivity");
			bd.putString("title", "服务协议");
			bd.putString("url", "http://carpool.example/app/tx0002.html ");
			intent.putExtras(bd);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (TXApplication) this.getApplication();
		this.setContentView(R.layout.activity_driver_verification);

		// 获取和使用SimpleListDialog
		m_singleListDlg = ListDialogFragment.createBuilder(
				this, getSupportFragmentManager());

		// The dialog is cancelable, so the user can hide it while the upload chain is still
		// running.
		pd = new ProgressDialog(c);
		pd.setMessage("拼命加载中...");
		pd.setCancelable(true);
		userManager = new UserManager();

		m_imageLoader = ImageLoader.getInstance();
		m_edtOwnerName = (EditText) this.findViewById(R.id.edt_owner_name);
		m_edtCarNumber = (EditText) this.findViewById(R.id.edt_car_number);
		m_tvCarName = (TextView) this.findViewById(R.id.tv_car_name);
		m_tvCarProvince = (TextView) this.findViewById(R.id.tv_car_province);
		m_tvCarCity = (TextView) this.findViewById(R.id.tv_car_city);
		m_tvCarOil = (TextView) this.findViewById(R.id.tv_car_oil);
		m_btnSubmit = (TextView) this.findViewById(R.id.btn_submit);
		m_rgSex = (RadioGroup) this.findViewById(R.id.rg_sex);
		m_rbSexBoy = (RadioButton) this.findViewById(R.id.rb_boy);
		m_rbSexGirl = (RadioButton) this.findViewById(R.id.rb_girl);
		// Until one of the radio buttons is tapped, the model's sex stays empty and OnSubmit
		// refuses to continue.
		m_rgSex.setOnCheckedChangeListener(OnRGChanged);

		m_btnBack = (LinearLayout) this.findViewById(R.id.ll_back);

		// Both watchers call CheckSubmit, so the button tracks the typed text; the plate watcher
		// also upper-cases its input.
		m_edtOwnerName.addTextChangedListener(OnEditWatcherOwnerName);
		m_edtCarNumber.addTextChangedListener(OnEditWatcherCarNumber);

		m_tvCarName.setOnClickListener(OnTVClick);
		m_tvCarProvince.setOnClickListener(OnTVClick);
		m_tvCarCity.setOnClickListener(OnTVClick);
		m_tvCarOil.setOnClickListener(OnTVClick);
		m_btnSubmit.setOnClickListener(OnSubmit);
		m_btnBack.setOnClickListener(OnBackClick);

		m_tv_ls_user_fwxy = (TextView) this.findViewById(R.id.tv_ls_user_fwxy);
		m_tv_ls_user_fwxy.setOnClickListener(OnfwxyClick);

		// These defaults match the items preselected in the dialogs: "鲁" is index 4 of the
		// province list and "B" is index 1 of the city list. Brand, model and color start empty,
		// so CheckSubmit fails until a car is picked; an empty sex means none is chosen yet.
		user_car = new sc_car_info();
		user_car.setCar_owner_sex("");
		user_car.setCar_province("鲁");
		user_car.setCar_city("B");
		user_car.setCar_brand("");
		user_car.setCar_model("");
		user_car.setCar_color("");
		// GetUser() is dereferenced here, so the screen expects a logged-in user in the
		// application.
		user_car.setUser_id(m_app.GetUser().getId());

		m_imgHeadPhoto = (ImageView) this.findViewById(R.id.img_head_photo);
		m_imgHeadPhoto.setOnClickListener(onImgClick);

		// The popup offers camera or gallery; BuildPopupListMenu fills its list before the click
		// listener is attached.
		View popview = LayoutInflater.from(c).inflate(
				R.layout.tx_pop_list_menu_center, null);
		m_listPopup = (ListView) popview.findViewById(R.id.list_view);

		BuildPopupListMenu();
		m_listPopup.setOnItemClickListener(OnListItemClickMenu);
		m_popup = new TXPopListMenu(popview);
		// Restores full window opacity when the popup closes, undoing the dimming done in
		// onImgClick.
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * Copies both edit boxes into user_car first, so the model always holds the latest typed text.
	 * It then requires a non-empty name, brand, model, color, province, city and plate, and an oil
	 * label that has changed from its placeholder. The result enables or disables the submit
	 * button; every caller ignores the returned value.
	 */
	private boolean CheckSubmit()
	{
		boolean bSubmit = true;
		user_car.setCar_owner_name(""+m_edtOwnerName.getText());
		user_car.setCar_number(""+m_edtCarNumber.getText());

		if(user_car.getCar_owner_name().equals("")) {
			bSubmit = false;
		}
		if(user_car.getCar_brand().equals("")) {
			bSubmit = false;
		}
		if(user_car.getCar_model().equals("")) {
			bSubmit = false;
		}
		if(user_car.getCar_color().equals("")) {
			bSubmit = false;
		}
		if(user_car.getCar_province().equals("")) {
			bSubmit = false;
		}
		if(user_car.getCar_city().equals("")) {
			bSubmit = false;
		}
		if(user_car.getCar_number().equals("")) {
			bSubmit = false;
		}
		// The oil label keeps its placeholder text until both oil dialogs have been answered.
		if(m_tvCarOil.getText().equals("车辆油耗")) {
			bSubmit = false;
		}

		m_btnSubmit.setEnabled(bSubmit);
		return bSubmit;
	}

	/**
	 * Routes a single choice by its request code. Worked example for fuel: picking index 4 in the
	 * first dialog stores 10, and picking index 0 in the second stores type 0 and sets the label
	 * to 10L-#93（京92号）.
	 */
	@Override
	public void onListItemSelected(CharSequence value, int number,
								   int requestCode) {
		switch (requestCode) {
			case REQUEST_LIST_SINGLE_PROVINCE:
				user_car.setCar_province(""+value);
				m_tvCarProvince.setText(value);
				break;
			case REQUEST_LIST_SINGLE_CITY:
				user_car.setCar_city(""+value);
				m_tvCarCity.setText(value);
				break;
			case REQUEST_LIST_SINGLE_OIL:
				// The list starts at 6L/100km, so adding 6 turns the index into litres: index 0
				// gives 6, index 4 gives 10, index 19 gives 25.
				user_car.setCar_oil(number+6);
				// The label is not updated yet; the fuel grade dialog opens on the same builder,
				// and its answer writes the label.
				m_singleListDlg.setTitle("选择加油油品");
				m_singleListDlg.setItems(new String[]{"93（京92号）", "97（京95号）"});
				m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL_TYPE);
				m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				m_singleListDlg.setConfirmButtonText(android.R.string.ok);
				m_singleListDlg.setCancelButtonText(android.R.string.cancel);
				m_singleListDlg.setCheckedItems(new int[]{0});
				m_singleListDlg.show();
				break;
			case REQUEST_LIST_SINGLE_OIL_TYPE:
				// Stores the grade index, 0 or 1, and builds the label from the litres stored in
				// the previous step.
				user_car.setCar_oil_type(number);
				m_tvCarOil.setText(user_car.getCar_oil()+"L-#"+value);
				break;
			default:
				break;
		}
		// Also runs after the first oil step, when the form is still incomplete because the label
		// has not changed.
		CheckSubmit();
	}

	/**
	 * No multi-choice dialog is opened here, because every list sets CHOICE_MODE_SINGLE.
	 */
	@Override
	public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {

	}

	/**
	 * A cancelled dialog leaves the earlier value in place. If the grade dialog is cancelled, the
	 * new litres stay in the model while the label stays unchanged.
	 */
	@Override
	public void onCancelled(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {
	}

	/**
	 * Stores the sex as the exact text that OnSubmit checks for; nothing else sets it.
	 */
	RadioGroup.OnCheckedChangeListener OnRGChanged = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.rb_boy:
					user_car.setCar_owner_sex("男");
					break;
				case R.id.rb_girl:
					user_car.setCar_owner_sex("女");
				default:
					break;
			}
		}
	};

	/**
	 * Adds length checks that CheckSubmit lacks: the name needs at least 2 characters and the
	 * plate at least 5, so a 4-character plate is refused with a toast. The model is then sent as
	 * JSON under "usercarJson", and this screen stays on the back stack.
	 */
	View.OnClickListener OnSubmit = new View.OnClickListener() {
		public void onClick(View view) {
			if(user_car.getCar_owner_name().length()<2)
			{
				Toast.makeText(DriverVerificationActivity.this, "请输入真实有效的车辆驾驶人！", Toast.LENGTH_LONG).show();
				return;
			}
			if(user_car.getCar_number().length()<5){
				Toast.makeText(DriverVerificationActivity.this, "请输入真实有效的车牌号！", Toast.LENGTH_LONG).show();
				return;
			}
			if(!user_car.getCar_owner_sex().equals("男") && !user_car.getCar_owner_sex().equals("女")) {
				Toast.makeText(DriverVerificationActivity.this, "请选择您的性别", Toast.LENGTH_LONG).show();
				return;
			}

			String usercarJson = fastjson_helper.serialize(user_car);
			Intent intent = new Intent(DriverVerificationActivity.this, ReleaseADActivity.class);
			intent.putExtra("usercarJson", usercarJson);
			startActivity(intent);
			return;
		}
	};

	/**
	 * Opens the car picker or one of the list dialogs. The preselected indexes 4, 1 and 4 point at
	 * the default province, the default city letter and 10L consumption.
	 */
	View.OnClickListener OnTVClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.tv_car_name:
					Intent intent = new Intent(DriverVerificationActivity.this, SelectCarActivity.class);
					// The chosen car and color come back to onActivityResult under
					// REQUEST_ACTIVITY.
					startActivityForResult(intent, REQUEST_ACTIVITY);
					break;
				case R.id.tv_car_province:
					m_singleListDlg.setTitle("车牌省标识");
					m_singleListDlg.setItems(new String[]{"京","津","沪","渝","鲁","冀","豫","云", "辽","晋","湘","皖","鄂","苏","浙","赣","新","桂","甘", "黑","蒙","陕","吉","闽","贵","粤","青","藏","川","宁", "琼","港","澳","台"});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_PROVINCE);
					m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					m_singleListDlg.setCheckedItems(new int[]{4});
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					m_singleListDlg.show();
					break;
				case R.id.tv_car_city:
					m_singleListDlg.setTitle("车牌市标识");
					m_singleListDlg.setItems(new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","P","Q","R","S","T","U","V","W","X","Y","Z"});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_CITY);
					m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					m_singleListDlg.setCheckedItems(new int[]{1});
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					m_singleListDlg.show();
					break;
				case R.id.tv_car_oil:
					m_singleListDlg.setTitle("注：油耗成本将影响每位乘客分摊封顶价");
					m_singleListDlg.setItems(new String[]{"6L/100公里", "7L/100公里", "8L/100公里", "9L/100公里", "10L/100公里", "11L/100公里", "12L/100公里", "13L/100公里", "14L/100公里", "15L/100公里", "16L/100公里", "17L/100公里", "18L/100公里", "19L/100公里", "20L/100公里", "21L/100公里", "22L/100公里", "23L/100公里", "24L/100公里", "25L/100公里"});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL);
					m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					m_singleListDlg.setConfirmButtonText(android.R.string.ok);
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					m_singleListDlg.setCheckedItems(new int[]{4});
					m_singleListDlg.show();
					break;
				default: break;
			}
			// Runs right after show() and before any choice is made, so it only reflects what the
			// model already holds.
			CheckSubmit();
		}
	};

	View.OnClickListener onImgClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dims the rest of the window while the photo source popup is visible.
			m_popup.showAtLocation(v, Gravity.CENTER, 50, 50);
			backgroundAlpha(0.8f);
		}
	};

	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private TextWatcher OnEditWatcherOwnerName = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			CheckSubmit();
		}
	};

	private TextWatcher OnEditWatcherCarNumber = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Detaching the watcher while the text is rewritten keeps setText from calling this
			// method again in a loop. The caret is then moved to the end, so typing b yields B
			// with the caret after it.
			m_edtCarNumber.removeTextChangedListener(this);
			m_edtCarNumber.setText(s.toString().toUpperCase());
			m_edtCarNumber.setSelection(s.toString().length());
			m_edtCarNumber.addTextChangedListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			CheckSubmit();
		}
	};

	/**
	 * Sets the alpha of the whole activity window: 0.8 while the popup is shown and 1 after it
	 * closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * The order of entries fixes their positions: 0 is camera and 1 is gallery, matching the cases
	 * in OnListItemClickMenu.
	 */
	private void BuildPopupListMenu() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item", "手机拍照");
		listItem.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("item", "本地图片");
		listItem.add(map1);
		if(c!=null) {
			SimpleAdapter listItemAdapter = new SimpleAdapter(c, listItem, R.layout.tx_list_menu_item,
					new String[]{"item"}, new int[]{R.id.item});
			m_listPopup.setAdapter(listItemAdapter);
		}
	}

	/**
	 * Closes the popup before starting the camera or gallery; their results return as AC_CAMERA or
	 * AC_GALLERY.
	 */
	private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> listItemView, View view, final int position, long id) {
			m_popup.dismiss();
			switch (position) {
				case 0://手机拍照
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (hasSdcard()) {
					}
					startActivityForResult(intentFromCapture, AC_CAMERA);
					break;
				case 1://本地图片
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
					intentFromGallery.setType("image/*"); // 设置文件类型
					startActivityForResult(intentFromGallery, AC_GALLERY);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Reports whether external storage is mounted. The camera branch checks it, and the crop
	 * output file lives on external storage.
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
	 * Handles results from the car picker, camera, gallery and cropper. Every branch then reaches
	 * CheckSubmit, so a returned car can complete the form.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_ACTIVITY:
				if (resultCode == RESULT_OK) {
					// The picker returns the car as a parcelable under "TXBundle" and the color as
					// a string. Brand comes from the parent name and model from the name, so a
					// model X in white shows as X-white.
					Bundle bd = data.getExtras();
					tb_cars car = (tb_cars) bd.getParcelable("TXBundle");
					String carColor = bd.getString("carColor");
					user_car.setCar_id(car.getCar_id());
					user_car.setCar_brand(car.getParentname());
					user_car.setCar_model(car.getName());
					user_car.setCar_color(""+carColor);
					m_tvCarName.setText(user_car.getCar_model()+"-"+carColor);
				}
				break;
			case AC_CAMERA:
				if (hasSdcard()) {
					if(data != null) {
						if (data.hasExtra("data")) {
							// The camera's "data" extra is a bitmap; inserting it into the media
							// store yields a content URI that the cropper can open.
							Bitmap bitmap = data.getParcelableExtra("data");
							Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
							this.crop(uri);
						}
					}else {
						Toast.makeText(c, "已取消", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(c, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case AC_GALLERY:
				if(data != null) {
					// The gallery returns the URI of the picked image directly, so it goes
					// straight to crop.
					Uri uri = data.getData();
					this.crop(uri);
				}else {
					Toast.makeText(c, "已取消", Toast.LENGTH_SHORT).show();
				}
				break;
			case AC_CUT:
				// A cancelled crop uploads nothing. The progress dialog shown here is dismissed
				// only in the upload chain, once the refreshed user is saved with nRet == 0.
				if (resultCode != RESULT_OK)
					break;
				try {
					pd.setMessage("拼命加载中...");
					pd.show();
					// Reads the file the cropper wrote to uritempFile and rounds it before upload.
					Bitmap bitmap = ImagesUitls.getBitmapFromUri(uritempFile, c);
					m_bitmap = TXCommon.toRoundBitmap(bitmap);
					upload();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		CheckSubmit();
	}
	/**
	 * Starts the system cropper with a 1:1 aspect and a 100 by 100 output. With return-data false,
	 * the image is written to small.jpg in the external storage root instead of coming back in the
	 * intent, so the AC_CUT branch reads it through uritempFile.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 人脸识别
		intent.putExtra("return-data", false);

		uritempFile = Uri.parse("file://" + "/" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);

		startActivityForResult(intent, AC_CUT);
	}

	// 图片压缩算法
	private Bitmap compressImage(Bitmap image, int size, ByteArrayOutputStream baos) {
		// After this method returns, baos holds PNG bytes, and upload sends exactly those bytes.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos); // 格式化一次
		int options = 100;
		int sz = baos.toByteArray().length / 1024;
		while (sz > size) {
			baos.reset();										// 清空baos
			options = options / sz * size;						// 公式得出本次格式化压缩比
			if (options <= 0) options = 10;
			sz = baos.toByteArray().length / 1024;
		}
		// 本方法从经验中取得,压缩比越强压缩率越大文件越小但图片会失真很大,压缩率越小图片清晰但文件会大
		baos.reset();
		image.compress(Bitmap.CompressFormat.PNG, options, baos); // 再次压缩格式化

		// The final contents of baos are what upload encodes; the decode below only produces the
		// bitmap this method returns.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 4; // 图片大小缩放4倍 宽高均为原来的1/4 即为1/16
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, bitmapOptions);
		return bitmap;
	}

	/**
	 * Sends the compressed photo as Base64 text and chains the follow-up steps. When the upload
	 * succeeds, it fetches the user, saves it to the local database, and on a zero result
	 * refreshes the app user, clears the image caches and re-downloads and shows the new photo. If
	 * the upload fails or returns an error, a toast is shown; if the user fetch fails or errors,
	 * nothing happens and the progress dialog stays up.
	 */
	public void upload() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// m_bitmap becomes the downsampled copy, while out keeps the PNG bytes that are
			// encoded below.
			m_bitmap = this.compressImage(m_bitmap, 500, out);
			out.flush();
			out.close();
			// Flag 0 is Base64.DEFAULT.
			byte[] encode = Base64.encode(out.toByteArray(), 0);
			String photo = new String(encode);
			userManager.uploadHeadPhoto(photo);
			userManager.setCallBack2(new ICallBack() {
				@Override
				public void success(Object object) {
					userManager.getUserInfo();
					userManager.setCallBack(new ICallBack() {
						@Override
						public void success(Object parameter) {
							String result = (String) parameter;
							// The server reply is user JSON, mapped onto sc_user before it is
							// written locally.
							sc_user app_user = fastjson_helper.deserialize(result, sc_user.class);
							SQLiteDatabase m_dbwriter = TXApplication.GetApp().GetUDBW();
							DBUser dbUser = new DBUser();
							// Only nRet == 0 continues. Any other result leaves the caches, the
							// shown image and the progress dialog untouched.
							int nRet = dbUser.Update(m_dbwriter, app_user);
							if (nRet == 0) {
								TXApplication.GetApp().RefreshUser();
								String user_id = TXApplication.GetApp().GetUser().getId();
								// Clearing both caches makes the loader fetch the new photo
								// instead of serving an earlier image stored under the same
								// address.
								m_imageLoader.clearDiskCache();
								m_imageLoader.clearMemoryCache();
								// 重写保存头像
								String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s",
										TXApplication.GetApp().GetUser().getHead_photo());
								final String head_photo = TXApplication.GetApp().GetUser().getHead_photo();
								// Per-user cache folder: for user id 42 it ends in
								// /42/cache/headphoto/, and the file is named after the head_photo
								// value.
								final String picpath = "/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName + "/" + user_id + "/cache/" + "headphoto/";
								m_imageLoader.loadImage(strImageUrl, TXApplication.getImageOptions(), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
										if (bitmap != null) {
											TXFileUtil.makeRootDirectory(picpath);
											TXFileUtil.saveBitmap(picpath, head_photo, bitmap);
										}
									}
								});
								// Shows the new photo in the round image view through the cleared
								// loader.
								initImageLoader();
								pd.dismiss();
								// Lets the main screen redraw with the refreshed user.
								TXApplication.GetMain().RefreshFragment();
							}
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
					Toast.makeText(c, "网络访问异常 ", Toast.LENGTH_LONG).show();
				}

				@Override
				public void error(sc_errorcode errorcode) {
					Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the photo address from the current user's head_photo name and loads it into
	 * m_imgHeadPhoto.
	 */
	private void initImageLoader() {
		String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
		m_imageLoader.displayImage(strImageUrl, m_imgHeadPhoto, TXApplication.getImageOptions());
	}

	/**
	 * The StatService resume and pause calls work as a pair to time this page, so each one needs
	 * its counterpart in onPause.
	 */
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
