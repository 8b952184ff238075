package com.norrino.android.model;

/**
 * A comment on an event.
 */
public class Comment {

    private String name;
    // ISO createdAt from the server, or a local date for one just posted
    private String date;
    private String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
