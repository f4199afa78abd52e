/*
 * Lists the current user's conversations from the last-message table and keeps the app's unread
 * count in step. onCreateView inflates the themed layout once and builds the long-press popup;
 * Init wires the two entry rows and the list. filledData builds the rows and also recomputes the
 * unread total it sends to the main screen. A long press stores the row position in m_listPos,
 * which the popup's menu handler reads to add that partner as a contact or to delete the
 * conversation. refreshnotify toggles the empty-list hint from the adapter's row count.
 */
package com.melsator.txapp.fragment;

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
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.ContactsActivity;
import com.melsator.txapp.activity.NewsActivity;
import com.melsator.txapp.adapter.LastMessageChatAdapter;
import com.melsator.txapp.db.DBLastMessage;
import com.melsator.txapp.db.DBNotify;
import com.melsator.txapp.interfaces.ListItemBtnClickListener;
import com.melsator.txapp.manager.datamanager.ContactsManager;
import com.melsator.txapp.model.c_last_message_chat;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.tb_Contacts;
import com.melsator.txapp.model.tb_LastMessage;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.MenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list screen: two fixed entry rows sit above the list, then one row per stored last message,
 * with a long-press menu on the list.
 */
public class ContactsFragment extends Fragment 
{
	private ListView m_ls_contacts;
	private LastMessageChatAdapter m_adapter;
	private List<c_last_message_chat> m_list_src;
	private TextView m_dialog;
	private LinearLayout m_ll_no_message;
	private int m_newMsgCount = 0;
	private boolean m_bContact = false;
	private View m_view;	
	
	private MenuPopupWindow m_popup;
	private int m_listPos = 0;
	private ContactsManager contactsManager = new ContactsManager();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Returning the cached view keeps the popup, listeners and adapter from being rebuilt when
		// the view is requested again.
		if ( m_view != null )
			return m_view;
		
		// Cloning the inflater with an AppTheme wrapper inflates this layout under that theme,
		// whatever theme the host activity uses.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		m_view = localInflater.inflate(R.layout.fragment_contacts, container, false);
		
		m_popup = new MenuPopupWindow(getActivity());
		// The popup must exist before any long press, because OnItemLongClick shows it and the
		// menu handler dismisses it.
		m_popup.setListener(OnListItemClickMenu);
	    
		Init();
	    return m_view;
		
	}
	
	private void Init()
	{
		m_ls_contacts = (ListView)m_view.findViewById(R.id.ls_contacts);
		m_ls_contacts.setOnItemClickListener(OnItemClick);
		m_ls_contacts.setOnItemLongClickListener(OnItemLongClick);
		
		m_ll_no_message = (LinearLayout)m_view.findViewById(R.id.ll_no_message);
		m_view.findViewById(R.id.ll_contacts).setOnClickListener(OnLLClick);
		m_view.findViewById(R.id.ll_news).setOnClickListener(OnLLClick);
		
		m_list_src= filledData();
		m_adapter = new LastMessageChatAdapter(m_view.getContext(),m_list_src);
		m_ls_contacts.setAdapter(m_adapter);				
		
		// The adapter is set before this call because the hint reads the row count through the
		// list's adapter.
		refreshnotify();
	}
	
	/**
	 * One row per last message, newest first; the fixed entries are the ll_contacts and ll_news rows
	 * of the layout. If the query returns a negative result the list comes back empty.
	 */
	private List<c_last_message_chat> filledData()
	{
		DBLastMessage dbContacts = new DBLastMessage();
		List<tb_LastMessage> list = new ArrayList<tb_LastMessage>();
		List<c_last_message_chat> listModel = new ArrayList<c_last_message_chat>();
		
		// The current user's id goes into the quoted WHERE value, and ordering by message_time
		// desc puts the most recent conversation at row 0.
		String sql = String.format("SELECT * FROM %s WHERE user_id_main='%s' order by message_time desc", 
				tb_LastMessage.tablename,
				TXApplication.GetApp().GetUser().getId());
		
		if ( dbContacts.Query(sql, list) >= 0 )
		{
			// The unread total restarts from zero on every call, so a refresh replaces the earlier
			// count instead of adding to it.
			m_newMsgCount = 0;
			for ( int i = 0 ; i < list.size(); i++ )
			{				
				c_last_message_chat sortModel3 = new c_last_message_chat();
				sortModel3.setUser_id_chat(list.get(i).getUser_id_chat());
				sortModel3.setHead_photo(list.get(i).getChat_head_photo());
				sortModel3.setMobile(list.get(i).getChat_mobile());
				sortModel3.setSex(list.get(i).getChat_sex());
				sortModel3.setUser_type(list.get(i).getChat_user_type());
				sortModel3.setMessage(list.get(i).getMessage());
				sortModel3.setTime(list.get(i).getMessage_time());
				sortModel3.setMessage_count(list.get(i).getMessage_count_new());
				
				m_newMsgCount += sortModel3.getMessage_count();
				
				// The display name is the first character of the stored comment name plus a title
				// suffix: the sex value "男" selects one suffix and any other value selects the
				// other. The comment name must be non-empty and the sex non-null, since
				// substring(0, 1) and equals are called on them.
				String name;
				if ( sortModel3.getSex().equals("男") )
					name = String.format("%s先生", list.get(i).getChat_comment_name().substring(0, 1) );
				else
					name = String.format("%s女士", list.get(i).getChat_comment_name().substring(0, 1) );
					
				sortModel3.setComment_name( name );
				sortModel3.setMobile(sortModel3.getMobile());
				listModel.add(sortModel3);
			}
			
			// Unread notifications are added to the per-conversation counts. For example,
			// conversations with 3 and 1 new messages plus 2 new notifications give 6, which is
			// passed to the main screen only when it exists.
			DBNotify db = new DBNotify();
			int count = db.query_notify_new_count();
			m_newMsgCount += count ;
			
			if ( TXApplication.GetMain() != null )
				TXApplication.GetMain().SetNewChatMsgCount(m_newMsgCount);			
		}    

		return listModel;
	}
	
	View.OnClickListener OnLLClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Each fixed entry opens its own activity; the news entry also passes a caller tag in
			// its extras.
			case R.id.ll_contacts : 
				{					
					// 打开活动-搜索联系人  ContactsActivity 
					Intent intent = new Intent(ContactsFragment.this.getActivity(), ContactsActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ll_news : 
				{
					Intent intent = new Intent(ContactsFragment.this.getActivity(), NewsActivity.class);                
	                Bundle bd = new Bundle();
	                bd.putString("caller", "START_FRAGMENT_AGAINST");
	                intent.putExtras(bd);
					startActivity(intent);
				}
				break;
			default : 
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			// Reads m_list_src by list position, so positions must match the row order filledData
			// built.
				{	//打开聊天窗口 
					c_last_message_chat model = m_list_src.get(position);
					
					// The row is copied into a c_user with head icon 0 and passed to ChatActivity
					// as the string from fastjson_helper.serialize, under the key user.
					c_user user = new c_user();
					user.setTx_user_id(model.getUser_id_chat());
					user.setNick( model.getComment_name() );
					user.setHeadIcon(0);
					user.setMobile(model.getMobile());
					user.setSex(model.getSex());
					user.setUser_type(model.getUser_type());
					user.setHead_photo(model.getHead_photo());
					
					Intent intent = new Intent(ContactsFragment.this.getActivity(), ChatActivity.class);
					intent.putExtra("user", fastjson_helper.serialize(user));
					startActivity(intent);
				}
		}
	};	
	
	AdapterView.OnItemLongClickListener OnItemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			{
				// The popup is shown at the bottom of the fragment's view, and the pressed
				// position is saved for the menu handler. Returning true consumes the long press,
				// so it is not also handled as a click.
				m_popup.showAtLocation(m_view, 
						Gravity.BOTTOM, 0, 0);
				m_listPos = position;
			}
			
			return true;
		}
	};
	
	public void Refresh()
	{		
		 // filledData recomputes both the rows and the unread total. A new adapter is set on the
		 // new list instead of notifying the old adapter.
		 m_list_src.clear();
		 m_list_src = filledData();
		 
		 m_adapter = new LastMessageChatAdapter(m_view.getContext(),m_list_src);
		 
		 m_ls_contacts.setAdapter(m_adapter);
		 
		 refreshnotify();
	}	
	
	/**
	 * MenuPopupWindow hands every click to this listener, cancel included: tv_add_friend adds the
	 * chat partner to contacts, tv_clear_list deletes the conversation.
	 */
	private ListItemBtnClickListener OnListItemClickMenu = new ListItemBtnClickListener()
	{		
		@Override
		public void onClick(int position, View v, ViewGroup vgContainer, Object dataObj)
		{
		}

		@Override
		public void onClick(View view)
		{	
			// The popup is dismissed for every menu choice. m_listPos holds the position saved by
			// the most recent long press.
			m_popup.dismiss();	
			
			switch (view.getId())
			{
			case R.id.tv_add_friend: 
				{
					// The new contact takes the chat partner's id, type, displayed name, mobile,
					// sex and photo, with status 0 and the current time. It is then handed to
					// ContactsManager together with the activity.
					tb_Contacts contact = new tb_Contacts();
					c_last_message_chat chat = m_list_src.get(m_listPos);
					
					contact.setUser_id_main(TXApplication.GetApp().GetUser().getId());
					contact.setUser_id_contact(chat.getUser_id_chat());
					contact.setUser_type(chat.getUser_type());
					contact.setReal_name(chat.getComment_name());
					contact.setMobile(chat.getMobile());
					contact.setSex(chat.getSex());
					contact.setHead_Photo(chat.getHead_photo());
					contact.setStatus(0);
					contact.setAdd_date_time(TXCommon.GetCurrDateTime());
					
					addToContact(contact);
				}
				
				break;
			case R.id.tv_clear_list : 
				deleteChat(m_list_src.get(m_listPos).getUser_id_chat());
				
				break;
			default :
				break;
			}
		}		
	};	
	
	private void addToContact(final tb_Contacts obj)
	{
		contactsManager.addToContact(obj, getActivity());
	}
	
    private void deleteChat(String id)
    {
    	// Deletes the stored last message for that chat user id, updates the hint, then asks the
    	// main screen to refresh its fragment. m_list_src is not reloaded here, so the hint still
    	// counts the adapter rows from before the deletion.
    	DBLastMessage db = new DBLastMessage();
        db.delete(id);
        
        refreshnotify();
        
        TXApplication.GetMain().RefreshFragment();        
    }
    
    private void refreshnotify()
    {
    	// The empty hint hides only when at least one conversation row exists.
    	if ( m_ls_contacts.getCount() > 0 )
			m_ll_no_message.setVisibility(View.GONE);
		else
			m_ll_no_message.setVisibility(View.VISIBLE);
    }
}
