/*
 * Packages a passenger's real name and sex with the current user's id and token into loopj
 * RequestParams. The URL field holds a relative request path, exposed through getURL and setURL,
 * that is kept apart from the form fields.
 */
package com.melsator.txapp.InitParams;

import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;

public class InitPassengerVPamas 
{
	private TXApplication m_app = null;
	private String URL = "user/passengerverification.htm";
	private String owner_name = "";
	private String user_sex = "";
	
	public void SetApp(TXApplication app)
    {
    	this.m_app = app;
    }
	
	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getURL() {
		return URL;
	}
	
	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}
	public String getOwner_name() {
		return owner_name;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_sex() {
		return user_sex;
	}
	
	public RequestParams InitPamas()
    {
    	RequestParams params = new RequestParams();
		// The owner name is sent under the key real_name, and an unset string goes out as an empty
		// value.
		params.put("real_name", getOwner_name());
		params.put("user_sex", getUser_sex());
		params.put("userid", m_app.GetUser().getId());
		params.put("token", m_app.GetUser().getToken());
    	
		return params;
    }
}
