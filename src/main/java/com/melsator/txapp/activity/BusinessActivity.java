/*
 * Shows a grid of industry choices, each an icon with a label, and returns the tapped label to the
 * caller. onCreate sets the title and layout, then initGridView builds parallel icon and label
 * arrays into maps that a SimpleAdapter binds to the grid cells. The click listener reads iconName
 * at the tapped position, puts it in the result Intent under "business" with RESULT_OK, and
 * finishes.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessActivity extends TXActivity {
	private GridView gv_business;
	private SimpleAdapter m_adapter;
	private List<Map<String, Object>> m_list;
	/**
	 * Filled by initGridView; the click listener reads it by grid position, so it must keep the
	 * same order as the icon array.
	 */
	private String[] iconName = null;

	AdapterView.OnItemClickListener onGridClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position maps straight to iconName because the grid's rows were built in the
			// same index order.
			String business = iconName[position];
			Intent data = new Intent();
			data.putExtra("business", business);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择行业", R.layout.activity_business);
		gv_business = (GridView) findViewById(R.id.gv_business);
		initGridView();
	}

	private void initGridView() {
		int[] icon = { R.drawable.industry_icon_students,
				R.drawable.industry_icon_intenet, R.drawable.industry_icon_make,
				R.drawable.industry_icon_medicine,
				R.drawable.industry_icon_business,
				R.drawable.industry_icon_company,
				R.drawable.industry_icon_market,
				R.drawable.industry_icon_education,
				R.drawable.industry_icon_recreation, R.drawable.industry_icon_ad,
				R.drawable.industry_icon_finance,
				R.drawable.industry_icon_service,
				R.drawable.industry_icon_freelancer,
				R.drawable.industry_icon_agriculture,
				R.drawable.industry_icon_property,
				R.drawable.industry_icon_logistics, R.drawable.industry_icon_other,

		};
		// Must have the same length and order as icon: the loop below runs to icon.length and
		// reads iconName[i], so a shorter array would throw ArrayIndexOutOfBoundsException.
		iconName = new String[] { "学生", "IT", "工业", "医疗", "商业", "公务员",
				"法律", "教育", "文化艺术", "传媒广告", "金融", "服务业", "自由职业", "农业", "房产建筑",
				"交通运输", "其他" };

		m_list = new ArrayList<Map<String, Object>>();

		m_list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			m_list.add(map);
		}
		// The keys "image" and "text" are bound, in this order, to R.id.image and R.id.text in
		// each item layout.
		String[] from = { "image", "text" };
		m_adapter = new SimpleAdapter(this, m_list,
				R.layout.tx_gridview_business_item, from, new int[] {
						R.id.image, R.id.text });
		gv_business.setAdapter(m_adapter);
		gv_business.setOnItemClickListener(onGridClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so every visible period of the screen is reported.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
