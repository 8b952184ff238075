/*
 * Holds one event's detail as plain fields with setters and getters, with no logic of its own.
 * Fields never set stay null for strings, 0 for ints and false for the boolean. Unlike the list
 * item, it also carries the ward and polling unit as well as the state and LGA.
 */
package com.norrino.android.model;

/**
 * An event's detail (IncidentDetailActivity), set from the server's answer.
 */
public class IncidentDetail {

    private String _id;
    private String description;
    private String incident_type_name;
    private String incident_type_color;
    private int comments;
    /**
     * Both ints default to 0 when never set.
     */
    private int view;
    // whether the reporter chose to stay anonymous (isAnonymous)
    private boolean isAnonymous;
    // the name shown instead (user.anonymous)
    private String anonymous;
    private String createdAt;
    private String user_name;
    private String state;
    private String lga;
    private String ward;
    private String polling_unit;
    private String image_url;
    private String video_url;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIncident_type_name() {
        return incident_type_name;
    }

    public void setIncident_type_name(String incident_type_name) {
        this.incident_type_name = incident_type_name;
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

    public void setView(int view) {
        this.view = view;
    }

    /**
     * The boolean overload sets the anonymity flag. The String overload below sets the shown name
     * instead, and Java picks between them by argument type.
     */
    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Returned as the stored text, without parsing or formatting.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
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

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    /**
     * Null when the event was never given a polling unit; the same holds for ward, LGA and state.
     */
    public String getPolling_unit() {
        return polling_unit;
    }

    public void setPolling_unit(String polling_unit) {
        this.polling_unit = polling_unit;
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
}
