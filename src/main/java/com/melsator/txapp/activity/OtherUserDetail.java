/*
 * Shows another user's basic profile from a JSON string passed in the starting Intent under the
 * extra "user_detail". onCreate sets the title and layout, init looks up the seven TextViews, then
 * initData deserializes the JSON into sc_user_detail and fills each view. Missing values show
 * "未填", and a hidden birthday shows "保密" instead of an age. onResume and onPause report the page
 * to Baidu's StatService.
 */
package com.melsator.txapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melsator.txapp.R;
import com.melsator.txapp.TXActivity;
import com.melsator.txapp.model.sc_user_detail;
import com.melsator.txapp.utils.BirthdayUtil;
import com.melsator.txapp.utils.fastjson_helper;

/**
 * 查看其他用户的详细信息
 * 
 */
public class OtherUserDetail extends TXActivity {

    /**
     * 姓名
     */
    private TextView tvName;

    /**
     * 性别
     */
    private TextView tvSex;

    /**
     * 年龄
     */
    private TextView tvAge;

    /**
     * 学历
     */

    private TextView tvEducation;

    /**
     * 行业
     */
    private TextView tvIndustry;

    /**
     * 现居住地
     */
    private TextView tvPresentAddress;

    /**
     * 户口所在地
     */
    private TextView tvHometown;

    /**
     * 获取传来的数据
     */
    private sc_user_detail other_user_detail;

    /**
     * 工具类
     */
    private BirthdayUtil birthdayUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName("基本资料", R.layout.activity_other_user_detail);
        // init must run before initData, because initData writes into the TextView fields that
        // init assigns.
        init();
        initData();
    }

    /**
     * 初始化控件
     */
    private void init() {
        birthdayUtil = new BirthdayUtil();
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvEducation = (TextView) findViewById(R.id.tv_education);
        tvIndustry = (TextView) findViewById(R.id.tv_industry);
        tvPresentAddress = (TextView) findViewById(R.id.tv_present_address);
        tvHometown = (TextView) findViewById(R.id.tv_hometown);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The whole profile arrives as one JSON string, which fastjson_helper turns into an
        // sc_user_detail object that every later branch reads.
        String detail = this.getIntent().getStringExtra("user_detail");
        other_user_detail = fastjson_helper.deserialize(detail,
                sc_user_detail.class);
        // 初始化控件
        if (other_user_detail.getUser_name() != null
                && !other_user_detail.getUser_name().equals("")
                && !other_user_detail.getUser_name().equals("null")) {
            // The name is reduced to its first character plus a title chosen by sex, so a user
            // "张三" with sex "男" shows as "张先生". Any other sex value, including null, gets "女士".
            // The check above rules out null and empty names, so substring(0, 1) always has a
            // character to take.
            String name;
            if ("男".equals(other_user_detail.getUser_sex())) {
                name = String.format("%s先生",
                        other_user_detail.getUser_name().substring(0, 1));
            } else {
                name = String.format("%s女士",
                        other_user_detail.getUser_name().substring(0, 1));
            }
            tvName.setText(name);
        } else {
            tvName.setText("未填");
        }

        // Sex counts as unset when it is null, empty, or the literal text "null", the same test
        // used for the name.
        if (other_user_detail.getUser_sex() != null
                && !other_user_detail.getUser_sex().equals("")
                && !other_user_detail.getUser_sex().equals("null")) {
            tvSex.setText(other_user_detail.getUser_sex());
        } else {
            tvSex.setText("未填");
        }
        String age = other_user_detail.getUser_birthday();
        // The birthday is turned into a displayed age before the privacy flag is checked.
        age = BirthdayUtil.calculateDatePoor(age);
        // The privacy flag is checked first, so a birthday_secret of 1 shows "保密" even when a
        // valid age was computed.
        if (other_user_detail.getBirthday_secret() == 1) {
            tvAge.setText("保密");
        } else if (age == null || age.equals("") || age.equals("null")) {
            tvAge.setText("未填");
        } else {
            tvAge.setText(age);
        }
        // Degree, industry, current city and hometown treat only null and "null" as unset, so an
        // empty string is shown as blank text rather than "未填".
        if (other_user_detail.getUser_degree() == null
                || other_user_detail.getUser_degree().equals("null")) {
            tvEducation.setText("未填");
        } else {
            tvEducation.setText(other_user_detail.getUser_degree());
        }
        if (other_user_detail.getUser_industry() == null
                || other_user_detail.getUser_industry().equals("null")) {
            tvIndustry.setText("未填");
        } else {
            tvIndustry.setText(other_user_detail.getUser_industry());
        }

        if (other_user_detail.getUser_current_city() == null
                || other_user_detail.getUser_current_city().equals("null")) {
            tvPresentAddress.setText("未填");
        } else {
            tvPresentAddress.setText(other_user_detail.getUser_current_city());
        }
        if (other_user_detail.getUser_hometown_city() == null
                || other_user_detail.getUser_hometown_city().equals("null")) {
            tvHometown.setText("未填");
        } else {
            tvHometown.setText(other_user_detail.getUser_hometown_city());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call is paired with StatService.onPause in onPause, so the statistics service sees
        // when the page is entered and left.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
