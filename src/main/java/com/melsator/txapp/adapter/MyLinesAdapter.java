/*
 * Adapter that renders a list of sc_line_info as rows and lets the user open or close each line in
 * place. getItemViewType maps line_type 1–4 to view types 0–3, matching getViewTypeCount of 4, so
 * a recycled row comes from the same layout as the row being bound. getView inflates one of four
 * layouts by that type, then fills the fields all rows share plus the fields specific to the type.
 * The close icon on each row carries its position as a tag. OnClick uses that tag to pick the
 * line, stores it in line_position and calls MyLinesManager, whose reply lands in openCallBack or
 * closeCallBack, which update that line's status.
 */
package com.melsator.txapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.MyLinesManager;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;

import java.util.List;

public class MyLinesAdapter extends BaseAdapter {
    private Context m_context;
    private List<sc_line_info> m_list = null;
    private ImageLoader m_imageLoader;
    /**
     * This is reassigned to the row being bound at the start of every getView call and is only
     * meaningful during that call.
     */
    sc_line_info line;
    private MyLinesManager myLinesManager=new MyLinesManager();
    /**
     * The line whose icon was last tapped. The open and close callbacks update whichever line this
     * points to when they run.
     */
    private sc_line_info line_position;
    public MyLinesAdapter(Context context, List<sc_line_info> list) {
        m_context = context;
        m_list = list;
        m_imageLoader = ImageLoader.getInstance();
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
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1–4 become 0–3; a line_type outside 1–4 would fall outside the four declared view
        // types.
        return m_list.get(position).getLine_type() - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder viewHolder;
        line = m_list.get(position);
        int strLineType=line.getLine_type();
        // The list only recycles a view for the same view type, so when convertView is not null it
        // was inflated from the layout that matches strLineType.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch(strLineType){
                case 1:
                    convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_ad, null);
                    break;
                case 2:
                    convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_bd, null);
                    break;
                case 3:
                    convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_ap, null);
                    break;
                case 4:
                    convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_bp, null);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Views are looked up on every bind, not only at inflation, so the holder always refers to
        // views inside the current convertView.
        viewHolder.tv_start_title = (TextView) convertView.findViewById(R.id.tv_start_title);
        viewHolder.tv_end_title=(TextView) convertView.findViewById(R.id.tv_end_title);
        viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
        viewHolder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
        viewHolder.img_head_photo=(ImageView)convertView.findViewById(R.id.img_head_photo);
        viewHolder.img_line_close=(ImageView)convertView.findViewById(R.id.img_line_close);

        // Status 1 shows the off icon and status 0 shows the on icon. Any other value leaves
        // whatever icon the recycled view last showed.
        if(line.getLine_status()==1){
            viewHolder.img_line_close.setImageResource(R.drawable.icon_line_off);
        }

        if(line.getLine_status()==0){
            viewHolder.img_line_close.setImageResource(R.drawable.icon_line_on);
        }
        viewHolder.img_line_close.setOnClickListener(OnClick);
        // The position tag lets the single shared OnClick listener find this row's line without
        // creating a listener for each row.
        viewHolder.img_line_close.setTag(position);
        viewHolder.tv_start_title.setText(line.getLine_start_title());
        viewHolder.tv_end_title.setText(line.getLine_end_title());
        // The distance is divided by 1000 and rounded up to whole km. For example, 12300 gives
        // 12.3, ceil gives 13 and the row shows 单程13km, while 5000 stays 5.
        double dis=line.getLine_distance()/1000.0;
        dis= Math.ceil(dis);
        StringBuilder str=new StringBuilder();
        str.append("单程");str.append(String.format("%dkm", (int)dis));
        viewHolder.tv_distance.setText(str.toString());
        str.setLength(0);
        // The head photo URL is built from the line's user id and loaded by ImageLoader with the
        // app's shared display options.
        str.append(String.format("http://carpool.example/upload/images/headphoto/%s_base.png",line.getLine_user_id()));
        m_imageLoader.displayImage(str.toString(),viewHolder.img_head_photo,TXApplication.getImageOptions());
        // Types 1 and 2 fill time, price and cycle. Types 3 and 4 never look up tv_price and fill
        // only time and cycle, so tv_price is set only for types 1 and 2.
        switch(strLineType){
            case 1:
                viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_cycle=(TextView) convertView.findViewById(R.id.tv_cycle);
                str.setLength(0);
                str.append("上班：");str.append(line.getStart_time());str.append(" ");
                str.append("下班：");str.append(line.getBack_time());
                viewHolder.tv_time.setText(str.toString());
                str.setLength(0);
                str.append("￥");str.append(line.getLine_price());
                viewHolder.tv_price.setText(str.toString());
                viewHolder.tv_cycle.setText(line.getCycle());
                break;
            case 2:
                viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_cycle=(TextView) convertView.findViewById(R.id.tv_cycle);
                str.setLength(0);
                str.append("上班：");str.append(line.getStart_time());str.append(" ");
                str.append("下班：");str.append(line.getBack_time());
                viewHolder.tv_time.setText(str.toString());
                str.setLength(0);
                str.append("￥");str.append(line.getLine_price());
                viewHolder.tv_price.setText(str.toString());
                viewHolder.tv_cycle.setText(line.getCycle());
                break;
            case 3:
                viewHolder.tv_cycle=(TextView) convertView.findViewById(R.id.tv_cycle);
                str.setLength(0);
                str.append("上班：");str.append(line.getStart_time());str.append(" ");
                str.append("下班：");str.append(line.getBack_time());
                viewHolder.tv_time.setText(str.toString());
                viewHolder.tv_cycle.setText(line.getCycle());
                break;
            case 4:
                viewHolder.tv_cycle=(TextView) convertView.findViewById(R.id.tv_cycle);
                str.setLength(0);
                str.append("上班：");str.append(line.getStart_time());str.append(" ");
                str.append("下班：");str.append(line.getBack_time());
                viewHolder.tv_time.setText(str.toString());
                viewHolder.tv_cycle.setText(line.getCycle());
                break;
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView tv_start_title;
        TextView tv_end_title;
        TextView tv_time;
        TextView tv_price;
        TextView tv_distance;
        TextView tv_cycle;
        ImageView img_head_photo;//头像
        ImageView img_line_close;//关闭
    }
    /**
     * This runs after a successful openLine and marks line_position as open (status 0), so the
     * next bind and the next tap see the new state.
     */
    ICallBack openCallBack=new ICallBack() {
        @Override
        public void success(Object object) {
            line_position.setLine_status(0);
        }

        @Override
        public void failure() {
            Toast.makeText(m_context,"服务器请求失败，请稍后再试！",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void error(sc_errorcode errorcode) {
            Toast.makeText(m_context,errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * This is the counterpart of openCallBack for closeLine; success sets status 1.
     */
    ICallBack closeCallBack=new ICallBack() {
        @Override
        public void success(Object object) {
            line_position.setLine_status(1);
        }

        @Override
        public void failure() {
            Toast.makeText(m_context,"服务器请求失败，请稍后再试！",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void error(sc_errorcode errorcode) {
            Toast.makeText(m_context,errorcode.getErrormsg(),Toast.LENGTH_SHORT).show();
        }
    };
    View.OnClickListener OnClick=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The tag was set in getView and is unboxed here to index m_list.
            int position=(Integer)v.getTag();
            line_position=m_list.get(position);
            // status 1 means the line is closed; 0 means it is open
            if(line_position.getLine_status()==1){
                // The request is started before its callback is registered, and the icon switches
                // to on right away, before any reply. On failure or error only a toast appears and
                // the status field stays 1.
                myLinesManager.openLine(line_position);
                myLinesManager.setCallBack(openCallBack);
                ((ImageView)v).setImageResource(R.drawable.icon_line_on);
            }else{
                // Closing asks for confirmation first. Only the positive button sends closeLine,
                // and it registers through setCallBack2, while opening uses setCallBack.
                new AlertDialog.Builder(m_context)
                        .setTitle("确定关闭吗？")
                        .setMessage("路线关闭后将无法被搜索到，且无法收到路线推送")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                myLinesManager.closeLine(line_position);
                                myLinesManager.setCallBack2(closeCallBack);
                                ((ImageView)v).setImageResource(R.drawable.icon_line_off);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling only dismisses the dialog; no request is sent and the
                                // icon is unchanged.
                                dialogInterface.cancel();
                            }
                        })
                        .show();
            }

        }
    };
}
