/*
 * Shows a proposed carpool match for confirmation: one route card for the current user's line, one
 * for the other party's, plus the shared fuel cost and a price cap. onCreate runs in a fixed
 * order. initPrevData loads the TXSerialParams extra, InitUI binds views and click handlers, then
 * initData parses the params' attach JSON and fills both cards, so initData depends on both
 * earlier steps. Tapping a card opens that line's detail screen. Submitting requires the agreement
 * checkbox and then returns the incoming params to the caller with RESULT_OK.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.activity.LineDetailActivity;
import com.melsator.txapp.activity.myLineDetailActivity;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_order_request;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.utils.fastjson_helper;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAnswerYesActivity extends FragmentActivity {

	/**
	 * Parameters received under the "params" extra. initData reads the attach JSON from them, the
	 * two cards read their name titles from them, and submit hands the same object back as the
	 * result.
	 */
	private TXSerialParams m_params;
	private LinearLayout m_ll_back;

	private CheckBox m_cb_agreement;
	private TextView m_btn_submit;

	private ImageLoader m_imageLoader;

	/**
	 * Both start as empty objects, so the card click handlers have something to read before
	 * initData assigns them. They also stay empty if parsing fails before the assignment.
	 */
	private sc_line_info m_lineInfoMine = new sc_line_info();
	private sc_line_info m_lineInfoOther = new sc_line_info();
	private LinearLayout m_ll_line_mine;
	private LinearLayout m_ll_loading_mine;
	private TextView m_tv_loading_mine;
	private TextView m_tv_title_mine;
	private TextView m_tv_time_mine;
	private TextView m_tv_start_title_mine;
	private TextView m_tv_end_title_mine;
	private TextView m_tv_cycle_mine;
	private String m_strUserTypeMine;
	private String m_strNameMine;
	private TextView m_tv_name_mine;
	private ImageView m_img_head_photo_mine;

	private LinearLayout m_ll_line_other;
	private LinearLayout m_ll_loading_other;
	private TextView m_tv_loading_other;
	private TextView m_tv_title_other;
	private TextView m_tv_time_other;
	private TextView m_tv_start_title_other;
	private TextView m_tv_end_title_other;
	private TextView m_tv_cycle_other;
	private String m_strUserTypeOther;
	private TextView m_tv_max_price;
	private EditText m_edt_price;
	private TextView m_tv_price;
	private int m_price;
	/**
	 * Starts from the order request in initData. It is then overwritten by whichever card holds a
	 * driver line (type 1 or 2); see updateLineMine and updateLineOther.
	 */
	private int m_price_max;
	private TextView m_tv_name_other;
	private ImageView m_img_head_photo_other;

	private final int AC_CHANGE_LINE_MINE = 0;
	private final int AC_CHANGE_LINE_OTHER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_answer_yes);
		initPrevData();
		InitUI();
		initData();
		// Keeps the soft keyboard from opening when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void InitUI() {
		m_ll_back = (LinearLayout) findViewById(R.id.ll_back);
		m_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		m_ll_line_mine = (LinearLayout) findViewById(R.id.ll_line_mine);
		m_ll_line_other = (LinearLayout) findViewById(R.id.ll_line_other);

		m_ll_loading_mine = (LinearLayout) findViewById(R.id.ll_loading_mine);
		m_ll_loading_other = (LinearLayout) findViewById(R.id.ll_loading_other);
		m_tv_loading_mine = (TextView) findViewById(R.id.tv_loading_mine);
		m_tv_loading_other = (TextView) findViewById(R.id.tv_loading_other);

		m_tv_title_mine = (TextView) findViewById(R.id.tv_title_mine);
		m_tv_time_mine = (TextView) findViewById(R.id.tv_time_mine);
		m_tv_start_title_mine = (TextView) findViewById(R.id.tv_start_title_mine);
		m_tv_end_title_mine = (TextView) findViewById(R.id.tv_end_title_mine);
		m_tv_cycle_mine = (TextView) findViewById(R.id.tv_cycle_mine);
		m_tv_name_mine = (TextView) findViewById(R.id.tv_name_mine);
		m_img_head_photo_mine = (ImageView) findViewById(R.id.img_head_photo_mine);

		m_tv_title_other = (TextView) findViewById(R.id.tv_title_other);
		m_tv_time_other = (TextView) findViewById(R.id.tv_time_other);
		m_tv_start_title_other = (TextView) findViewById(R.id.tv_start_title_other);
		m_tv_end_title_other = (TextView) findViewById(R.id.tv_end_title_other);
		m_tv_cycle_other = (TextView) findViewById(R.id.tv_cycle_other);
		m_tv_name_other = (TextView) findViewById(R.id.tv_name_other);
		m_img_head_photo_other = (ImageView) findViewById(R.id.img_head_photo_other);

		m_tv_max_price = (TextView) findViewById(R.id.tv_max_price);
		m_tv_price = (TextView) findViewById(R.id.tv_price);
		m_cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);

		m_btn_submit = (TextView) findViewById(R.id.btn_submit);

		// Both cards and the submit button share one listener that dispatches on the view id.
		m_ll_line_mine.setOnClickListener(OnClick);
		m_ll_line_other.setOnClickListener(OnClick);
		m_btn_submit.setOnClickListener(OnClick);
	}

	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The user's own line opens myLineDetailActivity, while the other party's line
				// opens LineDetailActivity. Each receives a fresh TXSerialParams carrying only the
				// target line id and type, not m_params.
				case R.id.ll_line_mine: {
					Intent intent = new Intent(OrderAnswerYesActivity.this, myLineDetailActivity.class);
					TXSerialParams params = new TXSerialParams();
					params.setTarget_to("LineDetailActivity");
					params.setTarget_line_id(m_lineInfoMine.getLine_id());
					params.setTarget_line_type(m_lineInfoMine.getLine_type());
					intent.putExtra("params", params);
					startActivity(intent);
					break;
				}
				case R.id.ll_line_other: {
					Intent intent = new Intent(OrderAnswerYesActivity.this, LineDetailActivity.class);
					TXSerialParams params = new TXSerialParams();
					params.setTarget_to("LineDetailActivity");
					params.setTarget_line_id(m_lineInfoOther.getLine_id());
					params.setTarget_line_type(m_lineInfoOther.getLine_type());
					intent.putExtra("params", params);
					startActivity(intent);
					break;
				}
				case R.id.btn_submit: {
					// Without the agreement box ticked, a toast says both agreements must be
					// accepted, and the screen stays open.
					if (!m_cb_agreement.isChecked()) {
						Toast.makeText(OrderAnswerYesActivity.this, "若达成拼车，需要同意《拼车协议》和《服务协议》", Toast.LENGTH_LONG).show();
						break;
					}
					Intent intent = new Intent();
					// The result carries the same params object that arrived, with no price or
					// line data added on this screen.
					intent.putExtra("params", m_params);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Must run before initData, which dereferences m_params to read the attach string and the
	 * titles.
	 */
	public void initPrevData() {
		Intent intent = getIntent();
		if (intent != null) {
			m_params = (TXSerialParams) intent.getSerializableExtra("params");
		}
	}


	/**
	 * The attach string is the JSON of an order request. Its params field is itself a JSON string
	 * holding line_request and line_answer objects. A JSONException (org.json or fastjson) is only
	 * printed, which leaves any views not yet filled in their layout state.
	 */
	private void initData() {
		try {
			// The attach string is parsed twice: once by fastjson into c_order_request for the two
			// price fields, and again with org.json to reach the nested params string.
			c_order_request order_request = fastjson_helper.deserialize(m_params.getAttach(), c_order_request.class);

			// getString returns the inner JSON text, which a second JSONObject then parses. For
			// example, attach {"params":"{\"line_request\":{...},\"line_answer\":{...}}"} yields
			// an object with those two keys.
			JSONObject json_params = new JSONObject(new JSONObject(m_params.getAttach()).getString("params"));
			sc_line_info  lineInfo = fastjson_helper.deserialize(json_params.getJSONObject("line_request").toString(), sc_line_info.class);
			// line_request 属于当前用户时为自己的线路，否则为对方的线路
            if (TXApplication.GetApp().GetUser().getId().equals(lineInfo.getLine_user_id())){
                m_lineInfoMine = lineInfo;
                // line_answer fills whichever slot line_request did not take, so each card ends up
                // with exactly one of the two lines.
                m_lineInfoOther = fastjson_helper.deserialize(json_params.getJSONObject("line_answer").toString(), sc_line_info.class);
            } else {
                m_lineInfoOther = lineInfo;
                m_lineInfoMine = fastjson_helper.deserialize(json_params.getJSONObject("line_answer").toString(), sc_line_info.class);
            }

			// The fuel cost comes from the order request, not from either line.
			m_price = order_request.getPrice();
			m_price_max = order_request.getPrice_max();

			// Both updates run after the swap above. updateLineOther runs second, so when both
			// lines are driver lines, the other party's maximum is the one left displayed and
			// stored in m_price_max.
			updateLineMine();
			updateLineOther();

			// For example, a price of 25 renders as 分摊油费：25元.
			String str_priceMyLine = String.format("分摊油费：%d元", m_price);
			m_tv_price.setText(str_priceMyLine);

			m_imageLoader = ImageLoader.getInstance();

			// Each avatar path is built from the line owner's user id, so the photos follow the
			// mine/other assignment rather than the request/answer order.
			String strImgUrl = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", m_lineInfoMine.getLine_user_id());
			m_imageLoader.displayImage(strImgUrl, m_img_head_photo_mine, TXApplication.GetApp().getImageOptions());

			strImgUrl = String.format("http://carpool.example/upload/images/headphoto/%s_base.png", m_lineInfoOther.getLine_user_id());
			m_imageLoader.displayImage(strImgUrl, m_img_head_photo_other, TXApplication.GetApp().getImageOptions());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
	}




	/**
	 * Shows the user's card, hides its loading placeholder, then fills it by line type. Types 1
	 * and 3 show start and return times with the cycle text; types 2 and 4 show a one-off date and
	 * time with a seat count. Types 1 and 2 are labelled driver and also set the shared max-price
	 * view and m_price_max; types 3 and 4 are labelled passenger and leave the price alone. Any
	 * other type only changes visibility. The name label uses title_a.
	 */
	private void updateLineMine() {
		m_ll_line_mine.setVisibility(View.VISIBLE);
		m_ll_loading_mine.setVisibility(View.GONE);
		String strTitle = "";
		String strTime = "";
		switch (m_lineInfoMine.getLine_type()) {
			case 1: {
				strTime = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
				m_tv_time_mine.setText(strTime);
				m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
				m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
				m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
				strTitle = String.format("最高%d元", m_lineInfoMine.getLine_price_max());
				m_tv_max_price.setText(strTitle);
				m_price_max = m_lineInfoMine.getLine_price_max();
				m_tv_name_mine.setText("车主 · " + m_params.getTitle_a());
				break;
			}
			case 2: {
				strTime = String.format("出发：%s %s（单次）", m_lineInfoMine.getStart_date(), m_lineInfoMine.getStart_time());
				m_tv_time_mine.setText(strTime);
				m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
				m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
				// Seats is formatted with %s, so a seat count of 3 reads 提供3个座位.
				strTime = String.format("提供%s个座位", m_lineInfoMine.getSeats());
				m_tv_cycle_mine.setText(strTime);
				strTitle = String.format("最高%d元", m_lineInfoMine.getLine_price_max());
				m_tv_max_price.setText(strTitle);
				m_price_max = m_lineInfoMine.getLine_price_max();
				m_tv_name_mine.setText("车主 · " + m_params.getTitle_a());
				break;
			}
			case 3: {
				strTime = String.format("上班：%s 下班%s", m_lineInfoMine.getStart_time(), m_lineInfoMine.getBack_time());
				m_tv_time_mine.setText(strTime);
				m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
				m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
				m_tv_cycle_mine.setText(m_lineInfoMine.getCycle());
				m_tv_name_mine.setText("乘客 · " + m_params.getTitle_a());
				break;
			}
			case 4: {
				strTime = String.format("出发：%s %s（单次）", m_lineInfoMine.getStart_date(), m_lineInfoMine.getStart_time());
				m_tv_time_mine.setText(strTime);
				m_tv_start_title_mine.setText(m_lineInfoMine.getLine_start_title());
				m_tv_end_title_mine.setText(m_lineInfoMine.getLine_end_title());
				strTime = String.format("需要%s个座位", m_lineInfoMine.getSeats());
				m_tv_cycle_mine.setText(strTime);
				m_tv_name_mine.setText("乘客 · " + m_params.getTitle_a());
				break;
			}
		}
	}

	/**
	 * Mirrors updateLineMine for the other party's card, labelling the name with title_b. It
	 * writes the same max-price view and m_price_max, so a driver line here (type 1 or 2)
	 * overrides one set by updateLineMine. Example: mine is type 3 and other is type 1 with a
	 * maximum of 40, so the view shows 最高40元 and m_price_max becomes 40.
	 */
	private void updateLineOther() {
		m_ll_line_other.setVisibility(View.VISIBLE);
		m_ll_loading_other.setVisibility(View.GONE);
		String strTitle = "";
		String strTime = "";
		switch (m_lineInfoOther.getLine_type()) {
			case 1: {
				strTime = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
				m_tv_time_other.setText(strTime);
				m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
				m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
				m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
				strTitle = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
				m_tv_max_price.setText(strTitle);
				m_price_max = m_lineInfoOther.getLine_price_max();
				m_tv_name_other.setText("车主 · " + m_params.getTitle_b());
				break;
			}
			case 2: {
				strTime = String.format("出发：%s %s（单次）", m_lineInfoOther.getStart_date(), m_lineInfoOther.getStart_time());
				m_tv_time_other.setText(strTime);
				m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
				m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
				strTime = String.format("提供%s个座位", m_lineInfoOther.getSeats());
				m_tv_cycle_other.setText(strTime);
				strTitle = String.format("最高%d元", m_lineInfoOther.getLine_price_max());
				m_tv_max_price.setText(strTitle);
				m_price_max = m_lineInfoOther.getLine_price_max();
				m_tv_name_other.setText("车主 · " + m_params.getTitle_b());
				break;
			}
			case 3: {
				strTime = String.format("上班：%s 下班%s", m_lineInfoOther.getStart_time(), m_lineInfoOther.getBack_time());
				m_tv_time_other.setText(strTime);
				m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
				m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
				m_tv_cycle_other.setText(m_lineInfoOther.getCycle());
				m_tv_name_other.setText("乘客 · " + m_params.getTitle_b());
				break;
			}
			case 4: {
				strTime = String.format("出发：%s %s（单次）", m_lineInfoOther.getStart_date(), m_lineInfoOther.getStart_time());
				m_tv_time_other.setText(strTime);
				m_tv_start_title_other.setText(m_lineInfoOther.getLine_start_title());
				m_tv_end_title_other.setText(m_lineInfoOther.getLine_end_title());
				strTime = String.format("需要%s个座位", m_lineInfoOther.getSeats());
				m_tv_cycle_other.setText(strTime);
				m_tv_name_other.setText("乘客 · " + m_params.getTitle_b());
				break;
			}
		}
	}

	/**
	 * Copies id, type, route titles, owner, cycle, seats and schedule from txLine into lineInfo
	 * field by field. The source's line_price becomes the target's maximum price, so a source with
	 * line_price 30 yields line_price_max 30.
	 */
	private void TXLine2LineInfo(sc_line_info txLine, sc_line_info lineInfo) {
		lineInfo.setLine_id(txLine.getLine_id());
		lineInfo.setLine_type(txLine.getLine_type());
		lineInfo.setLine_start_title(txLine.getLine_start_title());
		lineInfo.setLine_end_title(txLine.getLine_end_title());
		lineInfo.setLine_price_max(txLine.getLine_price());

		lineInfo.setLine_user_id(txLine.getLine_user_id());
		lineInfo.setCycle(txLine.getCycle());
		lineInfo.setSeats(txLine.getSeats());

		lineInfo.setBack_date(txLine.getBack_date());
		lineInfo.setBack_time(txLine.getBack_time());
		lineInfo.setStart_date(txLine.getStart_date());
		lineInfo.setStart_time(txLine.getStart_time());
	}
}
