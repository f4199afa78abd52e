/*
 * Shows the signed-in user's contacts from the local database, sorted by pinyin with a letter side
 * bar, and lets the user open a chat, remove a contact, add a friend or refresh from the server.
 * onCreate runs initUI and then initData, which reads rows through filledData, masks names and
 * mobiles, sorts them and binds a ContactsSortAdapter. A long press stores the row in m_listPos
 * and opens a one-item popup whose choice removes that contact through ContactsManager. The header
 * "more" button opens the inner PopMenu, whose items start AddFriendActivity for a result or call
 * refreshContacts, and a result for request ADDFRI also refreshes.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.adapter.ContactsSortAdapter;
import com.melsator.txapp.db.DBContacts;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.ContactsManager;
import com.melsator.txapp.manager.datamanager.LoginManager;
import com.melsator.txapp.model.c_contacts_sort;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_contacts_list;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.tb_Contacts;
import com.melsator.txapp.utils.CharacterParser;
import com.melsator.txapp.utils.ContactsPinyinComparator;
import com.melsator.txapp.utils.fastjson_helper;
import com.melsator.txapp.view.SideBar;
import com.melsator.txapp.view.SideBar.OnTouchingLetterChangedListener;
import com.melsator.txapp.view.TXPopListMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ContactsActivity extends FragmentActivity {

	private LinearLayout m_back;
	private LinearLayout m_ll_top_line;
	private LinearLayout m_ll_more;
	private LinearLayout m_ll_nofriend;
	private TextView m_tv_msg;

	private ListView m_uiList;
	/**
	 * Replaced by a new empty list on each filledData call and returned as the list that initData
	 * sorts and shows.
	 */
	private List<c_contacts_sort> listModel;

	/**
	 * Click handlers index this list by the row position they receive, so it must stay in the
	 * order the adapter shows.
	 */
	private List<c_contacts_sort> m_sourceDateList;

	private SideBar m_sideBar;
	private TextView m_tv_dialog;
	private ContactsSortAdapter m_adapter;

	private CharacterParser m_characterParser;
	private ContactsPinyinComparator m_pinyinComparator;

	private ProgressDialog pd;

	private TXPopListMenu m_popup;
	private ListView m_listPopup;
	/**
	 * Row chosen by the last long press; read later by the popup menu handler and by the removal
	 * callback.
	 */
	private int m_listPos = 0;

	ContactsActivity m_c = this;

	private ContactsManager contactsManager = new ContactsManager();
	RotateAnimation rotateAnimation;
	/**
	 * Request code for AddFriendActivity; onActivityResult refreshes the contacts when a result
	 * arrives with it, whatever the result code.
	 */
	private final int ADDFRI = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		initUI();
		initData();

		LayoutInflater inflater = LayoutInflater.from(this);
		final View popview = inflater.inflate(
				R.layout.tx_pop_list_menu_center, null);
		m_listPopup = (ListView) popview.findViewById(R.id.list_view);

		BuildPopupListMenu();
		// The popup list gets its adapter and listener before TXPopListMenu wraps the view.
		m_listPopup.setOnItemClickListener(OnListItemClickMenu);

		m_popup = new TXPopListMenu(popview);
		// Undoes the 0.8 dimming that the long-press handler applies when it opens this popup.
		m_popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}


	private void initUI() {
		this.pd = new ProgressDialog(this);
		this.pd.setMessage("拼命加载中...");
		this.m_back = (LinearLayout) this.findViewById(R.id.ll_back);
		this.m_ll_more=(LinearLayout) this.findViewById(R.id.ll_more);
		this.m_ll_top_line=(LinearLayout) this.findViewById(R.id.ll_top_line);
		this.m_tv_msg = (TextView) this.findViewById(R.id.tv_msg);
		this.m_sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		this.m_tv_dialog = (TextView) this.findViewById(R.id.tv_dialog);
		this.m_ll_nofriend = (LinearLayout) this.findViewById(R.id.ll_no_friend);

		this.m_ll_more.setOnClickListener(this.llClick);
		this.m_back.setOnClickListener(this.llClick);
	}
	
	private void openMore(){
		// Turns the more button from 180 to 0 degrees around its centre in 500 ms; setFillAfter
		// keeps the final angle after the animation ends.
		rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        m_ll_more.startAnimation(rotateAnimation);
	}
	private void closeMore() {
		// Reverse of openMore, run from the drop-down menu's dismiss listener.
		rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        m_ll_more.startAnimation(rotateAnimation);
	}

	private void initData() {
		m_characterParser = CharacterParser.getInstance();
		m_pinyinComparator = new ContactsPinyinComparator();
		m_sideBar.setTextView(m_tv_dialog);
		m_sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
							public void onTouchingLetterChanged(String s) {
								// 该字母首次出现的位置
								int position = m_adapter.getPositionForSection(s.charAt(0));
								// -1 means no contact has that letter, so the list is left where
								// it is.
								if (position != -1) {
									m_uiList.setSelection(position);
								}
							}
						});

		m_uiList = (ListView) findViewById(R.id.ls_items);
		m_uiList.setOnItemClickListener(OnItemClick);
		m_uiList.setOnItemLongClickListener(OnItemLongClick);

		// Every initData call reads the database again and installs a new adapter, so callers use
		// it as a full reload.
		m_sourceDateList = filledData();
		Collections.sort(m_sourceDateList, m_pinyinComparator);
		m_adapter = new ContactsSortAdapter(this, m_sourceDateList);
		m_uiList.setAdapter(m_adapter);

		// Shows the no-friend panel only when the new adapter holds no rows.
		if(m_uiList.getCount() == 0){
			this.m_ll_nofriend.setVisibility(View.VISIBLE);
		}else{
			this.m_ll_nofriend.setVisibility(View.GONE);
		}
	}

	private List<c_contacts_sort> filledData() {
		DBContacts db = new DBContacts();

		List<tb_Contacts> array = new ArrayList<tb_Contacts>();
		listModel = new ArrayList<c_contacts_sort>();

		// Rows are matched on user_id_main equal to the current user's id, which String.format
		// places into the SQL text.
		String sql = String.format("SELECT * FROM %s WHERE user_id_main='%s'",
				tb_Contacts.tablename, TXApplication.GetApp().GetUser().getId());

		// A negative result from Query returns the empty list; otherwise each row is converted in
		// database order.
		if (db.Query(sql, array) >= 0) {
			c_contacts_sort sortModel = new c_contacts_sort();
			for (int i = 0; i < array.size(); i++) {
				sortModel = new c_contacts_sort();

				sortModel.setTx_user_id(array.get(i).getUser_id_contact());
				sortModel.setMobile(array.get(i).getMobile());
				sortModel.setSex(array.get(i).getSex());
				sortModel.setUser_type(array.get(i).getUser_type());
				sortModel.setHead_photo(array.get(i).getHead_Photo());

				if (array.get(i).equals("") || array.get(i) == null
						|| array.get(i).equals("null")) {
					break;
				}

				String name;
				// Only the first character of the real name is kept, with a title chosen by sex.
				// For example, "王小明" with sex "男" gives "王先生". An empty real name keeps only
				// the title.
				String realName = array.get(i).getReal_name();
				String first = (realName == null || realName.isEmpty()) ? "" : realName.substring(0, 1);
				if("男".equals(sortModel.getSex())){
					name = String.format("%s先生", first);
				}else{
					name = String.format("%s女士", first);
				}
				
				sortModel.setName(name);
				sortModel.setSort_name(name);
				sortModel.setReal_name(name);
				// Keeps the first 3 digits and everything from index 7, so "13812345678" becomes
				// "138****5678". A mobile shorter than 7 characters is shown as "****".
				String mobile = sortModel.getMobile();
				name = (mobile != null && mobile.length() >= 7)
						? String.format("%s****%s", mobile.substring(0, 3), mobile.substring(7))
						: "****";
				sortModel.setMobile(name);

				// The sort letter comes from the first pinyin character of the masked name,
				// upper-cased; anything outside A to Z, such as a digit, is grouped under "#".
				String pinyin = m_characterParser.getSelling(sortModel
						.getSort_name());
				String sortString = pinyin.substring(0, 1).toUpperCase();

				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				
				listModel.add(sortModel);
			}
			return listModel;
		} else {
			return listModel;
		}
	}

	/**
	 * 构建PopupListMenu
	 * */
	private void BuildPopupListMenu() {


		// The single entry sits at position 0, which is the case OnListItemClickMenu handles as
		// removal.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item", "从通讯录中移除");
		listItem.add(map);
		if (this != null) {
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.tx_list_menu_item, new String[] { "item" },
					new int[] { R.id.item });
			m_listPopup.setAdapter(listItemAdapter);
		}
	}

	OnClickListener llClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ll_more:
				openMore();
				// A new PopMenu is built on each tap; its dismiss listener turns the button back
				// and restores the window alpha.
				final PopMenu popMenu = new PopMenu(ContactsActivity.this);
				popMenu.addItems(new String[]{"添加拼友","刷新通讯录"});
				popMenu.showAsDropDown(m_ll_more);
				backgroundAlpha(0.8f);
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			// Builds a c_user from the tapped row and passes it to ChatActivity as JSON in the
			// "user" extra; the nick and mobile carried over are the masked values that filledData
			// stored.
			c_contacts_sort model = m_sourceDateList.get(i);
			c_user user = new c_user();
			user.setTx_user_id(model.getTx_user_id());
			user.setNick(model.getReal_name());
			user.setHeadIcon(0);
			user.setMobile(model.getMobile());
			user.setSex(model.getSex());
			user.setUser_type(model.getUser_type());
			user.setHead_photo(model.getHead_photo());

			Intent chat_intent = new Intent(
					ContactsActivity.this,
					ChatActivity.class);
			String user_json = fastjson_helper
					.serialize(user);
			chat_intent.putExtra("user",
					user_json);
			startActivity(chat_intent);
		}
	};

	AdapterView.OnItemLongClickListener OnItemLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true below consumes the long press, so the ordinary item click does not
			// also open a chat.
			m_popup.showAtLocation(parent, Gravity.CENTER, 50, 50);
			m_listPos = position;

			backgroundAlpha(0.8f);
			return true;
		}
	};

	private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			m_popup.dismiss();

			switch (position) {
			case 0:
				// Only the contact id is set on the record passed for removal, taken from the row
				// saved by the long press.
				tb_Contacts contact = new tb_Contacts();
				c_contacts_sort chat = m_sourceDateList
						.get(m_listPos);

				contact.setUser_id_contact(chat.getTx_user_id());

				removeToContact(contact);
				break;

			default:
				break;
			}
		}
	};

	private void removeToContact(tb_Contacts obj) {
		// On success the row at m_listPos is dropped, the adapter is notified, a toast is shown
		// and initData reloads. A failure does nothing, and an error shows the server's message.
		contactsManager.removeToContact(obj);
		contactsManager.setCallBack(new ICallBack() {

			@Override
			public void success(Object result) {
				// 删除数据源数据
				m_sourceDateList.remove(m_listPos);

				// 更新列表数据
				m_adapter.notifyDataSetChanged();
				// 重绘
				m_uiList.invalidate();

				Toast.makeText(ContactsActivity.this, "已从通讯录中删除",
						Toast.LENGTH_SHORT).show();
				
				// initData rebuilds from the database and sets a new adapter, so the list shown
				// afterwards is whatever the database then holds.
				initData();
			}

			@Override
			public void failure() {
			}

			@Override
			public void error(sc_errorcode errorInfo) {
				Toast.makeText(ContactsActivity.this,
						errorInfo.getErrormsg(), Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 设置屏幕背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window: 0.8 while a popup is open and 1 to
		// restore it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	private void refreshContacts() {

		// The dialog stays up until one of the three callbacks hides it.
		pd.show();
		ContactsManager manager = new ContactsManager();
		manager.getContacts();
		manager.setCallBack2(new ICallBack() {

			@Override
			public void success(Object result) {
				try {
					sc_contacts_list contactsResult = (sc_contacts_list) result;
					LoginManager loginManager = new LoginManager();
					// Stores the fetched contacts through LoginManager, then initData reloads the
					// list from the database with a new adapter. A JSONException from storing
					// hides the dialog and is printed.
					loginManager.RefreshContacts(contactsResult.getContacts());
					filledData();
					initData();
					m_adapter.notifyDataSetChanged();
					m_uiList.invalidate();
					pd.hide();
				} catch (JSONException e) {
					pd.hide();
					e.printStackTrace();
				}
			}

			@Override
			public void failure() {
				pd.hide();
				Toast.makeText(ContactsActivity.this,
						"服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(sc_errorcode errorInfo) {
				pd.hide();
				Toast.makeText(ContactsActivity.this,
						errorInfo.getErrormsg(), Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Any return from AddFriendActivity triggers a server refresh, even if the user cancelled.
		case ADDFRI:
			refreshContacts();
			break;
		}
	}
	/**
	 * Drop-down menu shown under the more button. Items added with addItems or addItem appear
	 * through PopAdapter, and taps go to onMoreItemClick, which acts only on positions 0 and 1.
	 */
	public class PopMenu{
		private ArrayList<String> itemList;
		private Context context;
		private PopupWindow popupWindow;
		private ListView listView;
		public PopMenu(Context context) {
			this.context = context;
			itemList = new ArrayList<String>(5);
			View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
			listView = (ListView) view.findViewById(R.id.listView);
			PopAdapter adapter = new PopAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onMoreItemClick);
			popupWindow = new PopupWindow(view,100,LayoutParams.WRAP_CONTENT);
			// The width comes from the popmenu_width dimension and the height wraps the list.
			popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width), LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.PopupSearchAnimation);
			// A PopupWindow needs a background drawable for outside touches and the back key to
			// dismiss it on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			//设置菜单外其他地方被点击后的操作
			popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					closeMore();
					 backgroundAlpha(1f);
				}
			});
		}
		AdapterView.OnItemClickListener onMoreItemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order llClick passes to addItems: 0 opens AddFriendActivity
				// with request ADDFRI, and 1 refreshes from the server.
				switch (position) {
				case 0:
					Intent itAddFriend = new Intent(ContactsActivity.this, AddFriendActivity.class);
					startActivityForResult(itAddFriend, ADDFRI);
					popupWindow.dismiss();
					break;
				case 1:
					refreshContacts();
					popupWindow.dismiss();
					break;
				default:
					break;
				}
				
				
			}
		};
		public void addItems(String[] items) {
			for (String s : items)
				itemList.add(s);
		}

		public void addItem(String item) {
			itemList.add(item);
		}

		public void showAsDropDown(View parent) {
			// Shows the menu 10 px right of the anchor and popmenu_yoff pixels below it; focus and
			// outside touch are set after showing, so update() is needed to apply them.
			popupWindow.showAsDropDown(parent, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
			// 使其聚集
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);
			// 刷新状态
			popupWindow.update();
		}

		public void dismiss() {
			popupWindow.dismiss();
		}
		private final class PopAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return itemList.size();
			}

			@Override
			public Object getItem(int position) {
				return itemList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the ViewHolder kept in a recycled row's tag, so findViewById runs only
				// when a row is first inflated.
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_popmenu, null);
					holder = new ViewHolder();
					convertView.setTag(holder);
					holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.groupItem.setText(itemList.get(position));
				return convertView;
			}

			private final class ViewHolder {
				TextView groupItem;
			}
		}
	}
}
