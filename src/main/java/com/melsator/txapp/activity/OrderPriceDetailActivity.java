/*
 * Read-only breakdown of an order's charges. The "orderPrice" extra is parsed as sc_order_price
 * JSON. evaluationUI maps each item's title, description and value (suffixed "元") into rows for a
 * SimpleAdapter and sums the values for the total. The submit button only closes the screen.
 */
package com.melsator.txapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.model.c_order_price_list_item;
import com.melsator.txapp.model.sc_order_price;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车费详情
 */
public class OrderPriceDetailActivity extends TXActivity implements View.OnClickListener {
	private ListView lvPriceList;
	private TextView tvValue, tvSubmit;

	private Context c = this;

	private sc_order_price orderPrice;
	private List<c_order_price_list_item> listItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("费用详情", R.layout.activity_order_price_detail);

		init();
		// init must run first, because evaluationUI reads listItems.
		evaluationUI();
	}

	/**
	 * 初始化
	 */
	private void init() {
		lvPriceList = (ListView) findViewById(R.id.lv_price_list);
		tvValue = (TextView) findViewById(R.id.tv_value);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);

		// Expects sc_order_price JSON under the key "orderPrice".
		String str = getIntent().getStringExtra("orderPrice");
		orderPrice = fastjson_helper.deserialize(str, sc_order_price.class);
		listItems = orderPrice.getItem();
	}

	/**
	 * 显示费用明细及合计
	 */
	private void evaluationUI() {
		// The map keys "title", "desc" and "value" line up, by index, with the view ids passed to
		// SimpleAdapter below.
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

		int p = 0;
		for (int i = 0; i < listItems.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", listItems.get(i).getTitle());
			map.put("desc", listItems.get(i).getDesc());
			map.put("value", listItems.get(i).getValue() + " 元");
			listItem.add(map);

			// Running total of the raw integer values; for example, 30 and 5 give "35 元".
			p = p + listItems.get(i).getValue();
		}

		SimpleAdapter adapter = new SimpleAdapter(c, listItem, R.layout.item_order_price_detail, new String[] { "title",
				"desc", "value" }, new int[] { R.id.tv_title, R.id.tv_desc, R.id.tv_value });
		lvPriceList.setAdapter(adapter);
		tvValue.setText(p + " 元");
	}

	/**
	 * tvSubmit is the only view registered with this listener, so a click on it just closes the
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
	 @Override
	    protected void onResume()
	    {
	        super.onResume();
	        StatService.onResume(this);
	    }
	    
	    @Override
	    protected void onPause()
	    {
	        super.onPause();
	        StatService.onPause(this);
	    }
}
