package com.melsator.txapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.bean.User;
import com.melsator.txapp.db.DBTbContacts;
import com.melsator.txapp.db.DBTbLastMessage;
import com.melsator.txapp.db.DBTbNotify;
import com.melsator.txapp.db.TXTbContacts;
import com.melsator.txapp.db.TXTbLastMessage;
import com.melsator.txapp.txadapter.LastMessageChatAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXLastMessageChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Chat list screen: three fixed entry rows come first, then one row per stored last message, with
 * a long-press menu on the list.
 */
public class ContactsFragment extends Fragment 
{
	private ListView m_ls_contacts;
	private LastMessageChatAdapter m_adapter;
	private List<TXLastMessageChat> m_list_src;
	private TextView m_dialog;
	private LinearLayout m_ll_no_message;
	private int m_newMsgCount = 0;
	private boolean m_bContact = false;
	private View m_view;	
	
	private ListView m_listPopup;
	private TXPopListMenu m_popup;
	private int m_listPos = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The inflated view is cached, so when the fragment is recreated the same list, adapter
		// and popup are reused instead of rebuilt.
		if ( m_view != null )
			return m_view;
		
		// Inflating through an AppTheme wrapper makes the layout use that theme whatever theme the
		// host activity has.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		m_view = localInflater.inflate(R.layout.fragment_contacts, container, false);
		
		// The popup's list must exist before BuildPopupListMenu, which sets its adapter.
		View vMenu = LayoutInflater.from(getActivity()).inflate(R.layout.tx_pop_list_menu_center, null);
		m_listPopup = (ListView) vMenu.findViewById(R.id.list_view);
		BuildPopupListMenu();
		m_listPopup.setOnItemClickListener(OnListItemClickMenu);
		
		m_popup = new TXPopListMenu(vMenu);
	    
		Init();
	    return m_view;
		
	}
	
	private void Init()
	{
		m_ls_contacts = (ListView)m_view.findViewById(R.id.ls_contacts);
		m_ls_contacts.setOnItemClickListener(OnItemClick);
		m_ls_contacts.setOnItemLongClickListener(OnItemLongClick);
		
		m_ll_no_message = (LinearLayout)m_view.findViewById(R.id.ll_no_message);
		
		m_list_src= filledData();
		m_adapter = new LastMessageChatAdapter(m_view.getContext(),m_list_src);
		m_ls_contacts.setAdapter(m_adapter);				
		
		refreshnotify();
	}
	
	/**
	 * Rows 0 to 2 are the fixed entries and rows from 3 on are last messages, newest first. If the
	 * query returns a negative result the list comes back empty, without even the fixed rows.
	 */
	private List<TXLastMessageChat> filledData()
	{
		DBTbLastMessage dbContacts = new DBTbLastMessage();
		List<TXTbLastMessage> list = new ArrayList<TXTbLastMessage>();
		List<TXLastMessageChat> listModel = new ArrayList<TXLastMessageChat>();
		
		String sql = String.format("SELECT * FROM %s WHERE user_id_main='%s' order by message_time desc", 
				TXTbLastMessage.tablename,
				TXApplication.GetApp().GetUser().getId());
		
		if ( dbContacts.Query(sql, list) >= 0 )
		{
			// 固定的三个入口项
			TXLastMessageChat sortModel = new TXLastMessageChat();
			sortModel.setComment_name("附近拼友");
			listModel.add(sortModel);
			
			TXLastMessageChat sortModel1 = new TXLastMessageChat();
			sortModel1.setComment_name("拼车助手");
			listModel.add(sortModel1);
			
			TXLastMessageChat sortModel2 = new TXLastMessageChat();
			sortModel2.setComment_name("所有消息");
			listModel.add(sortModel2);
			
			// Reset before summing, so repeated calls do not add onto the previous total.
			m_newMsgCount = 0;
			for ( int i = 0 ; i < list.size(); i++ )
			{				
				TXLastMessageChat sortModel3 = new TXLastMessageChat();
				sortModel3.setTx_user_id(list.get(i).getUser_id_chat());
				sortModel3.setMobile(list.get(i).getChat_mobile());
				sortModel3.setSex(list.get(i).getChat_sex());
				sortModel3.setUser_type(list.get(i).getChat_user_type());
				sortModel3.setMessage(list.get(i).getMessage());
				sortModel3.setTime(list.get(i).getMessage_time());
				sortModel3.setMessage_count(list.get(i).getMessage_count_new());
				
				m_newMsgCount += sortModel3.getMessage_count();
				
				String name;
				// Shows only the first character plus a title, e.g. "张三" with sex "男" gives "张先生".
				// substring(0, 1) needs a non-empty comment name and equals needs a non-null sex.
				if ( sortModel3.getSex().equals("男") )
					name = String.format("%s先生", list.get(i).getChat_comment_name().substring(0, 1) );
				else
					name = String.format("%s女士", list.get(i).getChat_comment_name().substring(0, 1) );
					
				sortModel3.setComment_name( name );
				sortModel3.setMobile(sortModel3.getMobile());
				listModel.add(sortModel3);
			}
			
			DBTbNotify db = new DBTbNotify();
			int count = db.query_notify_new_count();
			// The badge total is unread chat messages plus new notifications, e.g. 2 + 3 = 5.
			m_newMsgCount += count ;
			
			// The main activity may not exist yet, so the badge is only pushed when it does.
			if ( TXApplication.GetMain() != null )
				TXApplication.GetMain().SetNewChatMsgCount(m_newMsgCount);			
		}    

		return listModel;
	}
	
	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			// The default branch reads m_list_src by list position, so positions must match the
			// row order filledData built.
			switch (position)
			{
			case 0 : 
				{					
					// 打开活动-搜索联系人  ContactsActivity 
					Intent intent = new Intent(ContactsFragment.this.getActivity(), ContactsActivity.class);
					startActivity(intent);
				}
				break;
			case 1 : 
				{
					Intent intent = new Intent(ContactsFragment.this.getActivity(), NewsActivity.class);                
	                Bundle bd = new Bundle();
	                bd.putString("caller", "START_FRAGMENT_AGAINST");
	                intent.putExtras(bd);
					startActivity(intent);
				}
				break;
			default : 
				{	//打开聊天窗口 
					TXLastMessageChat model = m_list_src.get(position);
					
					User user = new User();
					user.setTx_user_id(model.getTx_user_id());
					user.setNick( model.getComment_name() );
					user.setHeadIcon(0);
					user.setMobile(model.getMobile());
					user.setSex(model.getSex());
					user.setUser_type(model.getUser_type());
					
					Intent intent = new Intent(ContactsFragment.this.getActivity(), ChatActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
				break;
			}
		}
	};	
	
	AdapterView.OnItemLongClickListener OnItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The clicked position is stored for the popup's handler, which reads it after the
			// menu item is chosen.
			if  ( position >= 2 )
			{
				m_popup.showAtLocation(m_view, 
						Gravity.CENTER, 50, 50);
				m_listPos = position;
			}
			
			// Returning true consumes the long-press, so a normal item click does not also fire.
			return true;
		}
	};
	
	/**
	 * Rebuilds the rows and sets a new adapter. The old list is cleared first because the previous
	 * adapter still holds it.
	 */
	public void Refresh()
	{		
		 m_list_src.clear();
		 m_list_src = filledData();
		 
		 m_adapter = new LastMessageChatAdapter(m_view.getContext(),m_list_src);
		 
		 m_ls_contacts.setAdapter(m_adapter);
		 
		 refreshnotify();
	}	
	
	/**
	 * Menu item order must match the cases in OnListItemClickMenu: 0 adds to contacts, 1 deletes
	 * the conversation.
	 */
	private void BuildPopupListMenu()
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
        HashMap<String, Object> map = new HashMap<String, Object>();  
        map.put("item", "添加到 拼友通讯录");                  
        listItem.add(map);           
        
        HashMap<String, Object> map1 = new HashMap<String, Object>();  
        map1.put("item", "删除该对话");                  
        listItem.add(map1); 
        
        // Without an activity no adapter is set and the popup shows no items.
        if ( getActivity() != null ) //getActivity可能为空
        {
	        SimpleAdapter listItemAdapter = new SimpleAdapter (getActivity(),            
	            		listItem,    
	                    R.layout.tx_list_menu_item,    
	                    new String[] {"item"},            
	                    new int[] {R.id.item}  );
	        
	        m_listPopup.setAdapter(listItemAdapter);
        }
	}
	
	private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener()
	{		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{	
			// The popup is dismissed before either action runs, so a toast or refresh is not
			// covered by it.
			m_popup.dismiss();	
			
			switch (position)
			{
			case 0: 
				{
					TXTbContacts contact = new TXTbContacts();
					TXLastMessageChat chat = m_list_src.get(m_listPos);
					
					contact.setUser_id_main(TXApplication.GetApp().GetUser().getId());
					contact.setUser_id_contact(chat.getTx_user_id());
					contact.setUser_type(chat.getUser_type());
					contact.setReal_name(chat.getComment_name());
					contact.setMobile(chat.getMobile());
					contact.setSex(chat.getSex());
					// New contacts are saved with status 0.
					contact.setStatus(0);
					contact.setAdd_date_time(TXCommon.GetCurrDateTime());
					
					addToContact(contact);
				}
				
				break;
			case 1 : 
				deleteChat(m_list_src.get(m_listPos).getTx_user_id());
				
				break;
			default :
				break;
			}
		}		
	};	
	
	/**
	 * The duplicate check is local only. The row is inserted locally only after the server call
	 * succeeds, and nothing is shown on failure.
	 */
	private void addToContact(final TXTbContacts obj)
	{
		final DBTbContacts dbContacts = new DBTbContacts();
        if ( dbContacts.IsRecordRepeat(obj) )
        {
        	Toast.makeText(getActivity(), "该拼友已在通讯录", Toast.LENGTH_LONG).show();
        }
        else
        {        
	        String url = "user/addcontact.htm";	
	        RequestParams params = new RequestParams();
	        params.put("contact_user_id", obj.getUser_id_contact() );
	        params.put("userid", TXApplication.GetApp().GetUser().getId() );
			params.put("token", TXApplication.GetApp().GetUser().getToken());
	        
	        TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(){  
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{					
	                if ( dbContacts.Insert(obj) != -1 )
        			{
        				Toast.makeText(getActivity(), "已添加到通讯录", Toast.LENGTH_LONG).show();
        			}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{ 
				}
	         });     
        }
	}
	
    /**
     * The stored last message is removed, then the empty-state view is updated from the current
     * list count, then the main activity refreshes its fragments.
     */
    private void deleteChat(String id)
    {
    	DBTbLastMessage db = new DBTbLastMessage();
        db.delete(id);
        
        refreshnotify();
        
        TXApplication.GetMain().RefreshFragment();        
    }
    
    private void refreshnotify()
    {
    	// The three fixed rows are always present, so the empty hint hides only when at least one
    	// conversation row exists.
    	if ( m_ls_contacts.getCount() > 3 )
			m_ll_no_message.setVisibility(View.GONE);
		else
			m_ll_no_message.setVisibility(View.VISIBLE);
    }
}
