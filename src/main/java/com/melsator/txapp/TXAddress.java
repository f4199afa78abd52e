/*
 * Holds one place record as a Parcelable: ids, province, city and district codes and names, a
 * title, street, post code, comment and latitude/longitude. The Parcel constructor and
 * writeToParcel must keep the same field order, eleven strings followed by two doubles, so that an
 * instance survives being passed between Android components. CREATOR is the entry point the
 * platform uses to rebuild instances from a Parcel.
 */
package com.melsator.txapp;

import android.os.Parcel;
import android.os.Parcelable;

public class TXAddress implements Parcelable {
    /**
     * The string fields start as "" so a default-constructed instance returns non-null text, but
     * the setters accept null and readString can return null, so callers cannot rely on non-null
     * values after either.
     */
    private String  m_strPoiId          = "";       // ID
    private String  m_strProvinceCode   = "";       // 地标所在省份代码
	private String  m_strProvinceName   = "";       // 地标所在省份名称
	private String  m_strCityCode       = "";       // 地标所在城市代码
	private String  m_strCityName       = "";       // 地标所在城市名称
	private String  m_strDistrictCode   = "";       // 地标所在区县代码
	private String  m_strDistrictName   = "";       // 地标所在区县名称
    private String  m_strTitle          = "";       // 名称
    private String  m_strStreet         = "";       // 街道
    private String  m_strPostCode       = "";       // 邮政编码
    private String  m_strComment        = "";       // 评论
    /**
     * 0.0 is also a real coordinate, so a default latitude or longitude cannot be told apart from
     * a point that was actually set to zero.
     */
    private double  m_dLatitude         = 0.0;      // 纬度
    private double  m_dLongitude        = 0.0;      // 经度

    public TXAddress() {
    }
     
    /**
     * The reads must follow the exact order of writeToParcel. Swapping any two strings silently
     * mixes up their values, and moving a double breaks the positions of every field read after
     * it.
     */
    public TXAddress(Parcel in) {
    	m_strPoiId          = in.readString();
    	m_strProvinceCode   = in.readString();
		m_strProvinceName   = in.readString();
		m_strCityCode       = in.readString();
		m_strCityName       = in.readString();
		m_strDistrictCode   = in.readString();
		m_strDistrictName   = in.readString();
		m_strTitle          = in.readString();
        m_strStreet         = in.readString();
        m_strPostCode       = in.readString();
        m_strComment        = in.readString();
        m_dLatitude    		= in.readDouble();
        m_dLongitude        = in.readDouble();
	}

    /**
     * Poi id.
     */
    public String getPoiId() {
        return m_strPoiId;
    }
    public void setPoiId(String PoiId) {
        // None of the setters validate their input; whatever value is stored here is later written
        // to the Parcel unchanged.
        m_strPoiId = PoiId;
    }

    /**
     * Province code.
     */
    public String getProvinceCode() {
        return m_strProvinceCode;
    }
    
    public void setProvinceCode(String ProvinceCode) {
        m_strProvinceCode = ProvinceCode;
    }

    /**
     * Province name.
     */
    public String getProvinceName() {
        return m_strProvinceName;
    }
    
    public void setProvinceName(String ProvinceName) {
        m_strProvinceName = ProvinceName;
    }
    
    /**
     * City code.
     */
    public String getCityCode() {
        return m_strCityCode;
    }
    
    public void setCityCode(String CityCode) {
        m_strCityCode = CityCode;
    }

    /**
     * City name.
     */
    public String getCityName() {
        return m_strCityName;
    }
    
    public void setCityName(String CityName) {
        m_strCityName = CityName;
    }
    
    /**
     * District code.
     */
    public String getDistrictCode() {
        return m_strDistrictCode;
    }
    
    public void setDistrictCode(String DistrictCode) {
        m_strDistrictCode = DistrictCode;
    }

    /**
     * District name.
     */
    public String getDistrictName() {
        return m_strDistrictName;
    }
    
    public void setDistrictName(String DistrictName) {
        m_strDistrictName = DistrictName;
    }
    
    /**
     * Title.
     */
    public String getTitle() {
        return m_strTitle;
    }
    
    public void setTitle(String Title) {
        m_strTitle = Title;
    }

    /**
     * Street.
     */
    public String getStreet() {
        return m_strStreet;
    }
    
    public void setStreet(String Street) {
        m_strStreet = Street;
    }

    /**
     * Post code.
     */
    public String getPostCode() {
        return m_strPostCode;
    }
    
    public void setPostCode(String PostCode) {
        m_strPostCode = PostCode;
    }

    /**
     * Comment.
     */
    public String getComment() {
        return m_strComment;
    }
    
    public void setComment(String Comment) {
        m_strComment = Comment;
    }

    /**
     * Latitude.
     */
    public double getLatitude() {
        return m_dLatitude;
    }
    
    public void setLatitude(double Latitude) {
        m_dLatitude = Latitude;
    }

    /**
     * Longitude.
     */
    public double getLongitude() {
        return m_dLongitude;
    }
    
    public void setLongitude(double Longitude) {
        m_dLongitude = Longitude;
    }
    
	@Override
	public int describeContents() {
		// Returns 0 because the object holds only strings and doubles, with no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(m_strPoiId);
		out.writeString(m_strProvinceCode);
		out.writeString(m_strProvinceName);
		out.writeString(m_strCityCode);
		out.writeString(m_strCityName);
		out.writeString(m_strDistrictCode);
		out.writeString(m_strDistrictName);
		out.writeString(m_strTitle);
		out.writeString(m_strStreet);
		out.writeString(m_strPostCode);
		out.writeString(m_strComment);
		out.writeDouble(m_dLatitude);
		out.writeDouble(m_dLongitude);
	}
	
	/**
	 * Android looks up this public static final field by the name CREATOR to unmarshal the class,
	 * so it must keep both that name and those modifiers.
	 */
	public static final Parcelable.Creator<TXAddress> CREATOR = new Creator<TXAddress>() {    
        @Override    
        public TXAddress[] newArray(int size) {    
            // Only allocates the array; every slot is null until the platform fills it through
            // createFromParcel.
            return new TXAddress[size];    
        }     
        @Override    
        public TXAddress createFromParcel(Parcel source) {    
            return new TXAddress(source);    
        }    
    }; 
}
