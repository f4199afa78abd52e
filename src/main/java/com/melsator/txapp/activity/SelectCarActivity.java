/*
 * Loads all of tb_cars once into m_all, and each step filters it by parentid into m_shown and a
 * matching adapter, so a list position indexes m_shown directly. Taps move from brand to model to
 * colour, remembering the brand and model, and Back walks the steps in reverse. The colour tap
 * ends the picker.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBCars;
import com.melsator.txapp.model.tb_cars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择车型: brand, then model, then body colour, all from tb_cars in the common database. Brands
 * have parentid 0, models the id of their brand, colours parentid -1. The result carries the model
 * as a tb_cars under "TXBundle" and the colour name under "carColor".
 */
public class SelectCarActivity extends TXActivity {
	/**
	 * Step values must stay consecutive, since onBackPressed moves back by subtracting 1.
	 */
	private static final int STEP_BRAND = 0;
	private static final int STEP_MODEL = 1;
	private static final int STEP_COLOR = 2;

	private ListView m_listView;
	private TextView m_tvTitle;
	/** Every row of tb_cars, read once. */
	private ArrayList<tb_cars> m_all = new ArrayList<tb_cars>();
	/** The rows listed in the current step, in list order. */
	private List<tb_cars> m_shown = new ArrayList<tb_cars>();
	private int m_step = STEP_BRAND;
	private tb_cars m_brand = null;
	private tb_cars m_model = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择品牌", R.layout.activity_select_car);
		m_tvTitle = (TextView) findViewById(R.id.title);
		m_listView = (ListView) findViewById(R.id.lv_cars);
		m_listView.setOnItemClickListener(OnItemClick);

		// Read once here; every step filters this list in memory instead of querying again.
		SQLiteDatabase db = TXApplication.GetApp().GetCDBR();
		new DBCars().Query(db, "SELECT * FROM tb_cars ORDER BY _id ASC", m_all);
		showStep(STEP_BRAND);
	}

	/**
	 * Lists the rows of a step: brands, the models of m_brand, or the colours.
	 */
	private void showStep(int step) {
		m_step = step;
		String parentid;
		switch (step) {
			case STEP_MODEL:
				// Precondition: m_brand is set, which holds because this step is reached only from
				// a brand tap or by going back from colours. A brand with car_id "12" lists the
				// rows whose parentid is "12".
				parentid = m_brand.getCar_id();
				m_tvTitle.setText(m_brand.getName());
				break;
			case STEP_COLOR:
				parentid = "-1";
				m_tvTitle.setText("选择颜色");
				break;
			default:
				parentid = "0";
				m_tvTitle.setText("选择品牌");
				break;
		}
		// m_shown is replaced together with the adapter rows, so position i in the list is
		// m_shown.get(i).
		m_shown = new ArrayList<tb_cars>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (tb_cars car : m_all) {
			if (parentid.equals(car.getParentid())) {
				m_shown.add(car);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", car.getName());
				rows.add(map);
			}
		}
		m_listView.setAdapter(new SimpleAdapter(this, rows, R.layout.item_city,
				new String[]{"name"}, new int[]{R.id.title}));
	}

	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			tb_cars car = m_shown.get(position);
			switch (m_step) {
				case STEP_BRAND:
					m_brand = car;
					showStep(STEP_MODEL);
					break;
				case STEP_MODEL:
					m_model = car;
					showStep(STEP_COLOR);
					break;
				default:
					Bundle bd = new Bundle();
					// The model row goes back, not the colour row; the colour row gives only its
					// name.
					bd.putParcelable("TXBundle", m_model);
					bd.putString("carColor", car.getName());
					Intent data = new Intent();
					data.putExtras(bd);
					setResult(RESULT_OK, data);
					finish();
					break;
			}
		}
	};

	/**
	 * Back goes one step back; on the brand list it closes the picker.
	 */
	@Override
	public void onBackPressed() {
		if (m_step == STEP_BRAND) {
			super.onBackPressed();
		} else {
			// From colours this returns to the models of the brand still held in m_brand, and from
			// models to the brand list.
			showStep(m_step - 1);
		}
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
}
