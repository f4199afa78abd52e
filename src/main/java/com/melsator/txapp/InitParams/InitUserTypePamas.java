/*
 * Wraps a numeric user type with the current user's id and token into loopj RequestParams, sending
 * the type as decimal text such as "2".
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;

public class InitUserTypePamas 
{
	private TXApplication m_app;
    private int userType;
    
    
    public InitUserTypePamas()
    {
    	this.m_app = null;
    }
    
    public void SetUserType(int nType)
    {
    	this.userType = nType;
    }
    
    public int GetUserType()
    {
    	return this.userType;
    }
    
    public void SetApp(TXApplication app)
    {
    	this.m_app = app;
    }
    
    public RequestParams InitPamas()
    {
    	RequestParams params = new RequestParams();
    	
    	params.put("usertype", "" + GetUserType());
    	params.put("userid",  m_app.GetUser().getId());
    	params.put("token",  m_app.GetUser().getToken());
    	return params;
    }
    
    /**
     * Resets only the type to 0 and keeps the app reference, so the object can build params again
     * without another SetApp.
     */
    public void clearParams()
    {
    	SetUserType(0);
    }
}
