/*
 * Lists the signed-in user's contacts from the local database, with names shortened and phone
 * numbers masked, sorted by pinyin and indexed by a letter side bar. A tap opens a chat with that
 * contact. A long press stores the row in m_listPos and shows a one-entry popup menu, and picking
 * that entry sends a removal request to the server. When the server answers ok and the local row
 * is deleted, the row is dropped from m_sourceDateList and initData rebuilds the list from the
 * database. Click positions index m_sourceDateList directly because the adapter is built on that
 * same sorted list.
 */
package com.melsator.txapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.bean.User;
import com.melsator.txapp.db.DBTbContacts;
import com.melsator.txapp.db.TXTbContacts;
import com.melsator.txapp.txadapter.ContactsSortAdapter;
import com.melsator.txapp.txbase.TXAsyncHttpClient;
import com.melsator.txapp.txstructs.TXContactsSortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ContactsActivity extends FragmentActivity {

    private ImageView m_back;

    private TextView m_tv_msg;
    private ListView m_uiList;

    private SideBar m_sideBar;
    private TextView m_tv_dialog;
    private ContactsSortAdapter m_adapter;
    private CharacterParser m_characterParser;
    /**
     * Sorted backing list shared by the adapter, both click handlers and the removal callback.
     */
    private List<TXContactsSortModel> m_sourceDateList;
    private ContactsPinyinComparator m_pinyinComparator;

    private LinearLayout m_ll_nofriend;
    List<TXContactsSortModel> listModel;

    private TXPopListMenu m_popup;
    private ListView m_listPopup;
    /**
     * Row chosen by the last long press; it is read later, when the popup entry is picked and
     * again when the server answers.
     */
    private int m_listPos = 0;

    ContactsActivity m_c = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // initData needs the views that initUI looks up, so this order is required.
        initUI();
        initData();

        View contentView = null;
        contentView = LayoutInflater.from(this).inflate( R.layout.tx_pop_list_menu_center, null);
        m_listPopup = (ListView) contentView.findViewById( R.id.list_view );

        // The popup list gets its adapter and listener before TXPopListMenu wraps the view.
        BuildPopupListMenu();
        m_listPopup.setOnItemClickListener(OnListItemClickMenu);

        m_popup = new TXPopListMenu(contentView);
    }

    private void initUI() {
        m_back = (ImageView) findViewById(R.id.btn_back);
        m_uiList = (ListView) findViewById(R.id.ls);
        m_tv_msg = (TextView) findViewById(R.id.tv_msg);
        m_sideBar = (SideBar) findViewById(R.id.sidrbar);
        m_tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        m_ll_nofriend = (LinearLayout) findViewById(R.id.ll_no_friend);

        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData()
    {
        m_characterParser = CharacterParser.getInstance();
        m_pinyinComparator = new ContactsPinyinComparator();
        m_sideBar.setTextView(m_tv_dialog);
        m_sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to the first row of that section; -1 means no contact
                // starts with it, and the list stays where it is.
                int position = m_adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    m_uiList.setSelection(position);
                }

            }
        });

        // From here on the list in use is the ls_items view, which every handler and the removal
        // callback refer to.
        m_uiList = (ListView) findViewById(R.id.ls_items);
        m_uiList.setOnItemClickListener(OnItemClick);
        m_uiList.setOnItemLongClickListener(OnItemLongClick);

        m_sourceDateList = filledData();
        // Sorting before the adapter is created keeps row positions aligned with the sections the
        // side bar looks up.
        Collections.sort(m_sourceDateList, m_pinyinComparator);
        m_adapter = new ContactsSortAdapter(this, m_sourceDateList);
        m_uiList.setAdapter(m_adapter);

        // An empty result shows the no-friends panel instead of a blank list.
        if(m_uiList.getCount() == 0)
        {
            m_ll_nofriend.setVisibility(View.VISIBLE);
        }
        else
        {
            m_ll_nofriend.setVisibility(View.GONE);
        }
    }

    AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chat user is built from the displayed model, so the nickname and phone number
            // passed on are the shortened and masked forms, and the head icon is fixed at 0.
            TXContactsSortModel model = m_sourceDateList.get(position);
            User user = new User();
            user.setTx_user_id(model.getTx_user_id());
            user.setNick(model.getReal_name());
            user.setHeadIcon(0);
            user.setMobile(model.getMobile());
            user.setSex(model.getSex());
            user.setUser_type(model.getUser_type());

            Intent intent = new Intent(ContactsActivity.this, ChatActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    };

    AdapterView.OnItemLongClickListener OnItemLongClick = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press so that no ordinary click follows it.
            m_popup.showAtLocation(parent, Gravity.CENTER, 50, 50);
            m_listPos = position;
            return true;
        }
    };

    private List<TXContactsSortModel> filledData()
    {
        DBTbContacts dbContacts = new DBTbContacts();
        List<TXTbContacts> list = new ArrayList<TXTbContacts>();

        listModel = new ArrayList<TXContactsSortModel>();

        // Selects every contact row whose owner is the current user's id.
        String sql = String.format("SELECT * FROM %s WHERE user_id_main='%s'", TXTbContacts.tablename,
                TXApplication.GetApp().GetUser().getId());

        // A negative result from Query means failure; the empty list is returned, so the screen
        // shows no contacts.
        if(dbContacts.Query(sql, list) < 0) return listModel;
        TXContactsSortModel sortModel = new TXContactsSortModel();
        for (int i = 0; i < list.size(); i++)
        {
            TXContactsSortModel sortModel1 = new TXContactsSortModel();

            sortModel1.setTx_user_id(list.get(i).getUser_id_contact());
            sortModel1.setMobile(list.get(i).getMobile());
            sortModel1.setSex(list.get(i).getSex());
            sortModel1.setUser_type(list.get(i).getUser_type());

            String mainname;
            // Any sex value other than 男 gets the 女士 (Ms.) title. For example, real name 张三 with
            // sex 男 becomes 张先生, and with any other value 张女士. The real name must be non-empty and
            // the sex non-null.
            if(sortModel1.getSex().equals("男"))
            {
                mainname = String.format("%s先生", list.get(i).getReal_name().substring(0,1));
            }
            else
            {
                mainname = String.format("%s女士", list.get(i).getReal_name().substring(0, 1));
            }
            sortModel1.setName(mainname);
            sortModel1.setSort_name(mainname);

            sortModel1.setReal_name(mainname);
            // Keeps the first three characters and everything from index 7 on; for example,
            // 12345678901 becomes 123****8901. The mobile number must be at least 7 characters
            // long.
            mainname =  String.format("%s****%s", sortModel1.getMobile().substring(0, 3), sortModel1.getMobile().substring(7));
            sortModel1.setMobile(mainname);

            // The sort key is the first pinyin letter of the shortened name, upper-cased. Anything
            // outside A to Z, such as a digit, is grouped under #.
            String pinyin = m_characterParser.getSelling(sortModel1.getSort_name());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]"))
            {
                sortModel1.setSortLetters(sortString.toUpperCase());
            }
            else
            {
                sortModel1.setSortLetters("#");
            }

            listModel.add(sortModel1);
        }
        return listModel;
    }

    private void BuildPopupListMenu()
    {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The menu has this single entry, so position 0 is the only case OnListItemClickMenu acts
        // on.
        map.put("item", "从通讯录中移除");
        listItem.add(map);

        if (this != null)
        {
            SimpleAdapter listItemAdapter = new SimpleAdapter( this, listItem, R.layout.tx_list_menu_item, new String[] { "item" }, new int[] { R.id.item } );
            m_listPopup.setAdapter( listItemAdapter );
        }
    }

    private AdapterView.OnItemClickListener OnListItemClickMenu = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            m_popup.dismiss();
            switch (position)
            {
                case 0:
                    TXTbContacts contact = new TXTbContacts();
                    // m_listPos is the row whose long press opened this popup.
                    TXContactsSortModel chat = m_sourceDateList.get(m_listPos);
                    contact.setUser_id_contact(chat.getTx_user_id());

                    removeToContact(contact);
                    break;
                default:
                    break;
            }
        }
    };

    private void removeToContact(final TXTbContacts obj)
    {
        final DBTbContacts dbContacts = new DBTbContacts();

        String url = "/user/removecontact.htm";
        RequestParams params = new RequestParams();

        params.put("contact_user_id", obj.getUser_id_contact());
        params.put("userid", TXApplication.GetApp().GetUser().getId());
        params.put("token", TXApplication.GetApp().GetUser().getToken());

        // The callbacks run later and read m_listPos again at that point, so it must still point
        // at the same row.
        TXAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);

                // A response that cannot be parsed is ignored, and the list stays as it was.
                try
                {
                    tx_errorcode errorcode = fastjson_helper.deserialize(s, tx_errorcode.class);
                    // The server signals success with the message ok; any other message is shown
                    // to the user unchanged.
                    if(errorcode.getErrormsg().equals("ok"))
                    {
                        // The local row is deleted only after the server has accepted the removal;
                        // a result of -1 from Delete leaves the screen untouched.
                        if(dbContacts.Delete(TXApplication.GetApp().GetUser().getId(), obj.getUser_id_contact()) != -1)
                        {
                            // Removes the row by the remembered index. initData then reloads
                            // everything from the database, re-sorts it, re-binds the adapter and
                            // registers the listeners again.
                            m_sourceDateList.remove(m_listPos);
                            m_adapter.notifyDataSetChanged();
                            m_uiList.invalidate();
                            Toast.makeText(ContactsActivity.this, "已从通讯录中删除", Toast.LENGTH_SHORT).show();

                            initData();
                        }
                    }
                    else
                    {
                        Toast.makeText(ContactsActivity.this, errorcode.getErrormsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {}
            }

            // Network failures leave both the list and the database unchanged.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
