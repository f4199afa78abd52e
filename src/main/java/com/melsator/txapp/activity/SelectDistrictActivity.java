/*
 * Filters tb_city to the distinct districts of one city. For each district the matching row is
 * kept in m_list beside the display map in list, so a tap at position i reads the row at i. The
 * tap returns that row's province, city, district and city_id, finishes SelectProvinceActivity's
 * instance when one is set, and then finishes this activity.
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
 * 选择区县: the districts of the city passed in "city" (and of "province" when that is not empty),
 * the last step after SelectProvinceActivity / SelectCityActivity. The choice goes back as
 * "province", "city", "district" and "city_id" with RESULT_OK.
 */
public class SelectDistrictActivity extends TXActivity {

	private ListView sortListView;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to list: entry i is the row behind list item i.
	 */
	private List<tb_city> m_list = new ArrayList<tb_city>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择区县", R.layout.activity_select_city);
		String province = getIntent().getStringExtra("province");
		String city = getIntent().getStringExtra("city");
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(OnItemClick);

		// Every row is read and the city's districts are kept once each, in table id order.
		ArrayList<tb_city> rows = new ArrayList<tb_city>();
		SQLiteDatabase db = TXApplication.GetApp().GetCDBR();
		new DBCity().Query(db, "select * from tb_city order by id asc", rows);
		List<String> districts = new ArrayList<String>();
		for (tb_city obj : rows) {
			// An empty or null province lets the city match in any province, while a null city
			// matches nothing.
			if (city != null && city.equals(obj.getCity())
					&& (province == null || province.equals("") || province.equals(obj.getProvince()))
					&& obj.getDistrict() != null && !districts.contains(obj.getDistrict())) {
				// Duplicates are dropped by district name, so the first row in id order wins and
				// supplies the city_id; two rows with the same district give one entry carrying
				// the lower id's city_id.
				districts.add(obj.getDistrict());
				m_list.add(obj);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("district", obj.getDistrict());
				list.add(map);
			}
		}
		sortListView.setAdapter(new SimpleAdapter(this, list, R.layout.item_city,
				new String[]{"district"}, new int[]{R.id.title}));
	}

	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			tb_city obj = m_list.get(position);
			Intent result_intent = new Intent();
			result_intent.putExtra("province", obj.getProvince());
			result_intent.putExtra("city", obj.getCity());
			result_intent.putExtra("district", obj.getDistrict());
			result_intent.putExtra("city_id", obj.getCity_id());
			// The choice is also handed straight to SelectProvinceActivity's caller through its
			// instance, which closes the whole picker at once.
			if (SelectProvinceActivity.instance != null) {
				SelectProvinceActivity.instance.setResult(RESULT_OK, result_intent);
				SelectProvinceActivity.instance.finish();
			}
			// This activity's own result also reaches SelectCityActivity, which forwards it and
			// closes as well.
			setResult(RESULT_OK, result_intent);
			finish();
		}
	};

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
}
