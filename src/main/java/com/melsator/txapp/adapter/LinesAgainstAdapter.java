/*
 * Shows route rows from a list of sc_line_info in a ListView, with the same four-way layout choice
 * by line type as the other route list. Line types 1 to 4 become view types 0 to 3, and getView
 * inflates the layout only when no recycled row is offered, reusing the tagged ViewHolder
 * otherwise. Every bind refreshes titles, rounded-up distance, work times and cycle, adds a price
 * for types 1 and 2, and starts the head photo download through ImageLoader. The head photo
 * carries its row position so onImgClick can open OtherUserInfoActivity for that route's user.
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

public class LinesAgainstAdapter extends BaseAdapter {

	private Context m_context = null;
	private ImageLoader m_imageLoader;
	private List<sc_line_info> m_list = null;

	private int m_focusItem = -1;

	/**
	 * The list is held by reference and must not be null, since getCount calls size on it
	 * directly.
	 */
	public LinesAgainstAdapter(Context context, List<sc_line_info> list) {
		m_context = context;
		m_list = list;
		m_imageLoader = ImageLoader.getInstance();
	}

	// 更新列表
	public void updateListView(List<sc_line_info> list) {
		// Replaces the backing list and redraws; the ListView then calls getCount and getView
		// again for the new contents.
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
		// Four view types, matching the values 0 to 3 that getItemViewType gives for line types 1
		// to 4.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Line type 1 maps to view type 0 and type 4 to view type 3, so rows are only recycled
		// between routes of the same type.
		return m_list.get(position).getLine_type() - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		sc_line_info data = m_list.get(position);
		int strLineType = data.getLine_type();

		ViewHolder v;
		// The layout type is decided only when the view is inflated; a reused view comes from the
		// same view type, so it already has the matching layout.
		if (convertView == null) {
			v = new ViewHolder();

			// Type 1 inflates the ad layout, 2 the bd layout, 3 the ap layout and 4 the bp layout.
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

		// Views are found again on each bind instead of trusting the holder, so its fields always
		// match the row's current layout.
		v.tv_start_title = (TextView) convertView
				.findViewById(R.id.tv_start_title);
		v.tv_end_title = (TextView) convertView.findViewById(R.id.tv_end_title);
		v.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		v.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
		v.img_head_photo = (ImageView) convertView
				.findViewById(R.id.img_head_photo);
		// The row position is stored on the image so the shared listener knows which route was
		// tapped.
		v.img_head_photo.setTag(position);
		v.img_head_photo.setOnClickListener(onImgClick);

		v.tv_start_title.setText(data.getLine_start_title());
		v.tv_end_title.setText(data.getLine_end_title());

		// The distance is divided by 1000 as a double and rounded up, e.g. 4050 becomes 4.05 and
		// then 5, shown as a one-way kilometre count.
		double dis = ((double) data.getLine_distance() / 1000);
		int distance = (int) Math.ceil(dis);

		String strDis = String.format("单程%dkm", distance);
		v.tv_distance.setText(strDis);

		String strUrl = String.format("http://carpool.example/upload/images/headphoto/%s", data.getHead_photo());
		m_imageLoader.displayImage(strUrl, v.img_head_photo, TXApplication.GetApp().getImageOptions());

		// Types 1 and 2 show time, cycle and price; types 3 and 4 show only time and cycle, since
		// their layouts have no price view.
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
			v.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
			v.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

			String strTimeBD = String.format("上班：%s 下班：%s",
					data.getStart_time(), data.getBack_time());
			v.tv_time.setText(strTimeBD);

			v.tv_cycle.setText(data.getCycle());

			String strPriceBD = String.format("￥%d", data.getLine_price());
			v.tv_price.setText(strPriceBD);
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
	View.OnClickListener onImgClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the position from the tag and resolves it against the current list, so the
			// profile opened is that of the route's line user at that index.
			int icnt = (Integer) v.getTag();

			Intent intent = new Intent(m_context, OtherUserInfoActivity.class);
			intent.putExtra("userid_target",
					m_list.get(icnt).getLine_user_id());
			m_context.startActivity(intent);
		}
	};

	static final class ViewHolder {
		TextView tv_start_title;
		TextView tv_end_title;
		TextView tv_distance;
		TextView tv_time;
		TextView tv_price;
		TextView tv_cycle;

		ImageView img_head_photo;
	}
}
