/*
 * Holds one chat message record as plain private fields, each reached only through a matching
 * getter and setter. No setter checks its argument, so null strings and any int or long codes are
 * stored as given. Until a setter runs, numeric fields read as 0 and strings as null.
 */
package com.melsator.txapp.model;

public class tb_message {

    /**
     * Defaults to 0. Nothing here stops two instances from sharing an id.
     */
    private int id;

    /**
     * Kept next to user_id_chat as a pair of user ids. Neither is checked against the other, so
     * both may hold the same value or be null.
     */
    private String user_id_main;
    private String user_id_chat;
    private String message;
    private long message_time;
    /**
     * Stays 0 until set, so a read time of 0 cannot be told apart from one that was never
     * recorded.
     */
    private long message_read_time;

    private int message_type;//消息类型
    /**
     * Direction and status are raw ints with no range check, so any value passes through.
     */
    private int message_direction;
    private int message_status;
    /**
     * The params id and the params text are separate fields. Setting one does not touch the other,
     * so callers must keep them consistent.
     */
    private String message_params_id;
    private String message_params;//聊天消息参数
    private String chat_head_photo;//聊天对方的头像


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

    public void setMessage_direction(int message_direction) {
        this.message_direction = message_direction;
    }

    public int getMessage_status() {
        return message_status;
    }

    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    public String getMessage_params() {
        return message_params;
    }

    public void setMessage_params(String message_params) {
        this.message_params = message_params;
    }

    public String getMessage_params_id() {
        return message_params_id;
    }

    public void setMessage_params_id(String message_params_id) {
        this.message_params_id = message_params_id;
    }

    public String getChat_head_photo() {
        return chat_head_photo;
    }

    public void setChat_head_photo(String chat_head_photo) {
        this.chat_head_photo = chat_head_photo;
    }
}
