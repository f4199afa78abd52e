/*
 * Backs a chat ListView with a list of tx_message items. It picks each row's layout from the
 * message type, and for text and line messages also from the direction. getView first inflates a
 * row and binds the widgets that layout shares (time, emoticon text, click listeners), then a
 * second switch on the type fills type-specific data from the message params: route titles and
 * price for request, ask and order messages, amount and comment for payments, and route rows for
 * line messages. The list is shared by getView, the trim and append methods and the three click
 * listeners, which find their message from the ll_line tag set during binding.
 */
package com.melsator.txapp.txadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.ChatActivity;
import com.melsator.txapp.LineDetailActivity;
import com.melsator.txapp.OrderRequestAskActivity;
import com.melsator.txapp.OrderRequestReaderActivity;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.fastjson_helper;
import com.melsator.txapp.myLineDetailActivity;
import com.melsator.txapp.txstructs.TXSerialParams;
import com.melsator.txapp.txstructs.tx_app_order;
import com.melsator.txapp.txstructs.tx_app_order_request;
import com.melsator.txapp.txstructs.tx_app_order_request_lines;
import com.melsator.txapp.txstructs.tx_line_info;
import com.melsator.txapp.txstructs.tx_message;
import com.melsator.txapp.txstructs.tx_pay_info;
import com.melsator.txapp.util.TimeUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the caller's list by reference, so the add and remove calls here change that same list
 * object.
 */
public class MessageChatAdapter extends BaseAdapter {
	/**
	 * Messages in display order; positions given to getView and stored in row tags index into this
	 * list.
	 */
	private List<tx_message> m_list;
	/**
	 * Used for inflating rows, loading emoticon bitmaps and starting the detail and reader
	 * activities.
	 */
	private Context m_context;
	/**
	 * Needed for the chat partner's nick and for startActivityForResult in OnAskClick.
	 */
	private ChatActivity m_activity;
	private LayoutInflater mInflater;

	public MessageChatAdapter(final ChatActivity context_own, Context context,
			List<tx_message> list) {
		this.m_context = context;
		this.m_activity = context_own;
		this.m_list = list;
		this.mInflater = LayoutInflater.from(context);
	}

    //remove head
    public void removeHeadMsg(){
        // Trims only when more than 20 messages are held; e.g. 25 messages drop to 15, while
        // exactly 20 stay unchanged.
        if (m_list.size()-10 > 10) {
            for(int i =0;i<10;i++){
                // Removing index 0 ten times drops the ten oldest entries, since each removal
                // shifts the rest down by one.
                m_list.remove(0);
            }
            notifyDataSetChanged();
        }
    }

	/**
	 * Replaces the reference rather than copying, so later changes by either side are shared.
	 */
	public void setMessageList(List<tx_message> list) {
		this.m_list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends at the end, so the new message shows as the last row.
	 */
	public void upDateMsg(tx_message msg) {
		m_list.add(msg);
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
		// Ids are positions, so they shift whenever removeHeadMsg drops the head.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		tx_message item = m_list.get(position);
		ViewHolder holder = null;
		// A row is built fresh when there is no view to reuse or the view has no tag under the key
		// formed from the constant plus this position.
		if (convertView == null || convertView.getTag(2130837880+position) == null) {
            holder = new ViewHolder();
            
            // Type 0 is a text bubble, 17 a line card, 41 and 48 payment bubbles, and every other
            // type the centered line card.
            switch (item.getMessage_type()){
               case 0:
            	   
                   // Direction 0 picks the left-hand layout and 1 the right-hand one.
                   switch (item.getMessage_direction()) {
                   case 0:
                       convertView = mInflater
						.inflate(R.layout.chat_item_left, null);
						break;

                   case 1:
                       convertView = mInflater
						.inflate(R.layout.chat_item_right, null);
						break;

                   default:
                       break;
                   }
                   
                    holder.tv_time 	= (TextView)convertView.findViewById(R.id.tv_time);
                    holder.tv_msg = (TextView)convertView.findViewById(R.id.tv_message);
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                 	holder.tv_time.setVisibility(View.VISIBLE);
                 	// Text goes through the emoticon converter so bracketed face codes appear as
                 	// images.
                 	holder.tv_msg.setText(convertNormalStringToSpannableString(item.getMessage_text()),TextView.BufferType.SPANNABLE);
                	
            	   break;
            	   
               case 17:
            	   
                   switch (item.getMessage_direction()) {
                   case 0:
                       convertView = mInflater
						.inflate(R.layout.chat_item_line_left, null);
						break;

                   case 1:
                       convertView = mInflater
						.inflate(R.layout.chat_item_line_right, null);
						break;

                   default:
                       break;
                   }

                   holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                   holder.tv_row1 = (TextView)convertView.findViewById(R.id.tv_row1);
                   holder.tv_row2 = (TextView)convertView.findViewById(R.id.tv_row2);
                   holder.tv_row3 = (TextView)convertView.findViewById(R.id.tv_row3);
                  
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                	holder.tv_time.setVisibility(View.VISIBLE);
                	holder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
                	// This stored position is what OnLLLineClickToDetail reads back to find the
                	// message.
                	holder.ll_line.setTag(position); //添加点击事件
               	 	holder.ll_line.setOnClickListener(OnLLLineClickToDetail); 
                	break;
                	
            	   case 41:
            	 	   // Type 41 uses the right-side payment layout whatever the direction.
            	 	   convertView = mInflater.inflate(R.layout.chat_item_pay_right, null);
            	 	   holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            	 	   holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            	 	   holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            	 	   holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
	                   holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
	           	 	   holder.tv_time.setVisibility(View.VISIBLE);
	           	 	   break;
            	   case 48:
           	 		   // Type 48 uses the left-side payment layout whatever the direction.
           	 		   convertView = mInflater.inflate(R.layout.chat_item_pay_left, null);
           	 	   	   holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
           	 	   	   holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
           	 	   	   holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
           	 	   	   holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
           	 	   	   holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
           	 	   	   holder.tv_time.setVisibility(View.VISIBLE);
           	 	   break;
            	   
            	 default:
                     // Covers types 33 to 40 among others; this layout supplies the title, price
                     // and ll_line views that the request and order binders fill.
                     convertView = mInflater.inflate(R.layout.chat_item_center_line, null);

                     holder.tv_time 			= (TextView)convertView.findViewById(R.id.tv_time);
                     holder.tv_msg 			= (TextView)convertView.findViewById(R.id.tv_message);
                     holder.tv_start_title 	= (TextView)convertView.findViewById(R.id.tv_start_title);
                     holder.tv_end_title 	= (TextView)convertView.findViewById(R.id.tv_end_title);
                     holder.tv_price 		= (TextView)convertView.findViewById(R.id.tv_price);
                     holder.ll_line 			= (LinearLayout) convertView.findViewById(R.id.ll_line);
                     holder.ll_line.setTag(position);
                     // Clicks open the order request reader; for type 33 the second switch swaps
                     // in OnAskClick.
                     holder.ll_line.setOnClickListener(OnLLLineClick);
                     holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                     holder.tv_time.setVisibility(View.VISIBLE);
                     holder.tv_msg.setText(convertNormalStringToSpannableString(item.getMessage_text()),TextView.BufferType.SPANNABLE);

            	   break;
            }
            convertView.setTag(2130837880+position);
       }
        else {
           //当调用该行时，调整子元素信息。
           holder = (ViewHolder) convertView.getTag(2130837880+position);
       }

   	    // Second pass fills type-specific content into the holder; type 0 and any type without a
   	    // case keep only what the first pass set.
   	    switch(item.getMessage_type()){
   	   
            case 17:
            	OnMessageLine(holder,item);
            	break;

            case 33:

    	   		OnSystemAskMessage(holder,item,"request",position);
    	   		// Replaces the reader listener set while building the row, so ask messages open
    	   		// the answer screen instead.
    	   		holder.ll_line.setOnClickListener(OnAskClick);
                
    	   		break;

            case 34:

            	// Types 34 and 36 show the requester's route, 38 the answerer's.
            	OnSystemMessageNoLink(holder,item,"request");
            	
            	break;

            case 36:
            	OnSystemMessageNoLink(holder,item,"request");
            	break;

            case 38:
            	OnSystemMessageNoLink(holder,item,"answer");
            	break;

            case 39:

        	    // Types 39 and 40 take the price from the order rather than the request.
        	    OnSystemOKMessage(holder,item,"request");
        	    
        	   break;
            case 40:
           	 
           	     OnSystemOKMessage(holder,item,"request");
               
           	    break;

            case 41:
            	OnSystemMessagePay(holder,item,"");
               break;
            case 48:
           		OnSystemMessagePay(holder,item,"");
              break;

            default:
            	break;
         }   


        return convertView;

    }


	/**
	 * Caches one row's child views; each layout fills only the fields it contains, so the others
	 * stay null.
	 */
	static class ViewHolder {
		TextView tv_time;

		TextView tv_msg;

		TextView tv_start_title;

		TextView tv_end_title;

		TextView tv_price;

		LinearLayout ll_line;


		TextView tv_row1;
		TextView tv_row2;
		TextView tv_row3;

		TextView tv_text;
		TextView tv_comment;
		TextView tv_amount;
	}

	

	//change string
  	  private CharSequence convertNormalStringToSpannableString(String message) {
          String hackTxt;
          // When the whole text is wrapped in brackets, a trailing space is appended so the text
          // ends after the last bracket rather than on it.
          if (message.startsWith("[") && message.endsWith("]")) {
              hackTxt = message + " ";
          } else {
              hackTxt = message;
          }

          SpannableString value =  SpannableString.valueOf(hackTxt);

          Matcher localMatcher = EMOTION_URL.matcher(value);

          while (localMatcher.find()) {
              String str2 = localMatcher.group(0);
              int k = localMatcher.start();
              int m = localMatcher.end();
              if (m - k < 8) {
                  if (TXApplication.GetApp().GetFaceMap().containsKey(str2)) {
                      int face = TXApplication.GetApp().GetFaceMap().get(str2);
                      Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), face);
                      // A resource that does not decode leaves the code as plain text.
                      if (bitmap != null) {
                          ImageSpan localImageSpan = new ImageSpan(m_context, bitmap, ImageSpan.ALIGN_BASELINE);
                          // EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text inserted
                          // at either edge.
                          value.setSpan(localImageSpan, k, m,
                                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                      }
                  }
              }
          }
          return value;
      }

	/**
	 * Lazy match of non-space characters inside brackets, so "[a][b]" gives two matches rather
	 * than one.
	 */
	public final static Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");


	/**
	 * Fills route titles and price for an ask message. The request line's titles are shown when
	 * the logged-in user owns it, otherwise the answer line's; showLine and position are not read.
	 * Any exception is printed and leaves the fields as already set.
	 */
	private void OnSystemAskMessage(ViewHolder holder,tx_message item,String showLine,int position){

		tx_app_order_request obj = new tx_app_order_request();
		tx_app_order_request_lines request_lines = new tx_app_order_request_lines();

		 try {		
			 obj = item.getMessage_params().getRequest();			 
			 if (obj != null) {
				    request_lines = item.getMessage_params().getRequest_lines();
				    if (request_lines != null){
				    	tx_line_info line_request = request_lines.getLine_request();
				    	tx_line_info line_answer = request_lines.getLine_answer();
				    	
				    	if (TXApplication.GetApp().GetUser().getId().equals(line_request.getLine_user_id())){

				    		holder.tv_start_title.setText(line_request.getLine_start_title());
				    		holder.tv_end_title.setText(line_request.getLine_end_title());

				    	}else{

				    		holder.tv_start_title.setText(line_answer.getLine_start_title());
				    		holder.tv_end_title.setText(line_answer.getLine_end_title());

				    	}

				    	// Shows the shared price and the maximum price, both as whole numbers of
				    	// yuan via %d.
				    	String m_price = String.format("分摊%d元油费 （最高限价%d元）", obj.getPrice(),obj.getPrice_max());
				    	holder.tv_price.setText(m_price);
				    }
			 }
         } catch (Exception e) 
	 	{
	 			e.printStackTrace();
	 	}
		
	}

	
	/**
	 * Unlike the ask binder, the line is chosen by showLine: "request" shows the request line, any
	 * other value the answer line.
	 */
	private void OnSystemMessageNoLink(ViewHolder holder,tx_message item,String showLine){
		
		tx_app_order_request obj = new tx_app_order_request();
		tx_app_order_request_lines request_lines;

		 try {		
			 obj = item.getMessage_params().getRequest();			 
			 if (obj != null) {
				    request_lines = item.getMessage_params().getRequest_lines();
				    if (request_lines != null){
				    	
				    	tx_line_info line_request = request_lines.getLine_request();
				    	tx_line_info line_answer = request_lines.getLine_answer();
				    	
				    	if (showLine.equals("request")){

				    		holder.tv_start_title.setText(line_request.getLine_start_title());
				    		holder.tv_end_title.setText(line_request.getLine_end_title());

				    	}else{

				    		holder.tv_start_title.setText(line_answer.getLine_start_title());
				    		holder.tv_end_title.setText(line_answer.getLine_end_title());

				    	}
				    	String m_price = String.format("分摊%d元油费 （最高限价%d元）", obj.getPrice(),obj.getPrice_max());
				    	holder.tv_price.setText(m_price);
				    }
			 }
	    } catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}

	
	/**
	 * Binds an order message. Titles follow the same owner rule as OnSystemAskMessage, but prices
	 * come from the order object; nothing is set unless the order, the lines and both line infos
	 * are present.
	 */
	private void OnSystemOKMessage(ViewHolder holder,tx_message item,String showLine){
	 
		
		try {
			tx_app_order obj   = item.getMessage_params().getOrder(); 				
			tx_app_order_request_lines request_lines = item.getMessage_params().getRequest_lines();				
			tx_line_info line_answer = request_lines.getLine_answer();				
			tx_line_info line_request = request_lines.getLine_request();
				 
			if (obj != null && request_lines !=null && line_answer !=null && line_request !=null) {
					 					
					if(TXApplication.GetApp().GetUser().getId().equals(line_request.getLine_user_id())){
				    		holder.tv_start_title.setText(line_request.getLine_start_title());
				    		holder.tv_end_title.setText(line_request.getLine_end_title());
				    		 
					}						 
					else{
								  holder.tv_start_title.setText(line_answer.getLine_start_title());
				    		 	  holder.tv_end_title.setText(line_answer.getLine_end_title());
				    		 	  
					}
		 		
					String m_price = String.format("分摊%d元油费 （最高限价%d元）", obj.getPrice(),obj.getPrice_max());
			    	holder.tv_price.setText(m_price);
			}
	    
	}catch (Exception e) 
		{
			e.printStackTrace();
		}	 		
				
		}
	
	
	/**
	 * Fills payment text, the amount with a yuan suffix, and the comment; a missing pay object
	 * leaves the row untouched. showLine is not read.
	 */
	private void OnSystemMessagePay(ViewHolder holder,tx_message item,String showLine){
		 
		tx_pay_info pay_info = new tx_pay_info();
		
		  try {
			  
				pay_info = item.getMessage_params().getPay();
				if (pay_info != null) {
					 
						
					 holder.tv_text.setText(pay_info.getText());
					 // e.g. an amount of 20 shows as "20元".
					 holder.tv_amount.setText(pay_info.getAmount()+"元");
					 holder.tv_comment.setText(pay_info.getComment());			
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
  	
				
	}
	
	/**
	 * Shows a shared line: start title, end title and the message's own text on the three rows.
	 */
	private void OnMessageLine(ViewHolder holder,tx_message item){
		
		tx_line_info obj = new tx_line_info();
		
		  try {
			  
				obj = item.getMessage_params().getLine();
				if (obj != null) {
					 
						holder.tv_row1.setText(obj.getLine_start_title());
						holder.tv_row2.setText(obj.getLine_end_title());
						holder.tv_row3.setText(item.getMessage_text());					
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		
	}
	
	
	/**
	 * Opens myLineDetailActivity when the line belongs to the logged-in user, otherwise
	 * LineDetailActivity. Both get the same params naming the line id and type.
	 */
	View.OnClickListener OnLLLineClickToDetail = new View.OnClickListener() { 
	    @Override  
	    public void onClick(View v) { 
	    	
	    	// The tag is the Integer position stored when the row was built.
	    	int position = (Integer)v.getTag(); 
		 	tx_message message = m_list.get(position);
		 	tx_line_info line = new tx_line_info();

		 	try {
		 		Intent intent ; 
		 		
		 		line = message.getMessage_params().getLine();
		 		
		 		if (line.getLine_user_id().equals(TXApplication.GetApp().GetUser().getId())){
		 			intent = new Intent(m_context, myLineDetailActivity.class);		
		 		}
		 		else{
		 			intent = new Intent(m_context, LineDetailActivity.class);		
		 		}
				TXSerialParams detailParams = new TXSerialParams();
				detailParams.setTarget_to("LineDetailActivity");
				detailParams.setTarget_line_id(line.getLine_id());
				detailParams.setTarget_line_type(line.getLine_type());
				intent.putExtra("params", detailParams);
				m_context.startActivity(intent);
			} catch (Exception e) {
						
				e.printStackTrace();
			}
	        
	    } 
	    
	}; 
	
	
    /**
     * Opens the order request reader. It passes the whole message params serialized to JSON as the
     * attachment, the direction as command, and "me" and the chat partner's nick as the two
     * titles.
     */
    View.OnClickListener OnLLLineClick = new View.OnClickListener() { 
  	 
    	@Override  
        public void onClick(View view) { 
    		
        	int position = (Integer)view.getTag(); 
        	tx_message message = m_list.get(position);

        	try {
			
				Intent intent = new Intent(m_context,OrderRequestReaderActivity.class);		
				TXSerialParams orderparams = new TXSerialParams();
				
				String request_extr = fastjson_helper.serialize(message.getMessage_params());
				orderparams.setCommand(message.getMessage_direction());
				orderparams.setAttach(request_extr);
				orderparams.setTitle_a("我");
				orderparams.setTitle_b(m_activity.m_userChatWith.getNick());
				
				intent.putExtra("params", orderparams);
				m_context.startActivity(intent);
        	
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
        } 
        
    }; 
	
    
    /**
     * Opens the answer screen for an ask message. The clicked position travels as a string under
     * "paramsposition", and the activity is started for a result with request code 2 from
     * ChatActivity, so the result goes back to that activity rather than to this adapter.
     */
    View.OnClickListener OnAskClick = new View.OnClickListener() { 
        @Override  
        public void onClick(View v) { 
        	    
        	int position = (Integer)v.getTag();
        	
        	tx_message message = m_list.get(position);
        	
     	 	try {
     	 		
				Intent intent = new Intent(m_context,OrderRequestAskActivity.class);		
				TXSerialParams orderparams = new TXSerialParams();
				TXSerialParams positionparams = new TXSerialParams();
				
				// Names the caller for the target screen.
				orderparams.setTarget_from("ChatActivity.OnLLLineClick");
				
				String request_extr = fastjson_helper.serialize(message.getMessage_params());
				orderparams.setAttach(request_extr);

				orderparams.setTitle_a("我");
				orderparams.setTitle_b(m_activity.m_userChatWith.getNick());
				
				positionparams.setAttach(position+"");	//记录点击的位置
				intent.putExtra("paramsposition", positionparams);
				intent.putExtra("params", orderparams);
				m_activity.startActivityForResult(intent,2);
				
        	
			} catch (Exception e) {
				e.printStackTrace();
				
			}
           
        } 
    }; 
	
	
	
}
