/*
 * Holds a sponsor's id and image URL as two strings, set and read only through accessors.
 */
package com.norrino.android.model;

public class Sponsors {

    private String _id;
    private String image_URL;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getImage_URL() {
        return image_URL;
    }

    public void setImage_URL(String image_URL) {
        this.image_URL = image_URL;
    }
}
