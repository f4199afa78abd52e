/*
 * Adapts a list of tb_message rows for an Android list view: it reports one row per list element
 * and builds each row from the tx_listitem_start layout. getView reuses recycled row views through
 * a holder kept in the view's tag, so the child-view lookups run only once per inflated row.
 * updateListView swaps in a new backing list and tells attached views to redraw.
 */
package com.melsator.txapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsator.txapp.model.tb_message;

import java.util.List;

/**
 * List adapter over tb_message rows. getCount reads the list directly, so the list must be
 * non-null before the adapter is attached.
 */
public class StartAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so findViewById runs only when that row view is first inflated;
	 * one instance rides on each inflated row through setTag.
	 */
	static final class ViewHolder {
        ImageView img_head;
        TextView tv_title;
        TextView tv_title_info;
        TextView tv_msg_time;
        TextView tv_msg_count;
	}

    private Context 			mContext;
    private List<tb_message>	list 		= null;
    
    public StartAdapter(Context mContext, List<tb_message> list) {
        this.mContext	= mContext;
        this.list		= list;
    }
    
    /**
     * Replaces the list reference rather than copying its contents, then notifyDataSetChanged
     * makes attached list views call getCount and getView again.
     */
    public void updateListView(List<tb_message> list){
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so an id refers to a slot and not to a particular message
     * once updateListView changes the order.
     */
    public long getItemId(int position) {
        return position;
    }


    
    public View getView(int position, View convertView, ViewGroup parent) {
    	// The framework passes positions below getCount, so list.get stays within 0..size-1 as
    	// long as the list is not changed behind the adapter.
    	tb_message  		message = list.get(position);
        
    	ViewHolder 			holder	= null;
    	
        // A null convertView means no recycled row is available: a new one is inflated and gets a
        // fresh holder. Otherwise the holder stored on that view at inflation is taken back from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tx_listitem_start, null);
            holder.img_head		= (ImageView)	convertView.findViewById(R.id.img_head);
            holder.tv_title		= (TextView)	convertView.findViewById(R.id.tv_title);
            holder.tv_title_info= (TextView)	convertView.findViewById(R.id.tv_title_info);
            holder.tv_msg_time	= (TextView)	convertView.findViewById(R.id.tv_msg_time);
            holder.tv_msg_count	= (TextView)	convertView.findViewById(R.id.tv_msg_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch(position) {
        case 0:
        	break;
        case 1:
            break;
        case 2:
        	break;
        case 3:
        	break;
        case 4:
        	break;
        case 5:
        	break;
        case 6:
        	break;
        case 7:
        	break;
        case 8:
        	break;
        }
        return convertView;
    }
}
