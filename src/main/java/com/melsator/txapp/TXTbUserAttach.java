/*
 * Plain data holder for one user's car cost settings, keyed by user id, with a getter and setter
 * for each field and no other logic. The numeric fields start at 0 and user_id at null until they
 * are set.
 */
package com.melsator.txapp;

//////项目需求重新定义可能需要的字段
public class TXTbUserAttach {

    private String user_id;				//用户ID
    private int car_oil;				//车辆的油氧
    private int car_oil_type;			//车辆的油氧类型
    private double car_oil_price;		//车辆的油氧消耗
    private double car_attach_price;	//车辆的附加

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getCar_oil() {
        return car_oil;
    }

    public void setCar_oil(int car_oil) {
        this.car_oil = car_oil;
    }

    public int getCar_oil_type() {
        return car_oil_type;
    }

    public void setCar_oil_type(int car_oil_type) {
        this.car_oil_type = car_oil_type;
    }

    public double getCar_oil_price() {
        return car_oil_price;
    }

    public void setCar_oil_price(double car_oil_price) {
        this.car_oil_price = car_oil_price;
    }

    public double getCar_attach_price() {
        return car_attach_price;
    }

    public void setCar_attach_price(double car_attach_price) {
        this.car_attach_price = car_attach_price;
    }


}
