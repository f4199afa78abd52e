/*
 * Holds one notification record: its text, images, button label, action parameters and type,
 * status, action and time codes. The fields have no access modifier, so any class in this package
 * can read or write them directly and bypass the setters. None of the setters validates, and unset
 * fields read as null, or 0 for the int and long fields.
 */
package com.melsator.txapp.model;

public class tb_notify {

    /**
     * The id is a String, unlike the int id in tb_message, so it is compared as text and may be
     * null.
     */
    String notify_id;
    String notify_title;
    String notify_sub_title;
    String notify_image;
    String notify_text;
    String notify_text_image;
    String notify_button_text;
    /**
     * The action parameters are stored as one opaque string. Nothing here parses them or ties them
     * to notify_action.
     */
    String notify_action_params;
    /**
     * Status, type and action are bare int codes. Nothing restricts their range, and each defaults
     * to 0.
     */
    int notify_status;
    String notify_comment;
    int notify_type;
    int notify_action;
    /**
     * Defaults to 0 until set, and no unit is enforced here.
     */
    long notify_time;

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getNotify_title() {
        return notify_title;
    }

    public void setNotify_title(String notify_title) {
        this.notify_title = notify_title;
    }

    public String getNotify_sub_title() {
        return notify_sub_title;
    }

    public void setNotify_sub_title(String notify_sub_title) {
        this.notify_sub_title = notify_sub_title;
    }

    public String getNotify_image() {
        return notify_image;
    }

    public void setNotify_image(String notify_image) {
        this.notify_image = notify_image;
    }

    public String getNotify_text() {
        return notify_text;
    }

    public void setNotify_text(String notify_text) {
        this.notify_text = notify_text;
    }

    public String getNotify_text_image() {
        return notify_text_image;
    }

    public void setNotify_text_image(String notify_text_image) {
        this.notify_text_image = notify_text_image;
    }

    public String getNotify_button_text() {
        return notify_button_text;
    }

    public void setNotify_button_text(String notify_button_text) {
        this.notify_button_text = notify_button_text;
    }

    public String getNotify_action_params() {
        return notify_action_params;
    }

    public void setNotify_action_params(String notify_action_params) {
        this.notify_action_params = notify_action_params;
    }

    public int getNotify_status() {
        return notify_status;
    }

    public void setNotify_status(int notify_status) {
        this.notify_status = notify_status;
    }

    public String getNotify_comment() {
        return notify_comment;
    }

    public void setNotify_comment(String notify_comment) {
        this.notify_comment = notify_comment;
    }

    public int getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public int getNotify_action() {
        return notify_action;
    }

    public void setNotify_action(int notify_action) {
        this.notify_action = notify_action;
    }

    public long getNotify_time() {
        return notify_time;
    }

    public void setNotify_time(long notify_time) {
        this.notify_time = notify_time;
    }
}
