/*
 * Holds one located address: province, city and district codes and names, down to street, post
 * code, a free comment, latitude and longitude. It implements Parcelable so it can be passed
 * between Android components in an Intent or Bundle. The default constructor builds a new instance
 * and CREATOR rebuilds one from a parcel. writeToParcel and the Parcel constructor must keep the
 * same field order, because the parcel is read back by position.
 */
package com.melsator.txapp.model;

import android.os.Parcel;
import android.os.Parcelable;

//
// 定位及地址信息
//
public class c_address implements Parcelable{
	
	//
	// 属性
	//
	
	private String	m_strPoiId;			// POI ID
	private String	m_strProvinceCode;	// 省代码
	private String	m_strProvinceName;	// 省名称
	private String	m_strCityCode;		// 城市代码
	private String	m_strCityName;		// 城市名称
	private String	m_strDistrictCode;	// 行政区代码
	private String	m_strDistrictName;	// 行政区名称
	private String	m_strTitle;			// 标题
	private String	m_strStreet;		// 街道
	private String	m_strPostCode;		// 邮编		
	private String	m_strComment;		// 描述内容
	private double	m_dLatitude;		// 纬度
	private double	m_dLongitude;		// 经度

	//
	// 构造函数
	//
	
	public c_address()
	{
		// Strings start empty rather than null, so a freshly built address returns "" from its
		// getters until a setter stores null; coordinates start at 0.
		m_strPoiId			= "";
		m_strProvinceCode	= "";
		m_strProvinceName	= "";
		m_strCityCode		= "";
		m_strCityName		= "";
		m_strDistrictCode	= "";
		m_strDistrictName	= "";
		m_strTitle			= "";
		m_strStreet			= "";
		m_strPostCode		= "";
		m_strComment		= "";
		m_dLatitude			= 0;
		m_dLongitude		= 0;
	}
	
	//
	// Parcelable
	//
	
	public c_address(Parcel in)
	{
		// Reads in exactly the order writeToParcel writes, eleven strings and then two doubles;
		// reading one out of order shifts every later field.
		m_strPoiId			= in.readString();
		m_strProvinceCode	= in.readString();
		m_strProvinceName	= in.readString();
		m_strCityCode		= in.readString();
		m_strCityName		= in.readString();
		m_strDistrictCode	= in.readString();
		m_strDistrictName	= in.readString();
		m_strTitle			= in.readString();
		m_strStreet			= in.readString();
		m_strPostCode		= in.readString();
		m_strComment		= in.readString();
		m_dLatitude			= in.readDouble();
		m_dLongitude		= in.readDouble();
	}
	
	@Override
    public int describeContents()
    {
        // Returns 0 because the parcel holds only strings and doubles, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
		// A null string written here comes back as null, not "", so the empty defaults are not
		// restored on the receiving side.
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
     * Android looks up this public static field by name to rebuild instances; newArray only
     * allocates the array, and its entries stay null.
     */
    public static final Parcelable.Creator<c_address> CREATOR = new Parcelable.Creator<c_address>() {  
		public c_address createFromParcel(Parcel in) {  
		    return new c_address(in);  
		}  
		
		public c_address[] newArray(int size) {  
		    return new c_address[size];  
		}  
    };  

    //
	// 属性操作
	//
	
	public String getPoiId()
	{
		return m_strPoiId;
	}
	
	public void setPoiId(String PoiId)
	{
		m_strPoiId	= PoiId;
	}
	
	public String getProvinceCode()
	{
		return m_strProvinceCode;
	}
	
	public void setProvinceCode(String ProvinceCode)
	{
		m_strProvinceCode	= ProvinceCode;
	}
	
	public String getProvinceName()
	{
		return m_strProvinceName;
	}
	
	public void setProvinceName(String ProvinceName)
	{
		m_strProvinceName	= ProvinceName;
	}
	
	public String getCityCode()
	{
		return m_strCityCode;
	}
	
	public void setCityCode(String CityCode)
	{
		m_strCityCode	= CityCode;
	}
	
	public String getCityName()
	{
		return m_strCityName;
	}
	
	public void setCityName(String CityName)
	{
		m_strCityName	= CityName;
	}
	
	public String getDistrictCode()
	{
		return m_strDistrictCode;
	}
	
	public void setDistrictCode(String DistrictCode)
	{
		m_strDistrictCode	= DistrictCode;
	}
	
	public String getDistrictName()
	{
		return m_strDistrictName;
	}
	
	public void setDistrictName(String DistrictName)
	{
		m_strDistrictName	= DistrictName;
	}
	
	public String getTitle()
	{
		return m_strTitle;
	}
	
	public void setTitle(String Title)
	{
		m_strTitle	= Title;
	}
	
	public String getStreet()
	{
		return m_strStreet;
	}
	
	public void setStreet(String Street)
	{
		m_strStreet	= Street;
	}
	
	public String getPostCode()
	{
		return m_strPostCode;
	}
	
	public void setPostCode(String PostCode)
	{
		m_strPostCode	= PostCode;
	}
	
	public String getComment()
	{
		return m_strComment;
	}
	
	public void setComment(String Comment)
	{
		m_strComment	= Comment;
	}
	
	public double getLatitude()
	{
		return m_dLatitude;
	}
	
	public void setLatitude(double Latitude)
	{
		// Setters take any value: no range check keeps latitude within -90..90 or longitude within
		// -180..180. 0,0 is also the default, so an unset position reads as 0,0.
		m_dLatitude	= Latitude;
	}

	public double getLongitude()
	{
		return m_dLongitude;
	}

	public void setLongitude(double Longitude)
	{
		m_dLongitude	= Longitude;
	}
}
