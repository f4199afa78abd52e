/*
 * Binds a list of the user's routes to rows whose layout is chosen by each route's line type 1 to
 * 4. Each row shows the start and end titles, distance, times and cycle, the price for types 1 and
 * 2, and the owner's head photo. Each row's status icon carries its position as a tag. Tapping it
 * stores that route in line_position and posts an open request at once, or a close request after a
 * confirmation dialog, choosing the cd or cp URL pair by the current user's type. The two response
 * handlers then update the status of whichever route line_position holds when the reply arrives,
 * and a successful open also refreshes the main fragment.
 */
package com.melsator.txapp.txadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.fastjson_helper;
import com.melsator.txapp.tx_errorcode;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.tx_line_info;

import java.util.List;

import org.apache.http.Header;

public class MyLinesAdapter extends BaseAdapter {
	private Context m_context;
	private List<tx_line_info> m_list = null;
    private ImageLoader m_imageLoader;
	/**
	 * Set to the route being bound at the start of each getView call.
	 */
	tx_line_info line;
	private int        m_focusItem = -1;
	/**
	 * Relative paths passed to TXAsyncHttpClient.post. The cd pair is used when the current user's
	 * type is 1, and the cp pair for any other type.
	 */
	private String  closeURLcd = "/line/closelinecd.htm";
	private String  closeURLcp = "/line/closelinecp.htm";
	private String   openURLcd = "/line/openlinecd.htm";
	private String   openURLcp = "/line/openlinecp.htm";
	/**
	 * Route last tapped in OnClick. It is shared with both response handlers, so a reply is
	 * applied to whatever route was tapped most recently, not necessarily the one the request was
	 * sent for.
	 */
	private tx_line_info line_position;
	
	/**
	 * Handles replies to close requests. The body is decoded as text and parsed into tx_errorcode,
	 * and only an error code of "0" marks the route closed (status 1). Parse errors are caught and
	 * ignored, and onFailure changes nothing.
	 */
	AsyncHttpResponseHandler responseCloseHandler = new AsyncHttpResponseHandler() {
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                String ss = new String(body);
                
                try {
                	tx_errorcode obj = fastjson_helper.deserialize(ss, tx_errorcode.class);
                	if (obj.getErrorcode().equals("0")) {
                		line_position.setLine_status(1);
                	}
                	
                } catch (Exception e) {
                }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        }
        
		};
		
	/**
	 * Handles replies to open requests the same way, except that code "0" sets status 0 and asks
	 * the main screen to refresh its fragment.
	 */
	AsyncHttpResponseHandler responseOpenHandler = new AsyncHttpResponseHandler() {
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                String ss = new String(body);
                
                try {
                	tx_errorcode obj = fastjson_helper.deserialize(ss, tx_errorcode.class);
                	if (obj.getErrorcode().equals("0")) {
                		line_position.setLine_status(0);
                		TXApplication.GetMain().RefreshFragment();
                	}
                	
                } catch (Exception e) {
                }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        }
        
	};
			
    public MyLinesAdapter(Context context, List<tx_line_info> list) {
    	m_context = context;
    	m_list = list;
        m_imageLoader = ImageLoader.getInstance();
    }

    /**
     * Replaces the backing list reference and tells the list view to rebind every row from it.
     */
    public void updateListView(List<tx_line_info> list) {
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
		// One view type per line type, so the list only hands getView a recycled row that was
		// inflated with the layout of the same type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		int type = m_list.get(position).getLine_type();
		// Maps line types 1 to 4 onto view types 0 to 3; for example, type 3 gives 2. Any other
		// value falls back to 0.
		return (type >= 1 && type <= 4) ? type - 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		line = m_list.get(position);
		int strLineType = line.getLine_type();

		if (convertView == null) {
			holder = new ViewHolder();
			
			// Picks the row layout by line type. getItemViewType keeps any recycled convertView
			// consistent with this choice.
			switch (strLineType) {
			case 1:
				convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_cd, null);
				break;
			case 2:
				convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_od, null);
				break;
			case 3:
				convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_cp, null);
				break;
			case 4:
				convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_listitem_myline_op, null);
				break;
			default:
				break;
			}

			// The holder is attached while still empty. Its views are looked up again below on
			// every bind, whether the row is new or recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_start_title = ((TextView) convertView.findViewById(R.id.tv_start_title));
		holder.tv_end_title = ((TextView) convertView.findViewById(R.id.tv_end_title));
		holder.tv_time = ((TextView) convertView.findViewById(R.id.tv_time));
		holder.tv_distance = ((TextView) convertView.findViewById(R.id.tv_distance));
		holder.img_head_photo = ((ImageView) convertView.findViewById(R.id.img_head_photo));
		holder.img_line_close = ((ImageView) convertView.findViewById(R.id.img_line_close));
		// Status 1 shows the off icon and status 0 the on icon. Any other value leaves whatever
		// icon the recycled row already had.
		if (line.getLine_status() == 1) {
			holder.img_line_close.setImageResource(R.drawable.icon_line_off);
		}
		if (line.getLine_status() == 0) {
			holder.img_line_close.setImageResource(R.drawable.icon_line_on);
		}
		
		// All rows share the one OnClick listener; it tells them apart only by the position tag
		// set next.
		holder.img_line_close.setOnClickListener(OnClick);
		holder.img_line_close.setTag(position);
		
		holder.tv_start_title.setText(line.getLine_start_title());
		holder.tv_end_title.setText(line.getLine_end_title());

		// Distance is divided by 1000 with integer division, so 12500 shows as 12 and 999 shows as
		// 0.
		String s = String.format("单程%dkm", line.getLine_distance() / 1000);
		holder.tv_distance.setText(s);

		// The head photo address is built from the route owner's user id and loaded asynchronously
		// with the application's image options.
		s = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", line.getLine_user_id());

        m_imageLoader.displayImage(s,holder.img_head_photo, TXApplication.GetApp().getImageOptions());

		// Types 1 and 2 fill time, price and cycle. Types 3 and 4 look up no price view, so only
		// time and cycle are set.
		switch (strLineType) {
		case 1:
			holder.tv_price = ((TextView) convertView.findViewById(R.id.tv_price));
			holder.tv_cycle = ((TextView) convertView.findViewById(R.id.tv_cycle));

			s = String.format("上班：%s 下班：%s", line.getStart_time(), line.getBack_time());
			holder.tv_time.setText(s);

			s = String.format("￥%d", line.getLine_price());
			holder.tv_price.setText(s);

			holder.tv_cycle.setText(line.getCycle());
			break;
		case 2:
			holder.tv_price = ((TextView) convertView.findViewById(R.id.tv_price));
			holder.tv_cycle = ((TextView) convertView.findViewById(R.id.tv_cycle));

			s = String.format("上班：%s 下班：%s", line.getStart_time(), line.getBack_time());
			holder.tv_time.setText(s);

			s = String.format("￥%d", line.getLine_price());
			holder.tv_price.setText(s);

			holder.tv_cycle.setText(line.getCycle());
			break;
		case 3:
			holder.tv_cycle = ((TextView) convertView.findViewById(R.id.tv_cycle));

			s = String.format("上班：%s 下班：%s", line.getStart_time(), line.getBack_time());
			holder.tv_time.setText(s);
			holder.tv_cycle.setText(line.getCycle());
			break;
		case 4:
			holder.tv_cycle = ((TextView) convertView.findViewById(R.id.tv_cycle));

			s = String.format("上班：%s 下班：%s", line.getStart_time(), line.getBack_time());
			holder.tv_time.setText(s);
			holder.tv_cycle.setText(line.getCycle());
			break;
		default:
			break;
		}

		return convertView;
	}

    static final class ViewHolder {
    	TextView tv_start_title;
    	TextView tv_end_title;
    	TextView tv_time;
    	TextView tv_cycle;
    	TextView tv_distance;
    	TextView tv_price;
    	ImageView img_head_photo;
    	ImageView img_line_close;
    }
    
    // Toggles a line: reopens it directly, or asks for confirmation before closing it
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        	// Reads back the position stored as the icon's tag in getView.
        	final int pos = (Integer) v.getTag();
            line_position = m_list.get(pos);
            
            // Parameters are built once and captured by the dialog callbacks below, so a confirmed
            // close sends these same values.
            final RequestParams params = new RequestParams();
    		params.put("userid", TXApplication.GetApp().GetUser().getId());
    		params.put("token", TXApplication.GetApp().GetUser().getToken());
    		params.put("line_id", line_position.getLine_id());
    		params.put("line_type", line_position.getLine_type());
    		
    		// User type 1 uses the cd endpoints; any other user type uses the cp endpoints.
    		if (TXApplication.GetApp().GetUser().getUser_type() == 1) {
    			// Status 1 means closed, so the route is reopened without asking. The icon
    			// switches as soon as the request is posted, while the stored status changes only
    			// when responseOpenHandler receives code "0".
    			if (line_position.getLine_status() == 1) {
    				TXAsyncHttpClient.post(openURLcd, params, responseOpenHandler);
    				ImageView ibtn = (ImageView)v;
    				ibtn.setImageResource(R.drawable.icon_line_on);
    			} else {
	    			// Closing needs confirmation. Only the positive button posts the close request
	    			// and sets the off icon; the negative button just dismisses the dialog.
	    			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
	    			builder.setTitle("确定关闭吗？").setMessage("路线关闭后将无法被搜索到，且无法收到路线推送")
	    					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int which) {
	    								TXAsyncHttpClient.post(closeURLcd, params, responseCloseHandler);
	    								ImageView ibtn = (ImageView)v;
	    		                        ibtn.setImageResource(R.drawable.icon_line_off);
	    							}
	    					});
	    			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int whichButton) {  
	                       //取消按钮事件监听  
	                    	dialog.cancel();  
	                    }  
	                });
	    			builder.show();
    			}
    		} else {
    			// Same open or confirm-then-close flow as above, using the cp endpoints.
    			if (line_position.getLine_status() == 1) {
	    			TXAsyncHttpClient.post(openURLcp, params, responseOpenHandler);
	    			ImageView ibtn = (ImageView)v;
	                ibtn.setImageResource(R.drawable.icon_line_on);
    			} else {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
	    			builder.setTitle("确定关闭吗？").setMessage("路线关闭后将无法被搜索到，且无法收到路线推送")
	    					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int which) {
	    								TXAsyncHttpClient.post(closeURLcp, params, responseCloseHandler);
	    								ImageView ibtn = (ImageView)v;
	    		                        ibtn.setImageResource(R.drawable.icon_line_off);
	    							}
	    					});
	    			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int whichButton) {  
	                       //取消按钮事件监听  
	                    	dialog.cancel();  
	                    }  
	                });
	    			builder.show();
    			}
    		}
			
        }
    };
}
