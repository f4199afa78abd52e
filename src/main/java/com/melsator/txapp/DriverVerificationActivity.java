/*
 * Collects a driver's vehicle details and, after local checks, hands them to ReleaseCDActivity as
 * JSON. Typed fields, radio buttons, shared list dialogs and a car-picker screen all write into
 * one tx_app_user_car draft. After each change, CheckSubmit copies the two edit fields into the
 * draft and enables the submit button only when every required value is present. On submit,
 * OnSubmit runs stricter checks (name length, plate length, sex) before serializing the draft.
 * Dialog results come back through onListItemSelected, and the picker result comes back through
 * onActivityResult.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.avast.android.dialogs.fragment.ListDialogFragment;
import com.avast.android.dialogs.iface.IListDialogListener;
import com.avast.android.dialogs.iface.IMultiChoiceListDialogListener;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.melsator.txapp.txstructs.tx_app_user_car;

public class DriverVerificationActivity extends FragmentActivity implements
		ISimpleDialogListener, ISimpleDialogCancelListener,
		IListDialogListener, IMultiChoiceListDialogListener{
	/**
	 * Request code for the SelectCarActivity result. The list codes below are the request codes
	 * onListItemSelected switches on to tell dialog results apart.
	 */
	private static final int REQUEST_ACTIVITY = 0;
	private static final int REQUEST_LIST_SINGLE_COLOR = 0;
	private static final int REQUEST_LIST_SINGLE_PROVINCE = 1;
	private static final int REQUEST_LIST_SINGLE_CITY = 2;
	private static final int REQUEST_LIST_SINGLE_OIL = 3;
	private static final int REQUEST_LIST_SINGLE_OIL_TYPE = 4;

	private TXApplication m_app = null;
	private EditText m_edtOwnerName = null;
	private EditText m_edtCarNumber = null;
	private TextView m_tvCarProvince = null;
	private TextView m_tvCarCity = null;
	private TextView m_tvCarName = null;
	private TextView m_tvCarColor = null;
	private TextView m_tvCarOil = null;
	private TextView m_tvCarOilType = null;
	private TextView m_btnSubmit = null;
	private TextView m_btnUserType = null;

	private RadioGroup m_rgSex = null;
	private RadioButton m_rbSexBoy = null;
	private RadioButton m_rbSexGirl = null;
	private ImageView m_btnBack = null;
	/**
	 * One builder serves every list dialog. Each OnTVClick case sets its own title, items and
	 * request code on it before show.
	 */
	private ListDialogFragment.SimpleListDialogBuilder m_singleListDlg = null;
	private String URL = "user/driververification.htm";
	private TextView m_tv_ls_user_fwxy;
	/**
	 * Draft record that the listeners fill in, CheckSubmit validates and OnSubmit serializes.
	 */
	private tx_app_user_car user_car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (TXApplication) getApplication();
		setContentView(R.layout.activity_driver_verification);

		// Built with this activity, so dialog results arrive through the listener interfaces this
		// class implements.
		this.m_singleListDlg = ListDialogFragment.createBuilder(this,
				getSupportFragmentManager());
		m_edtOwnerName = (EditText) findViewById(R.id.edt_owner_name);
		m_edtCarNumber = (EditText) findViewById(R.id.edt_car_number);
		m_tvCarName = (TextView) findViewById(R.id.tv_car_name);
		m_tvCarColor = (TextView) findViewById(R.id.tv_car_color);
		m_tvCarProvince = (TextView) findViewById(R.id.tv_car_province);
		m_tvCarCity = (TextView) findViewById(R.id.tv_car_city);
		m_tvCarOil = (TextView) findViewById(R.id.tv_car_oil);
		m_tvCarOilType = (TextView) findViewById(R.id.tv_car_oil_type);
		m_btnSubmit = (TextView) findViewById(R.id.btn_submit);
		m_btnUserType = (TextView) findViewById(R.id.btn_user_type);
		m_rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		m_rbSexBoy = (RadioButton) findViewById(R.id.rb_boy);
		m_rbSexGirl = (RadioButton) findViewById(R.id.rb_girl);
		m_rgSex.setOnCheckedChangeListener(OnRGChanged);
		m_btnBack = (ImageView) findViewById(R.id.btn_back);

		m_edtOwnerName.addTextChangedListener(this.OnEditWatcherOwnerName);
		m_edtCarNumber.addTextChangedListener(this.OnEditWatcherCarNumber);
		m_tvCarName.setOnClickListener(this.OnTVClick);
		m_tvCarColor.setOnClickListener(this.OnTVClick);
		m_tvCarProvince.setOnClickListener(this.OnTVClick);
		m_tvCarCity.setOnClickListener(this.OnTVClick);
		m_tvCarOil.setOnClickListener(this.OnTVClick);
		m_tvCarOilType.setOnClickListener(this.OnTVClick);
		m_btnSubmit.setOnClickListener(this.OnSubmit);
		m_btnUserType.setOnClickListener(this.OnUserTypeClick);
		m_btnBack.setOnClickListener(this.OnBackClick);

		m_tv_ls_user_fwxy = (TextView) findViewById(R.id.tv_ls_user_fwxy);
		m_tv_ls_user_fwxy.setOnClickListener(OnfwxyClick);
		
		// The defaults 鲁 and B match the items preselected in the province and city dialogs
		// (indexes 5 and 1). Brand, model and color start empty, so CheckSubmit keeps submit
		// disabled until they are chosen.
		user_car = new tx_app_user_car();
		user_car.setCar_province("鲁");
		user_car.setCar_city("B");
		user_car.setCar_brand("");
		user_car.setCar_model("");
		user_car.setCar_color("");
		// The draft is tied to the logged-in user's id.
		user_car.setUser_id(m_app.GetUser().getId());
	}

	/**
	 * Opens the service agreement page in WebkitActivity, passing the title and url as extras.
	 */
	private View.OnClickListener OnfwxyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bd = new Bundle();
			Intent intent = new Intent(
					DriverVerificationActivity.this, WebkitActivity.class);
			bd.putString("from", "");
			bd.putString("title", "服务协议");
			bd.putString("url", "http://carpool.example/app/tx0002.html ");
			intent.putExtras(bd);
			DriverVerificationActivity.this.startActivity(intent);

		}
	};
	View.OnClickListener OnUserTypeClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(DriverVerificationActivity.this, UserTypeActivity.class);
			DriverVerificationActivity.this.startActivity(intent);
			// Finishing here means going back from UserTypeActivity does not return to this
			// screen.
			DriverVerificationActivity.this.finish();
		}
	};

	View.OnClickListener OnBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DriverVerificationActivity.this.finish();
		}
	};
	RadioGroup.OnCheckedChangeListener OnRGChanged = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int id) {
			switch(id){
				case R.id.rb_boy:
					user_car.setCar_owner_sex("男");
					break;
				case R.id.rb_girl:
					user_car.setCar_owner_sex("女");
					break;
			}
		}
	};

	View.OnClickListener OnSubmit = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			// 检查输入
			if(user_car.getCar_owner_name().length()<2){
				Toast.makeText(DriverVerificationActivity.this,"请输入真实有效的车辆驾驶人！",1).show();
			}else if(user_car.getCar_number().length()<5){
				Toast.makeText(DriverVerificationActivity.this,"请输入真实有效的车牌号！",1).show();
			}else if(!user_car.getCar_owner_sex().equals("男")&&!user_car.getCar_owner_sex().equals("女")){
				Toast.makeText(DriverVerificationActivity.this,"请选择您的性别",1).show();
			}else{
			// The serialized draft goes to ReleaseCDActivity under "usercarJson". This activity is
			// not finished, so back returns here.
			String usercarJson = fastjson_helper.serialize(user_car);
			m_app.GetApp().GetUser().getMain_line_id_driver();
			Intent intent = new Intent(DriverVerificationActivity.this, ReleaseCDActivity.class);
			intent.putExtra("usercarJson",usercarJson);
			DriverVerificationActivity.this.startActivity(intent);
			}
		}
	};
	View.OnClickListener OnTVClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each dialog case fully reconfigures the shared builder, including its request code.
			// The selection arrives later in onListItemSelected.
			switch (v.getId()){
				case R.id.tv_car_color:
					m_singleListDlg.setTitle("车身颜色");
					m_singleListDlg.setItems(new String[] { "黑色", "白色", "灰色",
							"银色", "红色", "黄色", "紫色", "蓝色", "绿色", "橙色",
							"棕色", "褐色", "米色", "青色", "浅灰色", "深灰色", "淡蓝色",
							"草绿色", "酒红色", "桃红色", "香槟色", "其他色" });
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_COLOR);
					m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					m_singleListDlg.setCheckedItems(new int[]{0});
					m_singleListDlg.show();
					break;
				case R.id.tv_car_province:
					m_singleListDlg.setTitle("车牌省标识");
					m_singleListDlg.setItems(new String[]{"京",
							"沪", "津", "渝", "广", "鲁"});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_PROVINCE);
					m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    m_singleListDlg.setCheckedItems(new int[]{5});
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					m_singleListDlg.show();
					break;
				case R.id.tv_car_city:
					m_singleListDlg.setTitle("车牌市标识");
					m_singleListDlg.setItems(new String[]{"A",
							"B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_CITY);
					m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    m_singleListDlg.setCheckedItems(new int[]{1});
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					m_singleListDlg.show();
					break;
				case R.id.tv_car_oil:
					m_singleListDlg.setTitle("注：油耗成本将影响每位乘客分摊封顶价");
					m_singleListDlg.setItems(new String[]{"6L/100公里",
							"7L/100公里", "8L/100公里", "9L/100公里", "10L/100公里", "11L/100公里",
							"12L/100公里", "13L/100公里", "14L/100公里", "15L/100公里", "16L/100公里",
							"17L/100公里", "18L/100公里", "19L/100公里", "20L/100公里", "21L/100公里",
							"22L/100公里", "23L/100公里", "24L/100公里", "25L/100公里"});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL);
					m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					m_singleListDlg.setConfirmButtonText(android.R.string.ok);
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
					// Preselects index 4, which is "10L/100公里".
					m_singleListDlg.setCheckedItems(new int[]{4});
					m_singleListDlg.show();
					break;
				case R.id.tv_car_oil_type:
					m_singleListDlg.setTitle("选择加油油品");
					m_singleListDlg.setItems(new String[]{"93（京92号）",
							"97（京95号）"});
					m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL_TYPE);
					m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					m_singleListDlg.setConfirmButtonText(android.R.string.ok);
					m_singleListDlg.setCancelButtonText(android.R.string.cancel);
                    m_singleListDlg.setCheckedItems(new int[]{0});
					m_singleListDlg.show();
					break;
				case R.id.tv_car_name:
					Intent intent = new Intent(DriverVerificationActivity.this, SelectCarActivity.class);
					// The chosen car comes back in onActivityResult with REQUEST_ACTIVITY.
					startActivityForResult(intent,REQUEST_ACTIVITY);
					break;
			}

			// Runs right after a dialog is opened, before anything is picked. The pick itself
			// triggers another CheckSubmit from onListItemSelected.
			CheckSubmit();
		}
	};

	private TextWatcher OnEditWatcherOwnerName = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			DriverVerificationActivity.this.CheckSubmit();
		}
	};
	private TextWatcher OnEditWatcherCarNumber = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			// The watcher removes itself first so that setText does not fire this callback again
			// in a loop. It then upper-cases the text and moves the cursor to the end. For
			// example, typing "b12" becomes "B12" with the cursor after the 2.
			DriverVerificationActivity.this.m_edtCarNumber.removeTextChangedListener(this);
			DriverVerificationActivity.this.m_edtCarNumber.setText(charSequence.toString().toUpperCase());
			DriverVerificationActivity.this.m_edtCarNumber.setSelection(charSequence.toString().length());
			DriverVerificationActivity.this.m_edtCarNumber.addTextChangedListener(this);
		}

		@Override
		public void afterTextChanged(Editable editable) {
			DriverVerificationActivity.this.CheckSubmit();
		}
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // SelectCarActivity returns a TXTbCars parcel under "TXBundle". Its parent
                    // name becomes the brand and its name becomes the model, and only the model is
                    // shown.
                    TXTbCars car = data.getExtras().getParcelable("TXBundle");
                    user_car.setCar_id(car.getCar_id());
                    user_car.setCar_brand(car.getParentname());
                    user_car.setCar_model(car.getName());
                    m_tvCarName.setText(user_car.getCar_model());
                }
                break;
        }
		// Runs for every request code and result, including cancelled picks.
		CheckSubmit();
    }

	/**
	 * First copies both edit fields into the draft, which is how OnSubmit sees the current text.
	 * It enables submit only when every draft string is non-empty and neither oil label still
	 * shows its placeholder text, and returns the same flag.
	 */
	private boolean CheckSubmit(){
		user_car.setCar_owner_name(""+m_edtOwnerName.getText());
		user_car.setCar_number(""+m_edtCarNumber.getText());
		boolean bSubmit = true;
		if(user_car.getCar_owner_name().equals("")){
			bSubmit = false;
		}
		if(user_car.getCar_brand().equals("")){
			bSubmit = false;
		}
		if(user_car.getCar_model().equals("")){
			bSubmit = false;
		}
		if(user_car.getCar_color().equals("")){
			bSubmit = false;
		}
		if(user_car.getCar_province().equals("")){
			bSubmit = false;
		}
		if(user_car.getCar_city().equals("")){
			bSubmit = false;
		}
		if(user_car.getCar_number().equals("")){
			bSubmit = false;
		}
		// Oil values are not tracked as strings in the draft. Instead, these fields count as unset
		// while their text still equals these literal labels, and onListItemSelected replaces that
		// text when an item is picked.
		if(m_tvCarOil.getText().equals("车辆油耗")){
			bSubmit = false;
		}
		if(m_tvCarOilType.getText().equals("加油油品")){
			bSubmit = false;
		}
		m_btnSubmit.setEnabled(bSubmit);
		return bSubmit;
	}
	/**
	 * The button and cancel callbacks do nothing. Only single-item picks are acted on.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onCancelled(int requestCode) {

	}

	@Override
	public void onListItemSelected(CharSequence value, int number, int requestCode) {
		switch (requestCode){
			case REQUEST_LIST_SINGLE_COLOR:
				user_car.setCar_color(""+value);
				m_tvCarColor.setText(value);
				break;
			case REQUEST_LIST_SINGLE_PROVINCE:
				user_car.setCar_province(""+value);
				m_tvCarProvince.setText(value);
				break;
			case REQUEST_LIST_SINGLE_CITY:
				user_car.setCar_city(""+value);
				m_tvCarCity.setText(value);
				break;
			case REQUEST_LIST_SINGLE_OIL:
				// The oil list starts at 6 L and rises by 1 per item, so index + 6 gives litres.
				// For example, index 4 gives 10.
				user_car.setCar_oil(number+6);
				m_tvCarOil.setText(value);
				break;
			case REQUEST_LIST_SINGLE_OIL_TYPE:
				// Stored as the list index: 0 for the 93 grade, 1 for the 97 grade.
				// DriverVerificationInfoActivity reads it back the same way.
				user_car.setCar_oil_type(number);
				m_tvCarOilType.setText(value);
				break;
		}
		CheckSubmit();
	}

	@Override
	public void onListItemsSelected(CharSequence[] values, int[] number, int requestCode) {

	}
}
