/*
 * Sets up a date picker at the birthday passed in, or 1 January 1990 when there is none, and keeps
 * an age and star-sign label in step with it. On confirm it returns the date and the hide-age flag
 * to the caller. getBirthday is the single source of the date text for both the label and the
 * result, so the two always agree.
 */
package com.melsator.txapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.utils.BirthdayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择生日: a date picker that returns the birthday as "yyyy-MM-dd" under "birthday" and the
 * hide-age flag (1 hides it from others) under "birthday_secret". The extras of the same names
 * preset both.
 */
public class BirthdaySelectActivity extends TXActivity {

	private DatePicker m_dpBirthday;
	private CheckBox m_cbSecret;
	private TextView m_tvAgeAstro;

	/**
	 * Age as "25岁", or "" for an empty or unreadable birthday.
	 */
	public static String calculateDatePoor(String birthday) {
		return BirthdayUtil.calculateDatePoor(birthday);
	}

	/**
	 * Star sign of the birthday, or "" for an empty or unreadable birthday.
	 */
	public static String getAstroByBirth(String birthday) {
		return BirthdayUtil.getAstroByBirth(birthday);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName("选择生日", R.layout.activity_birthday_select);

		m_dpBirthday = (DatePicker) findViewById(R.id.dp_birthday);
		m_cbSecret = (CheckBox) findViewById(R.id.cb_birthday_secret);
		m_tvAgeAstro = (TextView) findViewById(R.id.tv_age_astro);
		findViewById(R.id.tv_confirm).setOnClickListener(onConfirmClick);

		Calendar c = Calendar.getInstance();
		// Default kept when the extra is missing or unreadable: a null extra fails on trim and a
		// bad string fails in parse, and both exceptions are swallowed, so c still holds
		// 1990-01-01.
		c.set(1990, Calendar.JANUARY, 1);
		// Starts on the birthday passed in, if it reads as a date.
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("birthday").trim()));
		} catch (Exception e) {
		}
		m_cbSecret.setChecked(getIntent().getIntExtra("birthday_secret", 0) == 1);
		// Dates after today can't be picked.
		m_dpBirthday.setMaxDate(System.currentTimeMillis());
		// Calendar months are 0-based, as DatePicker expects. The listener refreshes the label on
		// every change, and the call below draws it for the starting date.
		m_dpBirthday.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						showAgeAstro();
					}
				});
		showAgeAstro();
	}

	private String getBirthday() {
		// DatePicker months run 0 to 11, hence the +1. Year 1990, month 0, day 5 gives
		// "1990-01-05", the same form that is parsed on entry.
		return String.format("%04d-%02d-%02d", m_dpBirthday.getYear(), m_dpBirthday.getMonth() + 1,
				m_dpBirthday.getDayOfMonth());
	}

	private void showAgeAstro() {
		String birthday = getBirthday();
		m_tvAgeAstro.setText(calculateDatePoor(birthday) + "  " + getAstroByBirth(birthday));
	}

	View.OnClickListener onConfirmClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			data.putExtra("birthday", getBirthday());
			// Checked maps to 1 and unchecked to 0, the same values read on entry.
			data.putExtra("birthday_secret", m_cbSecret.isChecked() ? 1 : 0);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the statistics service records this screen's visits.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
