/*
 * Binds a list of c_view_order records to ListView rows, each showing the driver's head photo and
 * nickname, a price and car line, and the start and end titles of one route. getView first chooses
 * a row kind, "C" or "O", from the two line types, then reuses or inflates the row and fills it.
 * The route comes from parsing the order's params JSON into sc_order_params and taking the line
 * whose user id matches the driver. updateListView swaps the backing list and asks the ListView to
 * redraw, and getCount needs that list to be non-null.
 */
package com.melsator.txapp.adapter;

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
import com.melsator.txapp.model.c_view_order;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_order_params;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    static final class ViewHolder {
        TextView tv_row1;
        TextView tv_row2;
        TextView tv_row3;
        TextView tv_name;
        ImageView img_head_photo;
    }
    private Context m_context;
    private List<c_view_order> m_list = null;
    private ImageLoader m_imageLoader;

    public OrderAdapter(Context ctx, List<c_view_order> list) {
        m_context = ctx;
        m_list = list;
        m_imageLoader = ImageLoader.getInstance();
    }

    public void updateListView(List<c_view_order> list) {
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

        // The position is expected to be inside the current list, since get throws for an index
        // outside it.
        c_view_order obj = m_list.get(position);
        // "C"=拼车 "O":单次拼车
        String strOrderType = "C";

        // A row is "O" when the driver line type is 2 or the passenger line type is 4, and "C" for
        // every other pair, so strOrderType only ever holds these two values and the switch's
        // default branch is not reached.
        if ((obj.getDriver_line_type() == 2)
            || (obj.getPassenger_line_type() == 4)) {
            strOrderType = "O";
        }  else {
            strOrderType = "C";
        }

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_order_select, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up again on every call, recycled rows included, so the holder
        // fields always point at this row's own views.
        holder.tv_row1 = (TextView) convertView.findViewById(R.id.tv_row1);
        holder.tv_row2 = (TextView) convertView.findViewById(R.id.tv_row2);
        holder.tv_row3 = (TextView) convertView.findViewById(R.id.tv_row3);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.img_head_photo = (ImageView)convertView.findViewById(R.id.img_head_photo);

        // The photo URL is a fixed path with the driver's head photo file name appended, and it is
        // loaded with the application's shared image options.
        String strURL = String.format("http://carpool.example/upload/images/headphoto/%s", obj.getDriver_head_photo());
        m_imageLoader.displayImage(strURL, holder.img_head_photo, TXApplication.GetApp().getImageOptions());

        holder.tv_name.setText(TXCommon.getNickByNameSex(obj.getDriver_real_name(), obj.getDriver_sex()));

        String strTmpContent = "";
        switch (strOrderType) {
            case "C":
                // For a "C" row with price 30 the text starts "￥30元 · ", then province, city and
                // car number run together with no separator, then " · " and the car model.
                strTmpContent = String.format("￥%d元 · %s%s%s · %s", obj.getPrice(),
                        obj.getCar_province()
                        , obj.getCar_city()
                        , obj.getCar_number(), obj.getCar_model());
                holder.tv_row1.setText(strTmpContent);
                break;

            case "O":
                // An "O" row keeps the province on its own between dots, runs city, number and
                // model together, and ends with a fixed tag.
                strTmpContent = String.format("￥%d元 · %s · %s%s%s · 单次拼车",
                        obj.getPrice()
                        , obj.getCar_province(), obj.getCar_city()
                        , obj.getCar_number(), obj.getCar_model());
                holder.tv_row1.setText(strTmpContent);
                break;

             default:
                 break;
        }

        // Any failure while parsing the params or reading a line is caught and printed, and the
        // two route rows then keep whatever text the view already had.
        try {

            sc_line_info line_other = new sc_line_info();
            sc_line_info line_my = new sc_line_info();
            String strParam = obj.getParams();
            sc_order_params op = fastjson_helper.deserialize(strParam, sc_order_params.class);
            sc_line_info line_request = op.getLine_request();
            sc_line_info line_answer = op.getLine_answer();
            sc_line_info tmp_line = null;
            // When the request line belongs to the driver it is shown. Otherwise the answer line
            // is shown.
            if (line_request.getLine_user_id().equals(obj.getDriver_user_id())) {
                tmp_line = line_request;
            } else {
                tmp_line = line_answer;
            }

            holder.tv_row2.setText(tmp_line.getLine_start_title());
            holder.tv_row3.setText(tmp_line.getLine_end_title());
        } catch (Exception err) {
            err.printStackTrace();
        }

        return convertView;
    }

}
