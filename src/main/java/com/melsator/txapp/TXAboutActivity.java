/*
 * Shows the About screen under a custom title bar whose back button finishes the activity. Two
 * rows on the screen share one click listener that opens WebkitActivity. Each launch passes a
 * Bundle with the keys "from", "title" and "url", which differ only in their title and page
 * address.
 */
package com.melsator.txapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TXAboutActivity extends Activity {

	private LinearLayout 	ll_contact;
	private LinearLayout 	ll_introduce;
	private ImageView		m_btnBack ;     	// 定义返回按钮
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置窗口特性,注意要写在加载视图之前
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The content view must be set after requestWindowFeature and before setFeatureInt,
		// because the custom title layout is applied to a window that already has content.
		setContentView(R.layout.activity_tx_about);
		//1.设置是标题为自己布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tx_title_bar);
		//2.拿到TextView控件
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("关于同行");
		// btn_back and title come from the tx_title_bar layout that was installed just above, so
		// these lookups depend on that earlier setFeatureInt call.
		m_btnBack = (ImageView)findViewById(R.id.btn_back);
        //1.设置返回键监听器
        m_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	TXAboutActivity.this.finish();
            }
        });			
        
        //初始化
        init();
	}
	
	
    /**
     * Called at the end of onCreate, after setContentView, so both rows can be found. Both rows
     * get the same listener, which tells them apart by view id.
     */
    private void init(){
    	ll_introduce	= (LinearLayout) findViewById(R.id.ll_introduce);
    	ll_contact		= (LinearLayout) findViewById(R.id.ll_contact);
    	ll_introduce.setOnClickListener(OnllClick);
    	ll_contact.setOnClickListener(OnllClick);
    }
    
    View.OnClickListener OnllClick = new View.OnClickListener() { 	
		@Override
		public void onClick(View v) {
			// A new Bundle is built on every click, so extras from one launch never carry over to
			// the next.
			Bundle 		bd 			= new Bundle();
			switch(v.getId()){
				case R.id.ll_introduce:
					Intent mainIntent = new Intent(TXAboutActivity.this, WebkitActivity.class);
					// The "from" key is always sent as an empty string from this screen; only the
					// title and url differ between the two rows.
					bd.putString("from", "");
					bd.putString("title", "版本介绍");
					bd.putString("url", "http://app-site.example/app/tx_ver_160128.html ");
					mainIntent.putExtras(bd);
					TXAboutActivity.this.startActivity(mainIntent);
					break ;
				case R.id.ll_contact:
					Intent splashIntent = new Intent(TXAboutActivity.this, WebkitActivity.class);
					bd.putString("from", "");
					bd.putString("title", "联系我们");
					bd.putString("url", "http://app-site.example/app/tx0006.html ");
					splashIntent.putExtras(bd);
					TXAboutActivity.this.startActivity(splashIntent);
					break ;	
			}
		}
	};
}
