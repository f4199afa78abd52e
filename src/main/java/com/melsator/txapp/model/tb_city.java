/*
 * Holds one place row with its id, province, city, district, first letter, level and comment as
 * plain fields.
 */
package com.melsator.txapp.model;

/**
 * One row of the city table: a province, city or district with its id.
 */
public class tb_city {

	/**
	 * The id is a string, so an id with leading zeros such as "010" keeps them.
	 */
	private String city_id;
	private String province;
	private String city;
	private String district;
	private String firstletter;
	/**
	 * An int that defaults to 0; which level numbers mean province, city or district is not set
	 * out in this class.
	 */
	private int level;
	private String comment;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
