/*
 * Holds one car entry (id, car id, parent id and name, name, image) and makes it Parcelable so
 * Android can pass it between components. writeToParcel writes the int id and then five strings,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.melsator.txapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class tb_cars implements Parcelable{
	
	/**
	 * Explicitly 0, the same as the int default; a Parcel round trip keeps whatever value was set.
	 */
	private int id = 0;
	private String car_id;
	private String parentid;
	private String parentname;
	private String name;
	private String image;
	
	public tb_cars() {
	}
	
	/**
	 * Reads must follow the exact order and types of writeToParcel; a new field must go at the
	 * same position in both, or every later field reads a shifted value.
	 */
	public tb_cars(Parcel in) {
		id		= in.readInt();
		car_id		= in.readString();
		parentid 	= in.readString();
		parentname	= in.readString();
		name	= in.readString();
		image	= in.readString(); 	
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(car_id);
		out.writeString(parentid);
		out.writeString(parentname);
		out.writeString(name);
		out.writeString(image); 
	}
	
	/**
	 * Android finds this static field by name to rebuild instances, so it must stay public static
	 * final and be named CREATOR.
	 */
	public static final Parcelable.Creator<tb_cars> CREATOR
	= new Parcelable.Creator<tb_cars>() {
		public tb_cars createFromParcel(Parcel in) {
			return new tb_cars(in);
		}

		// Allocates an array of the requested size in which every slot starts null.
		public tb_cars[] newArray(int size) {
			return new tb_cars[size];
		}
	};

}
