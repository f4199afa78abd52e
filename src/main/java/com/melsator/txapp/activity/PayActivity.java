/*
 * Reads the c_view_order from the intent and fills the driver, car, route and price views from it.
 * Tapping pay calls PaymentService.pay with the order id and price. The result text appears only
 * after a tap, and a successful payment disables the button.
 */
package com.melsator.txapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.model.c_view_order;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_order_params;
import com.melsator.txapp.utils.TXCommon;
import com.melsator.txapp.utils.fastjson_helper;

import billing.PaymentService;

/**
 * 支付车费: shows the fare of the order chosen in SelectOrdersActivity (extra "params", a
 * c_view_order) and pays it through the payment service.
 */
public class PayActivity extends TXActivity {

	private c_view_order m_order;
	private TextView m_tvName, m_tvCar, m_tvStart, m_tvEnd, m_tvPrice, m_tvPay, m_tvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("支付车费", R.layout.activity_pay);

		m_tvName = (TextView) findViewById(R.id.tv_name);
		m_tvCar = (TextView) findViewById(R.id.tv_car);
		m_tvStart = (TextView) findViewById(R.id.tv_start);
		m_tvEnd = (TextView) findViewById(R.id.tv_end);
		m_tvPrice = (TextView) findViewById(R.id.tv_price);
		m_tvPay = (TextView) findViewById(R.id.tv_pay);
		m_tvResult = (TextView) findViewById(R.id.tv_pay_result);

		m_order = (c_view_order) getIntent().getSerializableExtra("params");
		initData();
		m_tvPay.setOnClickListener(onPayClick);
	}

	private void initData() {
		m_tvName.setText(TXCommon.getNickByNameSex(m_order.getDriver_real_name(), m_order.getDriver_sex()));
		// The plate parts are joined without spaces and the model follows a middle dot, e.g. parts
		// "A", "B", "123" with model "M" give "AB123 · M".
		m_tvCar.setText(String.format("%s%s%s · %s", m_order.getCar_province(), m_order.getCar_city(),
				m_order.getCar_number(), m_order.getCar_model()));
		m_tvPrice.setText(String.format("￥%d元", m_order.getPrice()));
		// The route shown is the driver's line, as in the order list.
		try {
			// The params JSON carries both lines of the match. The request line is used unless its
			// owner is not the driver, and then the answer line is used. Any failure while parsing
			// leaves start and end blank rather than stopping the screen.
			sc_order_params op = fastjson_helper.deserialize(m_order.getParams(), sc_order_params.class);
			sc_line_info line = op.getLine_request();
			if (!line.getLine_user_id().equals(m_order.getDriver_user_id())) {
				line = op.getLine_answer();
			}
			m_tvStart.setText(line.getLine_start_title());
			m_tvEnd.setText(line.getLine_end_title());
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	View.OnClickListener onPayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (PaymentService.pay(m_order.getId(), m_order.getPrice())) {
				m_tvResult.setText(String.format("支付成功：￥%d元", m_order.getPrice()));
				// Disabled after success so the same order can't be paid again from this screen;
				// on failure it stays enabled for a retry.
				m_tvPay.setEnabled(false);
			} else {
				m_tvResult.setText("未支付，请稍后再试");
			}
			m_tvResult.setVisibility(View.VISIBLE);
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
