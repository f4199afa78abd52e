/*
 * Feeds a ListView with route rows from a list of sc_line_info, where a route's line type, 1 to 4,
 * picks one of four row layouts. getViewTypeCount and getItemViewType keep recycled rows within
 * their own type. That lets getView inflate a layout only when convertView is null and otherwise
 * reuse the row and its tagged ViewHolder. Each bind fills start and end titles, distance, times
 * and cycle, adds a price for types 1 and 2, and loads the head photo through the shared
 * ImageLoader. Tapping the photo opens OtherUserInfoActivity for the route's user.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.OtherUserInfoActivity;
import com.melsator.txapp.model.sc_line_info;

import java.util.List;

public class LinesAdapter extends BaseAdapter {

	private Context m_context = null;
	private ImageLoader m_imageLoader;
	private List<sc_line_info> m_list = null;

	private int m_focusItem = -1;

	public LinesAdapter(Context context, List<sc_line_info> list) {
		m_context = context;
		m_list = list;
		m_imageLoader = ImageLoader.getInstance();
	}

	// 更新列表
	public void updateListView(List<sc_line_info> list) {
		// Swaps in the new list by reference; positions already tagged on shown photos are
		// resolved against whichever list is current at tap time.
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
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, here 0 to 3, or the
		// ListView's recycler cannot sort rows by type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Line types 1 to 4 map to view types 0 to 3, so a recycled row has the layout of its type.
		return m_list.get(position).getLine_type() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		sc_line_info data = m_list.get(position);
		int strLineType = data.getLine_type();

		ViewHolder v = null;
		if (convertView == null) {
			v = new ViewHolder();

			// Type 1 uses the ad layout, 2 the bd layout, 3 the ap layout and 4 the bp layout.
			switch (strLineType) {
			case 1:
				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_ad, null);
				break;
			case 3:
				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_ap, null);
				break;
			case 2:
				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_bd, null);
				break;
			case 4:
				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_bp, null);
				break;
			}
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}

		// The holder's fields are looked up again on every bind, so they always point at views
		// inside the current row's own layout.
		v.tv_start_title = (TextView) convertView
				.findViewById(R.id.tv_start_title);
		v.tv_end_title = (TextView) convertView.findViewById(R.id.tv_end_title);
		v.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		v.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
		v.img_head_photo = (ImageView) convertView
				.findViewById(R.id.img_head_photo);
		v.img_head_photo.setOnClickListener(imgCLick);
		// The tag holds the list position, not the record; the click listener looks the record up
		// only when tapped.
		v.img_head_photo.setTag(position);

		v.tv_start_title.setText(data.getLine_start_title());
		v.tv_end_title.setText(data.getLine_end_title());

		// Distance is treated as metres and rounded up to whole kilometres, e.g. 12300 becomes
		// 12.3 and then 13, while 12000 stays 12; the double cast keeps the fraction, where
		// integer division would give 12 before ceil.
		double dis = ((double) data.getLine_distance() / 1000);
		int distance = (int) Math.ceil(dis);

		String strDis = String.format("单程%dkm", distance);
		v.tv_distance.setText(strDis);

		String strUrl = String.format("http://carpool.example/upload/images/headphoto/%s", data.getHead_photo());
		m_imageLoader.displayImage(strUrl, v.img_head_photo, TXApplication.GetApp().getImageOptions());

		// Only types 1 and 2 have a price view; types 3 and 4 fill just the times and cycle, so
		// their layouts need no tv_price.
		switch (strLineType) {
		case 1:
			v.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			v.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);

			String strTimeAD = String.format("上班：%s 下班：%s",
					data.getStart_time(), data.getBack_time());
			v.tv_time.setText(strTimeAD);

			String strPriceAD = String.format("￥%d", data.getLine_price());
			v.tv_price.setText(strPriceAD);

			v.tv_cycle.setText(data.getCycle());
			break;
		case 2:
			v.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			v.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);

			String strTimeBD = String.format("上班：%s 下班：%s",
					data.getStart_time(), data.getBack_time());
			v.tv_time.setText(strTimeBD);

			String strPriceBD = String.format("￥%d", data.getLine_price());
			v.tv_price.setText(strPriceBD);

			v.tv_cycle.setText(data.getCycle());
			break;
		case 3:
			v.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);

			String strTimeAP = String.format("上班：%s 下班：%s",
					data.getStart_time(), data.getBack_time());
			v.tv_time.setText(strTimeAP);

			v.tv_cycle.setText(data.getCycle());
			break;
		case 4:
			v.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);

			String strTimeBP = String.format("上班：%s 下班：%s",
					data.getStart_time(), data.getBack_time());
			v.tv_time.setText(strTimeBP);

			v.tv_cycle.setText(data.getCycle());
			break;
		}

		return convertView;
	}

	// 点击头像事件
	View.OnClickListener imgCLick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the position set in getView, so tapping the photo on row 3 opens the
			// profile of m_list.get(3)'s line user.
			int icnt = (Integer) v.getTag();
			Intent intent = new Intent(m_context, OtherUserInfoActivity.class);
			intent.putExtra("userid_target", m_list.get(icnt).getLine_user_id());
			m_context.startActivity(intent);
		}
	};

	static final class ViewHolder {
		TextView tv_start_title;
		TextView tv_end_title;
		TextView tv_distance;
		TextView tv_time;
		TextView tv_cycle;
		TextView tv_price;

		ImageView img_head_photo;
	}
}
