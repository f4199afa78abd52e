/*
 * Binds wallet entries to rows showing the action comment with its status, the build time, and a
 * signed amount. Views are cached once per inflated row in a ViewHolder kept as the row's tag.
 */
package com.melsator.txapp.txadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.txstructs.tx_app_user_wallet_detail;

import java.util.List;

public class WalletDetailAdapter extends BaseAdapter {
	private Context m_context;
	private List<tx_app_user_wallet_detail> m_list = null;
	private int        m_focusItem = -1;
	
    public WalletDetailAdapter(Context context, List<tx_app_user_wallet_detail> list) {
    	m_context = context;
    	m_list = list;
    }

    public void updateListView(List<tx_app_user_wallet_detail> list) {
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
		
		tx_app_user_wallet_detail obj = m_list.get(position);

		// Lookups run only for newly inflated rows; recycled rows get their holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_wallet_detail, null);
			
			holder.tv_row1 = (TextView)convertView.findViewById(R.id.tv_row1);
			holder.tv_row2 = (TextView)convertView.findViewById(R.id.tv_row2);
			holder.tv_amount = (TextView)convertView.findViewById(R.id.tv_amount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Row 1 joins the action comment and status with a single space.
		String s = String.format("%s %s",obj.getAction_comment(),obj.getStatus());
		holder.tv_row1.setText(s);
		
		holder.tv_row2.setText(obj.getBuild_time());
		
		// Action type 0 gets a leading plus sign. Type 1 and any other value share the plain
		// format, so an amount of 50 shows as "+50 元" for type 0 and "50 元" otherwise. Amounts go
		// through %d, so getAction_amount must return an integer type.
		if (obj.getAction_type() == 0) {
			
			s = String.format("+%d 元", obj.getAction_amount());
		}
		else if (obj.getAction_type() == 1) {
			
			s = String.format("%d 元", obj.getAction_amount());
		}
		else {
			s = String.format("%d 元", obj.getAction_amount());
		}
		holder.tv_amount.setText(s);
		
		return convertView;
	}
	

    static final class ViewHolder {
    	TextView tv_row1;
    	TextView tv_row2;
    	TextView tv_amount;
    }
}
