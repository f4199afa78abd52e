/*
 * Lists c_user_wallet_detail records, one row each, showing the action comment with its status,
 * the build time and a formatted amount. getView uses the holder pattern: views are looked up once
 * when a row is inflated, then reused through the tag. updateListView replaces the backing list
 * and triggers a redraw. getCount requires that list to be non-null.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.model.c_user_wallet_detail;

import java.util.List;

public class WalletDetailAdapter extends BaseAdapter {
    static final class ViewHolder {
        TextView tv_row1;
        TextView tv_row2;
        TextView tv_amount;
    }
    private Context m_context;
    private List<c_user_wallet_detail> m_list = null;
    private int m_focusItem = -1;

    public WalletDetailAdapter(Context ctx, List<c_user_wallet_detail> list) {
        m_context = ctx;
        m_list = list;
    }

    public void updateListView(List<c_user_wallet_detail> list) {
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

    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;

        // The record is read before the view is prepared. The position must fall inside the
        // current list, since get throws for an index outside it.
        c_user_wallet_detail obj = m_list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_wallet_detail, null);
            holder.tv_row1 = (TextView) convertView.findViewById(R.id.tv_row1);
            holder.tv_row2 = (TextView) convertView.findViewById(R.id.tv_row2);
            holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Comment and status are joined by one space, so a null status shows as the text "null".
        String strData = String.format("%s %s", obj.getAction_comment(), obj.getStatus());
        holder.tv_row1.setText(strData);

        // The build time is shown as the record returns it, with no reformatting.
        holder.tv_row2.setText(obj.getBuild_time());

        int iAction = obj.getAction_type();
        String strAmount = "";
        // Action type 0 gets a leading plus, so an amount of 50 shows "+50 元". Type 1 and every
        // other type use the same unsigned form, so 50 shows "50 元".
        if (iAction == 0) {
            strAmount = String.format("+%d 元", obj.getAction_amount());
        } else if (iAction == 1) {
            strAmount = String.format("%d 元", obj.getAction_amount());
        } else {
            strAmount = String.format("%d 元", obj.getAction_amount());
        }

        holder.tv_amount.setText(strAmount);

        return convertView;
    }

}
