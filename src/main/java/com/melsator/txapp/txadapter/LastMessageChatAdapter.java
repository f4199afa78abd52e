/*
 * Turns a list of TXLastMessageChat entries into ListView rows. An entry whose comment name is
 * "所有消息" becomes a plain section header that cannot be clicked. Every other row uses the
 * contact-item layout. Positions 0 and 1 always show fixed content: an address-book entry and a
 * carpool-assistant entry, whose text, time and unread badge come from the notify database. The
 * remaining rows show the contact's name, role, last message, time, unread count and a head photo
 * fetched by user id. Each getView call inflates a new row. The update methods swap the stored
 * list and ask the ListView to redraw.
 */
package com.melsator.txapp.txadapter;

import android.content.Context;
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
import com.melsator.txapp.db.DBTbNotify;
import com.melsator.txapp.tx_notify;
import com.melsator.txapp.txstructs.TXLastMessageChat;
import com.melsator.txapp.util.TimeUtil;

import java.util.List;

/**
 * 类: LastMessageChatAdapter <br>
 * 功能描述: 最后一条消息 <br>
 */
public class LastMessageChatAdapter extends BaseAdapter {

	private List<TXLastMessageChat> m_list = null;
	private List<tx_notify> notify_list = null;
	private Context m_context;
	private ImageLoader m_imageLoader;

	/**
	 * Keeps a reference to the caller's list; getCount, getItem and getView all read it directly,
	 * so it must not be null.
	 */
	public LastMessageChatAdapter(Context context, List<TXLastMessageChat> list) {
		this.m_context = context;
		this.m_list = list;
		this.m_imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replacing the reference and calling notifyDataSetChanged makes the ListView query getCount
	 * and getView again against the new list.
	 */
	public void updateListView(List<TXLastMessageChat> list) {
		this.m_list = list;
		notifyDataSetChanged();
	}

	
	public void updateNotifyList(List<tx_notify> list ) {
		this.notify_list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {		
		return m_list.size();
	}

	public Object getItem(int position) {
		return m_list.get(position);
	}

	/**
	 * The id is simply the position, so ids change when rows are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}	


	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TXLastMessageChat i = m_list.get(position);
	
		// Header rows are detected by their display name; every entry needs a non-null comment
		// name, or equals throws here.
		if (m_list.get(position).getComment_name().equals("所有消息")) {
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(m_context).inflate(
					R.layout.tx_listview_tag, null);
			holder.tvTagName = (TextView) view.findViewById(R.id.tv_tag_name);
			holder.tvTagName.setText("所有消息");
		} else {
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(m_context).inflate(
					R.layout.tx_contacts_item, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvTitleAttach = (TextView) view.findViewById(R.id.tv_title_attach);
			holder.tvTitleInfo = (TextView) view.findViewById(R.id.tv_title_info);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvMsgCount = (TextView) view.findViewById(R.id.tv_msg_count);
			holder.llRight = (LinearLayout) view.findViewById(R.id.ll_right);
			holder.img = (ImageView) view.findViewById(R.id.img_left);
			view.setTag(holder);

			String temp = "";
			// The switch uses the position, not the entry's fields, so the items at indexes 0 and
			// 1 supply no visible data unless one of them is a header.
			switch (position) {
			// 联系人
			case 0:				
				holder.img.setImageResource(R.drawable.icon_address_book);
				holder.tvTitle.setText("拼友通讯录");
				holder.tvTitleInfo.setText("已经添加进通讯录的拼友");
				holder.llRight.setVisibility(View.GONE);
				holder.tvTitleAttach.setVisibility(View.GONE);
				break;
			case 1:				
				holder.img.setImageResource(R.drawable.icon_service);
				holder.tvTitle.setText("拼车助手");
				holder.tvTitleInfo.setText("当有合适线路时，我会自动提醒您");
				holder.llRight.setVisibility(View.VISIBLE);
				holder.tvTitleAttach.setVisibility(View.VISIBLE);
				//读取未读Notify Count				
				refreshNotify(holder.tvTime,holder.tvMsgCount,holder.tvTitleInfo);				
				break;
			default:
				holder.tvTitle.setText(m_list.get(position).getComment_name());
				// User type 1 maps to 车主 and 2 to 乘客; any other value leaves the label empty.
				if (m_list.get(position).getUser_type() == 1){
					temp = "车主"; 
				}
				if (m_list.get(position).getUser_type() == 2){
					temp = "乘客";
				}
				holder.tvTitleAttach.setText(temp);
				holder.tvTitleInfo.setText("消息：" + m_list.get(position).getMessage());
				holder.tvTime.setText(TimeUtil.getChatTime(m_list.get(position).getTime()));
				
				holder.tvMsgCount.setText("" + m_list.get(position).getMessage_count());
				// 判断消息个数的显示与否
				if (m_list.get(position).getMessage_count() <= 0) {
					holder.tvMsgCount.setVisibility(View.INVISIBLE);
				}
				
				// The user id is inserted at %s to build the photo URL; ImageLoader loads it
				// asynchronously using the application-wide display options.
				String url = String.format(
						"http://carpool.example/upload/images/headphoto/%s_base.png", m_list
								.get(position).getTx_user_id());				
				m_imageLoader.displayImage(url, holder.img, TXApplication.GetApp().getImageOptions());
				break;
			}
		}

		return view;
	}



	static final class ViewHolder {
		public ImageView img;
		public TextView tvTagName;
		public TextView tvTitle;
		public TextView tvTitleAttach;		  //车主 乘客		
		public TextView tvTitleInfo;
		public TextView tvTime;
		public TextView tvMsgCount;
		public LinearLayout llRight;
	}
	
	// 所有消息前，不设置ITEM的点击效果
	@Override
	public boolean isEnabled(int position) {
		boolean isEnable = true;		
		if (m_list.get(position).getComment_name().equals("所有消息")) {
			isEnable = false;
		} else {
			isEnable = super.isEnabled(position);
		}
		return isEnable;
	}
	
	//拼车助手
	private void refreshNotify(TextView tvtime,TextView tvmsgcount,TextView tvinfo) {
		
		int icount = 0;
				
		DBTbNotify db = new DBTbNotify();
		icount = db.query_notify_new_count();
		
		tx_notify notify = new tx_notify();
		db.query_notify_last(notify);
		
		tvtime.setVisibility(View.INVISIBLE);
		if (notify != null && notify.getNotify_id() != null){			
			tvtime.setVisibility(View.VISIBLE);
			tvinfo.setText(notify.getNotify_title());
			String time = TimeUtil.getChatTime(notify.getNotify_time());
			tvtime.setText(time);
		}
		
		// The badge appears only for a positive unread count; for example, 3 shows "3", and 0
		// hides it.
		if ( icount > 0 ) {
			tvmsgcount.setText("" + icount);
			tvmsgcount.setVisibility(View.VISIBLE);
		}
		else{
			tvmsgcount.setVisibility(View.INVISIBLE);
		}
	}

}
