/*
 * Binds notification records to one shared row layout. Each optional part whose value is the
 * marker "NO" is hidden; otherwise it is filled in, with text images and notify images loaded
 * through the shared ImageLoader. Views are looked up once per inflated row and cached in a
 * ViewHolder stored as the row's tag, so later binds only set content and visibility.
 */
package com.melsator.txapp.txadapter;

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
import com.melsator.txapp.tx_notify;
import com.melsator.txapp.util.TimeUtil;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private Context m_context;
	private List<tx_notify> m_list = null;
	private int        m_focusItem = -1;
    private ImageLoader m_imageLoader;
    DisplayMetrics m_dm = null;
	
    /**
     * Takes an Activity rather than a plain Context so the default display's metrics can be read
     * into m_dm at construction.
     */
    public NewsAdapter(Activity context, List<tx_notify> notifys) {
    	m_context = context;
    	m_list = notifys;
        m_imageLoader = ImageLoader.getInstance();
        m_dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(m_dm);
    }

    /**
     * Has the same effect as updateListView: it swaps the list reference and triggers a rebind.
     */
    public void setNotifyList(List<tx_notify> list) {
    	m_list = list;
        notifyDataSetChanged();    	
    }
    
    public void updateListView(List<tx_notify> list) {
    	m_list = list;
        notifyDataSetChanged();
    }

	public int getCount() {
		return m_list.size();
	}

	public Object getItem(int position) {
		return m_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		tx_notify notify = m_list.get(position);

		// View lookups happen only when a row is first inflated. Recycled rows reuse the holder
		// cached in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_news, null);
			
			holder.ll_color_bar = (LinearLayout)convertView.findViewById(R.id.ll_color_bar);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			
			holder.tv_sub_title = (TextView)convertView.findViewById(R.id.tv_sub_title);
			holder.tv_text = (TextView)convertView.findViewById(R.id.tv_text);
			holder.img_text = (ImageView)convertView.findViewById(R.id.img_text);

			holder.tv_button = (TextView)convertView.findViewById(R.id.tv_button);
			
			holder.img_notify = (ImageView)convertView.findViewById(R.id.img_notify);
			holder.ll_bottom_button = (LinearLayout)convertView.findViewById(R.id.ll_bottom_button);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The notify time is turned into display text by TimeUtil.getChatTime.
		holder.tv_time.setText(TimeUtil.getChatTime(notify.getNotify_time()));
		
		// "NO" marks a field that is absent, so its view is hidden
		if (notify.getNotify_text().equals("NO")) {
			holder.tv_text.setVisibility(View.GONE);
		}
		else {
			holder.tv_text.setVisibility(View.VISIBLE);
			holder.tv_text.setText(notify.getNotify_text());
		}

		if (notify.getNotify_title().equals("NO")) {
			holder.tv_title.setVisibility(View.GONE);
		}
		else {
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.tv_title.setText(notify.getNotify_title());
		}
		
		if (notify.getNotify_sub_title().equals("NO")) {
			holder.tv_sub_title.setVisibility(View.GONE);
		}
		else {
			holder.tv_sub_title.setVisibility(View.VISIBLE);
			holder.tv_sub_title.setText(notify.getNotify_sub_title());
		}
		
		// A value other than "NO" is used directly as the address handed to the image loader.
		if (notify.getNotify_text_image().equals("NO")) {
			holder.img_text.setVisibility(View.GONE);
		}
		else {
			holder.img_text.setVisibility(View.VISIBLE);
	        m_imageLoader.displayImage(notify.getNotify_text_image(),holder.img_text, TXApplication.GetApp().getImageOptions());
		}
		
		// When the button text is "NO", the whole bottom bar is hidden, not just its label.
		if (notify.getNotify_button_text().equals("NO")) {
			holder.ll_bottom_button.setVisibility(View.GONE);
		}
		else {
			holder.ll_bottom_button.setVisibility(View.VISIBLE);
			holder.tv_button.setText(notify.getNotify_button_text());
		}
		
		if (notify.getNotify_image().equals("NO")) {
			holder.img_notify.setVisibility(View.GONE);
		}
		else {
			holder.img_notify.setVisibility(View.VISIBLE);
	        m_imageLoader.displayImage(notify.getNotify_image(),holder.img_notify, TXApplication.GetApp().getImageOptions());
		}

		return convertView;
	}
	

    static final class ViewHolder {
    	LinearLayout ll_color_bar;
    	TextView tv_time;
    	TextView tv_title;
		TextView tv_sub_title;
		TextView tv_text;
		ImageView img_text;
		TextView tv_button;
		ImageView img_notify;
		LinearLayout ll_bottom_button;
    }
}
