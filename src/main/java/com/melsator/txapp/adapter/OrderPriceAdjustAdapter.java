/*
 * Shows c_order_price_list_item rows, each with a title, a description and an integer value that
 * plus and minus images step up or down. A tap reads the current number back from the value
 * TextView, changes it by the item's value_step, writes it back, and passes the position, the
 * tapped view, the parent and the new text to the ListItemBtnClickListener. Nothing changes while
 * no listener is set. The item objects are not updated, so the adjusted number lives only in the
 * row's text until a later getView resets it from getValue.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsator.txapp.R;
import com.melsator.txapp.interfaces.ListItemBtnClickListener;
import com.melsator.txapp.model.c_order_price_list_item;

import java.util.List;

public class OrderPriceAdjustAdapter extends BaseAdapter {
    Context mContext;
    List<c_order_price_list_item> mList;
    ListItemBtnClickListener listener = null;

    public OrderPriceAdjustAdapter(Context ctx, List<c_order_price_list_item> list){
        mContext = ctx;
        mList = list;
    }

    /**
     * The listener can be set or replaced at any time, and the click handlers read the field at
     * tap time.
     */
    public ListItemBtnClickListener getListener() {
        return listener;
    }

    public void setListener(ListItemBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();

            // The view lookups happen only when a row is inflated, and recycled rows reuse them
            // through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_price_adjust, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            holder.imgPlus = (ImageView) convertView.findViewById(R.id.img_plus);
            holder.imgMinus = (ImageView) convertView.findViewById(R.id.img_minus);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(mList.get(position).getTitle());
        holder.tvDesc.setText(mList.get(position).getDesc());
        // The value is written as plain digits so the click handlers can parse it back with
        // parseInt, which throws if the text is not an integer.
        holder.tvValue.setText(mList.get(position).getValue()+"");
        final ViewHolder finalViewHolder = holder;
        // The handlers are set again on every getView, so a recycled row acts on the position it
        // now shows.
        holder.imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nValue = 0;
                if(listener != null){
                    nValue = Integer.parseInt(finalViewHolder.tvValue.getText().toString());
                    // The bound is checked before the step is added. With max 100, step 30 and
                    // current 90 the tap shows 120, and only a tap at 100 or more shows the range
                    // toast.
                    if (nValue >= mList.get(position).getValue_max()) {

                        String str = String.format("请将价格设置在0-%s内", mList.get(position).getValue_max()+"");
                        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                    } else {
                        nValue += mList.get(position).getValue_step();
                        finalViewHolder.tvValue.setText(nValue + "");
                        listener.onClick(position,v, parent, finalViewHolder.tvValue.getText().toString());
                    }
                }
            }
        });

        holder.imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nValue = 0;
                if(listener != null){
                    nValue = Integer.parseInt(finalViewHolder.tvValue.getText().toString());
                    // Minus runs only while the value is above zero, and the step is subtracted
                    // without a floor, so step 30 from 20 shows -10.
                    if (nValue > 0) {
                        nValue -= mList.get(position).getValue_step();

                        finalViewHolder.tvValue.setText(nValue+"");
                        listener.onClick(position,v, parent, finalViewHolder.tvValue.getText().toString());
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the five views found when a row is inflated, kept as the row's tag.
     */
    static final class ViewHolder {
        TextView tvTitle;
        TextView tvDesc;
        TextView tvValue;
        ImageView imgPlus;
        ImageView imgMinus;
    }
}
