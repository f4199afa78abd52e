/*
 * Builds the user profile tab: mobile number, role text, round head photo, and entries that open
 * account screens. onCreateView binds every entry to OnLLClick, which dispatches on the clicked
 * view's id. It also fills the role text and builds a two-item photo menu. The verification entry
 * first fetches the user record through UserManager, and applyResponseHandler picks the screen
 * from its verification status. A head-photo change runs camera or gallery, then crop, then a
 * rounded bitmap, then a Base64 PNG upload, and after a success reply the photo is reloaded.
 * Refresh re-reads the role when the stored user changes.
 */
package com.melsator.txapp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.DriverVerificationInfoActivity;
import com.melsator.txapp.activity.DriverVerificationRealActivity;
import com.melsator.txapp.activity.DriververificationRequestActivity;
import com.melsator.txapp.activity.IdentityChangeActivity;
import com.melsator.txapp.activity.UserInfoActivity;
import com.melsator.txapp.activity.UserLinesActivity;
import com.melsator.txapp.activity.UserPCBDActivity;
import com.melsator.txapp.activity.UserSetActivity;
import com.melsator.txapp.activity.UserSuggestActivity;
import com.melsator.txapp.activity.UserWalletActivity;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.TXAsyncHttpClient;
import com.melsator.txapp.manager.datamanager.UserManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_user;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.TXPopListMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class UserFragment extends Fragment {
    private TXApplication m_app = null;
    private View m_view;
    private LinearLayout m_llUserType;
    private TextView m_btn_UserType;
    private LinearLayout m_llUserLines;
    private LinearLayout m_ll_car_verification;
    private LinearLayout m_ll_justdriver;
    private LinearLayout m_llUserWallet;
    private LinearLayout m_llUserPCBD;
    private LinearLayout m_llUserSuggest;
    private LinearLayout m_llUserSet;
    private LinearLayout m_llUserInfo;
    private LinearLayout m_ll_car_info;
    private TextView m_tvMobile;
    private TextView m_tvLsUserType;
    private TextView m_tvUserType;

    /**
     * Filled from the user-info reply in applyResponseHandler and read there to choose a
     * verification screen.
     */
    private sc_user app_user;
    /**
     * A single instance per fragment. getuserinfo issues the request on it and attaches
     * applyResponseHandler as its callback.
     */
    private UserManager userManager = new UserManager();

    private ListView m_listPopup;
    private TXPopListMenu m_popup;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult to tell camera,
     * gallery and crop results apart.
     */
    private final int AC_USER_TYPE = 0;
    private final int AC_CAMERA = 1;
    private final int AC_GALLERY = 2;
    private final int AC_CUT = 3;

    /**
     * Assigned when a camera result arrives and deleted in the crop branch once the upload has
     * been started.
     */
    private File m_tempFile;
    /**
     * The camera writes to this name at the root of external storage, and onActivityResult
     * rebuilds the same path to crop it.
     */
    private static final String PHOTO_FILE_NAME = "tx_temp_photo.jpg";

    private DisplayImageOptions m_imageOptions;
    private ImageLoader m_imageLoader;

    private ImageView m_imgHead;

    private String userinfoUrl = "/user/getuserinfo.htm";

    private Bitmap m_bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        m_view = inflater.inflate(R.layout.fragment_user, container, false);

        m_app = (TXApplication)getActivity().getApplication();

        m_tvMobile = (TextView)m_view.findViewById(R.id.tv_mobile);
        m_tvUserType = (TextView)m_view.findViewById(R.id.tv_user_type);
        m_tvLsUserType = (TextView)m_view.findViewById(R.id.tv_ls_user_type);
        m_imgHead = (ImageView)m_view.findViewById(R.id.img_head_photo);

        m_llUserInfo = (LinearLayout)m_view.findViewById(R.id.ll_user_info);
        m_llUserInfo.setOnClickListener(OnLLClick);

        m_ll_car_verification=(LinearLayout)m_view.findViewById(R.id.ll_ls_car_verification);
        m_ll_car_verification.setOnClickListener(OnLLClick);

        m_btn_UserType = (TextView)m_view.findViewById(R.id.btn_ls_user_type);
        m_btn_UserType.setOnClickListener(OnLLClick);

        m_llUserLines = (LinearLayout)m_view.findViewById(R.id.ll_ls_user_lines);
        m_llUserLines.setOnClickListener(OnLLClick);

        m_llUserWallet = (LinearLayout)m_view.findViewById(R.id.ll_ls_user_wallet);
        m_llUserWallet.setOnClickListener(OnLLClick);

        m_llUserSuggest = (LinearLayout)m_view.findViewById(R.id.ll_ls_user_suggest);
        m_llUserSuggest.setOnClickListener(OnLLClick);

        m_llUserSet = (LinearLayout)m_view.findViewById(R.id.ll_ls_user_set);
        m_llUserSet.setOnClickListener(OnLLClick);

        m_llUserPCBD = (LinearLayout)m_view.findViewById(R.id.ll_ls_user_pcbd);
        m_llUserPCBD.setOnClickListener(OnLLClick);

        m_ll_car_info=(LinearLayout)m_view.findViewById(R.id.ll_ls_car_info);
        m_ll_car_info.setOnClickListener(OnLLClick);

        m_ll_justdriver=(LinearLayout)m_view.findViewById(R.id.ll_just_driver);

        m_tvMobile.setText(m_app.GetUser().getMobile());

        // Both calls read the stored user type, so they must run after m_ll_justdriver and the
        // role TextViews are bound above.
        checkUser();
        BuildUserType();

        // Inflated with no parent because it is hosted by TXPopListMenu, not by the fragment's
        // layout.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.tx_pop_list_menu_center, null);
        m_listPopup = (ListView)layout.findViewById(R.id.list_view);
        // Needs m_listPopup bound first, since it sets the adapter on that list. The item order it
        // builds fixes the positions handled in OnListItemClickMenu.
        BuildPopupListMenu();
        m_listPopup.setOnItemClickListener(OnListItemClickMenu);

        m_popup = new TXPopListMenu(layout);

        initImageLoader();

        return m_view;
    }

    //检查当前用户是否是车主 车主显示仅本地车主功能
    private void checkUser() {
        if(TXApplication.GetApp().GetUser().getUser_type()==1){
            m_ll_justdriver.setVisibility(View.VISIBLE);
        }else{
            m_ll_justdriver.setVisibility(View.GONE);
        }
    }

    private void initImageLoader() {
        m_imageLoader = ImageLoader.getInstance();
        // The head photo URL is built from the user's head_photo file name, as on the other
        // screens that show it.
        String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
        m_imageLoader.displayImage(strImageUrl, m_imgHead, TXApplication.getImageOptions());
    }

    /**
     * Intended for the host to call after the stored user changes. It re-applies role texts and
     * the driver-only section without recreating the view.
     */
    public void Refresh() {
        BuildUserType();
        checkUser();
    }

    /**
     * Only types 1 and 2 set text. Any other value leaves the role TextViews as they were.
     */
    public void BuildUserType() {
        if(m_app.GetUser().getUser_type() == 1) {
            m_tvUserType.setText("身份：车主");
            m_tvLsUserType.setText("切换拼车身份（现为车主）");
        }

        if(m_app.GetUser().getUser_type() == 2) {
            m_tvUserType.setText("身份：乘客");
            m_tvLsUserType.setText("切换拼车身份（现为乘客）");
        }

        m_app.GetUser().getId();

        m_tvMobile.setText(m_app.GetUser().getMobile());
    }

    private void getuserinfo() {
        // UserManager asks for the current user. The reply goes to applyResponseHandler, which
        // opens a verification screen.
        userManager.getUserInfo();
        userManager.setCallBack(applyResponseHandler);
    }

    ICallBack applyResponseHandler = new ICallBack() {
        @Override
        public void success(Object object) {

            // The callback delivers the raw reply body as a String, which is parsed twice below:
            // first for the error code, then as the full user.
            String rc = (String) object;
            try {
                sc_errorcode errorcode = fastjson_helper.deserialize(rc, sc_errorcode.class);
                if (errorcode != null) {
                    //返回的是对象，说明数据能正确解析
                    app_user=fastjson_helper.deserialize(rc, sc_user.class);

                    // Status 1 opens DriverVerificationRealActivity, while 2, 3 and 4 all open
                    // DriververificationRequestActivity.
                    int type=app_user.getDriver_rerification();
                    Intent intent = null;
                    switch (type){
                        case 1:
                            intent =new Intent(UserFragment.this.getActivity(), DriverVerificationRealActivity.class);
                            break;
                        case 2:
                            intent =new Intent(UserFragment.this.getActivity(), DriververificationRequestActivity.class);
                            break;

                        case 3://请重新申请，进入的是车主申请页面
                            intent =new Intent(UserFragment.this.getActivity(), DriververificationRequestActivity.class);
                            break;

                        case 4:
                            intent =new Intent(UserFragment.this.getActivity(), DriververificationRequestActivity.class);
                            break;
                    }

                    UserFragment.this.startActivity(intent);
                } else {
                    Toast.makeText(UserFragment.this.getActivity(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

            }
        }

        @Override
        public void failure() {

        }

        @Override
        public void error(sc_errorcode errorcode) {
            // Shows the server's message when UserManager reports a structured error.
            Toast.makeText(UserFragment.this.getActivity(), errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener OnLLClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // Only the identity-change branch uses the bundle. It tags the caller as
            // "UserFragment" so IdentityChangeActivity knows where it was opened from.
            Bundle bd = new Bundle();
            TXSerialParams params = new TXSerialParams();

            switch(view.getId())
            {
                case R.id.ll_user_info:
                {
                    intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.ll_ls_car_info:
                {
                    intent = new Intent(getActivity(), DriverVerificationInfoActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.ll_ls_car_verification:
                    // The verification entry opens no screen directly. The screen is chosen only
                    // after the user record comes back through applyResponseHandler.
                    getuserinfo();
                    break;
                case R.id.btn_ls_user_type:
                {
                    intent = new Intent(getActivity(), IdentityChangeActivity.class);
                    bd.putString("call_activity", "UserFragment");
                    intent.putExtras(bd);
                    // Started for a result under AC_USER_TYPE, unlike the other entries, which use
                    // plain startActivity.
                    startActivityForResult(intent, AC_USER_TYPE);
                }
                break;

                case R.id.ll_ls_user_wallet:
                {
                    intent = new Intent(getActivity(), UserWalletActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.ll_ls_user_lines:
                {
                    intent = new Intent(getActivity(), UserLinesActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.ll_ls_user_pcbd:
                {
                    intent = new Intent(getActivity(), UserPCBDActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.ll_ls_user_suggest:
                {
                    intent = new Intent(getActivity(), UserSuggestActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.ll_ls_user_set:
                {
                    intent = new Intent(getActivity(), UserSetActivity.class);
                    startActivity(intent);
                }
                break;

                default: break;
            }
        }
    };

    private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The menu is closed first so it does not stay above the camera or gallery app.
            m_popup.dismiss();

            // Positions follow BuildPopupListMenu: 0 is the camera entry and 1 is the gallery
            // entry.
            switch(position)
            {
                case 0:
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT is set only when external storage is mounted. Without it, the
                    // camera-result branch shows the no-storage toast instead of cropping.
                    if (hasSdcard()) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                    }
                    startActivityForResult(intent, AC_CAMERA);
                }
                break;

                case 1:
                {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, AC_GALLERY);
                }
                break;

                default: break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AC_CAMERA:
            {
                // A cancelled or failed capture is ignored, and nothing is cropped.
                if (resultCode != android.app.Activity.RESULT_OK)
                    break;
                if (hasSdcard())
                {
                    m_tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                    crop(Uri.fromFile(m_tempFile));
                }
                else
                {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
            }
            break;

            case AC_GALLERY:
            {
                // A cancelled pick returns null data, which is skipped. The result code is not
                // checked, so a non-null intent is always passed on to crop.
                if (data != null)
                {
                    Uri uri = data.getData();
                    crop(uri);
                }
            }
            break;

            case AC_CUT:
            {
                try {
                    // The cropper returns the bitmap inline under "data" because crop() asks for
                    // return-data.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    // Rounding happens before upload, so the server receives the already-circular
                    // image rather than the square crop.
                    m_bitmap = TXCommon.toRoundBitmap(bitmap);
                    upload();
                    // The bitmap has already been encoded into the request, so the source file can
                    // be removed while the upload is still in flight.
                    m_tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
                break;
        }
    }

    /**
     * Each row is a map with the single key "item", which the SimpleAdapter binds to R.id.item in
     * tx_list_menu_item.
     */
    private void BuildPopupListMenu() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("item", "手机拍照");
        listItem.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("item", "本地图片");
        listItem.add(map2);

        // The adapter needs a Context. When the fragment is not attached, the list is left without
        // items.
        if(this.getActivity() != null) {
            SimpleAdapter listItemAdapter = new SimpleAdapter(this.getActivity(), listItem, R.layout.tx_list_menu_item, new String[]{"item"}, new int[]{R.id.item});
            m_listPopup.setAdapter(listItemAdapter);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount or any other state returns false.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * Asks a crop activity for a square 1:1 region scaled to 250 by 250 pixels as PNG, returned
     * inline in the result intent under AC_CUT.
     */
    private void crop(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, AC_CUT);
    }

    public void upload() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
            m_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            byte[] bbb = out.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks, so the posted string contains
            // newlines between blocks.
            byte[] bb = Base64.encode(bbb, Base64.DEFAULT);

            String str = new String(bb);

            String stringUrl =String.format("/upload/imgheadphoto.htm");
            RequestParams params = new RequestParams();
            // The image travels as a plain form field together with the user's token and id.
            params.put("image", str);
            params.put("token", TXApplication.GetApp().GetUser().getToken());
            params.add("userid",TXApplication.GetApp().GetUser().getId());

            TXAsyncHttpClient.post(stringUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // Only an HTTP 200 reply is parsed; any other success status is ignored.
                    if (i == 200) {
                        try {
                            String outStr = new String(bytes);
                            sc_errorcode outData = fastjson_helper.deserialize(outStr, sc_errorcode.class);

                            // An errorcode of "0" means the server stored the photo. The new image
                            // is fetched from a URL built from the user id.
                            if (outData.getErrorcode().equals("0")) {
                                String strImageUrl = String.format("http://app.example/upload/images/headphoto/%s_base.png", TXApplication.GetApp().GetUser().getId());
                                // The new photo is loaded from a URL fixed by the user id, so both
                                // caches are cleared to stop the loader from serving the previous
                                // image.
                                m_imageLoader.clearDiskCache();
                                m_imageLoader.clearMemoryCache();
                                m_imageLoader.displayImage(strImageUrl, m_imgHead, m_imageOptions);
                            } else {
                                Toast.makeText(getActivity(), outData.getErrormsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // The HTTP status code is appended so the user sees which error the request
                    // hit.
                    Toast.makeText(getActivity(), "网络访问异常，错误码  > " + i, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
