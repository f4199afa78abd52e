/*
 * Holds only the wallet balance as an int, so it is in whole yuan and reads 0 until set.
 */
package com.melsator.txapp.model;

/**
 * The user's wallet; balance is in yuan.
 */
public class c_user_wallet {

	private int balance;

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
}
