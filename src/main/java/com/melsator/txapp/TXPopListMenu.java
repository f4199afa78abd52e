/*
 * Wraps a caller-supplied view in a full-screen, focusable popup with a dimming background. A
 * touch listener on that view finds the child with id pop_layout and dismisses the popup when a
 * finger is lifted above or below that child.
 */
package com.melsator.txapp;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class TXPopListMenu extends PopupWindow {

	private	View m_view; 

	/**
	 * The parameter is the content view itself, not a Context; it must contain a child with id
	 * pop_layout, or the touch listener's lookup returns null.
	 */
	public TXPopListMenu(View context) {
		super();
		
		m_view	= context;
		
		this.setContentView(m_view); 
		// Filling the screen makes the content view receive every touch, which lets the listener
		// below detect taps outside the menu.
		this.setWidth(LayoutParams.FILL_PARENT); 
		this.setHeight(LayoutParams.FILL_PARENT); 

		// Focus lets the popup receive key events such as back, which PopupWindow uses to dismiss
		// itself.
		this.setFocusable(true); 
		this.setAnimationStyle(R.style.popup_center); 
		ColorDrawable dw = new ColorDrawable(0xb0000000); 
		this.setBackgroundDrawable(dw);
		
		//给m_view添加OnTouchListener监听判断获取触屏位置,如果在选择框外面则销毁弹出框
		m_view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//取子元素pop_layout的上下范围。若触屏位置超出该范围则点击时销毁菜单。 
				int 		height	= m_view.findViewById(R.id.pop_layout).getTop(); 
				int			y		= (int) event.getY();
				
				//如果触屏的位置在菜单外面
				int			bottom	= m_view.findViewById(R.id.pop_layout).getBottom();
				// Dismissal waits for ACTION_UP, so a press that starts outside the menu closes it
				// only when the finger lifts.
				if(event.getAction() == MotionEvent.ACTION_UP){ 
					if(y<height || y>bottom){ 
						//销毁弹出框 
						dismiss(); 
					} 
				} 
				// Returning true consumes every touch on the content view, including those inside
				// pop_layout that no child handles.
				return true; 
			}
		});
	}
}
