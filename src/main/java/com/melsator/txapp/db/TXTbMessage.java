/*
 * Carries one tb_message row between DBTbMessage and its callers. DBTbMessage.Insert copies every
 * field except id into ContentValues. Query and QueryMessagePage fill every field, including id
 * from the _id column. There is no logic beyond plain getters and setters.
 */
package com.melsator.txapp.db;

public class TXTbMessage {
    /**
     * Filled only when reading, from the _id column. Insert never writes it, so its value on a new
     * object has no effect.
     */
    private int id;

    //主用户ID
    private String user_id_main;
    //聊天对象用户ID
    private String user_id_chat;
    //消息内容
    private String message;
    //消息时间
    private long message_time;
    //阅读时间
    private long message_read_time;
    //消息类型
    private int message_type;
    //消息状态
    private int message_status;
    //消息方向, 0, 接收
    private int message_direction;
    //消息自定义参数
    private String message_params;
    //消息自定义参数标识
    private String message_params_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id_main() {
        return user_id_main;
    }

    public void setUser_id_main(String user_id_main) {
        this.user_id_main = user_id_main;
    }

    public String getUser_id_chat() {
        return user_id_chat;
    }

    public void setUser_id_chat(String user_id_chat) {
        this.user_id_chat = user_id_chat;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getMessage_time() {
        return message_time;
    }

    public void setMessage_time(long message_time) {
        this.message_time = message_time;
    }

    public long getMessage_read_time() {
        return message_read_time;
    }

    /**
     * UpdateReadMessageRecv writes this column with System.currentTimeMillis, so the values it
     * stores are epoch milliseconds.
     */
    public void setMessage_read_time(long message_read_time) {
        this.message_read_time = message_read_time;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getMessage_direction() {
        return message_direction;
    }

    /**
     * UpdateReadMessageRecv only touches rows whose direction is 0.
     */
    public void setMessage_direction(int message_direction) {
        this.message_direction = message_direction;
    }

    public int getMessage_status() {
        return message_status;
    }

    /**
     * UpdateReadMessageRecv writes 1 into this column for the rows it matches.
     */
    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    public String getMessage_params() {
        return message_params;
    }

    /**
     * Stored as text. QueryMessagePage passes it to fastjson_helper.deserialize to rebuild a
     * tx_message_params.
     */
    public void setMessage_params(String message_params) {
        this.message_params = message_params;
    }

    public String getMessage_params_id() {
        return message_params_id;
    }

    public void setMessage_params_id(String message_params_id) {
        this.message_params_id = message_params_id;
    }
}
