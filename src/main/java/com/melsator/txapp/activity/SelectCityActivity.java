/*
 * Lists the distinct cities of one province from the common database. A tap starts
 * SelectDistrictActivity with the province, the city and the targetfrom value passed on unchanged.
 * When that picker returns RESULT_OK, its intent is forwarded as this activity's result.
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
 * 选择城市: the cities of the province passed in "province", the step after SelectProvinceActivity.
 * A city opens SelectDistrictActivity, which hands the final choice back.
 */
public class SelectCityActivity extends TXActivity {
	private static final int AC_DISTRICT = 0;

	private ListView sortListView;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String province;
	private String targetfrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择城市", R.layout.activity_select_city);
		// A null province matches no rows, which leaves the list empty.
		province = getIntent().getStringExtra("province");
		targetfrom = getIntent().getStringExtra("targetfrom");
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(OnItemClick);

		// Every row is read and the province's cities are kept once each, in table id order.
		ArrayList<tb_city> rows = new ArrayList<tb_city>();
		SQLiteDatabase db = TXApplication.GetApp().GetCDBR();
		new DBCity().Query(db, "select * from tb_city order by id asc", rows);
		List<String> cities = new ArrayList<String>();
		for (tb_city obj : rows) {
			// Rows repeat a city once per district, so the contains check keeps only its first
			// appearance; e.g. three rows for one city with different districts give one list
			// entry.
			if (province != null && province.equals(obj.getProvince()) && obj.getCity() != null
					&& !cities.contains(obj.getCity())) {
				cities.add(obj.getCity());
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("city", obj.getCity());
				list.add(map);
			}
		}
		sortListView.setAdapter(new SimpleAdapter(this, list, R.layout.item_city,
				new String[]{"city"}, new int[]{R.id.title}));
	}

	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SelectCityActivity.this, SelectDistrictActivity.class);
			intent.putExtra("province", province);
			// list holds exactly the shown rows in order, so position indexes it directly.
			intent.putExtra("city", (String) list.get(position).get("city"));
			// targetfrom is not read here; it is only handed on to the district picker.
			intent.putExtra("targetfrom", targetfrom);
			startActivityForResult(intent, AC_DISTRICT);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The district picker has already handed the choice to the caller; this step closes too.
		if (requestCode == AC_DISTRICT && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call for the statistics service.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
