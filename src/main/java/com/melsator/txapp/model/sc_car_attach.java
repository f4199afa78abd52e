/*
 * Holds car running-cost inputs: two fuel prices, an extra fees amount and two int settings, all
 * package-private with getters and setters and no computation.
 */
package com.melsator.txapp.model;

public class sc_car_attach {
	
	//车相关费用
	double car_oil_price_97;	//汽油价格（97#）
	double car_oil_price_93;	//汽油价格（93#）
	double car_attach_price;	//过路过桥等其他费用
	/**
	 * car_oil and car_oil_type are plain ints with no range check; both default to 0 when unset.
	 */
	int car_oil;				
	int car_oil_type;
	
	
	public double getCar_oil_price_93() {
		return car_oil_price_93;
	}
	public void setCar_oil_price_93(double car_oil_price_93) {
		this.car_oil_price_93 = car_oil_price_93;
	}
	public double getCar_oil_price_97() {
		return car_oil_price_97;
	}
	public void setCar_oil_price_97(double car_oil_price_97) {
		this.car_oil_price_97 = car_oil_price_97;
	}
	public double getCar_attach_price() {
		return car_attach_price;
	}
	public void setCar_attach_price(double car_attach_price) {
		this.car_attach_price = car_attach_price;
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
	
}
