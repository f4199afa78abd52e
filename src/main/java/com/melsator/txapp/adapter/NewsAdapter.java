/*
 * Binds a list of tb_notify records to news rows, reusing each tx_listitem_news layout through a
 * ViewHolder kept in the view's tag. Each notify field holds either content or the sentinel "NO".
 * getView hides the matching view for "NO" and otherwise shows it with the text, or with an image
 * loaded by the Universal Image Loader singleton. setNotifyList and updateListView both swap in a
 * new list and refresh.
 */
package com.melsator.txapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.tb_notify;
import com.melsator.txapp.utils.TimeUtil;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private Context m_context;
    private List<tb_notify> m_list = null;
    private int m_focusItem = -1;
    /**
     * Filled in the constructor from the activity's default display, which is why the constructor
     * takes an Activity rather than a plain Context.
     */
    DisplayMetrics m_dm = null;
    private ImageLoader m_imageLoader;

    static final class ViewHolder {
        TextView tv_time;

        TextView tv_title;
        TextView tv_sub_title;
        LinearLayout ll_color_bar;

        TextView tv_text;
        ImageView img_text;

        TextView tv_button;
        ImageView img_notify;

        LinearLayout ll_bottom_button;
    }

    public NewsAdapter(Activity context, List<tb_notify> list) {
        m_context = context;
        m_list = list;
        m_imageLoader = ImageLoader.getInstance();
        m_dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(m_dm);
    }

    public void setNotifyList(List<tb_notify> list) {
        m_list = list;
        notifyDataSetChanged();
    }

    public void updateListView(List<tb_notify> list) {
        m_list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        final tb_notify uu = m_list.get(position);
        // Inflates the layout and looks up its views only for a new row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_news, null);

            holder.ll_color_bar = (LinearLayout) convertView.findViewById(R.id.ll_color_bar);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);

            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.img_text = (ImageView) convertView.findViewById(R.id.img_text);

            holder.tv_button = (TextView) convertView.findViewById(R.id.tv_button);
            holder.img_notify = (ImageView) convertView.findViewById(R.id.img_notify);

            holder.ll_bottom_button = (LinearLayout) convertView.findViewById(R.id.ll_bottom_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_time.setText(TimeUtil.getChatTime(uu.getNotify_time()));

        // Every notify field must be non-null because equals is called on it. Both branches set
        // the visibility, so a recycled row never keeps the previous item's hidden or shown state.
        if (uu.getNotify_text().equals("NO")) {
            holder.tv_text.setVisibility(View.GONE);
        } else {
            holder.tv_text.setVisibility(View.VISIBLE);
            holder.tv_text.setText(uu.getNotify_text());
        }

        if (uu.getNotify_title().equals("NO")) {
            holder.tv_title.setVisibility(View.GONE);
        } else {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(uu.getNotify_title());
        }

        if (uu.getNotify_sub_title().equals("NO")) {
            holder.tv_sub_title.setVisibility(View.GONE);
        } else {
            holder.tv_sub_title.setVisibility(View.VISIBLE);
            holder.tv_sub_title.setText(uu.getNotify_sub_title());
        }

        // Any value other than "NO" is treated as an image URI and loaded into img_text with the
        // application's standard image options.
        if (uu.getNotify_text_image().equals("NO")) {
            holder.img_text.setVisibility(View.GONE);
        } else {
            holder.img_text.setVisibility(View.VISIBLE);
            m_imageLoader.displayImage(uu.getNotify_text_image(), holder.img_text, TXApplication.GetApp().getImageOptions());
        }

        // The button text controls the whole bottom bar: "NO" hides ll_bottom_button together with
        // its label.
        if (uu.getNotify_button_text().equals("NO")) {
            holder.ll_bottom_button.setVisibility(View.GONE);
        } else {
            holder.ll_bottom_button.setVisibility(View.VISIBLE);
            holder.tv_button.setText(uu.getNotify_button_text());
        }

        if (uu.getNotify_image().equals("NO")) {
            holder.img_notify.setVisibility(View.GONE);
        } else {
            holder.img_notify.setVisibility(View.VISIBLE);
            // The notify icon is loaded with the application's active image options, which are
            // separate from the options used for the content image.
            m_imageLoader.displayImage(uu.getNotify_image(), holder.img_notify, TXApplication.GetApp().getActiveImageOptions());
        }

        return convertView;
    }

}
