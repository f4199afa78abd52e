/*
 * A full-screen, transparent, focusable popup built from the pop_menu layout, with three clickable
 * entries (ll_cancel, tv_add_friend, tv_clear_list). All three entries share one handler, which
 * passes the clicked View to an optional ListItemBtnClickListener, so the caller tells them apart
 * by view id. Lifting a finger outside the bounds of the ll_list view dismisses the popup.
 */
package com.melsator.txapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.interfaces.ListItemBtnClickListener;

public class MenuPopupWindow  extends PopupWindow {
 
	/**
	 * Read at click time, so it may be set or replaced after construction; while it is null,
	 * clicks do nothing.
	 */
	private ListItemBtnClickListener listener;
	
    private Context mContext;
    public ListItemBtnClickListener getListener() {
		return listener;
	}

	public void setListener(ListItemBtnClickListener listener) {
		this.listener = listener;
	}

	private View mMenuView;
    private LinearLayout mllCancel;
    private TextView mTvAddFriend;
    private TextView mTvClearList;

    public MenuPopupWindow(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_menu, null);
        mllCancel = (LinearLayout) mMenuView.findViewById(R.id.ll_cancel);
        mTvAddFriend = (TextView) mMenuView.findViewById(R.id.tv_add_friend);
        mTvClearList = (TextView) mMenuView.findViewById(R.id.tv_clear_list);

        // itemsOnClick is a field initializer, which runs before this constructor body, so it is
        // already non-null when attached here.
        mllCancel.setOnClickListener(itemsOnClick);
        mTvAddFriend.setOnClickListener(itemsOnClick);
        mTvClearList.setOnClickListener(itemsOnClick);
        // 设置MenuPopupWindow的View
        this.setContentView(mMenuView);
        // 设置MenuPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置MenuPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        // 设置MenuPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置MenuPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置MenuPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The list's bounds are looked up again on every touch event, and the touch point
                // is compared against them directly, with no offset applied.
                int top = mMenuView.findViewById(R.id.ll_list).getTop();
                int y = (int) event.getY();
                int bottom = mMenuView.findViewById(R.id.ll_list).getBottom();
                int left = mMenuView.findViewById(R.id.ll_list).getLeft();
                int right = mMenuView.findViewById(R.id.ll_list).getRight();
                int x = (int) event.getX();
                // Only the finger-up event is tested. Any one of the four out-of-bounds checks
                // dismisses, and a point exactly on an edge counts as inside.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                    if(y>bottom){
                    	dismiss();
                    }
                    if(x<left){
                    	dismiss();
                    }
                    if(x>right){
                    	dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, including those
                // that do not dismiss.
                return true;
            }
        });

    }

    // 为弹出窗口实现监听类
    View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
        }
    };
}
