/*
 * Binds tx_line_info route entries to ListView rows, using one of four layouts chosen by line type
 * 1 to 4. It declares those four layouts as separate view types, so the ListView recycles a row
 * only for an entry of the same type. Because of that, getView reuses any convertView it is given
 * without checking it. Each call looks up the views again and fills the start and end titles, the
 * distance and the head photo. It then fills the fields for that type: a price for types 1 and 2,
 * and commute times and a cycle for all four.
 */
package com.melsator.txapp.txadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.txstructs.tx_line_info;

import java.util.List;

public class LinesAgainstAdapter extends BaseAdapter {

	private List<tx_line_info> m_list = null;
	private Context m_context;
	private ImageLoader m_imageLoader;	
	private int m_focusItem = -1;	
	
	public LinesAgainstAdapter(Context context, List<tx_line_info> list) {
		this.m_context = context;
		this.m_list = list;	
		this.m_imageLoader = ImageLoader.getInstance();
	}
	
	
	public void updateListView(List<tx_line_info> list) {
		this.m_list = list;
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

	/**
	 * Must match the number of distinct values getItemViewType can return, which is four here.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Maps line types 1 to 4 onto view types 0 to 3; for example, type 3 returns 2. The ListView
	 * requires the result to be at least 0 and below getViewTypeCount, so other line types fall
	 * outside that range.
	 */
	@Override
	public int getItemViewType(int position) {
		return m_list.get(position).getLine_type() - 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		tx_line_info i = m_list.get(position);		
		int strLineType = i.getLine_type();
		
		final ViewHolder holder;
		// Because getItemViewType separates the layouts, a non-null convertView already has the
		// layout for this entry's type.
		if (convertView == null) {
			holder = new ViewHolder();						
			switch (strLineType){
			case 1:
				view = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_cd, null);
			    break;
			case 2:
				view = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_od, null);
			    break;
			case 3:
				view = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_cp, null);
				break;
			case 4:
				view = LayoutInflater.from(m_context).inflate(
						R.layout.tx_listitem_line_op, null);
				break;
			}
		
			view.setTag(holder);
		}
		else{
			holder = (ViewHolder)view.getTag();
		}
		
		// These ids are looked up on every call, so all four layouts must contain them.
		holder.tv_start_title = (TextView)view.findViewById(R.id.tv_start_title);
		holder.tv_end_title = (TextView)view.findViewById(R.id.tv_end_title);
		holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
		holder.tv_distance = (TextView)view.findViewById(R.id.tv_distance);
		holder.img_head_photo = (ImageView)view.findViewById(R.id.img_head_photo);
		
		holder.tv_start_title.setText(i.getLine_start_title());
		holder.tv_end_title.setText(i.getLine_end_title());		
		// Integer division truncates; for example, 12800 gives "单程12km".
		String strText = String.format("单程%dkm", i.getLine_distance() / 1000);
		holder.tv_distance.setText(strText);

        String url = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", i.getLine_user_id());
   		m_imageLoader.displayImage(url, holder.img_head_photo, TXApplication.GetApp().getImageOptions());		
		
		// Case 2 binds the cycle before the price, which gives the same result as case 1. Types 3
		// and 4 have no price view.
		switch (strLineType){
		case 1:			
			holder.tv_price = (TextView)view.findViewById(R.id.tv_price);
			holder.tv_cycle = (TextView)view.findViewById(R.id.tv_cycle);
			
			strText = String.format("上班：%s 下班：%s", i.getStart_time(), i.getBack_time());
			holder.tv_time.setText(strText);
			strText = String.format("￥%d", i.getLine_price());
			holder.tv_price.setText(strText);
			holder.tv_cycle.setText(i.getCycle());
			break;
		case 2:
			holder.tv_cycle = (TextView)view.findViewById(R.id.tv_cycle);
			holder.tv_price = (TextView)view.findViewById(R.id.tv_price);
			
			strText = String.format("上班：%s 下班：%s", i.getStart_time(), i.getBack_time());
			holder.tv_time.setText(strText);
			holder.tv_cycle.setText(i.getCycle());
			strText = String.format("￥%d", i.getLine_price());
			holder.tv_price.setText(strText);
			break;
		case 3:			
			holder.tv_cycle = (TextView)view.findViewById(R.id.tv_cycle);			
			
			strText = String.format("上班：%s 下班：%s", i.getStart_time(), i.getBack_time());
			holder.tv_time.setText(strText);	
			holder.tv_cycle.setText(i.getCycle());
			break;
		case 4:			
			holder.tv_cycle = (TextView)view.findViewById(R.id.tv_cycle);
					
			strText = String.format("上班：%s 下班：%s", i.getStart_time(), i.getBack_time());
			holder.tv_time.setText(strText);		
			holder.tv_cycle.setText(i.getCycle());
			break;
		}
		
		return view;		
	}	

	/**
	 * Caches the row's views. No type field is needed, since view types keep layouts apart during
	 * recycling.
	 */
	static final class ViewHolder {
		TextView tv_start_title;   //起点地址
		TextView tv_end_title;     //终点地址
		TextView tv_distance;      //当前路线距离(单程)
		TextView tv_cycle;         //车主循环线路
		TextView tv_time;          //时间
		TextView tv_seats;         //座位数
		TextView tv_price;         //价格
		ImageView img_head_photo;  //人物图像
	}
}
