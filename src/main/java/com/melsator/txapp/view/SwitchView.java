/*
 * A hand-drawn on/off switch: a pill-shaped track and a round knob whose geometry is computed in
 * onSizeChanged and painted in onDraw. State moves through OFF, OFF2, ON2 and ON via refreshState,
 * which records the replaced state in lastState. onDraw uses state and lastState to place the
 * knob, and lowers two animation factors by 0.1 per frame, redrawing until both reach zero. A tap
 * on a settled switch enters a transitional state and calls the OnStateChangedListener. The
 * default listener completes the toggle at once; a replacement must call toggleSwitch(boolean) or
 * setState to finish it.
 */
package com.melsator.txapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {
	 // OFF -> OFF2 -> ON2 -> ON  
    public static final int STATE_SWITCH_OFF = 1;  
    public static final int STATE_SWITCH_OFF2 = 2;  
    public static final int STATE_SWITCH_ON2 = 3;  
    public static final int STATE_SWITCH_ON = 4;  
  
    /**
     * Dark centre fading to transparent across the knob's radius. It is built in onSizeChanged and
     * paints the knob's drop shadow.
     */
    private RadialGradient shadowGradient; 
    /**
     * The strip below the track, 9% of the view height; the shadow copy of the knob is drawn
     * shifted down by this amount.
     */
    private float shadowHeight;  
    private final Paint paint = new Paint();  
  
    private int mWidth;  
    private int mHeight;  
  
    private final Path sPath = new Path();  
    private float sCenterX; // 背景中心的X坐标  
    private float sCenterY; // 背景中心的Y坐标  
    private float sLeft;  
    private float sTop;  
    private float sRight;  
    private float sBottom;  
    private float sWidth;  
    private float sHeight;  
  
    /**
     * Track animation factor. It is set to 1 only when a toggle crosses to the other side, then
     * lowered by 0.1 per onDraw down to 0, so a change lasts about ten frames.
     */
    private float sAnimator; // 可变因子，用于动画  
    /**
     * Knob animation factor, with the same countdown from 1 to 0 as sAnimator. It is set on every
     * accepted tap and every toggle, and drives both the knob's slide and its stretch.
     */
    private float bAnimator; // 可变因子，用于动画  
    /**
     * Scale of the white track overlay. It always works out to 0.95, because bStrokeWidth comes to
     * 5% of sHeight.
     */
    private float sScale;  
  
    private final Path bPath = new Path();  
    private final RectF bRectF = new RectF();  
    private float bLeft; // 关闭按钮左坐标  
    private float bTop; // 关闭按钮上坐标  
    private float bBottom; // 关闭按钮下坐标  
    private float bRight; // 关闭按钮右坐标  
    private float bWidth; // 关闭按钮直径(等于Bottom - Top)  
    private float bRadius; // 关闭按钮半径  
    private float bStrokeWidth;  // 描边宽度  
  
    private float bOnLeftX; // 打开状态时左边距  
    private float bOn2LeftX; // 打开过渡状态时左边距  
    private float bOffLeftX; // 关闭状态时左边距  
    private float bOff2LeftX; // 关闭过渡状态时左边距  
    private float bOffset; // 左边距偏移量 = bOnLeftX - bOn2LeftX  
    private int state = STATE_SWITCH_OFF; // 当前O/C状态  
    private int lastState = state; // 上次的O/C状态  
  
    /**
     * The default listener finishes each tap immediately by moving to the final state. Replacing
     * it through setOnStateChangedListener hands that decision to the caller.
     */
    private OnStateChangedListener listener = new OnStateChangedListener() {  
        @Override  
        public void toggleToOn(SwitchView view) {  
            toggleSwitch(SwitchView.STATE_SWITCH_ON);  
        }  
  
        @Override  
        public void toggleToOff(SwitchView view) {  
            toggleSwitch(SwitchView.STATE_SWITCH_OFF);  
        }  
    };  
  
    public SwitchView(Context context) {  
        this(context, null);  
    }  
  
    public SwitchView(Context context, AttributeSet a) {  
        super(context, a);  
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // 根据宽度自动适应大小  
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);  
        // The height is always 65% of the given width, whatever height the parent offers, so a
        // 100-pixel width measures as 100x65.
        int heightSize = (int) (widthSize * 0.65f);  
        setMeasuredDimension(widthSize, heightSize);  
    }  
  
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
        mWidth = w;  
        mHeight = h;  
  
        // Worked for 100x65: track bottom 59.15, shadow strip 5.85, knob diameter 59.15, radius
        // 28.10, stretch offset 5.62 and stroke 2.96. The knob's on position bOnLeftX is 100 -
        // 59.15 = 40.85.
        sTop = 0;  
        sLeft = 0;  
        sRight = mWidth;  
        sBottom = mHeight * 0.91f;  
        sWidth = sRight - sLeft;  
        sHeight = sBottom - sTop;  
        sCenterX = (sRight + sLeft) / 2;  
        sCenterY = (sBottom + sTop) / 2;  
        shadowHeight = mHeight - sBottom;
        
        bTop = 0;  
        bLeft = 0;  
        // The knob is a circle as tall as the track, so its right and bottom edges both equal
        // sBottom.
        bBottom = bRight = sBottom; 
        bWidth = bRight - bLeft;  
        float halfHeightOfS = (sBottom - sTop) / 2.0f;  
        bRadius = halfHeightOfS * 0.95f;  
        bOffset = bRadius * 0.2f;  
        bStrokeWidth = 2 * (halfHeightOfS - bRadius);  
  
        bOnLeftX = sWidth - bWidth;  
        bOn2LeftX = bOnLeftX - bOffset;  
        // Both off positions are 0, so the knob does not move when entering OFF2; only the on side
        // has a separate pulled-back position.
        bOffLeftX = 0;  
        bOff2LeftX = 0;  
  
        sScale = 1.0f - bStrokeWidth / sHeight;  
  
        sPath.reset();
        // The track is two half-circles on squares of side sBottom, one at each end, which arcTo
        // joins with straight lines into a pill.
        RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);  
        sPath.arcTo(sRectF, 90, 180);  
        sRectF.left = sRight - sBottom;  
        sRectF.right = sRight;  
        sPath.arcTo(sRectF, 270, 180);  
        sPath.close();  
  
        bRectF.left = bLeft;  
        bRectF.right = bRight;  
        // Only top and bottom are set here. calcBPath later rewrites left and right but relies on
        // these insets, so it must not run before the first onSizeChanged.
        bRectF.top = bTop + bStrokeWidth / 2;  
        bRectF.bottom = bBottom - bStrokeWidth / 2;  
        
        shadowGradient = new RadialGradient(bWidth / 2.0f, bWidth / 2.0f, bWidth / 2.0f, 0xFF000000, 0x0, Shader.TileMode.CLAMP);
    }  
  
    /**
     * Builds the knob as a left half-circle plus a right half-circle moved right by
     * bOffset*percent. At percent 0 the knob is a circle; at 1 it is stretched by bOffset (5.62 px
     * at width 100) into a short pill.
     */
    private void calcBPath(float percent) {  
        bPath.reset();  
        bRectF.left = bLeft + bStrokeWidth / 2;  
        bRectF.right = bRight - bStrokeWidth / 2;  
        bPath.arcTo(bRectF, 90, 180);  
        bRectF.left = bLeft + bStrokeWidth / 2 + bOffset * percent;  
        bRectF.right = bRight - bStrokeWidth / 2 + bOffset * percent;  
        bPath.arcTo(bRectF, 270, 180);  
        bPath.close();  
    }  
  
    private float calcBTranslate(float percent) {  
  
        float ret = 0;  
        // The difference state - lastState selects the interpolation. percent is bAnimator,
        // running from 1 down to 0, so each formula starts at the old knob position and ends at
        // the new one.
        int wich = state - lastState;  
  
        switch (wich) {  
            case -1:  
                if (state == SwitchView.STATE_SWITCH_ON2) {  
                    ret = bOn2LeftX + (bOnLeftX - bOn2LeftX) * percent;  
                } else if (state == SwitchView.STATE_SWITCH_OFF) {  
                    ret = bOffLeftX + (bOff2LeftX - bOffLeftX) * percent;  
                }  
                break;  
            case -2:  
                if (state == SwitchView.STATE_SWITCH_OFF) {  
                    ret = bOffLeftX + (bOn2LeftX - bOffLeftX) * percent;  
                } else if (state == SwitchView.STATE_SWITCH_OFF2) {  
                    ret = bOff2LeftX + (bOnLeftX - bOff2LeftX) * percent;  
                }  
                break;  
            case -3:  
                ret = bOffLeftX + (bOnLeftX - bOffLeftX) * percent;  
                break;  
            case 3:  
                ret = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;  
                break;  
            // For example, a tap from OFF settled by the default listener leaves lastState OFF2
            // and state ON. The knob then slides from 0 at percent 1 to bOnLeftX (40.85 at width
            // 100) at percent 0.
            case 2:  
                if (state == SwitchView.STATE_SWITCH_ON) {  
                    ret = bOnLeftX - (bOnLeftX - bOff2LeftX) * percent;  
                } else if (state == SwitchView.STATE_SWITCH_ON) {  
                    ret = bOn2LeftX - (bOn2LeftX - bOffLeftX) * percent;  
                }  
                break;  
            case 1:  
                if (state == SwitchView.STATE_SWITCH_OFF2) {  
                    ret = bOff2LeftX - (bOff2LeftX - bOffLeftX) * percent;  
                } else if (state == SwitchView.STATE_SWITCH_ON) {  
                    ret = bOnLeftX - (bOnLeftX - bOn2LeftX) * percent;  
                }  
                break;  
            case 0:  
                if (state == SwitchView.STATE_SWITCH_ON) {  
                    ret = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;  
                } else if (state == SwitchView.STATE_SWITCH_OFF) {  
                }  
                break;  
        }  
        // Subtracting bOffLeftX, which is 0, turns the result into an offset from the off
        // position. Any case that matches no branch yields 0, the off position.
        return ret - bOffLeftX;  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        paint.setAntiAlias(true);  
        // ON2 counts as on and OFF2 as off, so the track colour follows the side the knob sits on
        // until the toggle settles.
        boolean isOn = state == SwitchView.STATE_SWITCH_ON  
                || state == SwitchView.STATE_SWITCH_ON2;  
  
        paint.setStyle(Paint.Style.FILL);  
        paint.setColor(isOn ? 0xFF4BD763 : 0xFFE3E3E3);
        canvas.drawPath(sPath, paint);  
  
        // Both factors drop by 0.1 before use and clamp at 0, so the first frame after setting
        // them to 1 already draws with 0.9.
        sAnimator = sAnimator - 0.1f > 0f ? sAnimator - 0.1f : 0f;  
        bAnimator = bAnimator - 0.1f > 0f ? bAnimator - 0.1f : 0f;  
  
        // The white overlay covers the coloured track. When turning on it shrinks from 0 toward
        // nothing as sAnimator falls, revealing green; when turning off it grows back to 0.95,
        // leaving a grey rim as wide as the stroke.
        float sS = isOn ? (sScale * sAnimator) : (sScale * (1.0f - sAnimator));  
        // As the switch turns on, the shrink pivot moves from the track centre toward the centre
        // of the knob's on position, a shift of 18.95 px at width 100; turning off moves it back.
        float sTran = isOn ? ((bOnLeftX + bRadius - sCenterX) * (1.0f - sAnimator))  
                : ((bOnLeftX + bRadius - sCenterX) * sAnimator);  
        canvas.save();  
        canvas.scale(sS, sS, sCenterX + sTran, sCenterY);  
        paint.setColor(0xFFFFFFFF);  
        canvas.drawPath(sPath, paint);  
        canvas.restore();  
  
        canvas.save();  
        canvas.translate(calcBTranslate(bAnimator), shadowHeight);  
  
        // In a transitional state the stretch grows as bAnimator falls, so the knob ends stretched
        // while the tap is pending. Once settled, the knob uses bAnimator directly and relaxes
        // back to a circle.
        boolean isOverHalf = state == SwitchView.STATE_SWITCH_ON2  
                || state == SwitchView.STATE_SWITCH_OFF2; 
        calcBPath(isOverHalf ? (1.0f - bAnimator) : bAnimator); 
        
        paint.setStyle(Paint.Style.FILL);  
        paint.setColor(0xFF333333);  
        // The shadow is the knob path drawn shifted down by shadowHeight and filled through the
        // radial gradient, so it fades out from the knob's centre.
        paint.setShader(shadowGradient);
        canvas.drawPath(bPath, paint); 
        paint.setShader(null);
        // Undoes the downward shift so the white knob sits over the top of its shadow. It is also
        // scaled by 0.98 about the knob centre, so a sliver of shadow shows around it.
        canvas.translate(0, -shadowHeight);  
        canvas.scale(0.98f, 0.98f, bWidth / 2.0f, bWidth / 2.0f);  
        paint.setStyle(Paint.Style.FILL);  
        paint.setColor(0xFFFFFFFF);  
        canvas.drawPath(bPath, paint);  
        paint.setStyle(Paint.Style.STROKE);  
        paint.setStrokeWidth(bStrokeWidth * 0.5f);  
        paint.setColor(isOn ? 0xFF4ADA60 : 0xFFBFBFBF);  
        canvas.drawPath(bPath, paint);  
        canvas.restore();  
        // reset clears the shader, style and stroke width for the next frame, which is why
        // anti-aliasing is switched on again at the top of onDraw.
        paint.reset();  
  
        // FIXME using another way to refresh view  
        if (sAnimator > 0f || bAnimator > 0f) {  
            invalidate();  
        }  
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {           
        // FIXME certainly need another way to lock touch event  
        if ((state == SwitchView.STATE_SWITCH_ON || state == SwitchView.STATE_SWITCH_OFF)  
                && sAnimator * bAnimator == 0) {  
            switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                    // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
                    return true;  
                case MotionEvent.ACTION_UP:  
                     lastState = state;  
                    if (state == SwitchView.STATE_SWITCH_OFF) {  
                        refreshState(SwitchView.STATE_SWITCH_OFF2);  
                    } else if (state == SwitchView.STATE_SWITCH_ON) {  
                        refreshState(SwitchView.STATE_SWITCH_ON2);  
                    }  
                    // Starts the knob stretch. state already holds the transitional value at this
                    // point, and the listener choice below depends on it.
                    bAnimator = 1;  
                    invalidate();  
                    if (listener != null) {  
                        if (state == SwitchView.STATE_SWITCH_OFF2) {  
                            // From OFF2 the listener is asked to turn on; from ON2 it is asked to
                            // turn off.
                            listener.toggleToOn(this);  
                        } else if (state == SwitchView.STATE_SWITCH_ON2) {  
                            listener.toggleToOff(this);  
                        }  
                    }  
                    break;  
            }  
        }  
        // A handled ACTION_UP still passes to the superclass as well.
        return super.onTouchEvent(event);  
    }  
  
    /**
     * Every state change goes through here, so lastState always holds the state just replaced,
     * which calcBTranslate needs. postInvalidate also allows calls from a non-UI thread.
     */
    private void refreshState(int state) {  
        lastState = this.state;  
        this.state = state;  
        postInvalidate();  
    }  
  
    public interface OnStateChangedListener {  
        public void toggleToOn(SwitchView view);  
  
        public void toggleToOff(SwitchView view);  
    }  
  
    public int getState() {  
        return state;  
    }  
  
    /**
     * Changes state without setting either animation factor, so the switch jumps to its new look
     * on the next draw instead of animating.
     */
    public void setState(boolean isOn) {  
        refreshState(isOn ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);  
    }  
  
    /**
     * Settles a pending tap from outside the view: after a 300 ms delay on the view's message
     * queue, it calls the private toggle with ON or OFF.
     */
    public void toggleSwitch(boolean letItOn) {  
        final int wich = letItOn ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF;  
        postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                SwitchView.this.toggleSwitch(wich);  
            }  
        }, 300);  
    }  
  
    /**  
     * Toggle Method 
     * @param wich 
     */  
    private synchronized void toggleSwitch(int wich) {  
  
        // Only ON or OFF are accepted. The track animates only when the target lies on the other
        // side from lastState. For example, a tap from OFF leaves lastState as OFF, so turning ON
        // animates the track, while turning OFF only relaxes the knob in place.
        if (wich == SwitchView.STATE_SWITCH_ON || wich == SwitchView.STATE_SWITCH_OFF) { 
            // toggle from Current State to Target State 
            if (wich == SwitchView.STATE_SWITCH_ON  
                    && (lastState == SwitchView.STATE_SWITCH_OFF || lastState == SwitchView.STATE_SWITCH_OFF2)  
                    || wich == SwitchView.STATE_SWITCH_OFF  
                            && (lastState == SwitchView.STATE_SWITCH_ON || lastState == SwitchView.STATE_SWITCH_ON2)) {  
                sAnimator = 1;  
            } 
             bAnimator = 1; 
            refreshState(wich);  
        }  
    }  
  
    public void setOnStateChangedListener(OnStateChangedListener listener) {  
        // A null listener is rejected with IllegalArgumentException, so there is always a listener
        // to call. A replacement must settle each tap itself, because taps are ignored while the
        // switch is in ON2 or OFF2.
        if (listener == null) {  
            throw new IllegalArgumentException("empty listener");  
        }  
        this.listener = listener;                      
    }  
}
