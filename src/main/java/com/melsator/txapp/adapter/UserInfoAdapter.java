/*
 * Builds a profile list. Position 0 is a header with head photo, name, sex, city, age and star
 * sign from sc_user_detail, and each later position shows one list_title entry with the
 * list_detail entry at the same index, offset by one for the header. Tapping the head photo opens
 * a centered popup menu with three entries. Choosing one closes the popup and then starts the
 * camera, starts the gallery picker, or shows the current photo large in a dialog. Camera and
 * gallery results come back to the Activity's onActivityResult with the AC_ request codes. The
 * window dims while the popup shows and returns to full opacity when it closes.
 */
package com.melsator.txapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.BirthdaySelectActivity;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.view.TXPopListMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 生成用户个人信息适配器
 */

public class UserInfoAdapter extends BaseAdapter {

    /**
     * An Activity is needed rather than a plain Context, because the adapter calls getWindow and
     * startActivityForResult on it.
     */
    private Activity context;
    private List<String> list_title;
    private List<String> list_detail;
    /**
     * Expected to be non-null, since the header reads its fields directly, and each field goes
     * through string concatenation, so a null field becomes the text "null".
     */
    private sc_user_detail user_detail;
    private ImageLoader m_imageLoader;//图片加载器
    /**
     * These three fields are set only while the header row is built, so the photo listener and
     * popup menu depend on position 0 having been rendered, and each rebuild of the header
     * replaces them.
     */
    private ImageView m_imgHead;
    private TXPopListMenu m_popup = null;
    private ListView m_listPopup = null;
    private final int AC_USER_TYPE = 0;
    /**
     * Request codes passed to startActivityForResult so the Activity can tell a camera result from
     * a gallery result.
     */
    private final int AC_CAMERA = 1;
    private final int AC_GALLERY = 2;
    private final int AC_CUT = 3;
    //临时照片文件名
    private static final String PHOTO_FILE_NAME = "tx_temp_photo.jpg";

    public UserInfoAdapter(Activity context, List<String> list_title, List<String> list_detail, sc_user_detail user_detail) {
        this.context = context;
        this.list_title = list_title;
        this.list_detail = list_detail;
        this.user_detail = user_detail;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so three titles give four rows.
        return list_title.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return list_title.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        // The loader is the library's singleton, fetched on each call and used by initImageLoader
        // and the large-image dialog.
        m_imageLoader = ImageLoader.getInstance();
        if (position == 0) {
            // convertView is ignored, so every call inflates a new row, and a new header also
            // builds a new popup and menu list.
            ViewTopHolder holder_top = new ViewTopHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_userinfo_top, null);
            holder_top.img_head_photo = (ImageView) v.findViewById(R.id.img_head_photo);
            holder_top.img_head_photo.setOnClickListener(onPhotoClick);
            m_imgHead = holder_top.img_head_photo;
            View popview = LayoutInflater.from(context).inflate(R.layout.tx_pop_list_menu_center, null);
            m_listPopup = (ListView) popview.findViewById(R.id.list_view);
            // This must run after m_listPopup is assigned, since it sets the menu's adapter on
            // that list.
            BuildPopupListMenu();
            m_listPopup.setOnItemClickListener(OnListItemClickMenu);
            m_popup = new TXPopListMenu(popview);
            m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                }
            });
            // Needs m_imgHead and m_imageLoader set first, and it loads the logged-in application
            // user's photo, not one from user_detail.
            initImageLoader();
            //初始化顶部信息
            holder_top.tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
            holder_top.tv_user_star = (TextView) v.findViewById(R.id.tv_user_star);
            holder_top.tv_user_age = (TextView) v.findViewById(R.id.tv_user_age);
            holder_top.tv_user_sex = (TextView) v.findViewById(R.id.tv_user_sex);
            holder_top.tv_user_address = (TextView) v.findViewById(R.id.tv_user_address);
            v.setTag(holder_top);
            //计算年龄和星座
            String age = BirthdaySelectActivity.calculateDatePoor("" + user_detail.getUser_birthday());
            String star = BirthdaySelectActivity.getAstroByBirth("" + user_detail.getUser_birthday());

            holder_top.tv_user_name.setText("" + user_detail.getUser_name());
            holder_top.tv_user_sex.setText("" + user_detail.getUser_sex());
            // The city is shown only when its text is neither empty nor "null". Otherwise the view
            // keeps the visibility its layout gives it.
            if (!("" + user_detail.getUser_current_city()).equals("")
                    && !("" + user_detail.getUser_current_city()).equals("null")
                    && ("" + user_detail.getUser_current_city()) != null) {
                holder_top.tv_user_address.setVisibility(View.VISIBLE);
                holder_top.tv_user_address.setText("" + user_detail.getUser_current_city());
            }
            // An empty or "null" age hides the age view. Any other age is shown.
            if (age.equals("") || age.equals("null") || age == null)
                holder_top.tv_user_age.setVisibility(View.GONE);
            else {
                holder_top.tv_user_age.setVisibility(View.VISIBLE);
                holder_top.tv_user_age.setText(age);
            }

            if (!star.equals("") && !star.equals("null") && star != null) {
                holder_top.tv_user_star.setVisibility(View.VISIBLE);
                holder_top.tv_user_star.setText(star);
            }
        } else {
            ViewHolder holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_userinfo_detail, null);
            holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
            holder.tv_detail = (TextView) v.findViewById(R.id.tv_detail);
            // Detail rows read index position - 1, so row 1 shows the first title and detail.
            holder.tv_title.setText(list_title.get(position - 1));
            // A null, "null" or empty detail is shown as "未填".
            if (list_detail.get(position - 1) == null
                    || list_detail.get(position - 1).equals("null") || list_detail.get(position - 1).equals(""))
                holder.tv_detail.setText("未填");
            else
                holder.tv_detail.setText(list_detail.get(position - 1));
        }
        return v;
    }

    class ViewHolder {
        private TextView tv_title;
        private TextView tv_detail;
    }

    class ViewTopHolder {
        private TextView tv_user_name;
        private TextView tv_user_star;
        private TextView tv_user_age;
        private TextView tv_user_sex;
        private TextView tv_user_address;
        private ImageView img_head_photo;
    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // The alpha is applied to the Activity's whole window, where 1.0 is opaque and the popup
        // uses 0.8.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    //监听弹出窗口
    View.OnClickListener onPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is placed at the window center shifted by 50 pixels on each axis.
            m_popup.showAtLocation(v, Gravity.CENTER, 50, 50);
            backgroundAlpha(0.8f);
        }
    };

    //选择
    private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            m_popup.dismiss();
            // The positions follow the order in BuildPopupListMenu: 0 is camera, 1 is gallery, 2
            // is large image.
            switch (position) {
                case 0: {//手机拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (hasSdcard()) {
                    }
                    context.startActivityForResult(intent, AC_CAMERA);
                    break;
                }
                case 1: {//本地图片
                    Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                    intent2.setType("image/*");
                    context.startActivityForResult(intent2, AC_GALLERY);//打开相册
                    break;
                }
                case 2: {//查看大图
                    View imgEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_entry, null);
                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    ImageView img1 = (ImageView) imgEntryView.findViewById(R.id.large_image);

                    // The URL uses the same fixed path and file name as the header photo, so the
                    // dialog shows the same image at full size.
                    String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
                    // displayImage fetches and decodes off the UI thread, then sets the image.
                    m_imageLoader.displayImage(strImageUrl, img1);
                    dialog.setView(imgEntryView); // 自定义dialog
                    dialog.show();

                    // 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
                    imgEntryView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View paramView) {
                            dialog.cancel();
                        }
                    });
                    break;
                }
            }
        }
    };

    //判断是否有SD卡
    private boolean hasSdcard() {
        // Returns true only when external storage reports MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //构建图片PopupMenu
    private void BuildPopupListMenu() {
        // Each map stores its label under the key "item", which the SimpleAdapter below binds to
        // R.id.item in every menu row.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("item", "手机拍照");
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "本地图片");
        listItem.add(map);

        map = new HashMap<String, Object>();
        map.put("item", "查看大图");
        listItem.add(map);

        // Without a context no adapter is set, and the popup list stays empty.
        if (context != null) {
            SimpleAdapter listItemAdapter = new SimpleAdapter(context, listItem, R.layout.tx_list_menu_item,
                    new String[]{"item"},
                    new int[]{R.id.item});

            m_listPopup.setAdapter(listItemAdapter);
        }

    }

    //初始化图片加载器
    private void initImageLoader() {
        String strImageUrl = String.format("http://carpool.example/upload/images/headphoto/%s", TXApplication.GetApp().GetUser().getHead_photo());
        m_imageLoader.displayImage(strImageUrl, m_imgHead, TXApplication.GetApp().getImageOptions());
    }

}
