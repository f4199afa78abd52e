/*
 * Lets the user pick an address and returns it to the calling activity. At start it lists
 * previously chosen addresses from a local log, newest first. As the user types, each search that
 * answers the latest query replaces the list with place search results. Every row is a map that
 * holds the two display strings and the c_address under "TXAddress". The click handler reads that
 * address back, writes it to the log and returns it with RESULT_OK.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBAddressLog;
import com.melsator.txapp.model.c_address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAddressActivity extends TXActivity 
    implements PoiSearch.OnPoiSearchListener{
	
	private EditText m_edtAddr = null;
	private ListView m_list = null;
	private LinearLayout m_layout_msg = null;
	private TXApplication m_app = null;
	
	private PoiSearch.Query m_query;
	private PoiSearch m_poiSearch;
	private PoiResult m_poiResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择地址", R.layout.activity_select_address);
		
        Init();
        InitAddrLog();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_select_address, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void Init() {
		
		m_app = (TXApplication)getApplication();
		
		m_edtAddr = (EditText)findViewById(R.id.edt_addr);
		m_list = (ListView)findViewById(R.id.list_view);
	    m_layout_msg = (LinearLayout)findViewById(R.id.ll_msg);	    
	        
	    m_edtAddr.addTextChangedListener(OnAddrTextChanged);
	    m_list.setOnItemClickListener(OnListItemClick);
	    m_layout_msg.setVisibility(View.GONE);
		// The hint comes from the "address_type" extra and is null when the intent has no extras.
		String str = GetPrevData();
		m_edtAddr.setHint(str);
    }	

	public String GetPrevData(){

		Bundle bd = getIntent().getExtras();
		if(bd != null){
			return bd.getString("address_type");
		}
		
		return null;
	}
	
	 TextWatcher OnAddrTextChanged = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

	    	// Any non-empty text other than the literal "null" starts a new asynchronous search in
	    	// the local city, asking for page 0 with up to 20 items.
	    	String keyword = s.toString();
			String strLocalCity = m_app.GetLocalCity();
			
			if( keyword != null && !keyword.equals("") && !keyword.equals("null")){
				
				// m_query is overwritten here, so results for older keywords fail the equality
				// check in onPoiSearched and are dropped.
				m_query = new PoiSearch.Query(keyword, "",  strLocalCity);
				m_query.setPageSize(20);
				m_query.setPageNum(0);
				m_poiSearch = new PoiSearch(SelectAddressActivity.this, m_query);
				m_poiSearch.setOnPoiSearchListener(SelectAddressActivity.this);
				m_poiSearch.searchPOIAsyn();									
			}
		}	
	 };

	private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick( AdapterView<?> parent, View view, int position,long id)		{
			if(position >= 0){
				// This works for both the log rows and the search rows, because both store the
				// address under "TXAddress".
				c_address addr = (c_address) (((HashMap<String, Object>)m_list.getItemAtPosition(position)).get("TXAddress"));

				SQLiteDatabase db = m_app.GetUDBW();
				DBAddressLog dbObj = new DBAddressLog();
				// The choice is logged before returning, so it appears at the top of the history
				// next time.
				dbObj.Insert(db,addr);

				Bundle bd = new Bundle();
				bd.putParcelable("TXAddress", addr);
				Intent intent = new Intent();
				intent.putExtras(bd);
				SelectAddressActivity.this.setResult(RESULT_OK, intent);
				SelectAddressActivity.this.finish();
			}
		}
	};

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int code) {
		
	    // Only result code 0 is handled; any other code, or an empty result, leaves the current
	    // list as it is.
	    if (code == 0) {
			if (result != null && result.getQuery() != null) {
				// The result is compared with the latest query so that a slower reply cannot
				// overwrite newer results.
				if (result.getQuery().equals(m_query)) {
					m_poiResult = result;					
						List<PoiItem> poiItems = m_poiResult.getPois();
						if (poiItems != null && poiItems.size() > 0) {
							ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < poiItems.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								
								c_address addr = new c_address();
								addr.setPoiId(poiItems.get(i).getPoiId());
								addr.setProvinceName(poiItems.get(i).getProvinceName());
								addr.setCityName(poiItems.get(i).getCityName());
						        addr.setLongitude(poiItems.get(i).getLatLonPoint().getLongitude());
						        addr.setLatitude(poiItems.get(i).getLatLonPoint().getLatitude());
								addr.setTitle(poiItems.get(i).getTitle());
								// When a place has no snippet, its title is used as the street, so
								// both text views always have content.
								if(poiItems.get(i).getSnippet() != null && !poiItems.get(i).getSnippet().equals("")){
									addr.setStreet(poiItems.get(i).getSnippet());
								}else{
									addr.setStreet(addr.getTitle());
								}
								
								map.put("TXAddress", addr);
								map.put("tv_title", addr.getTitle());
								map.put("tv_street", addr.getStreet());
																	
								listItem.add(map);
							}
							SimpleAdapter listItemAdapter = new SimpleAdapter(  this,
									listItem, 
									R.layout.tx_listitem_select_addr,
									new String[] {"tv_title", "tv_street"},
									new int[] {R.id.tv_title, R.id.tv_street});
	
							m_list.setAdapter(listItemAdapter);
							listItemAdapter.notifyDataSetChanged();
	
							// The message layout is hidden whenever search results replace the
							// history.
							m_layout_msg.setVisibility(View.GONE);
						} 
				}
			} 
		}
	}
	
    private void InitAddrLog() {
    	List<c_address> listAddrs = new ArrayList<c_address>();
		SQLiteDatabase db = m_app.GetUDBR();
		// Newest entries come first, ordered by the datetime column.
		String sql = "SELECT * FROM tb_address_log order by datetime desc";
		ArrayList<c_address> arrayList = new ArrayList<c_address>();
		DBAddressLog dbObj = new DBAddressLog();
		dbObj.Query(db, sql, arrayList);
	
		listAddrs = arrayList;
		
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();  
		for (int i = 0; i < listAddrs.size(); i++) 
		{  
			c_address addr = listAddrs.get(i);
		    HashMap<String, Object> map = new HashMap<String, Object>();  
		    map.put("tv_title", addr.getTitle());
		    map.put("tv_street", addr.getStreet());
		    map.put("TXAddress", addr);
		    
		    listItems.add(map);
		} 		
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItems, R.layout.tx_listitem_select_addr,
			        new String[] {"tv_title", "tv_street"},
			        new int[] {R.id.tv_title, R.id.tv_street});
			        
	    m_list.setAdapter(listItemAdapter);		
	    listItemAdapter.notifyDataSetChanged();
	    
	    // The message layout is shown only when the history has at least one entry.
	    if (listItems.size() > 0)
	    	m_layout_msg.setVisibility(View.VISIBLE);
	    else 
	    	m_layout_msg.setVisibility(View.GONE);
	}	
}
