/*
 * Wraps a caller-supplied view in a full-screen, focusable, transparent popup with the bottom
 * animation style. When a finger lifts above or below the view's pop_layout child, the popup
 * dismisses itself.
 */
package com.melsator.txapp.view;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.melsator.txapp.R;

public class TXPopListMenu  extends PopupWindow {
	 private View m_view;
	 
    public TXPopListMenu(View context) {
        // The parameter is the content view itself, not a Context. It must contain a pop_layout
        // view, which the touch listener looks up on each event.
        super();
        m_view = context;
         
        this.setContentView(m_view);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(0x00000000);

        this.setBackgroundDrawable(dw);

        m_view.setOnTouchListener(new View.OnTouchListener() {            
            public boolean onTouch(View v, MotionEvent event) {              
                int top = m_view.findViewById(R.id.pop_layout).getTop();               
                int y=(int) event.getY();
                int bottom = m_view.findViewById(R.id.pop_layout).getBottom();
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                	// Only the vertical position is tested, so a tap beside pop_layout but within
                	// its vertical span keeps the popup open.
                	if(y<top||y>bottom){ 
                	    dismiss();                
                    }             
                }
                return true;
            }
        });
    } 
}
