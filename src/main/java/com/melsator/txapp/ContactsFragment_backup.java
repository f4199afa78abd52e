/*
 * Shows a contacts screen whose first two rows are fixed entries and whose later rows each open a
 * chat with a stored contact. onCreateView inflates the layout once, and Init wires a hidden
 * letter side bar and the row click handler. Clicks then branch on the row position. Refresh and
 * sendNotify have empty bodies.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsator.txapp.bean.User;
import com.melsator.txapp.txadapter.ContactsSortAdapter;
import com.melsator.txapp.txstructs.TXContactsSortModel;

import java.util.List;

public class ContactsFragment_backup extends Fragment 
{
	private ListView m_ls_contacts;
	private SideBar m_sideBar;
	private TextView m_dialog;
	private ContactsSortAdapter m_adapter;
	private CharacterParser m_characterParse;
	private List<TXContactsSortModel> m_list_src;
	private ContactsPinyinComparator m_pinyinComparator;
	private int m_newMsgCount = 0;
	private View m_view;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The inflated view is kept in m_view and returned on later calls, so Init and its
		// listener setup run only once per fragment instance.
		if ( m_view != null )
			return m_view;
		
		m_view = inflater
				.inflate(R.layout.fragment_contacts, container, false);
	    
		Init();
	    return m_view;
		
	}
	
	private void Init()
	{
		m_characterParse = CharacterParser.getInstance();
		m_pinyinComparator = new ContactsPinyinComparator();
		
		m_sideBar = (SideBar)m_view.findViewById(R.id.sidebar);
		// The side bar starts hidden but is still wired to the letter callback and the dialog text
		// view.
		m_sideBar.setVisibility(View.GONE);
		m_dialog = (TextView)m_view.findViewById(R.id.dialog);
		m_sideBar.setTextView(m_dialog);
		m_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{				
			@Override
			public void onTouchingLetterChanged(String s)
			{					
				// getPositionForSection returns -1 when no row starts with the touched letter, so
				// the list scrolls only for a real position.
				int position = m_adapter.getPositionForSection(s.charAt(0));
				if(position != -1)
				{
					m_ls_contacts.setSelection(position);
				}
			}
		});
		
		m_ls_contacts = (ListView)m_view.findViewById(R.id.ls_contacts);
		m_ls_contacts.setOnItemClickListener(OnItemClick);
	}
	
	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			switch (position)
			{
			// Positions 0 and 1 are fixed entries. Position 0 opens SearchLinesNearActivity;
			// position 1 opens InfoActivity with a caller tag, a title and two info texts in its
			// extras.
			case 0 : 
				{					
					//打开活动-查看周边路线 SearchLinesNearActivity 
					Intent intent = new Intent(ContactsFragment_backup.this.getActivity(), SearchLinesNearActivity.class);
					startActivity(intent);
				}
				break;
			case 1 : 
				{					
					sendNotify();
					
					Intent intent = new Intent(ContactsFragment_backup.this.getActivity(), InfoActivity.class);                
	                Bundle bd = new Bundle();
	                bd.putString("caller", "CONTACTS_FRAGMENT");	                
	                bd.putString("title", "固定拼友");
	                bd.putString("info_title", "暂无固定拼友");
	                bd.putString("info_detail", "固定拼友很神秘，TA只在拼车成功后才会出现，且必须为长期拼车");
	                intent.putExtras(bd);
					startActivity(intent);
				}
				break;
			// Any other position indexes m_list_src directly, so entries 0 and 1 of that list are
			// never opened as chats. The chosen model is copied into a User with head icon 0, and
			// putExtra accepts that object only as Serializable or Parcelable.
			default : 
				{	
					TXContactsSortModel model = m_list_src.get(position);
					
					User user = new User();
					user.setTx_user_id(model.getTx_user_id());
					user.setUserId(model.getBd_user_id());		//对方的百度userid
					user.setChannelId(model.getBd_channel_id()); //对方的百度channelid
					user.setNick( model.getName() );
					user.setHeadIcon(0);
					user.setMobile(model.getMobile());
					user.setSex(model.getSex());
					user.setUser_type(model.getUser_type());
					
					Intent intent = new Intent(ContactsFragment_backup.this.getActivity(), ChatActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
				break;
			}
		}
	};
	
	public void Refresh()
	{
	}	
	
	/**
	 * The row-1 click calls this just before InfoActivity starts; with an empty body, that click
	 * does nothing else.
	 */
	public void sendNotify()
	{
	}	
}
