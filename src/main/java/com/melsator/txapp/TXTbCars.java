/*
 * Holds one car model record (ids, brand and series names, image) so it can travel through Android
 * Parcel-based intents and bundles. writeToParcel and the Parcel constructor must keep the same
 * field order, because values are read back by position. CREATOR rebuilds instances through that
 * constructor.
 */
package com.melsator.txapp;

import android.os.Parcel;
import android.os.Parcelable;

////车型表
public class TXTbCars implements Parcelable {

    /**
     * Defaults to 0 until set; it is the first value written to and read from the parcel.
     */
    private int id=0;
    private String car_id;// 车型ID
    private String parentid;				//父id
    private String parentname;				//品牌名称
    private String name;					//车型系列名称
    private String image;                   //车型图片

    public TXTbCars(){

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

    /**
     * 序列化过程：必须实现Parcelable接口
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in TXTbCars(Parcel): the int first, then the five
        // strings.
        dest.writeInt(this.id);
        dest.writeString(this.car_id);
        dest.writeString(this.parentid);
        dest.writeString(this.parentname);
        dest.writeString(this.name);
        dest.writeString(this.image);
    }

    /**
     * 反序列化过程：必须实现Parcelable.Creator接口,并且对象名为CREATOR
     * 该接口有两个接口方法，derializing作用
     */
    public static final Parcelable.Creator<TXTbCars> CREATOR = new Parcelable.Creator<TXTbCars>() {

        @Override
        public TXTbCars[] newArray(int size) {
            return new TXTbCars[size];
        }

        @Override
        public TXTbCars createFromParcel(Parcel in) {
            // Rebuilds an instance by reading the fields in the order they were written.
            return new TXTbCars(in);
        }
    };

    /**
     * Reading out of order would put values into the wrong fields without any error, since all
     * five fields after id are strings.
     */
    public TXTbCars(Parcel in){
        this.id = in.readInt();
        this.car_id = in.readString();
        this.parentid = in.readString();
        this.parentname = in.readString();
        this.name = in.readString();
        this.image = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, as no field is a file descriptor.
        return 0;
    }
}
