/*
 * Lets a driver edit the stored car record and upload a new head photo. onCreate wires the views
 * and shows a loading dialog, then getUserInfo fetches the user, locks the identity fields when
 * the verification status is 2 or 3, and chains into getMyCarInfo, which fills the form and hides
 * the dialog. Every edit lands in the shared user_car object: CheckSubmit copies the two text
 * fields into it and enables submit only when all required fields are set, and OnSubmit validates
 * lengths before sending it with driverManager.updateCar. Province, city, oil and oil grade come
 * from one reused list dialog, routed by request code in onListItemSelected. The photo path runs
 * camera or gallery, then crop, then upload.
 */
package com.melsator.txapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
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
import com.melsator.txapp.manager.datamanager.DriverVerificationManager;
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

public class DriverVerificationModifyActivity extends FragmentActivity implements ISimpleDialogListener, ISimpleDialogCancelListener, IListDialogListener, IMultiChoiceListDialogListener {
    private static final String PHOTO_FILE_NAME = "tx_temp_photo.jpg";
    // 请求码
    private static final int REQUEST_ACTIVITY = 0;
    /**
     * Request codes 1 to 4 go to the shared list dialog and come back in onListItemSelected to say
     * which picker answered. REQUEST_ACTIVITY (0) marks the car-selection screen's result in
     * onActivityResult.
     */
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
    private TextView m_tvCarOil = null;
    private TextView m_btnSubmit = null;
    private RadioGroup m_rgSex = null;
    private RadioButton m_rbSexBoy = null;
    private RadioButton m_rbSexGirl = null;
    private LinearLayout m_btnBack = null;
    private ImageView m_imgHeadPhoto;
    private ImageLoader m_imageLoader;
    private TXPopListMenu m_popup;
    private ListView m_listPopup;
    private TextView m_tv_ls_user_fwxy = null;
    private ProgressDialog pd;    //拼命加载

    /**
     * One builder serves all four pickers, so each caller sets the title, items, request code,
     * choice mode and checked item again before show().
     */
    private ListDialogFragment.SimpleListDialogBuilder m_singleListDlg = null;
    /**
     * Context used for the toasts, dialogs and intents throughout the screen.
     */
    private Context c = this;

    /**
     * The car record being edited. onCreate creates it blank with empty strings, so CheckSubmit's
     * equals("") checks have values to compare. getMyCarInfo later replaces it with the server's
     * copy.
     */
    private sc_car_info user_car;
    private UserManager userManager = new UserManager();
    private DriverVerificationManager driverManager = new DriverVerificationManager();

    private File m_tempFile;
    /**
     * Rounded crop result, kept from the AC_CUT branch until upload() compresses and sends it.
     */
    private Bitmap m_bitmap;
    private final int AC_USER_TYPE = 10;
    /**
     * Photo-flow request codes. Their values (10 to 13) differ from the dialog and car codes (0 to
     * 4), so one switch in onActivityResult can tell every result apart.
     */
    private final int AC_CAMERA = 11;
    private final int AC_GALLERY = 12;
    private final int AC_CUT = 13;
    /**
     * Set by crop() to the file the crop activity writes. The AC_CUT branch reads the image back
     * from it, so crop() must have run before that result arrives.
     */
    private Uri uritempFile = null;


    /**
     * Opens the service-agreement page in WebkitActivity, passing "from", "title" and "url" in the
     * extras bundle.
     */
    private View.OnClickListener OnfwxyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bd = new Bundle();
            Intent intent = new Intent(c, WebkitActivity.class);
            bd.putString("from", "");
            bd.putString("title", "服务协议");
            bd.putString("url", "http://carpool.example/app/tx0002.html ");
            intent.putExtras(bd);
            startActivity(intent);
        }
    };

    View.OnClickListener OnBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Writes the chosen sex to user_car. Any id other than the two buttons, such as -1 when the
     * group is cleared, leaves the stored value unchanged.
     */
    RadioGroup.OnCheckedChangeListener OnRGChanged = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
                case R.id.rb_boy:
                    user_car.setCar_owner_sex("男");
                    break;
                case R.id.rb_girl:
                    user_car.setCar_owner_sex("女");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Values are read from user_car, which CheckSubmit keeps in step with the edit texts. The
     * checks run in order, and the first one that fails shows its toast and sends nothing.
     */
    View.OnClickListener OnSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The owner name needs at least 2 characters and the plate at least 5: a 4-character
            // plate such as "A123" is rejected here even though the button was enabled.
            if (user_car.getCar_owner_name().length() < 2) {
                Toast.makeText(c, "请输入真实有效的车辆所有人！", Toast.LENGTH_LONG).show();
            } else if (user_car.getCar_number().length() < 5) {
                Toast.makeText(c, "请输入真实有效的车牌号！", Toast.LENGTH_LONG).show();
            } else if (!user_car.getCar_owner_sex().equals("男") && !user_car.getCar_owner_sex().equals("女")) {
                Toast.makeText(c, "请选择您的性别", Toast.LENGTH_LONG).show();
            } else {

                driverManager.updateCar(user_car);
                // On success the screen closes and a toast confirms the change. Failure and server
                // error codes only toast and leave the form open for another try.
                driverManager.setCallBack2(new ICallBack() {
                    @Override
                    public void success(Object object) {

                        finish();
                        Toast.makeText(c, "修改成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void failure() {
                        Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void error(sc_errorcode errorcode) {
                        Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Dispatches by view id: the photo popup, the car-selection screen, or one of the list
     * pickers. CheckSubmit then runs after every click.
     */
    View.OnClickListener OnTVClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_head_photo:
                    // Shows the photo menu centred and dims the window to 0.8 alpha. The popup's
                    // dismiss listener set in onCreate restores full opacity.
                    m_popup.showAtLocation(v, Gravity.CENTER, 50, 50);
                    backgroundAlpha(0.8f);
                    break;
                case R.id.tv_car_name:
                    // 启动车品牌选择界面
                    Intent intent = new Intent(DriverVerificationModifyActivity.this, SelectCarActivity.class);
                    // The chosen car returns through onActivityResult under REQUEST_ACTIVITY.
                    startActivityForResult(intent, REQUEST_ACTIVITY);
                    break;
                case R.id.tv_car_province:
                    m_singleListDlg.setTitle("车牌省标识");
                    m_singleListDlg.setItems(new String[]{"京", "津", "沪", "渝", "鲁", "冀", "豫", "云", "辽", "晋", "湘", "皖", "鄂", "苏", "浙", "赣", "新", "桂", "甘", "黑", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼", "港", "澳", "台"});
                    m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_PROVINCE);
                    m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    m_singleListDlg.setCheckedItems(new int[]{4});
                    m_singleListDlg.setCancelButtonText(android.R.string.cancel);
                    m_singleListDlg.show();
                    break;
                case R.id.tv_car_city:
                    m_singleListDlg.setTitle("车牌市标识");
                    m_singleListDlg.setItems(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"});
                    m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_CITY);
                    m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    m_singleListDlg.setCheckedItems(new int[]{1});
                    m_singleListDlg.setCancelButtonText(android.R.string.cancel);
                    m_singleListDlg.show();
                    break;
                case R.id.tv_car_oil:
                    m_singleListDlg.setTitle("注：油耗成本将影响每位乘客分摊封顶价");
                    // Twenty entries from 6 to 25 L per 100 km. onListItemSelected turns position
                    // i into i + 6 litres, so the preselected position 4 stands for 10 L.
                    m_singleListDlg.setItems(new String[]{"6L/100公里", "7L/100公里", "8L/100公里", "9L/100公里", "10L/100公里",
                            "11L/100公里", "12L/100公里", "13L/100公里", "14L/100公里", "15L/100公里", "16L/100公里", "17L/100公里", "18L/100公里",
                            "19L/100公里", "20L/100公里", "21L/100公里", "22L/100公里", "23L/100公里", "24L/100公里", "25L/100公里"});
                    m_singleListDlg.setRequestCode(REQUEST_LIST_SINGLE_OIL);
                    m_singleListDlg.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    m_singleListDlg.setConfirmButtonText(android.R.string.ok);
                    m_singleListDlg.setCancelButtonText(android.R.string.cancel);
                    m_singleListDlg.setCheckedItems(new int[]{4});
                    m_singleListDlg.show();
                    break;
                default:
                    break;
            }
            // This runs right after a dialog or activity is launched, so it sees the state before
            // the choice. The choice itself triggers CheckSubmit again in onListItemSelected or
            // onActivityResult.
            CheckSubmit();
        }
    };

    /**
     * Only re-evaluates the submit button after each edit of the owner name.
     */
    private TextWatcher OnEditWatcherOwnerName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            CheckSubmit();
        }
    };

    private TextWatcher OnEditWatcherCarNumber = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The watcher removes itself before setText, because setText would call onTextChanged
            // again and recurse without end. It re-adds itself afterwards. The cursor goes to the
            // end, so typing "ab" leaves "AB" with the caret after B.
            m_edtCarNumber.removeTextChangedListener(this);
            m_edtCarNumber.setText(charSequence.toString().toUpperCase());
            m_edtCarNumber.setSelection(charSequence.toString().length());
            m_edtCarNumber.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // CheckSubmit then copies the upper-cased plate into user_car.
            CheckSubmit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_app = (TXApplication) getApplication();
        setContentView(R.layout.activity_driver_verification);
        m_singleListDlg = ListDialogFragment.createBuilder(this, getSupportFragmentManager());
        // Shown at start and hidden only in getMyCarInfo's success branch. It is cancelable, so
        // the back key can dismiss it. The failure paths only toast and leave it showing.
        pd = ProgressDialog.show(c, "", "拼命加载中...");
        pd.setCancelable(true);

        m_edtOwnerName = (EditText) findViewById(R.id.edt_owner_name);
        m_edtCarNumber = (EditText) findViewById(R.id.edt_car_number);
        m_tvCarName = (TextView) findViewById(R.id.tv_car_name);
        m_tvCarProvince = (TextView) findViewById(R.id.tv_car_province);
        m_tvCarCity = (TextView) findViewById(R.id.tv_car_city);
        m_tvCarOil = (TextView) findViewById(R.id.tv_car_oil);
        m_btnSubmit = (TextView) findViewById(R.id.btn_submit);
        m_rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        m_rbSexBoy = (RadioButton) findViewById(R.id.rb_boy);
        m_rbSexGirl = (RadioButton) findViewById(R.id.rb_girl);
        m_rgSex.setOnCheckedChangeListener(OnRGChanged);
        m_btnBack = (LinearLayout) findViewById(R.id.ll_back);
        m_imgHeadPhoto = (ImageView) findViewById(R.id.img_head_photo);
        m_imageLoader = ImageLoader.getInstance();

        m_edtOwnerName.addTextChangedListener(OnEditWatcherOwnerName);
        m_edtCarNumber.addTextChangedListener(OnEditWatcherCarNumber);
        m_tvCarName.setOnClickListener(OnTVClick);
        m_tvCarProvince.setOnClickListener(OnTVClick);
        m_tvCarCity.setOnClickListener(OnTVClick);
        m_tvCarOil.setOnClickListener(OnTVClick);
        m_imgHeadPhoto.setOnClickListener(OnTVClick);
        m_btnSubmit.setOnClickListener(OnSubmit);
        m_btnBack.setOnClickListener(OnBackClick);
        m_tv_ls_user_fwxy = (TextView) findViewById(R.id.tv_ls_user_fwxy);
        m_tv_ls_user_fwxy.setOnClickListener(OnfwxyClick);
        // Starts as a blank record so the submit check can run before the server data arrives. The
        // user id comes from the application's current user.
        user_car = new sc_car_info();
        user_car.setCar_province("");
        user_car.setCar_city("");
        user_car.setCar_brand("");
        user_car.setCar_model("");
        user_car.setCar_color("");
        user_car.setUser_id(m_app.GetUser().getId());


        // Starts the load chain: user info first, and then, inside its success callback, the car
        // info.
        getUserInfo();
        // Shows the current head photo from the server right away.
        initImageLoader();

        // m_listPopup must be assigned before BuildPopupListMenu, which sets its adapter.
        View popview = LayoutInflater.from(c).inflate(R.layout.tx_pop_list_menu_center, null);
        m_listPopup = (ListView) popview.findViewById(R.id.list_view);
        BuildPopupListMenu();
        m_listPopup.setOnItemClickListener(OnListItemClickMenu);

        m_popup = new TXPopListMenu(popview);
        m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Replaces user_car with the deserialized server record and fills the form. The setText calls
     * fire the text watchers, which upper-case the plate and copy both texts back into user_car.
     */
    private void getMyCarInfo() {
        driverManager.getCarInfo();
        driverManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String json = (String) object;
                user_car = fastjson_helper.deserialize(json, sc_car_info.class);
                String name = user_car.getCar_owner_name();
                String number = user_car.getCar_number();
                m_edtCarNumber.setText(number);
                m_edtOwnerName.setText(name);

                // Sex comes from the application user, not the car record, and is written into
                // user_car so the submit check accepts it. Any value other than the male one
                // selects the female button.
                if (TXApplication.GetApp().GetUser().getSex().equalsIgnoreCase("男")) {
                    m_rbSexBoy.setChecked(true);
                    m_rbSexGirl.setChecked(false);
                    user_car.setCar_owner_sex("男");
                } else {
                    m_rbSexGirl.setChecked(true);
                    m_rbSexBoy.setChecked(false);
                    user_car.setCar_owner_sex("女");
                }

                m_tvCarProvince.setText(user_car.getCar_province());
                m_tvCarCity.setText(user_car.getCar_city());
                // Shown as "model-color", the same format used after a new car is picked in
                // onActivityResult.
                m_tvCarName.setText(user_car.getCar_model() + "-" + user_car.getCar_color());
                int oil_type = user_car.getCar_oil_type();
                String oil_type_str;
                // Type 0 shows the first grade and any other value the second, matching positions
                // 0 and 1 of the oil-grade dialog.
                if (oil_type == 0) {
                    oil_type_str = "93(京92号)";
                } else {
                    oil_type_str = "97(京95号)";
                }

                // For example, oil 10 with type 0 shows "10L-#93(京92号)".
                m_tvCarOil.setText(user_car.getCar_oil() + "L-#" + oil_type_str);

                CheckSubmit();
                pd.hide();

            }

            @Override
            public void failure() {
                Toast.makeText(c, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(c, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes each result by its request code. CheckSubmit runs after every result, including
        // cancelled ones.
        switch (requestCode) {
            case REQUEST_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bd = data.getExtras();
                    // SelectCarActivity returns a tb_cars under "TXBundle" and a colour string
                    // under "carColor". The brand is taken from the car's parent name and the
                    // model from its name.
                    tb_cars car = bd.getParcelable("TXBundle");
                    String carColor = bd.getString("carColor");
                    user_car.setCar_id(car.getCar_id());
                    user_car.setCar_brand(car.getParentname());
                    user_car.setCar_model(car.getName());
                    user_car.setCar_color(carColor + "");

                    m_tvCarName.setText(user_car.getCar_model() + "-" + carColor);
                }
                break;
            case AC_CAMERA:
                // The camera result uses the thumbnail in the "data" extra. Inserting it into the
                // media store yields a content URI that crop() can hand to the crop activity.
                if (hasSdcard()) {
                    if (data != null) {
                        if (data.hasExtra("data")) {
                            Bitmap thumbnail = (Bitmap) data.getParcelableExtra("data");
                            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), thumbnail, null, null));
                            crop(uri);
                        }
                    } else {
                        Toast.makeText(c, "已取消", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(c, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;
            case AC_GALLERY:
                // The gallery's picked URI goes straight to crop(). A null intent means the user
                // backed out.
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                } else {
                    Toast.makeText(c, "已取消", Toast.LENGTH_SHORT).show();
                }
                break;
            case AC_CUT:
                // Only RESULT_OK continues. The cropped image is read from uritempFile, rounded,
                // and uploaded. The loading dialog shown here is dismissed deep inside upload's
                // success chain.
                if (resultCode != Activity.RESULT_OK)
                    break;
                try {
                    pd.setMessage("拼命加载中...");
                    pd.show();
                    Bitmap bitmap = ImagesUitls.getBitmapFromUri(uritempFile, c);
                    m_bitmap = TXCommon.toRoundBitmap(bitmap);
                    upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        CheckSubmit();
    }

    /**
     * Copies both edit texts into user_car, so it must run before OnSubmit reads them. The button
     * is enabled only when every string field is non-empty and the oil label no longer equals its
     * placeholder. For example, a missing city alone keeps it disabled.
     */
    private boolean CheckSubmit() {
        user_car.setCar_owner_name(m_edtOwnerName.getText() + "");
        user_car.setCar_number(m_edtCarNumber.getText() + "");

        boolean bSubmit = true;

        if (user_car.getCar_owner_name().equals(""))
            bSubmit = false;
        if (user_car.getCar_brand().equals(""))
            bSubmit = false;
        if (user_car.getCar_model().equals(""))
            bSubmit = false;
        if (user_car.getCar_color().equals(""))
            bSubmit = false;
        if (user_car.getCar_province().equals(""))
            bSubmit = false;
        if (user_car.getCar_city().equals(""))
            bSubmit = false;
        if (user_car.getCar_number().equals(""))
            bSubmit = false;
        if (m_tvCarOil.getText().equals("车辆油耗"))
            bSubmit = false;

        m_btnSubmit.setEnabled(bSubmit);
        return bSubmit;
    }

    @Override
    public void onListItemSelected(CharSequence value, int number, final int requestCode) {
        switch (requestCode) {
            case REQUEST_LIST_SINGLE_PROVINCE:
                user_car.setCar_province(value + "");
                m_tvCarProvince.setText(value);
                break;
            case REQUEST_LIST_SINGLE_CITY:
                user_car.setCar_city(value + "");
                m_tvCarCity.setText(value);
                break;
            case REQUEST_LIST_SINGLE_OIL:
                // The list starts at 6 L, so position 0 gives 6 and position 19 gives 25.
                user_car.setCar_oil(number + 6);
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
                user_car.setCar_oil_type(number);
                // For example, 12 litres with position 1 shows "12L-#97（京95号）".
                m_tvCarOil.setText(user_car.getCar_oil() + "L-#" + value);
                break;
        }
        CheckSubmit();
    }

    /**
     * The implemented dialog interfaces require these callbacks. Every picker here uses single
     * choice and acts only on item selection, so they are empty.
     */
    @Override
    public void onListItemsSelected(CharSequence[] values, int[] selectedPositions, int requestCode) {

    }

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
     * Status 2 or 3 disables owner name, plate, car, province, city and sex. The oil picker stays
     * editable.
     */
    private void getUserInfo() {
        userManager.getUserInfo();
        userManager.setCallBack(new ICallBack() {
            @Override
            public void success(Object object) {
                String json = (String) object;
                final sc_user app_user = fastjson_helper.deserialize(json, sc_user.class);
                final int status = app_user.getDriver_rerification();
                if (status == 2 || status == 3) {
                    m_edtOwnerName.setFocusable(false);
                    m_edtOwnerName.setEnabled(false);
                    m_edtCarNumber.setFocusable(false);
                    m_edtCarNumber.setEnabled(false);
                    m_tvCarName.setClickable(false);
                    m_tvCarName.setEnabled(false);
                    m_tvCarName.setTextColor(Color.parseColor("#cccccc"));
                    m_tvCarProvince.setClickable(false);
                    m_tvCarProvince.setEnabled(false);
                    m_tvCarCity.setClickable(false);
                    m_tvCarCity.setEnabled(false);
                    m_rgSex.setClickable(false);
                    m_rgSex.setEnabled(false);
                    m_rbSexBoy.setClickable(false);
                    m_rbSexBoy.setEnabled(false);
                    m_rbSexGirl.setClickable(false);
                    m_rbSexGirl.setEnabled(false);
                }

                // The car info is requested only after the user info succeeds. If the user request
                // fails, the loading dialog and the blank form remain.
                getMyCarInfo();
            }

            @Override
            public void failure() {
                Toast.makeText(DriverVerificationModifyActivity.this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(sc_errorcode errorcode) {
                Toast.makeText(DriverVerificationModifyActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * True only when external storage reports MEDIA_MOUNTED. A read-only mount does not count.
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    /**
     * Starts the system crop action at a square 1:1 ratio with a 100x100 JPEG output. Because
     * "return-data" is false, the image is written to uritempFile rather than returned in the
     * intent, and the AC_CUT branch reads it from there.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置为true才能裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);  //去除人脸检测
        intent.putExtra("return-data", false);
        // The same small.jpg in the external storage root is overwritten on every crop.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        startActivityForResult(intent, AC_CUT);
    }

    /**
     * Leaves the compressed bytes in baos for the caller and returns a decoded copy. inSampleSize
     * 4 gives a bitmap a quarter of the width and height.
     */
    private Bitmap compressImage(Bitmap image, int ksize, ByteArrayOutputStream baos) {
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        int hasSize = baos.toByteArray().length / 1024;

        if (hasSize > ksize) {
            baos.reset();      //清空baos
            // Integer arithmetic: for ksize 500 and an 800 KB first pass, 100/800 is 0, so options
            // becomes 0 and is clamped to 10. For 200 KB against ksize 100, it gives (100/200)*100
            // = 0, which is also clamped.
            options = (options / hasSize) * ksize;  //计算新的压缩比
            if (options <= 0)
                options = 10;
            image.compress(Bitmap.CompressFormat.PNG, options, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 4;     //缩放比
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, bitmapOptions);

        return bitmap;
    }

    public void upload() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            m_bitmap = compressImage(m_bitmap, 500, out);
            out.flush();
            out.close();
            // The Base64 payload is built from out, the compressed bytes, not from the bitmap that
            // compressImage returns.
            String photo = new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
            userManager.uploadHeadPhoto(photo);
            userManager.setCallBack2(new ICallBack() {

                @Override
                public void success(Object object) {
                    // After the upload succeeds, the user is fetched again, so the new head-photo
                    // file name can be stored locally before the image is reloaded.
                    userManager.getUserInfo();
                    userManager.setCallBack(new ICallBack() {
                        @Override
                        public void success(Object object) {
                            String json = (String) object;
                            sc_user app_user = fastjson_helper.deserialize(json, sc_user.class);
                            SQLiteDatabase dbUW = TXApplication.GetApp().GetUDBW();
                            DBUser dbUser = new DBUser();
                            // The refresh steps, including dismissing the loading dialog, run only
                            // when Update returns 0.
                            if (dbUser.Update(dbUW, app_user) == 0) {
                                TXApplication.GetApp().RefreshUser();
                                TXApplication.GetApp().GetUser().getHead_photo();
                                Log.v("headd", app_user.getHead_photo() + "===" + TXApplication.GetApp().GetUser().getHead_photo());
                                String user_id = TXApplication.GetApp().GetUser().getId();
                                // Both caches are cleared so the load below fetches the image
                                // from the server and does not return a cached copy.
                                m_imageLoader.clearDiskCache();
                                m_imageLoader.clearMemoryCache();
                                Log.v("headd- - -", TXApplication.GetApp().GetUser().getHead_photo());
                                String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
                                final String head_photo = TXApplication.GetApp().GetUser().getHead_photo();
                                // Per-user cache directory built from TXDefines.Dir, the package
                                // name and the user id. The downloaded photo is saved there under
                                // its server file name.
                                final String picpath = "/" + TXDefines.Dir + "/Android/data/" + TXDefines.pkName + "/" + user_id + "/cache/headphoto/";
                                // The image is loaded in the background and saved when it
                                // arrives.
                                m_imageLoader.loadImage(strImageUrl, TXApplication.getImageOptions(), new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        if (bitmap != null) {
                                            TXFileUtil.makeRootDirectory(picpath);
                                            TXFileUtil.saveBitmap(picpath, head_photo, bitmap);
                                        }
                                    }
                                });
                                // Redisplays the new photo in this screen now that the caches are
                                // empty. RefreshFragment lets the main screen pick up the change.
                                initImageLoader();
                                pd.dismiss();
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
                    // Upload failures only toast.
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
     * Entry order is camera, local image, view large. Positions 0, 1 and 2 must stay in step with
     * the switch in OnListItemClickMenu.
     */
    private void BuildPopupListMenu() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("item", "手机拍照");
        listItem.add(map);
        map = new HashMap<>();
        map.put("item", "本地图片");
        listItem.add(map);

        map = new HashMap<>();
        map.put("item", "查看大图");
        listItem.add(map);
        if (c != null) {
            SimpleAdapter listItemAdapter = new SimpleAdapter(c, listItem, R.layout.tx_list_menu_item, new String[]{"item"}, new int[]{R.id.item});
            m_listPopup.setAdapter(listItemAdapter);
        }
    }

    /**
     * Builds the URL from the current application user's head-photo file name, so it shows a new
     * photo only after RefreshUser has run.
     */
    private void initImageLoader() {
        String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
        m_imageLoader.displayImage(strImageUrl, m_imgHeadPhoto, TXApplication.getImageOptions());
    }

    /**
     * Dismissing first also restores the window alpha through the popup's dismiss listener.
     */
    AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            m_popup.dismiss();
            switch (position) {
                case 0:
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (hasSdcard()) {
                    }
                    // The result arrives under AC_CAMERA, where only the small "data" thumbnail is
                    // used.
                    startActivityForResult(camera, AC_CAMERA);
                    break;
                case 1:
                    Intent photo = new Intent(Intent.ACTION_PICK);
                    photo.setType("image/*");
                    startActivityForResult(photo, AC_GALLERY);
                    break;
                case 2:
                    final LayoutInflater inflaterDl = LayoutInflater.from(DriverVerificationModifyActivity.this);
                    View imgEntryView = inflaterDl.inflate(R.layout.dialog_photo_entry, null);
                    final AlertDialog dialog = new AlertDialog.Builder(DriverVerificationModifyActivity.this).create();
                    ImageView img1 = (ImageView) imgEntryView.findViewById(R.id.large_image);
                    String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
                    // This load passes no display options, unlike initImageLoader, and fills
                    // the image when done.
                    m_imageLoader.displayImage(strImageUrl, img1);
                    dialog.setView(imgEntryView);
                    dialog.show();
                    // 点击图片取消
                    imgEntryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            dialog.cancel();
                        }
                    });

                    break;

                default:
                    break;

            }
        }

    };

    // 用于控制窗口背景变暗或者恢复正常
    public void backgroundAlpha(float bgAlpha) {
        // Alpha runs from 0.0 to 1.0. The popup uses 0.8 while it is open and 1 once it is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics start here and are paired with StatService.onPause below, so each visit
        // is counted between the two calls.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


}
