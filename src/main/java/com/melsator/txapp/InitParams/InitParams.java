/*
 * Assembles a recurring route from TXAddress start and end points, outbound and return times as
 * strings, a TXCycle weekday pattern, a distance, a price and a top price. A method named
 * InitParams turns these into loopj RequestParams. The caller sets the fields, supplies the
 * TXApplication with SetApp, and then calls InitParams. The current user's id, mobile and token
 * are read from the app at that moment. Numeric values are sent as decimal text.
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXAddress;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXCycle;

import java.util.Date;

public class InitParams 
{
	private TXAddress m_addrStart;
    private TXAddress m_addrEnd;
    private Date m_dateEnd;
    private Date m_dateBack;
    private String m_strEndTime;
    private String m_strBackTime;
    private TXCycle m_cycle;
    private int m_distance;
    private int m_price;
	private int m_top_price;
    private TXApplication m_app;
    
    /**
     * Distance, price and top price start at 0, so an unset value goes out as "0". The addresses,
     * times and cycle stay null and must be set before building.
     */
    public InitParams()
    {
    	this.m_dateEnd = null;
    	this.m_dateBack = null;
    	this.m_distance = 0;
    	this.m_price = 0;
		this.m_top_price = 0;
    	this.m_app = null;
    }
    
    
    public void SetDateEnd(Date dateEnd)
    {
    	this.m_dateEnd = dateEnd;
    }
    
    public Date GetDateEnd()
    {
    	return this.m_dateEnd;
    }
    
    
    public void SetDateBack(Date dateBack)
    {
    	this.m_dateBack = dateBack;
    }
    
    public Date GetDateBack()
    {
    	return this.m_dateBack;
    }
    
    public void SetApp(TXApplication app)
    {
    	this.m_app = app;
    }
    
    public void SetAddrStart(TXAddress addrStart)
    {
    	this.m_addrStart = addrStart;
    }
    
    public void SetAddrEnd(TXAddress addrEnd)
    {
    	this.m_addrEnd = addrEnd;
    }
    
    public TXAddress GetAddrStart()
    {
    	return this.m_addrStart;
    }
    
    public TXAddress GetAddrEnd()
    {
    	return this.m_addrEnd;
    }
    
    public void SetEndTime(String strEndTime)
    {
    	this.m_strEndTime = strEndTime;
    }
    
    public String GetEndTime()
    {
    	return this.m_strEndTime;
    }
    
    public void SetBackTime(String strBackTime)
    {
    	this.m_strBackTime = strBackTime;
    }
    
    public String GetBackTime()
    {
    	return this.m_strBackTime;
    }
    
    public void SetCycle(TXCycle cycle)
    {
    	this.m_cycle = cycle;
    }
    
    public TXCycle GetCycle()
    {
    	return this.m_cycle;
    }
    
    public int GetDistance()
    {
    	return m_distance;
    }
    
    public void SetDistance(int distance)
    {
    	this.m_distance = distance;
    }

    public int GetPrice()
    {
    	return m_price;
    }
    
    public void SetPrice(int price)
    {
    	this.m_price = price;
    }

	public int GetTop_price()
	{
		return m_top_price;
	}

	/**
	 * The parameter shares the field's name, so this. is needed; a bare assignment would only
	 * overwrite the parameter.
	 */
	public void SetTop_price(int m_top_price)
	{
		this.m_top_price = m_top_price;
	}

    /**
     * This shares the class name but declares a return type, so it is an ordinary method, not a
     * constructor, and creating the object does not build params. The start address, end address,
     * cycle and app are each dereferenced without checks, so any one of them missing throws
     * NullPointerException.
     */
    public RequestParams InitParams()
    {
    	RequestParams params = new RequestParams();
    	
    	//起始点
		params.put("poi_id_start", GetAddrStart().getPoiId());
		params.put("province_start", GetAddrStart().getProvinceName());
		params.put("city_start", GetAddrStart().getCityName());
		params.put("district_start", GetAddrStart().getDistrictName());
		params.put("title_start", GetAddrStart().getTitle());
		params.put("address_start", GetAddrStart().getStreet());
		params.put("lng_start", "" + GetAddrStart().getLongitude());
		params.put("lat_start", "" + GetAddrStart().getLatitude());
		
		//终点
		params.put("poi_id_end", GetAddrEnd().getPoiId());
		params.put("province_end", GetAddrEnd().getProvinceName());
		params.put("city_end", GetAddrEnd().getCityName());
		params.put("district_end", GetAddrEnd().getDistrictName());
		params.put("title_end", GetAddrEnd().getTitle());
		params.put("address_end", GetAddrEnd().getStreet());
		params.put("lng_end", "" + GetAddrEnd().getLongitude());
		params.put("lat_end", "" + GetAddrEnd().getLatitude());
		
		//时间、日期、距离等信息;
		params.put("endtime", GetEndTime());
		params.put("backtime", GetBackTime());
		// The cycle contributes seven separate fields, one per weekday, each converted with string
		// concatenation.
		params.put("mon", "" + GetCycle().getMon());
		params.put("tue", "" + GetCycle().getTue());
		params.put("wed", "" + GetCycle().getWed());
		params.put("thu", "" + GetCycle().getThu());
		params.put("fri", "" + GetCycle().getFri());
		params.put("sat", "" + GetCycle().getSat());
		params.put("sun", "" + GetCycle().getSun());
		params.put("distance", "" + GetDistance());
		// Price and top price come from their setters, so a price of 25 with a top price of 30
		// yields "25" and "30".
		params.put("price", "" + GetPrice());
		params.put("top_price", "" + GetTop_price());
		
		//用户ID等相关信息
		params.put("userid", m_app.GetUser().getId());
		params.put("mobile", m_app.GetUser().getMobile());
		params.put("token",  m_app.GetUser().getToken());
    	
    	return params;
    }
}
