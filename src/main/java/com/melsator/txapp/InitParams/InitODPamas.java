/*
 * Gathers a one-off trip with c_address start and end points, a start date and time as strings, a
 * seat count, distance, price and top price. InitPamas converts them into loopj RequestParams.
 * Setters may run in any order, but InitPamas must come last and needs both addresses and the app
 * to be set. Integer fields are sent as decimal text, so a seat count of 3 becomes "3".
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.TXApplication;

public class InitODPamas 
{
	private c_address m_addrStart;
    private c_address m_addrEnd;
    private String m_strStartDate;
    private String m_strStartTime;
    private int m_iSeats;
    private int m_distance;
    private int m_price;
	private int m_top_price;
    private TXApplication m_app;
    
    /**
     * Distance, price and top price start at 0, and seats also defaults to 0 as an int field, so
     * any of these left unset is sent as "0".
     */
    public InitODPamas()
    {
    	this.m_distance = 0;
    	this.m_price = 0;
		this.m_top_price = 0;
    	this.m_app = null;
    }
    
    public void SetApp(TXApplication app)
    {
    	this.m_app = app;
    }
    
    public void SetAddrStart(c_address addrStart)
    {
    	this.m_addrStart = addrStart;
    }
    
    public void SetAddrEnd(c_address addrEnd)
    {
    	this.m_addrEnd = addrEnd;
    }
    
    public c_address GetAddrStart()
    {
    	return this.m_addrStart;
    }
    
    public c_address GetAddrEnd()
    {
    	return this.m_addrEnd;
    }
    
    public void SetStartDate(String strStartDate)
    {
    	this.m_strStartDate = strStartDate;
    }
    
    public String GetStartDate()
    {
    	return this.m_strStartDate;
    }
    
    public void SetStartTime(String strStartTime)
    {
    	this.m_strStartTime = strStartTime;
    }
    
    public String GetStartTime()
    {
    	return this.m_strStartTime;
    }
    
    public void SetSeats(int iSeats)
    {
    	this.m_iSeats = iSeats;
    }
    
    public int GetSeats()
    {
    	return this.m_iSeats;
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
	 * The parameter shadows the field of the same name, so the this qualifier is what makes the
	 * assignment reach the field.
	 */
	public void SetTop_price(int m_top_price)
	{
		this.m_top_price = m_top_price;
	}

    /**
     * Builds a new RequestParams on each call. The addresses and the app are dereferenced without
     * null checks, so leaving any of them unset throws NullPointerException.
     */
    public RequestParams InitPamas()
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
		params.put("start_date", GetStartDate());
		params.put("start_time", GetStartTime());
		params.put("seats", "" + GetSeats());
		params.put("distance", "" + GetDistance());
		// Price and top_price come from SetPrice and SetTop_price, so a price of 20 with a top
		// price of 25 yields "20" and "25".
		params.put("price", "" + GetPrice());
		params.put("top_price", "" + GetTop_price());
		
		//用户ID等相关信息
		params.put("userid", m_app.GetUser().getId());
		params.put("mobile", m_app.GetUser().getMobile());
		params.put("token",  m_app.GetUser().getToken());
    	
    	return params;
    }
}
