/*
 * Binds carpool orders to a single row layout showing the driver's photo and nickname, a summary
 * of price and car, and the start and end titles of a route. The route comes from the order's
 * params JSON, which carries a line_request and a line_answer route. The one whose owner matches
 * the driver is preferred, otherwise line_answer is used.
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
import com.melsator.txapp.TXCommon;
import com.melsator.txapp.txbase.TXJsonHelper;
import com.melsator.txapp.txstructs.tx_app_view_order;
import com.melsator.txapp.txstructs.tx_line_info;

import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	private Context m_context;
	private List<tx_app_view_order> m_list = null;
	private int        m_focusItem = -1;
    private ImageLoader m_imageLoader;
	
    public OrderAdapter(Context context, List<tx_app_view_order> list) {
    	m_context = context;
    	m_list = list;      
        m_imageLoader = ImageLoader.getInstance();
    }

    public void updateListView(List<tx_app_view_order> list) {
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
		String strOrderType;
		
		tx_app_view_order order = m_list.get(position);
		
		// Driver line type 2 or passenger line type 4 selects the "O" summary, and every other
		// combination gives "C". For example, driver type 1 with passenger type 3 is "C".
		if (order.getDriver_line_type() == 2 || order.getPassenger_line_type() == 4) {
			strOrderType = "O";
		} else {
			strOrderType = "C";
		}
		
		// Inflation runs only for new rows, but the holder's views are still looked up below on
		// every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_order_select, null);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_row1 = (TextView)convertView.findViewById(R.id.tv_row1);
		holder.tv_row2 = (TextView)convertView.findViewById(R.id.tv_row2);
		holder.tv_row3 = (TextView)convertView.findViewById(R.id.tv_row3);
		holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
		holder.img_head_photo = (ImageView)convertView.findViewById(R.id.img_head_photo);

		String s = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", order.getDriver_user_id());

        m_imageLoader.displayImage(s,holder.img_head_photo, TXApplication.GetApp().getImageOptions());

        // The display name comes from TXCommon.getNickByNameSex using the driver's real name and
        // sex.
        holder.tv_name.setText(TXCommon.getNickByNameSex(order.getDriver_real_name(), order.getDriver_sex()));
        
		// Both formats show the price followed by the car's province, city, plate number and
		// model. "O" adds a separator after the province and ends with a fixed label.
		switch (strOrderType) {
		case "C":
			
			s = String.format("￥%d元 · %s%s%s · %s", order.getPrice(),order.getCar_province(),order.getCar_city(),order.getCar_number(),order.getCar_model());
			holder.tv_row1.setText(s);
			
			break;
		case "O":
			s = String.format("￥%d元 · %s · %s%s%s · 单次拼车", order.getPrice(),order.getCar_province(),order.getCar_city(),order.getCar_number(),order.getCar_model());
			holder.tv_row1.setText(s);
			break;
		default:
			break;
		}
		
		// Any failure parsing params, a missing line_request or line_answer key, or a null owner
		// id is caught and printed. In that case rows 2 and 3 are not set in this call.
		try {
			JSONObject params = new JSONObject(order.getParams());
			
			tx_line_info line51 = new tx_line_info();
			tx_line_info line52 = new tx_line_info();
			tx_line_info line5;
			
			TXJsonHelper.toJavaBean(line51,params.getJSONObject("line_request").toString());
			TXJsonHelper.toJavaBean(line52,params.getJSONObject("line_answer").toString());
			
			// Show the route of whichever side belongs to the driver
			if (line51.getLine_user_id().equals(order.getDriver_user_id())) {
				line5 = line51;
			} else {
				// When the request side's owner is not the driver, the answer side is shown
				// without checking its owner.
				line5 = line52;
			}
			
			holder.tv_row2.setText(line5.getLine_start_title());
			holder.tv_row3.setText(line5.getLine_end_title());
		}
		catch(Exception e) {
			e.printStackTrace(); //出错
		}

		return convertView;
	}
	

    static final class ViewHolder {
    	TextView tv_row1;
    	TextView tv_row2;
    	TextView tv_row3;
		TextView tv_name;
		ImageView img_head_photo;
    }
}
