/*
 * Carries one incident report between Android components as a Parcelable: location names and ids,
 * incident type and subtype, a media path and type, a note, two int flags and a creation
 * timestamp. Callers fill an empty instance through the setters, and Android rebuilds one from a
 * Parcel through CREATOR, which calls the protected Parcel constructor. writeToParcel and that
 * constructor must move the same fields in the same order, because a Parcel carries bare values
 * with no names attached.
 */
package com.norrino.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateIncident implements Parcelable
{
    int id;
    /**
     * Location and incident-type identifiers are held as strings, not ints, so they travel with
     * writeString and readString; a null string survives the round trip as null.
     */
    String state_name, lga_name, ward_name, pu_name, state_id, lga_id, ward_id, polling_unit_id, inc_type_id, inc_type_name, sub_inc_type_id, sub_inc_type_name;
    /**
     * media_type and the two flags below are plain ints with no range enforced in this class, so
     * any int value round-trips unchanged.
     */
    int media_type;
    String media_path, note;
    /**
     * Starts at 0 for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever value was written.
     */
    int isAnnonymous = 0;
    int isReady;
    String created_at;

    /**
     * Leaves every string null and every int zero, with isAnnonymous explicitly 0, so fields are
     * filled through the setters.
     */
    public CreateIncident() {}

    /**
     * Reads in exactly the order writeToParcel writes: one int, twelve strings, an int, two
     * strings, two ints, then one string. Adding, removing or reordering a read here without the
     * same change in writeToParcel shifts every later value into the wrong field or misreads its
     * type.
     */
    protected CreateIncident(Parcel in) {
        this.id = in.readInt();
        this.state_name = in.readString();
        this.lga_name = in.readString();
        this.ward_name = in.readString();
        this.pu_name = in.readString();

        this.state_id = in.readString();
        this.lga_id = in.readString();
        this.ward_id = in.readString();
        this.polling_unit_id = in.readString();

        this.inc_type_id = in.readString();
        this.inc_type_name = in.readString();
        this.sub_inc_type_id = in.readString();
        this.sub_inc_type_name = in.readString();

        this.media_type = in.readInt();
        this.media_path = in.readString();
        this.note = in.readString();
        this.isAnnonymous = in.readInt();
        this.isReady = in.readInt();
        this.created_at = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getLga_name() {
        return lga_name;
    }

    public void setLga_name(String lga_name) {
        this.lga_name = lga_name;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }

    public String getPu_name() {
        return pu_name;
    }

    public void setPu_name(String pu_name) {
        this.pu_name = pu_name;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getLga_id() {
        return lga_id;
    }

    public void setLga_id(String lga_id) {
        this.lga_id = lga_id;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public String getPolling_unit_id() {
        return polling_unit_id;
    }

    public void setPolling_unit_id(String polling_unit_id) {
        this.polling_unit_id = polling_unit_id;
    }

    public String getInc_type_id() {
        return inc_type_id;
    }

    public void setInc_type_id(String inc_type_id) {
        this.inc_type_id = inc_type_id;
    }

    public String getInc_type_name() {
        return inc_type_name;
    }

    public void setInc_type_name(String inc_type_name) {
        this.inc_type_name = inc_type_name;
    }

    public String getSub_inc_type_id() {
        return sub_inc_type_id;
    }

    public void setSub_inc_type_id(String sub_inc_type_id) {
        this.sub_inc_type_id = sub_inc_type_id;
    }

    public String getSub_inc_type_name() {
        return sub_inc_type_name;
    }

    public void setSub_inc_type_name(String sub_inc_type_name) {
        this.sub_inc_type_name = sub_inc_type_name;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public String getMedia_path() {
        return media_path;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getIsAnnonymous() {
        return isAnnonymous;
    }

    public void setIsAnnonymous(int isAnnonymous) {
        this.isAnnonymous = isAnnonymous;
    }

    public int getIsReady() {
        return isReady;
    }

    public void setIsReady(int isReady) {
        this.isReady = isReady;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Static accessor that returns the same CREATOR instance Android uses when unparcelling.
     */
    public static Creator<CreateIncident> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android locates this public static field by the name CREATOR; createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of the requested size filled with
     * nulls.
     */
    public static final Creator<CreateIncident> CREATOR = new Creator<CreateIncident>() {
        @Override
        public CreateIncident createFromParcel(Parcel in) {
            return new CreateIncident(in);
        }

        @Override
        public CreateIncident[] newArray(int size) {
            return new CreateIncident[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.state_name);
        dest.writeString(this.lga_name);
        dest.writeString(this.ward_name);
        dest.writeString(this.pu_name);

        dest.writeString(this.state_id);
        dest.writeString(this.lga_id);
        dest.writeString(this.ward_id);
        dest.writeString(this.polling_unit_id);

        dest.writeString(this.inc_type_id);
        dest.writeString(this.inc_type_name);
        dest.writeString(this.sub_inc_type_id);
        dest.writeString(this.sub_inc_type_name);

        dest.writeInt(this.media_type);
        dest.writeString(this.media_path);
        dest.writeString(this.note);
        dest.writeInt(this.isAnnonymous);
        dest.writeInt(this.isReady);
        dest.writeString(this.created_at);
    }
}
