/*
 * Loads a user's lines from the server and shows them in two blocks: the type-1 line fills the "a"
 * views, and the type-2 line fills the "b" views and reveals the second block. init binds the
 * views and opens a cancelable loading dialog. initData then asks LinesManager for the lines of
 * the user_id intent extra and registers onSearchBack. Its success handler parses the JSON, fills
 * the views and hides the dialog. Tapping a block opens LineDetailActivity for that block's line
 * and closes this screen.
 */
package com.melsator.txapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.interfaces.ICallBack;
import com.melsator.txapp.manager.datamanager.LinesManager;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.sc_lines;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;

public class DriverLines extends TXActivity {

	private Context c;

	private ProgressDialog pd;
	private LinesManager linesManager;
	private TextView tv_time_a, tv_time_b, tv_start_title_a, tv_start_title_b,
			tv_end_title_a, tv_end_title_b, tv_cycle_a, tv_cycle_b;
	private LinearLayout ll_line_other, ll_main_line, ll_other_line;
	/**
	 * Set by the success callback, one per line type; they stay null until data arrives, which is
	 * what makes taps before loading do nothing.
	 */
	private sc_line_info line_target_a, line_target_b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("车主线路", R.layout.activity_driver_lines);

		init();
		initData();
	}

	// =========================================Private
	// Methods=========================================
	private void init() {
		c = this;
		// Shown before the request starts and hidden only on a successful parse, so the user can
		// dismiss it by hand because it is cancelable.
		pd = ProgressDialog.show(c, "", "拼命加载中...");
		pd.setCancelable(true);

		linesManager = new LinesManager();

		tv_time_a = (TextView) findViewById(R.id.tv_time_a);
		tv_time_b = (TextView) findViewById(R.id.tv_time_b);

		tv_start_title_a = (TextView) findViewById(R.id.tv_start_title_a);
		tv_start_title_b = (TextView) findViewById(R.id.tv_start_title_b);

		tv_end_title_a = (TextView) findViewById(R.id.tv_end_title_a);
		tv_end_title_b = (TextView) findViewById(R.id.tv_end_title_b);

		tv_cycle_a = (TextView) findViewById(R.id.tv_cycle_a);
		tv_cycle_b = (TextView) findViewById(R.id.tv_cycle_b);

		ll_line_other = (LinearLayout) findViewById(R.id.ll_line_other);

		ll_main_line = (LinearLayout) findViewById(R.id.ll_main_line);
		ll_other_line = (LinearLayout) findViewById(R.id.ll_other_line);

		ll_main_line.setOnClickListener(onLLClick);
		ll_other_line.setOnClickListener(onLLClick);
	}

	private void initData() {
		String strURL = "search/userlinesd.htm";
		// The lines requested belong to whichever user id the caller put in the intent; a missing
		// extra passes null through to the manager.
		String user_id = getIntent().getStringExtra("user_id");

		linesManager.getLines(strURL, user_id);
		linesManager.setCallBack(onSearchBack);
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

	// =========================================Event
	// Methods=========================================
	View.OnClickListener onLLClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both blocks share one listener, so the view id decides which stored line is opened.
			switch (v.getId()) {
			case R.id.ll_main_line:
				if (line_target_a != null) {
					Intent intent_main_line = new Intent(c,
							LineDetailActivity.class);
					// The detail screen receives the line id and line type packed in a
					// TXSerialParams under the "params" extra.
					TXSerialParams params_main_line = new TXSerialParams();
					params_main_line.setTarget_from("PassengerLines");
					params_main_line.setTarget_line_id(line_target_a
							.getLine_id());
					params_main_line.setTarget_line_type(line_target_a
							.getLine_type());
					intent_main_line.putExtra("params", params_main_line);
					startActivity(intent_main_line);
					// Finishing here removes this list from the back stack, so leaving the detail
					// screen does not return to it.
					finish();
				}
				break;
			case R.id.ll_other_line:
				if (line_target_b != null) {
					Intent intent_other_line = new Intent(c,
							LineDetailActivity.class);
					TXSerialParams params_other_line = new TXSerialParams();
					params_other_line.setTarget_from("PassengerLines");
					params_other_line.setTarget_line_id(line_target_b
							.getLine_id());
					params_other_line.setTarget_line_type(line_target_b
							.getLine_type());
					intent_other_line.putExtra("params", params_other_line);
					startActivity(intent_other_line);
					finish();
				}
				break;
			}
		}
	};

	// ==================================Callback======================================
	ICallBack onSearchBack = new ICallBack() {
		@Override
		public void success(Object object) {
			// The manager's result is expected to be a JSON string; any parse or view failure
			// inside the try is swallowed and leaves the dialog showing.
			String object_JSONStr = (String) object;
			try {
				sc_lines lines = fastjson_helper.deserialize(object_JSONStr,
						sc_lines.class);
				List<sc_line_info> lines_list = lines.getLines();

				// If several lines share a type, the last one in the list overwrites the earlier
				// ones. An empty list leaves the second block at its layout default.
				for (sc_line_info line : lines_list) {
					if (line.getLine_type() == 1) {
						line_target_a = line;

						tv_time_a.setText("上班:" + line.getStart_time() + " 下班:"
								+ line.getBack_time());
						tv_start_title_a.setText(line.getLine_start_title());
						tv_end_title_a.setText(line.getLine_end_title());
						tv_cycle_a.setText(line.getCycle());
					}
					// Example: for the list [type 2, type 1], the second block is shown first;
					// then the type-1 line reaches the else branch with line_target_b already set,
					// so it stays visible. For [type 1] alone, it is hidden.
					if (line.getLine_type() == 2) {
						line_target_b = line;

						tv_time_b.setText("上班:" + line.getStart_time() + " 下班:"
								+ line.getBack_time());
						tv_start_title_b.setText(line.getLine_start_title());
						tv_end_title_b.setText(line.getLine_end_title());
						tv_cycle_b.setText(line.getCycle());

						ll_line_other.setVisibility(View.VISIBLE);
					} else if (line_target_b == null) {
						// keep the other line visible once one has been found
						ll_line_other.setVisibility(View.GONE);
					}
				}

				// hide() keeps the dialog object so it can be shown again, unlike dismiss.
				pd.hide();
			} catch (Exception e) {

			}
		}

		@Override
		public void failure() {
			// Failure and error only toast; they do not touch the dialog.
			Toast.makeText(c, "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error(sc_errorcode errorCode) {
			Toast.makeText(c, errorCode.getErrormsg(), Toast.LENGTH_SHORT)
					.show();
		}
	};
}
