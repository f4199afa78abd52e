/*
 * Lets the user pick a province from the local city table and then either hands off to the city or
 * district picker or returns a result at once. initViews loads one row per province into the list
 * that backs the SimpleAdapter. A click queries that province's cities. When the first city
 * carries the province's own name, it also queries that name's districts, and the outcome decides
 * between SelectCityActivity, SelectDistrictActivity and an immediate result. Child pickers are
 * started for result, and any RESULT_OK they send back is passed straight to this screen's caller,
 * which closes the whole chain.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBCity;
import com.melsator.txapp.model.tb_city;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择省份
 */

 public class SelectProvinceActivity extends TXActivity {
	private ListView sortListView;
	/**
	 * Static handle set to the live screen in onCreate; the shown code never clears it.
	 */
	public static SelectProvinceActivity instance = null;
	private TXApplication m_app = null;

	/**
	 * One map per province, keyed "province", which is the key the SimpleAdapter binds to
	 * R.id.title; item positions in the list view index straight into this list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 父级列表

	private List<String> list_child = new ArrayList<String>();// 临时，判断是否为子级列表

	/**
	 * Row buffer that dbObj.Query fills; the click handler clears it before each reuse.
	 */
	private ArrayList<tb_city> m_list = new ArrayList<tb_city>();
    private DBCity dbObj = new DBCity();
	/**
	 * Caller tag read from the launching intent and forwarded unchanged to the city and district
	 * pickers.
	 */
	private String targetfrom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        m_app = (TXApplication )getApplication();
        setTitleName("选择省份",R.layout.activity_select_city);
		instance = this;
		initViews();
	}

	private void initViews() {
		targetfrom = getIntent().getStringExtra("targetfrom");
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		
		sortListView.setOnItemClickListener(OnItemClick);

		// Grouping by province yields one row per province, ordered by id, so the list shows each
		// province once.
		String sql = String.format("select * from %s group by province order by id asc","tb_city");
		SQLiteDatabase db = m_app.GetCDBR();
		dbObj.Query(db, sql, m_list);
		for (int ii = 0; ii < m_list.size(); ii++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("province", m_list.get(ii).getProvince() );
			list.add(map);
		}		
		 SimpleAdapter mAdapter=new SimpleAdapter(this,list, R.layout.item_city,
		        	   new String[]{"province"}, 
		        	   new int[] {R.id.title});
		 sortListView.setAdapter(mAdapter);
	}
	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id)
		{

			// Both buffers are reset because they still hold rows from the initial load or from an
			// earlier click.
			m_list.clear();
			list_child.clear();
			// 单引号转义后再拼入SQL
			String province = String.valueOf(list.get(position).get("province")).replace("'", "''");
			String sql = String.format("select * from %s where province = '%s' group by city order by id asc","tb_city",province);
			SQLiteDatabase db = m_app.GetCDBR();
			dbObj.Query(db, sql, m_list);
			for (int ii = 0; ii < m_list.size(); ii++){
				tb_city obj = m_list.get(ii);
				list_child.add(obj.getCity());
			}
			// A first city named like the clicked province marks a province with no separate city
			// level, so that name is reused as the city in the next query.
			if(list_child.get(0).equals(list.get(position).get("province"))){
				//市列表首项与点击的省份同名时，按该名字继续获取区
				list_child.clear();
				m_list.clear();
				// The escaped province name is matched against the city column, so for a province
				// P this lists P's districts, one row per district name.
				sql = String.format("select * from %s where city = '%s' group by district order by id asc", "tb_city", province);
				dbObj.Query(db, sql, m_list);
				String city_id = "";
				for (int ii = 0; ii < m_list.size(); ii++){
					tb_city obj = m_list.get(ii);
					list_child.add(obj.getDistrict());
					// Overwritten on each pass, so the returned city_id comes from the last
					// district row.
					city_id = obj.getCity_id();
				}

				if(list_child.get(0).equals(list.get(position).get("province"))) {//区列表首项也与点击的省份同名时，直接返回结果
					Intent result_intent = new Intent();
					// 省， 市， 区均用相同的名字
					result_intent.putExtra("province", (String) list.get(position).get("province"));
					result_intent.putExtra("city", (String) list.get(position).get("province"));
					result_intent.putExtra("district", (String) list.get(position).get("province"));
					result_intent.putExtra("city_id", city_id);

					setResult(RESULT_OK, result_intent);
					finish();
				}else{
					//此时说明列表是区列表，需要继续查找
					Intent intent = new Intent(SelectProvinceActivity.this, SelectDistrictActivity.class);
					// Province is left empty because the clicked name already stands as the city.
					intent.putExtra("province","");
					intent.putExtra("city", (String) list.get(position).get("province")); // 上一步已搜索的列表的市的名字
					intent.putExtra("targetfrom", targetfrom);//来源

					startActivityForResult(intent, 0);
				}
			}else{//首项与点击的省份不同时，说明该list_child是代表市的
				Intent intent = new Intent(SelectProvinceActivity.this, SelectCityActivity.class);
				intent.putExtra("province", (String) list.get(position).get("province"));
				intent.putExtra("targetfrom", targetfrom);//来源

				startActivityForResult(intent, 0);
			} 
		}
	};
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Any result other than RESULT_OK leaves this picker open so the user can choose again.
        if(resultCode == RESULT_OK){//如果返回码是Activity.RESULT_OK 
        	setResult(RESULT_OK, data);
        	SelectProvinceActivity.this.finish();
        } 
   }
	@Override
    protected void onResume() {
    	super.onResume();
    	// Paired with the onPause call below so that StatService sees the span while this screen
    	// is visible.
    	StatService.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPause(this);
    }
	
}
