/*
 * Builds the three tab fragments once, keeps them all added in fl_content, and switches between
 * them with one show/hide transaction per tap. Other code reaches this instance through
 * TXApplication.GetMain to call RefreshFragment or SetNewChatMsgCount. ConnectionChangeReceiver is
 * registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
 */
package com.melsator.txapp.activity;

import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXFragmentActivity;
import com.melsator.txapp.fragment.ContactsFragment;
import com.melsator.txapp.fragment.StartFragment;
import com.melsator.txapp.fragment.UserFragment;
import com.melsator.txapp.receiver.ConnectionChangeReceiver;

/**
 * Main screen: the home, message and user tabs over a bottom tab bar. It registers itself with
 * TXApplication.SetMain so that managers, receivers and the service can refresh its tabs, and it
 * listens for connectivity changes, which show or hide ll_error_info.
 */
public class MainActivity extends TXFragmentActivity {

	/**
	 * The offline bar, shown and hidden by ConnectionChangeReceiver.
	 */
	public static LinearLayout ll_error_info;

	private static final String TAG_START = "tab_start";
	private static final String TAG_CONTACTS = "tab_contacts";
	private static final String TAG_USER = "tab_user";

	private StartFragment m_startFragment;
	private ContactsFragment m_contactsFragment;
	private UserFragment m_userFragment;

	private TextView m_tv_tab_start;
	private TextView m_tv_tab_contacts;
	private TextView m_tv_tab_user;
	private TextView m_tv_msg_count;

	private ConnectionChangeReceiver m_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TXApplication.SetMain(this);

		ll_error_info = (LinearLayout) findViewById(R.id.ll_error_info);

		m_tv_tab_start = (TextView) findViewById(R.id.tv_tab_start);
		m_tv_tab_contacts = (TextView) findViewById(R.id.tv_tab_contacts);
		m_tv_tab_user = (TextView) findViewById(R.id.tv_tab_user);
		m_tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
		m_tv_tab_start.setOnClickListener(OnTabClick);
		m_tv_tab_contacts.setOnClickListener(OnTabClick);
		m_tv_tab_user.setOnClickListener(OnTabClick);

		// All three tabs are added at once and switched by show/hide, so each builds its view
		// once and can be refreshed while hidden.
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment manager restores the fragments under their tags, so they
		// are looked up first; creating new ones then would stack duplicates in fl_content.
		m_startFragment = (StartFragment) fm.findFragmentByTag(TAG_START);
		m_contactsFragment = (ContactsFragment) fm.findFragmentByTag(TAG_CONTACTS);
		m_userFragment = (UserFragment) fm.findFragmentByTag(TAG_USER);
		// Only the start fragment is tested because the three are always added in one transaction,
		// so they exist together.
		if (m_startFragment == null) {
			m_startFragment = new StartFragment();
			m_contactsFragment = new ContactsFragment();
			m_userFragment = new UserFragment();
			fm.beginTransaction()
					.add(R.id.fl_content, m_startFragment, TAG_START)
					.add(R.id.fl_content, m_contactsFragment, TAG_CONTACTS)
					.add(R.id.fl_content, m_userFragment, TAG_USER)
					.commit();
		}
		// The home tab is selected on every create, recreations included.
		SelectTab(m_tv_tab_start);

		m_receiver = new ConnectionChangeReceiver();
		// Registered here and removed in onDestroy. The two calls must stay paired, or the
		// receiver leaks or unregisterReceiver throws.
		registerReceiver(m_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_receiver);
		super.onDestroy();
	}

	/**
	 * Back at the front (a chat read, a notice opened): the tabs and the badge show what changed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		RefreshFragment();
	}

	/**
	 * Refreshes every tab whose view has been built.
	 */
	public void RefreshFragment() {
		// commit is asynchronous, so right after onCreate a fragment can exist without a view; the
		// getView checks skip such tabs instead of refreshing an unbuilt view.
		if (m_startFragment != null && m_startFragment.getView() != null)
			m_startFragment.Refresh();
		if (m_contactsFragment != null && m_contactsFragment.getView() != null)
			m_contactsFragment.Refresh();
		if (m_userFragment != null && m_userFragment.getView() != null)
			m_userFragment.Refresh();
	}

	/**
	 * Unread badge of the message tab; 0 or less hides it.
	 */
	public void SetNewChatMsgCount(int count) {
		if (count > 0) {
			// "" + count turns the number into text; setText with a bare int would be read as a
			// string resource id.
			m_tv_msg_count.setText("" + count);
			m_tv_msg_count.setVisibility(View.VISIBLE);
		} else {
			m_tv_msg_count.setVisibility(View.GONE);
		}
	}

	private void SelectTab(View tab) {
		// One transaction shows the chosen tab's fragment and hides the other two, so exactly one
		// is visible after commit.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ShowTab(ft, m_startFragment, m_tv_tab_start, tab);
		ShowTab(ft, m_contactsFragment, m_tv_tab_contacts, tab);
		ShowTab(ft, m_userFragment, m_tv_tab_user, tab);
		ft.commit();
	}

	private void ShowTab(FragmentTransaction ft, Fragment fragment, TextView tv, View selected) {
		// Tabs are matched by view identity, so selected must be one of the three tab TextViews.
		// The selected one gets orange text and the others grey.
		if (tv == selected) {
			ft.show(fragment);
			tv.setTextColor(Color.parseColor("#F4982E"));
		} else {
			ft.hide(fragment);
			tv.setTextColor(Color.parseColor("#666666"));
		}
	}

	View.OnClickListener OnTabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SelectTab(v);
		}
	};
}
