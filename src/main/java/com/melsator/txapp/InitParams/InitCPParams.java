/*
 * Collects a route with start and end TXAddress points, outbound and return times as strings, a
 * TXCycle weekday pattern and a distance. The InitParams method flattens these into a loopj
 * RequestParams form. Callers fill the object with the setters and then call InitParams. The
 * addresses, the cycle and the current user of the TXApplication are read at that moment, so a
 * later setter call only affects params built afterwards.
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXAddress;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.TXCycle;

import java.util.Date;

public class InitCPParams 
{
	private TXAddress m_addrStart;
    private TXAddress m_addrEnd;
    private Date m_dateEnd;
    private Date m_dateBack;
    private String m_strEndTime;
    private String m_strBackTime;
    private TXCycle m_cycle;
    private int m_distance;
    private TXApplication m_app;
    
    /**
     * Only the dates, distance and app are reset here. The other references default to null, so
     * the addresses, the cycle and the app must all be set before InitParams runs.
     */
    public InitCPParams()
    {
    	this.m_dateEnd = null;
    	this.m_dateBack = null;
    	this.m_distance = 0;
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
    
    /**
     * This shares the class name but declares a return type, so Java treats it as an ordinary
     * method, not a constructor. Each call builds a fresh RequestParams. The start address, end
     * address, cycle and app are dereferenced without null checks, so any one left unset makes the
     * call throw NullPointerException.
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
		// Values are turned into text by string concatenation; a numeric longitude of 121.5, for
		// example, is sent as "121.5".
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
		// The cycle contributes seven separate fields, mon through sun, each converted to text the
		// same way.
		params.put("mon", "" + GetCycle().getMon());
		params.put("tue", "" + GetCycle().getTue());
		params.put("wed", "" + GetCycle().getWed());
		params.put("thu", "" + GetCycle().getThu());
		params.put("fri", "" + GetCycle().getFri());
		params.put("sat", "" + GetCycle().getSat());
		params.put("sun", "" + GetCycle().getSun());
		params.put("distance", "" + GetDistance());
		// Price is always sent as "0" by this builder, and no setter feeds it.
		params.put("price", "0");
		
		//用户ID等相关信息
		params.put("userid", m_app.GetUser().getId());
		params.put("mobile", m_app.GetUser().getMobile());
		params.put("token",  m_app.GetUser().getToken());
    	
    	return params;
    }
}
