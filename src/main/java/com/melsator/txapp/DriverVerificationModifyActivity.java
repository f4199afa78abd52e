/*
 * Lets a driver view and edit the car details recorded for their account. On creation it sends two
 * requests. One fetches the user record, which can lock the inputs. The other fetches the car
 * record, which replaces user_car and fills the views. Text fields, the sex radio group, a
 * car-picker activity and single-choice list dialogs all write into the shared user_car and then
 * call CheckSubmit, which enables the submit button only when every required field is set.
 * Submitting checks lengths, sends user_car as JSON, stores the returned user in the local user
 * table and closes the screen.
 */
package com.melsator.txapp;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.tx_app_user_car;

import org.apache.http.Header;

/**
 * Registers itself for the list-dialog callbacks; only onListItemSelected does any work, and the
 * other interface methods are empty.
 */
public class DriverVerificationModifyActivity extends FragmentActivity implements
        ISimpleDialogListener, ISimpleDialogCancelListener, IListDialogListener,
        IMultiChoiceListDialogListener {

  /**
   * Request code for the car-picker activity. It shares the value 0 with the color list, but
   * activity results and dialog selections arrive through separate callbacks, so the two never
   * meet.
   */
  private final static int REQUEST_ACTIVITY = 0;
  /**
   * Dialog request codes tell onListItemSelected which field of user_car and which label to
   * update.
   */
  private final static int REQUEST_LIST_SINGLE_COLOR = 0;
  private final static int REQUEST_LIST_SINGLE_PROVINCE = 1;
  private final static int REQUEST_LIST_SINGLE_CITY = 2;
  private final static int REQUEST_LIST_SINGLE_OIL = 3;
  private final static int REQUEST_LIST_SINGLE_OIL_TYPE = 4;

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
  private RadioGroup m_rgSex=null;
  private RadioButton m_rbSexBoy=null;
  private RadioButton m_rbSexGirl=null;
  private ImageView m_btnBack=null;
  private TextView m_tv_ls_user_fwxy;

  /**
   * Context passed to Toast in getResponseHandler, where the anonymous handler cannot use a bare
   * this for the activity.
   */
  private Context c = this;

  /**
   * A single builder serves every list dialog, so each OnTVClick case sets its own title, items,
   * request code and preselected position before show().
   */
  private ListDialogFragment.SimpleListDialogBuilder m_singleListDlg = null;

  /**
   * Shared model that every input writes into and that OnSubmit serializes; getResponseHandler
   * swaps in the server copy once it arrives.
   */
  private tx_app_user_car user_car;
  /**
   * Relative paths handed to TXAsyncHttpClient.post, each paired with its own response handler.
   */
  private String getURL = "/user/getcarinfo.htm";
  private String updateURL = "/user/updatecar.htm";
  private String userinfoUrl="/user/getuserinfo.htm";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    m_app=(TXApplication) getApplication();
    setContentView(R.layout.activity_driver_verification);

    // The builder is bound to this activity, so selections come back through the listener methods
    // this class implements.
    m_singleListDlg = ListDialogFragment.createBuilder(this, getSupportFragmentManager());

    m_edtOwnerName = (EditText) findViewById(R.id.edt_owner_name);
    m_edtCarNumber = (EditText) findViewById(R.id.edt_car_number);

    m_tvCarName = (TextView) findViewById(R.id.tv_car_name);
    m_tvCarColor = (TextView) findViewById(R.id.tv_car_color);
    m_tvCarProvince = (TextView) findViewById(R.id.tv_car_province);
    m_tvCarCity = (TextView) findViewById(R.id.tv_car_city);
    m_tvCarOil = (TextView) findViewById(R.id.tv_car_oil);
    m_tvCarOilType = (TextView) findViewById(R.id.tv_car_oil_type);
    m_btnSubmit = (TextView) findViewById(R.id.btn_submit);
    m_rgSex = (RadioGroup) findViewById(R.id.rg_sex);
    m_rbSexBoy = (RadioButton) findViewById(R.id.rb_boy);
    m_rbSexGirl = (RadioButton) findViewById(R.id.rb_girl);
    // The listener is attached before getResponseHandler calls setChecked, so those calls also run
    // OnRGChanged.
    m_rgSex.setOnCheckedChangeListener(OnRGChanged);

    m_btnBack = (ImageView) findViewById(R.id.btn_back);

    m_edtOwnerName.addTextChangedListener(OnEditWatcherOwnerName);
    m_edtCarNumber.addTextChangedListener(OnEditWatcherCarNumber);
    m_tvCarName.setOnClickListener(OnTVClick);
    m_tvCarColor.setOnClickListener(OnTVClick);
    m_tvCarProvince.setOnClickListener(OnTVClick);
    m_tvCarCity.setOnClickListener(OnTVClick);
    m_tvCarOil.setOnClickListener(OnTVClick);
    m_tvCarOilType.setOnClickListener(OnTVClick);
    m_btnSubmit.setOnClickListener(OnSubmit);
    m_btnBack.setOnClickListener(OnBackClick);
    m_tv_ls_user_fwxy = (TextView) findViewById(R.id.tv_ls_user_fwxy);
    m_tv_ls_user_fwxy.setOnClickListener(OnfwxyClick);

    // Empty strings let CheckSubmit call equals() before the server reply arrives. Once
    // getResponseHandler replaces user_car, it restores these defaults for any missing field.
    user_car=new tx_app_user_car();
    user_car.setCar_province("");
    user_car.setCar_city("");
    user_car.setCar_brand("");
    user_car.setCar_model("");
    user_car.setCar_color("");
    // The user id is set up front because OnSubmit sends this model even if the car request fails.
    user_car.setUser_id(m_app.GetUser().getId());
    // Both requests go out together and their replies may arrive in either order. The lock in
    // userInfoResponseHandler and the filling in getResponseHandler touch different view
    // properties, so the order does not change the result.
    getUserInfo();
    getMyCarInfo();
  }
  private View.OnClickListener OnfwxyClick = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Opens the terms page in WebkitActivity, passing an empty "from", a title and the page
      // address in the extras Bundle.
      Bundle bd = new Bundle();
      Intent intent = new Intent(DriverVerificationModifyActivity.this, WebkitActivity.class);
      bd.putString("from", "");
      bd.putString("title", "服务协议");
      bd.putString("url", "http://txapp.example/app/tx0002.html ");

      intent.putExtras(bd);
      startActivity(intent);
    }
  };
  View.OnClickListener OnBackClick=new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      finish();
    }
  };
  RadioGroup.OnCheckedChangeListener OnRGChanged=new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
      // Any id other than the two buttons leaves the sex unchanged. The stored strings are the
      // only two values OnSubmit accepts.
      switch(i){
        case R.id.rb_girl:
          user_car.setCar_owner_sex("女");
          break;
        case R.id.rb_boy:
          user_car.setCar_owner_sex("男");
          break;
      }
    }
  };
  private void getMyCarInfo() {
    RequestParams params = new RequestParams();
    // Every request to the server carries the current user's id and token from the application.
    params.put("userid", m_app.GetApp().GetUser().getId());
    params.put("token", m_app.GetApp().GetUser().getToken());
    TXAsyncHttpClient.post(getURL, params, getResponseHandler);
  }

  AsyncHttpResponseHandler getResponseHandler = new AsyncHttpResponseHandler() {
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      // The same body is parsed twice: first as an error object, and only when its error code is
      // null as the car record.
      String str = new String(responseBody);
      try {
        tx_errorcode errortypemsg = fastjson_helper
                .deserialize(str, tx_errorcode.class);
        if (errortypemsg.getErrorcode() != null) {
          Toast.makeText(c, errortypemsg.getErrormsg(),
                  Toast.LENGTH_SHORT).show();
        } else {
          user_car = fastjson_helper
                  .deserialize(str, tx_app_user_car.class);
          // Fields the server omits come back null. They are reset to empty so that the equals()
          // calls in CheckSubmit cannot throw.
          if (user_car.getCar_province() == null) user_car.setCar_province("");
          if (user_car.getCar_city() == null) user_car.setCar_city("");
          if (user_car.getCar_brand() == null) user_car.setCar_brand("");
          if (user_car.getCar_model() == null) user_car.setCar_model("");
          if (user_car.getCar_color() == null) user_car.setCar_color("");
          String carown = user_car.getCar_owner_name();
          String carnumber = user_car.getCar_number();
          m_edtCarNumber.setText(carnumber);
          m_edtOwnerName.setText(carown);
          // Sex is taken from the app's user record, not the car record. setChecked also fires
          // OnRGChanged, and the setter that follows leaves the same value in the model either
          // way.
          if(m_app.GetApp().GetUser().getSex().equalsIgnoreCase("男")){
            m_rbSexBoy.setChecked(true);
            m_rbSexGirl.setChecked(false);
            user_car.setCar_owner_sex("男");
          }else {
            m_rbSexGirl.setChecked(true);
            m_rbSexBoy.setChecked(false);
            user_car.setCar_owner_sex("女");
          }
          m_tvCarProvince.setText(user_car.getCar_province());
          m_tvCarCity.setText(user_car.getCar_city());
          m_tvCarName.setText(user_car.getCar_model());
          m_tvCarColor.setText(user_car.getCar_color());
          // Appends the unit to the stored number, e.g. 10 becomes "10L/100公里", matching the text
          // of the dialog items.
          m_tvCarOil.setText(user_car.getCar_oil()+"L/100公里");
          int carOilType = user_car.getCar_oil_type();
          String carOilTypeString = "93(京92号)";
          // Any nonzero oil type shows the second grade. onListItemSelected stores 0 for the first
          // item and 1 for the second.
          if (carOilType != 0) {
            carOilTypeString = "97(京95号)";
          }
          m_tvCarOilType.setText(carOilTypeString);
          // Re-evaluates the submit button now that the server values have replaced the empty
          // defaults.
          CheckSubmit();
        }
      } catch (Exception e) {

      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
    }
  };

  View.OnClickListener OnSubmit = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // These checks read the values CheckSubmit last copied from the text fields. A one-character
      // owner name or a four-character plate gets a toast, and nothing is sent.
      if (user_car.getCar_owner_name().length() < 2) {
        Toast.makeText(DriverVerificationModifyActivity.this, "请输入真实有效的车辆所有人！",
                Toast.LENGTH_LONG).show();
        return;
      } else if (user_car.getCar_number().length() < 5) {
        Toast.makeText(DriverVerificationModifyActivity.this, "请输入真实有效的车牌号！",
                Toast.LENGTH_LONG).show();
        return;
      } else if (!user_car.getCar_owner_sex().equals("男")&&!user_car.getCar_owner_sex().equals("女")){
        Toast.makeText(DriverVerificationModifyActivity.this, "请选择您的性别",
                Toast.LENGTH_LONG).show();
        return;
      }
      RequestParams updateparams = new RequestParams();
      updateparams.put("userid", m_app.GetApp().GetUser().getId());
      updateparams.put("token", m_app.GetApp().GetUser().getToken());
      // The whole model goes as one JSON string under "params", next to the id and token.
      String user_carJson = fastjson_helper.serialize(user_car);
      updateparams.put("params", user_carJson);
      TXAsyncHttpClient.post(updateURL, updateparams,
              updateResponseHandler);
    }
  };

  AsyncHttpResponseHandler updateResponseHandler = new AsyncHttpResponseHandler() {
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      String str = new String(responseBody);
      try {
        tx_errorcode errortypemsg = fastjson_helper
                .deserialize(str, tx_errorcode.class);
        if (errortypemsg.getErrorcode() != null) {
          Toast.makeText(DriverVerificationModifyActivity.this,
                  errortypemsg.getErrormsg(), Toast.LENGTH_SHORT).show();
        } else {
          // A successful reply is read as the updated user. It is written to the local user table,
          // and the in-memory user is then refreshed so that later screens see the change.
          tx_app_user user = fastjson_helper.deserialize(str, tx_app_user.class);
          SQLiteDatabase db = m_app.GetDBW();
          DBTbUser tbUser = new DBTbUser();
          tbUser.Update(db, user);
          m_app.RefreshUser();

          finish();
          Toast.makeText(DriverVerificationModifyActivity.this, "修改成功",
                  Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {}
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
    }
  };

  View.OnClickListener OnTVClick = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // One listener serves all six picker fields and dispatches on the clicked view id.
      switch (view.getId()) {
        case R.id.tv_car_name:
          Intent intent = new Intent(DriverVerificationModifyActivity.this,
                  SelectCarActivity.class);
          // The chosen car comes back through onActivityResult under REQUEST_ACTIVITY.
          startActivityForResult(intent, REQUEST_ACTIVITY);
          break;
        case R.id.tv_car_color:
          m_singleListDlg.setTitle("车身颜色");
          m_singleListDlg
                  .setItems(new String[] { "黑色", "白色", "灰色", "银色", "红色", "黄色",
                          "紫色", "蓝色", "绿色", "橙色", "棕色", "褐色", "米色", "青色", "浅灰色",
                          "深灰色", "淡蓝色", "草绿色", "酒红色", "桃红色", "香槟色", "其他色", });
          m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_COLOR);
          m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          m_singleListDlg.setCancelButtonText(android.R.string.cancel);
          // Preselects position 0 (黑色). The other cases choose their own default: 5 (鲁), 1 (B), 4
          // (10L/100公里) and 0.
          m_singleListDlg.setCheckedItems(new int[] { 0 });
          m_singleListDlg.show();
          break;
        case R.id.tv_car_province:
          m_singleListDlg.setTitle("车牌省标识");
          m_singleListDlg.setItems(new String[] { "京", "沪", "津", "渝", "广", "鲁" });
          m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_PROVINCE);
          m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          m_singleListDlg.setCancelButtonText(android.R.string.cancel);
          m_singleListDlg.setCheckedItems(new int[] { 5 });
          m_singleListDlg.show();
          break;
        case R.id.tv_car_city:
          m_singleListDlg.setTitle("车牌市标识");
          m_singleListDlg.setItems(new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I",
                  "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", });
          m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_CITY);
          m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          m_singleListDlg.setCancelButtonText(android.R.string.cancel);
          m_singleListDlg.setCheckedItems(new int[] { 1 });
          m_singleListDlg.show();
          break;
        case R.id.tv_car_oil:
          m_singleListDlg.setTitle("注：油耗成本将影响每位乘客分摊封顶价");
          // Twenty items, from 6 to 25 in steps of one. The position-to-litres mapping in
          // onListItemSelected depends on this exact order.
          m_singleListDlg.setItems(new String[] { "6L/100公里", "7L/100公里", "8L/100公里",
                  "9L/100公里", "10L/100公里", "11L/100公里", "12L/100公里", "13L/100公里",
                  "14L/100公里", "15L/100公里", "16L/100公里", "17L/100公里", "18L/100公里",
                  "19L/100公里", "20L/100公里", "21L/100公里", "22L/100公里", "23L/100公里",
                  "24L/100公里", "25L/100公里", });
          m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL);
          m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          m_singleListDlg.setConfirmButtonText(android.R.string.ok);
          m_singleListDlg.setCancelButtonText(android.R.string.cancel);
          m_singleListDlg.setCheckedItems(new int[] { 4 });
          m_singleListDlg.show();
          break;
        case R.id.tv_car_oil_type:
          m_singleListDlg.setTitle("选择加油油品");
          m_singleListDlg.setItems(new String[] { "93（京92号）", "97（京95号）", });
          m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL_TYPE);
          m_singleListDlg.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          m_singleListDlg.setConfirmButtonText(android.R.string.ok);
          m_singleListDlg.setCancelButtonText(android.R.string.cancel);
          m_singleListDlg.setCheckedItems(new int[] { 0 });
          m_singleListDlg.show();
          break;
      }
      // This runs right after show(), before the user has chosen anything. The choice itself
      // re-runs CheckSubmit in onListItemSelected.
      CheckSubmit();
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_ACTIVITY:
        // A cancelled picker leaves the model untouched, but CheckSubmit below still runs for
        // every request code.
        if (resultCode == RESULT_OK) {
          Bundle bd = data.getExtras();
          // The picker returns a parcelable TXTbCars under "TXBundle". Its parent name is stored
          // as the brand and its name as the model, and only the model is shown.
          TXTbCars car = bd.getParcelable("TXBundle");
          user_car.setCar_id(car.getCar_id());
          user_car.setCar_brand(car.getParentname());
          user_car.setCar_model(car.getName());
          m_tvCarName.setText(user_car.getCar_model());
        }
        break;
      default:
        break;
    }
    CheckSubmit();
  }

  private TextWatcher OnEditWatcherOwnerName = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Each edit recomputes the submit state, because CheckSubmit is also where the field text is
      // copied into user_car.
      CheckSubmit();
    }
  };

  private TextWatcher OnEditWatcherCarNumber = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The watcher detaches itself first, because setText would otherwise call this same method
      // again without end. setSelection puts the cursor back at the end, so typing "b12" shows
      // "B12" with the cursor after the 2.
      m_edtCarNumber.removeTextChangedListener(this);
      m_edtCarNumber.setText(s.toString().toUpperCase());
      m_edtCarNumber.setSelection(s.toString().length());
      m_edtCarNumber.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      CheckSubmit();
    }
  };

  private boolean CheckSubmit() {
    // Concatenating with "" turns the Editable into a String, so an empty field gives "" rather
    // than null.
    user_car.setCar_owner_name("" + m_edtOwnerName.getText());
    user_car.setCar_number("" + m_edtCarNumber.getText());
    boolean bSubmit=true;
    if(user_car.getCar_owner_name().equals(""))bSubmit=false;
    if(user_car.getCar_brand().equals(""))bSubmit=false;
    if(user_car.getCar_model().equals(""))bSubmit=false;
    if(user_car.getCar_color().equals(""))bSubmit=false;
    if(user_car.getCar_province().equals(""))bSubmit=false;
    if(user_car.getCar_city().equals(""))bSubmit=false;
    if(user_car.getCar_number().equals(""))bSubmit=false;
    // Oil and oil type are checked against their on-screen labels, not the model: while a label
    // still shows its placeholder text, no value counts as chosen.
    if(m_tvCarOil.getText().equals("车辆油耗"))bSubmit=false;
    if(m_tvCarOilType.getText().equals("加油油品"))bSubmit=false;

    // This is the only gate on the button. OnSubmit adds stricter length checks and the sex check
    // on top of it.
    m_btnSubmit.setEnabled(bSubmit);
    return bSubmit;
  }

  @Override
  public void onListItemSelected(CharSequence value, int number, int requestCode) {
    // number is the zero-based position of the chosen item, and value is its text.
    switch (requestCode) {
      case REQUEST_LIST_SINGLE_COLOR:
        user_car.setCar_color("" + value);
        m_tvCarColor.setText(value);
        break;
      case REQUEST_LIST_SINGLE_PROVINCE:
        user_car.setCar_province("" + value);
        m_tvCarProvince.setText(value);
        break;
      case REQUEST_LIST_SINGLE_CITY:
        user_car.setCar_city("" + value);
        m_tvCarCity.setText(value);
        break;
      case REQUEST_LIST_SINGLE_OIL:
        // list starts at 6L/100km
        user_car.setCar_oil((number + 6));
        m_tvCarOil.setText(value);
        break;
      case REQUEST_LIST_SINGLE_OIL_TYPE:
        // The position is stored as is: 0 for the first grade, 1 for the second.
        // getResponseHandler reads it back as zero or nonzero.
        user_car.setCar_oil_type(number);
        m_tvCarOilType.setText(value);
        break;
    }
    CheckSubmit();
  }

  /**
   * Only single selection is used. The callbacks from here down exist to satisfy the interfaces
   * and do nothing.
   */
  @Override
  public void onCancelled(int requestCode) {
  }

  @Override
  public void onListItemsSelected(CharSequence[] values, int[] positions,
                                  int requestCode) {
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
   * Fetches the user record, whose verification state decides whether the car fields stay
   * editable.
   */
  private void getUserInfo(){
    RequestParams params = new RequestParams();
    params.put("userid", TXApplication.GetApp().GetUser().getId());
    params.put("token", TXApplication.GetApp().GetUser().getToken());
    TXAsyncHttpClient.post(userinfoUrl, params, userInfoResponseHandler);
  }
  AsyncHttpResponseHandler userInfoResponseHandler = new
          AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
              String strJson = new String(responseBody);
              try {
                tx_errorcode errortypemsg = fastjson_helper.deserialize(strJson,
                        tx_errorcode.class);
                if (errortypemsg.getErrorcode() != null) {
                  Toast.makeText(DriverVerificationModifyActivity.this, errortypemsg.getErrormsg(),
                          Toast.LENGTH_SHORT).show();
                } else {
                  tx_app_user user = fastjson_helper.deserialize(strJson, tx_app_user.class);
                  int car_rerification = user.getDriver_rerification();
                  // lock car details while verification is in state 2 or 3
                  if (car_rerification == 2 || car_rerification == 3) {
                    m_edtOwnerName.setFocusable(false);
                    m_edtOwnerName.setEnabled(false);
                    m_edtCarNumber.setFocusable(false);
                    m_edtCarNumber.setEnabled(false);
                    m_tvCarName.setClickable(false);
                    m_tvCarName.setEnabled(false);
                    m_tvCarName.setTextColor(Color.parseColor("#cccccc"));
                    m_tvCarColor.setClickable(false);
                    m_tvCarColor.setEnabled(false);
                    m_tvCarColor.setTextColor(Color.parseColor("#cccccc"));
                    m_tvCarProvince.setClickable(false);
                    m_tvCarProvince.setEnabled(false);
                    m_tvCarCity.setClickable(false);
                    m_tvCarCity.setEnabled(false);

                    // The group and both of its buttons are disabled one by one, because disabling
                    // a ViewGroup does not disable its children.
                    m_rgSex.setClickable(false);
                    m_rgSex.setEnabled(false);
                    m_rbSexBoy.setClickable(false);
                    m_rbSexBoy.setEnabled(false);
                    m_rbSexGirl.setClickable(false);
                    m_rbSexGirl.setEnabled(false);
                  }
                }
              } catch (Exception e) {

              }
            }

            // A failed request leaves every field editable.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }

          };
}
