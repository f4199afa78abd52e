/*
 * Feeds a ListView with one row per chat conversation from a list of c_last_message_chat records.
 * getView fills each row with the partner's name, a user-type label, the last message, its time
 * and the unread count, and loads the head photo through the shared ImageLoader. It also shows a
 * mark when the local DBContacts store reports a record for the current user and this partner. The
 * row's record is kept on the head image, so onImgClick can open OtherUserInfoActivity for that
 * partner.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.melsator.txapp.activity.OtherUserInfoActivity;
import com.melsator.txapp.db.DBContacts;
import com.melsator.txapp.model.c_last_message_chat;
import com.melsator.txapp.utils.TimeUtil;

import java.util.List;

public class LastMessageChatAdapter extends BaseAdapter{

	private Context m_context = null;
	private ImageLoader m_imageLoader;
	
	private List<c_last_message_chat> m_list = null;
	
	/**
	 * Keeps the given list by reference; getCount, getItem and getView all index into it, so it
	 * must not be null.
	 */
	public LastMessageChatAdapter(Context context, List<c_last_message_chat> list) {
		m_context = context;
		m_list = list;
		m_imageLoader= ImageLoader.getInstance();
	}

	//更新列表
	public void updateListView(List<c_last_message_chat> list) {
		// Replaces the list rather than copying it; notifyDataSetChanged makes the ListView call
		// getCount and getView again against the new list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its holder built on every call, whatever convertView holds,
		// so each row's views are looked up anew.
		final ViewHolder v = new ViewHolder();
		convertView = LayoutInflater.from(m_context).inflate(
			R.layout.tx_contacts_item, null);
		v.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		v.tvTitleAttach = (TextView) convertView
				.findViewById(R.id.tv_title_attach);
		v.tvTitleInfo = (TextView) convertView.findViewById(R.id.tv_title_info);
		v.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		v.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
		v.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
		v.img = (ImageView) convertView.findViewById(R.id.img_left);
		v.tvTitleMark=(TextView)convertView.findViewById(R.id.tv_title_mark);
		
		// The row's record is stored as the image's tag so the one shared click listener can tell
		// which conversation was tapped.
		v.img.setTag(m_list.get(position));
		v.img.setOnClickListener(onImgClick);
		
		convertView.setTag(v);
		
		String strUserType = "";
		v.tvTitle.setText(m_list.get(position).getComment_name());
		// Only user types 1 and 2 get a label; any other value leaves the attachment text empty.
		if (m_list.get(position).getUser_type() == 1) strUserType = "车主";
		if (m_list.get(position).getUser_type() == 2) strUserType = "乘客";
		v.tvTitleAttach.setText(strUserType);
		v.tvTitleInfo.setText("消息：" + m_list.get(position).getMessage());
		v.tvTime.setText(TimeUtil.getChatTime(m_list.get(position).getTime()));
		v.tvMsgCount.setText(m_list.get(position).getMessage_count() + "");
	
		// A count of zero or less hides the badge with INVISIBLE, which keeps its space in the
		// layout so the right column doesn't shift.
		if (m_list.get(position).getMessage_count() <= 0)
			v.tvMsgCount.setVisibility(View.INVISIBLE);
		else
			v.tvMsgCount.setVisibility(View.VISIBLE);
		String strUrl = String.format("http://carpool.example/upload/images/headphoto/%s", m_list.get(position).getHead_photo());
		m_imageLoader.displayImage(strUrl, v.img, TXApplication.GetApp().getImageOptions());
		
		DBContacts db=new DBContacts();
		// The mark is shown only when IsRecordRepeat returns true for the logged-in user's id and
		// this row's chat partner id; otherwise GONE removes it from the layout.
		if(db.IsRecordRepeat(TXApplication.GetApp().GetUser().getId(),m_list.get(position).getUser_id_chat()))
			v.tvTitleMark.setVisibility(View.VISIBLE);
		else
			v.tvTitleMark.setVisibility(View.GONE);
		return convertView;
	}
	
	// 点击头像事件
	View.OnClickListener onImgClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the record stored as the tag in getView and passes its chat partner id as
			// the userid_target extra.
			c_last_message_chat data = (c_last_message_chat) v.getTag();
            
			Intent intent = new Intent(m_context, OtherUserInfoActivity.class);
			intent.putExtra("userid_target", data.getUser_id_chat()); 
            m_context.startActivity(intent);
		}
	};

	static final class ViewHolder {
		TextView tvTitle;
		TextView tvTitleAttach;
		TextView tvTitleMark;

		TextView tvTitleInfo;
		TextView tvTime;
		TextView tvMsgCount;
		LinearLayout llRight;
		
		ImageView img;
	}
}
