/*
 * Holds one listed event as plain fields with getters and setters, with no logic of its own.
 * Fields never set stay null for strings, 0 for ints and false for the boolean.
 */
package com.norrino.android.model;

/**
 * An event in a list (View events, My events, Home), set from the server's answer.
 */
public class Incident {

    private String _id;
    private String short_description;
    /**
     * Kept as the text received; nothing here parses it into a date.
     */
    private String createdAt;
    private String incident_type_name;
    private String sub_incident_type_name;
    /**
     * Stored as received; this class does not interpret it.
     */
    private String incident_type_color;
    /**
     * Both ints default to 0 when the server value is never set.
     */
    private int comments;
    private int views;
    // whether the reporter chose to stay anonymous (isAnonymous)
    private boolean isAnonymous;
    // the name shown instead (user.anonymous)
    private String anonymous;
    private String user_name;
    private String image_url;
    private String video_url;
    private String state;
    private String lga;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getIncident_type_name() {
        return incident_type_name;
    }

    public void setIncident_type_name(String incident_type_name) {
        this.incident_type_name = incident_type_name;
    }

    public String getSub_incident_type_name() {
        return sub_incident_type_name;
    }

    public void setSub_incident_type_name(String sub_incident_type_name) {
        this.sub_incident_type_name = sub_incident_type_name;
    }

    public String getIncident_type_color() {
        return incident_type_color;
    }

    public void setIncident_type_color(String incident_type_color) {
        this.incident_type_color = incident_type_color;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    /**
     * There are two overloads with the same name. The boolean one sets the flag read by
     * isAnonymous, and the String one sets the name read by getAnonymous. Java chooses by argument
     * type, so setAnonymous(true) and setAnonymous("x") change different fields.
     */
    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLga() {
        return lga;
    }

    public void setLga(String lga) {
        this.lga = lga;
    }
}
