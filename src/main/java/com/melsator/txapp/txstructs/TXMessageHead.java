/*
 * Holds a message header made of sender and receiver ids, an int type and a long time. These are
 * set together by the four-argument constructor or one by one by the setters. The empty
 * constructor leaves the ids null and the numbers zero until they are set, and Gson can use it
 * when building an instance from JSON.
 */
package com.melsator.txapp.txstructs;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TXMessageHead implements Serializable{
	@Expose
	private String user_id_from ;
	@Expose
	private String user_id_to ;
	@Expose
	private int message_type ;
	@Expose
    private long message_time;

	public TXMessageHead(){}
	
	public TXMessageHead(String from,String to,int type , long time){
		user_id_from = from ;
		user_id_to = to ;
		message_type = type ;
		message_time = time ;
	}

	public void setUser_id_from(String user_id_from){
		this.user_id_from = user_id_from ;
	}
	
	public void setUser_id_to(String user_id_to){
		this.user_id_to = user_id_to ;
	}
	
	public void setMessage_type(int message_type){
		this.message_type = message_type ;
	}
	
	public void setMessage_time(long message_time){
		this.message_time = message_time ;
	}
	
	public String getUser_id_from(){
		return this.user_id_from;
	}
	
	public String getUser_id_to(){
		return this.user_id_to;
	}
	
	public int getMessage_type(){
		return this.message_type;
	}
	
	public long getMessage_time(){
		return this.message_time ;
	}
	
}
