/*
 * Plain holder for one deposit record: an id, an int type code, an int money amount and a text,
 * each stored and returned unchanged by its setter and getter with no checks.
 */
package com.melsator.txapp.txstructs;

public class TXDeposit {
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setDeposit_type(int deposit_type) {
		this.deposit_type = deposit_type;
	}
	public int getDeposit_type() {
		return deposit_type;
	}
	public void setDeposit_money(int deposit_money) {
		this.deposit_money = deposit_money;
	}
	public int getDeposit_money() {
		return deposit_money;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}

	private int id;
	private int deposit_type;
	private int deposit_money;
	private String text ;
}
