/*
 * Lets the user edit the individual charges of an order and see the total update. The charge list
 * arrives as sc_order_price JSON in the "orderPriceString" extra. OrderPriceAdjustAdapter reports
 * each edited value through its item listener, which writes the value into orderPriceList and
 * recomputes the sum. Submit serialises the edited list back into sc_order_price JSON and returns
 * it under "order_price" with RESULT_OK.
 */
package com.melsator.txapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.adapter.OrderPriceAdjustAdapter;
import com.melsator.txapp.interfaces.ListItemBtnClickListener;
import com.melsator.txapp.model.c_order_price_list_item;
import com.melsator.txapp.model.sc_order_price;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

/**
 * 车费调整
 */
public class OrderPriceAdjustActivity extends TXActivity {

	private ListView lvPriceList;
	private TextView tv_price;
	private TextView tv_submit;

	private Context c = this;

	/**
	 * The shared editable list: the adapter displays it, edits are written into it, and submit
	 * serialises it.
	 */
	private List<c_order_price_list_item> orderPriceList;
	private OrderPriceAdjustAdapter adapter;
	private String price, price_max;

	private String tvText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("费用详情", R.layout.activity_order_adjust);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		lvPriceList = (ListView) findViewById(R.id.lv_price_list);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(onSubmitClick);

		String orderPriceString = getIntent().getStringExtra("orderPriceString");
		// Only the item list of the parsed object is kept; any other fields are dropped when the
		// result is rebuilt.
		orderPriceList = fastjson_helper.deserialize(orderPriceString, sc_order_price.class).getItem();
		int initPrice = 0;
		// The initial total is the sum of the item values; for example, items 30 and 5 show 35.
		for (c_order_price_list_item _cortder_price : orderPriceList) {
			initPrice = initPrice + _cortder_price.getValue();
		}
		tv_price.setText(initPrice + "");
		loadListView();
	}

	/**
	 * 提交
	 */
	View.OnClickListener onSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// A fresh sc_order_price holding only the edited items is the result payload, in the
			// same JSON shape as the input.
			sc_order_price sc_order = new sc_order_price();
			sc_order.setItem(orderPriceList);
			String str = fastjson_helper.serialize(sc_order);
			intent.putExtra("order_price", str);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * 装载ListView
	 */
	private void loadListView() {
		adapter = new OrderPriceAdjustAdapter(c, orderPriceList);
		lvPriceList.setAdapter(adapter);

		adapter.setListener(new ListItemBtnClickListener() {
			@Override
			public void onClick(int position, View v, ViewGroup parent, Object params) {
				// The adapter passes the new value as text, and it must parse as a decimal
				// integer.
				tvText = (String) params;
				
				for (int i = 0; i < orderPriceList.size(); i++) {
					// Only the item at the reported position is changed.
					if (i == position)
						orderPriceList.get(i).setValue(Integer.parseInt(tvText));

				}
				
				
				int price_single=0;
				// The total is recomputed over every item rather than adjusted by a difference;
				// for example, changing 5 to 8 next to 30 shows 38.
				for (int i = 0; i < orderPriceList.size(); i++) {

					price_single += orderPriceList.get(i).getValue();

				}
				tv_price.setText(price_single + "");
				
			}

			// The row-level click without position is not used.
			@Override
			public void onClick(View convertView) {

			}
		});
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
