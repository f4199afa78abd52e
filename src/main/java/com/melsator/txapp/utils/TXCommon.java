/*
 * Static helpers shared across the app: regex checks for an 11-digit mobile number and a six-digit
 * code, a network-availability check, clock and number formatting, a circular avatar crop, and
 * display labels built from user fields. The methods keep no state and never call one another, so
 * each can be used on its own. Only IsOpenNetwork needs a Context. GetNetTime1970 opens a network
 * connection and blocks its caller while it waits.
 */
package com.melsator.txapp.utils;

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

public class TXCommon {
	 /**
     * 校验手机号
     *
     * @param strMobile 手机号
     * @return 是否为合法手机号
     */	
	public static boolean IsMobileNum(String strMobile)
	{
		// Accepts exactly 11 digits whose first two are 13, 15, 17 or 18. For example
		// "13812345678" matches, while "12812345678" or any 10-digit string does not. The pattern
		// is compiled anew on each call.
		Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(strMobile);		
		return m.matches();
	}
	
	public static boolean IsSmsCode(String strCode)
	{
		// Requires exactly six digits 0-9 and nothing else, so "012345" passes while "12345" and
		// "1234567" fail.
		Pattern p = Pattern.compile("^\\d{6}$");
		Matcher m = p.matcher(strCode);		
		return m.matches();
	}
	
	public static boolean HttpGetSmsCode(String strMobile)
	{
		boolean bRet = false;
	
		return bRet;
	}
	
	public static boolean IsOpenNetwork(Context context) {
	    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    // With no active network getActiveNetworkInfo yields null and the result is false;
	    // otherwise the answer is whether that network reports itself available.
	    return connManager.getActiveNetworkInfo() != null ?
	    		connManager.getActiveNetworkInfo().isAvailable() : false;   
	}
	
	public static String GetCurrDateTime()
	{
		// Uses a 24-hour clock with seconds, in the device's default time zone.
		SimpleDateFormat   sDateFormat   =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
	    String   date   =   sDateFormat.format(new  Date());  
		return date;
	}
	
	public static String GetTimeName(int time)
	{
		// Maps an hour of day 0-23 to one of six period labels. The ranges do not overlap, so at
		// most one assignment applies: 9 gives the 8-11 label and 12 the noon label. Any value
		// outside 0-23 leaves the empty string.
		String strAMPM = "";
		
		if ((time >= 0) && (time <= 5))
			strAMPM = "凌晨";
		
		if ((time >= 6) && (time <= 7))
			strAMPM = "早晨";
		
		if ((time >= 8) && (time <= 11))
			strAMPM = "上午";

		if ((time >= 12) && (time < 13))
			strAMPM = "中午";
			
		if ((time >= 13) && (time <= 18))
			strAMPM = "下午";
			
		if ((time >= 19) && (time <= 23))
			strAMPM = "晚上";
		
		return strAMPM;
	}
	
	public static String Format2Byte(int num)
	{
		String str = null;
		// Pads to two characters by prefixing a zero only below 10: 7 gives "07", 12 gives "12",
		// and 100 stays "100".
		if(num<10)
		{
			str = String.format("0%d", num);	
		}
		else
		str = String.format("%d", num);
		
		return str;
	}
	
	public static long GetNetTime1970()
	{
		// Local clock time is the fallback, and it is kept whenever the connection attempt or the
		// header read throws.
		long NetTime1970 = System.currentTimeMillis();
		
		try{
			URL url = new URL("http://www.carpool.example");  
			URLConnection uc = url.openConnection();  
			// Only the connect step is bounded, at one second; no read timeout is set.
			uc.setConnectTimeout(1000);  
			uc.connect();    		
			// getDate gives the response's Date header as milliseconds since 1970 and replaces the
			// local value.
			NetTime1970 = uc.getDate();
		}catch (MalformedURLException e) {  			  
			e.printStackTrace();  			  
			NetTime1970 = System.currentTimeMillis();
		} catch (IOException io) {  			  
			io.printStackTrace();  			   
			NetTime1970 = System.currentTimeMillis();
		}catch(RuntimeException  rt){  			  
			rt.printStackTrace();  			 
			NetTime1970 = System.currentTimeMillis();
		}   	
		
		return NetTime1970;
	}
	
	public static Bitmap toRoundBitmap(Bitmap bitmap) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        float roundPx;  
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
        // Crops the source to a square and rounds it. For a 300x200 bitmap the else branch gives
        // clip 50, a source rect of 50..250 by 0..200, a 200x200 output and radius 100, so the
        // centred square is kept. A portrait or square image keeps its top square instead.
        if (width <= height) {  
            // Integer division happens before the float conversion, so an odd side such as 101
            // yields a radius of 50.
            roundPx = width / 2;  
            top = 0;  
            bottom = width;  
            left = 0;  
            right = width;  
            height = width;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = width;  
            dst_bottom = width;  
        } else {  
            roundPx = height / 2;  
              
            float clip = (width - height) / 2;  
            left = clip;  
            right = width - clip;  
            top = 0;  
            bottom = height;  
            width = height;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = height;  
            dst_bottom = height;  
        }  
          
        Bitmap output = Bitmap.createBitmap(width,  height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
          
        final int color = 0xff424242;  
        final Paint paint = new Paint();  
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);  
        final RectF rectF = new RectF(dst);  
          
        paint.setAntiAlias(true);// 设置画笔无锯齿  
  
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas  
        paint.setColor(color);  
          
        // The opaque circle marks the pixels to keep: under SRC_IN the bitmap lands only where the
        // circle already has alpha, so the corners stay transparent.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);  
  
        // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   
        canvas.drawBitmap(bitmap, src, dst, paint); 
        return output;  
    }  
	
	 public static String getNickByNameSex(String name,String sex)
	 {
		 // Returns the placeholder "XXX" unless both name and sex are non-null, non-empty and not
		 // the literal text "null". Otherwise it returns the first character of name followed by
		 // an honorific.
		 String str = "XXX";
		 if((name!=null)&&!(name.equals(""))&&!(name.equals("null")))
		 {
			 if((sex!=null)&&!(sex.equals(""))&&!(sex.equals("null")))
			 {		
				 String strFirstName = name.substring(0, 1);					 
				 String strCall;
				 // Only the exact value 男 selects 先生; every other sex string gets 女士.
				 if(sex.equals("男"))
					 strCall = "先生";
				 else
					 strCall = "女士";					 
				 str = strFirstName + strCall;				
			 }
		 }
		 return str;
	 }
	 
	 public static String getUserTypeName(int user_type)
	 {
		 String str;
		 // Only 1 and 2 have their own labels; anything else, including 0 or negatives, gets the
		 // unknown label.
		 switch(user_type)
		 {
		 	case 1:
		 		str = "车主";
		 		break;
		 	case 2:
		 		str = "乘客";
		 		break;
		 	default:
		 		str = "未知身份";
		 		break;
		 }
		 
		 return str;
	 }
	 
	 public static String getHideMobile(String mobile)
	 {
		 String strHide = mobile;
		 // Masks the fourth to seventh characters of an 11-character number, so "13812345678"
		 // becomes "138****5678". Any other length comes back unchanged, and a null argument
		 // throws at this line.
		 if(mobile.length()==11)
	     {
			 strHide = String.format("%s****%s", mobile.substring(0, 3),mobile.substring(7));					     	
	     }
		 return strHide;
	 }

}
