/*
 * Carries one submitted result sheet between Android components as a Parcelable: location names
 * and ids, an election type, party data, voter figures, a media path, a note, a ready flag and a
 * creation timestamp. Objects start empty and are filled through setters, or are rebuilt from a
 * Parcel through CREATOR and the public Parcel constructor. writeToParcel and that constructor
 * move the same fields in the same order, and that order differs from the order in which the
 * fields are declared.
 */
package com.norrino.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateResult implements Parcelable
{
    int id;
    /**
     * Location names and ids are strings; any of them may be null and still round-trip through the
     * parcel.
     */
    String state_name, lga_name, ward_name, polling_unit_name, state_id, lga_id, ward_id, polling_unit_id;
    int election_type;
    /**
     * Party data and the three voter figures are held as strings, so this class neither checks nor
     * converts them; a value such as "120" is stored and parcelled as text.
     */
    String parties_data, reg_voters, acc_voters, total_votes, media_path, note;
    /**
     * isReady is an int flag with no range enforced here.
     */
    int isReady;
    String created_at;

    /**
     * Leaves every string null and every int zero until the setters are called.
     */
    public CreateResult() {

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

    public int getElection_type() {
        return election_type;
    }

    public void setElection_type(int election_type) {
        this.election_type = election_type;
    }

    public String getParties_data() {
        return parties_data;
    }

    public void setParties_data(String parties_data) {
        this.parties_data = parties_data;
    }

    public String getReg_voters() {
        return reg_voters;
    }

    public void setReg_voters(String reg_voters) {
        this.reg_voters = reg_voters;
    }

    public String getAcc_voters() {
        return acc_voters;
    }

    public void setAcc_voters(String acc_voters) {
        this.acc_voters = acc_voters;
    }

    public String getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(String total_votes) {
        this.total_votes = total_votes;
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

    public String getPolling_unit_name() {
        return polling_unit_name;
    }

    public void setPolling_unit_name(String polling_unit_name) {
        this.polling_unit_name = polling_unit_name;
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
     * Reads two ints first (id, then election_type), then fourteen strings, then an int and a
     * final string, mirroring writeToParcel. election_type comes second even though it is declared
     * after the location fields, so only these two methods fix the parcel order, and field
     * declaration order plays no part in it.
     */
    public CreateResult(Parcel in) {
        this.id = in.readInt();
        this.election_type = in.readInt();
        this.state_name = in.readString();
        this.lga_name = in.readString();
        this.ward_name = in.readString();
        this.polling_unit_name = in.readString();

        this.state_id = in.readString();
        this.lga_id = in.readString();
        this.ward_id = in.readString();
        this.polling_unit_id = in.readString();

        this.parties_data = in.readString();
        this.reg_voters = in.readString();
        this.acc_voters = in.readString();
        this.total_votes = in.readString();

        this.media_path = in.readString();
        this.note = in.readString();
        this.isReady = in.readInt();
        this.created_at = in.readString();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances; createFromParcel
     * calls the Parcel constructor above, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CreateResult createFromParcel(Parcel in) {
            return new CreateResult(in);
        }

        @Override
        public CreateResult[] newArray(int size) {
            return new CreateResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.election_type);
        dest.writeString(this.state_name);
        dest.writeString(this.lga_name);
        dest.writeString(this.ward_name);
        dest.writeString(this.polling_unit_name);

        dest.writeString(this.state_id);
        dest.writeString(this.lga_id);
        dest.writeString(this.ward_id);
        dest.writeString(this.polling_unit_id);

        dest.writeString(this.parties_data);
        dest.writeString(this.reg_voters);
        dest.writeString(this.acc_voters);
        dest.writeString(this.total_votes);

        dest.writeString(this.media_path);
        dest.writeString(this.note);
        dest.writeInt(this.isReady);
        dest.writeString(this.created_at);
    }
}
