/*
 * Builds loopj RequestParams for a trip with c_address start and end points, a start date and
 * time, a seat count and a distance. It adds the current user's id, token and mobile from the
 * TXApplication. Fields are filled by setters, then InitPamas flattens them into string form
 * fields in one pass.
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.model.c_address;
import com.melsator.txapp.TXApplication;

public class InitOPPamas 
{
	private c_address m_addrStart;
    private c_address m_addrEnd;
    private String m_strStartDate;
    private String m_strStartTime;
    private int m_iSeats;
    private int m_distance;
    private TXApplication m_app;
    
    /**
     * Only the app is reset here. Seats and distance default to 0, and the addresses, date and
     * time default to null.
     */
    public InitOPPamas()
    {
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
    
    /**
     * Both addresses and the app must be set first, because each is dereferenced without a null
     * check and an unset one throws NullPointerException. Every call returns a fresh
     * RequestParams, so the object can be reused after changing a setter.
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
		// A seat count of 2 and a distance of 1500 become the strings "2" and "1500".
		params.put("seats", "" + GetSeats());
		params.put("distance", "" + GetDistance());
		// Price is fixed at "0" here; this class has no price field, so callers cannot change the
		// value sent.
		params.put("price", "0");
		
		//用户ID等相关信息
		params.put("userid", m_app.GetUser().getId());
		params.put("token", m_app.GetUser().getToken());
		params.put("mobile", m_app.GetUser().getMobile());
    	
    	return params;
    }
}
