/*
 * Collects stateless static helpers used across the app. They validate mobile numbers and SMS
 * codes, check connectivity, and format the current time, an hour label and two-digit numbers.
 * Others fetch a server clock with a local fallback, crop a bitmap to a circle, and build display
 * strings: a courtesy name, a user type label and a masked mobile number. None of them keep state
 * between calls, so they can be called in any order.
 */
package com.melsator.txapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//实用函数
public class TXCommon {
    /*
    * 函数名称: IsMobileNum
    * 函数功能: 判断手机号码是否合理
    * 输入参数: 手机号码
    * 返 回 值: 号码是否合理
    */

    public static boolean IsMobileNum(String strMobile) {
        /*
        题目：移动：134、135、136、137、138、139、150、151、157(TD)、158、159、187、188
        联通：130、131、132、152、155、156、185、186
        电信：133、153、180、189、（1349卫通）
        总结起来就是第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9
        */ 
    	String 		strExpression	= "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        // The pattern takes 11 digits: 13 then any digit, 15 then any digit except 4, or 18 then
        // any digit, and then 8 more digits. "15812345678" matches, while "15412345678" and any
        // 10-digit string do not. A null argument makes matcher throw.
        Pattern p					= Pattern.compile(strExpression);
        Matcher m					= p.matcher(strMobile);
        
        return m.matches();
    }
    
	public static boolean IsSmsCode(String strCode) {
		/*
		题目：短信中的验证码
		格式：需要为6个数字
		总结起来就是第一位到第六位必定为0-9
		*/ 
    	String strExpression = "^\\d{6}$";
        // Requires exactly six digits and nothing else, so "12345", "1234567" and "12a456" all
        // fail.
        Pattern p= Pattern.compile(strExpression);
        Matcher m= p.matcher(strCode);
        return m.matches();
    }
	
	public static boolean HttpGetSmsCode(String strMobile) {
		return false;
    }
	
	// 判断网络是否打开
	public static boolean IsOpenNetwork(Context context) {
	    ConnectivityManager connManager = (ConnectivityManager) context 
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, and that case yields false.
	    // Otherwise the result is the active network's isAvailable flag.
	    return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
	}
	
	public static String GetCurrDateTime() {  
        // The pattern yields a 19-character, zero-padded string in the device's default time zone,
        // using a 24-hour clock.
        SimpleDateFormat 	sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        String 				date 		= sDateFormat.format(new Date());  
        return date;  
    }  
	
	/**
	 * Maps an hour from 0 to 23 to a period label: for example 12 gives 中午 and 13 gives 下午. Hours
	 * outside 0..23 match no branch and return "".
	 */
	public static String GetTimeName(int time) {
		String				strAMPM		= "";
		if (time >= 0 && time <= 5) {
			strAMPM	= "凌晨";
		}
		if (time >= 6 && time <= 7) {
			strAMPM	= "早晨";
		}
		if (time >= 8 && time <= 11) {
			strAMPM	= "上午";
		}
		if (time >= 12 && time < 13) {
			strAMPM	= "中午";
		}
		if (time >= 13 && time <= 18) {
			strAMPM	= "下午";
		}
		if (time >= 19 && time <= 23) {
			strAMPM	= "晚上";
		}
		
		return strAMPM;
	}
	
	public static String Format2Byte(int num) {
		String str;

		// Only values below 10 get the extra zero: 7 gives "07" and 42 gives "42". A negative
		// input also takes this branch.
		if (num < 10) {
			str = String.format("0%d", num);
		} else {
			str = String.format("%d", num);
		}
		
		return str;
	}
	
	/**
	 * Returns milliseconds since the epoch taken from the server's Date header, falling back to
	 * the local clock if the connection throws. Only the connect timeout is set, at 1000 ms.
	 * URLConnection.getDate returns 0 when the header is missing. On the main thread, Android
	 * throws NetworkOnMainThreadException, which the RuntimeException branch catches, so the call
	 * quietly falls back to local time.
	 */
	public static long  GetNetTime1970() {
 
        URL 				url 		= null;//取资源对象  
        URLConnection 		uc			= null;//生成连接对象  
        long 				rc			= System.currentTimeMillis();
		try {
			url  = new URL("http://www.app-site.example");
			uc	 = url.openConnection();//生成连接
	        uc.setConnectTimeout(1000);
	        uc.connect(); //发出连接
	        rc	 = uc.getDate();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			rc = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			rc = System.currentTimeMillis();
		} catch (RuntimeException e) {
			e.printStackTrace();
			rc = System.currentTimeMillis();
		}
        
        return rc;  
	}
	
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int 		width 		= bitmap.getWidth();
        int 		height 		= bitmap.getHeight();
        float 		roundPx;
        float 		left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        
        // Tall or square images keep their top square, with source rows 0 to width. Wide images
        // keep a horizontally centred square instead.
        if (width <= height) {
            roundPx 		= width / 2;
            top 			= 0;
            bottom 			= width;
            left 			= 0;
            right 			= width;
            height 			= width;
            dst_left 		= 0;
            dst_top 		= 0;
            dst_right 		= width;
            dst_bottom 		= width;
        } else {
            roundPx 		= height / 2;
            // Integer division runs before the float conversion: for a 201x100 bitmap, clip is 50,
            // so the source is x 50..151, which is 101 pixels scaled into a 100-pixel square. For
            // 200x100, the source is x 50..150, drawn 1:1.
            float 	clip 	= (width - height) / 2;
            left 			= clip;
            right 			= width - clip;
            top 			= 0;
            bottom 			= height;
            width 			= height;
            dst_left 		= 0;
            dst_top 		= 0;
            dst_right 		= height;
            dst_bottom 		= height;
        }
        Bitmap 		output 	= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas 		canvas 	= new Canvas(output);
        Paint 		paint 	= new Paint();
        Rect 		src 	= new Rect((int)left, (int)top, (int)right, (int)bottom);
        Rect 	 	dst 	= new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        RectF 	 	rectF 	= new RectF(dst);

        paint.setAntiAlias(true);
        // The canvas is cleared to transparent, then an opaque circle is drawn. SRC_IN then keeps
        // bitmap pixels only where that circle has alpha, leaving the corners transparent. The
        // circle's colour itself never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
	
	/**
	 * Returns "XXX" when the name or the sex is null, empty or the literal "null". Otherwise it
	 * returns the first character of the name plus 先生 if sex is exactly "男", and 女士 for any other
	 * value: name "Abc" with sex "男" gives "A先生".
	 */
	public static String getNickByNameSex(String name, String sex) {
		String				strNick;
		
		if (name == null || name.equals("") || name.equals("null")) {
			strNick		= "XXX";
		}
		else {
			if (sex == null || sex.equals("") || sex.equals("null")) {
				strNick	= "XXX";
			}
			else {
				String				strFirstName = name.substring(0, 1);
				String				strCall;
				
				if (sex.equals("男")) {
					strCall	= "先生";
				}
				else {
					strCall	= "女士";
				}
				strNick	= strFirstName + strCall;
			}
		}
		
		return strNick;
	}
	
	
	public static String getUserTypeName(int user_type) {
		String			strUserType;
		// Only 1 and 2 have labels; 0, negative numbers and any other code fall to the default
		// label.
		switch (user_type) {
		case 1:
			strUserType	= "车主";
			break;
		case 2:
			strUserType	= "乘客";
			break;
		default:
			strUserType	= "未知身份";
			break;
		}
		
		return strUserType;
	}
	
	public static String getHideMobile(String mobile) {
		String			strMobile	= mobile;
		// Only 11-character strings are masked, keeping the first 3 and last 4 characters:
		// "13812345678" becomes "138****5678". Other lengths are returned unchanged, and a null
		// argument throws.
		if (mobile.length() == 11) {
			strMobile = String.format("%s****%s", 
									mobile.substring(0, 3), 
									mobile.substring(7));
		}
		
		return strMobile;
	}
	
}
