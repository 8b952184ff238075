/*
 * Holds one result record: id, user and image strings, four location references of type State, a
 * result type, a list of party vote entries, accredited and valid counts, and a note. It only
 * stores and returns values through getters and setters, with no checks. The results list holds
 * Result.PartyData, so the PartyData class nested here is a separate type with the same shape.
 */
package com.norrino.android.model;

import java.util.List;

public class MyResult {

    private String _id;
    private String user;
    private String image;
    private State state;
    private State lga;
    private State ward;
    private State polling_unit;
    private String result_type;
    /**
     * Stored as given; getResults returns this same list reference, so changes made through it
     * show up in this object.
     */
    private List<Result.PartyData> results;
    /**
     * accredited and valid are long counts that read 0 until set.
     */
    private long accredited;
    private long valid;
    private String note;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getLga() {
        return lga;
    }

    public void setLga(State lga) {
        this.lga = lga;
    }

    public State getWard() {
        return ward;
    }

    public void setWard(State ward) {
        this.ward = ward;
    }

    public State getPolling_unit() {
        return polling_unit;
    }

    public void setPolling_unit(State polling_unit) {
        this.polling_unit = polling_unit;
    }

    public String getResult_type() {
        return result_type;
    }

    public void setResult_type(String result_type) {
        this.result_type = result_type;
    }

    public List<Result.PartyData> getResults() {
        return results;
    }

    public void setResults(List<Result.PartyData> results) {
        this.results = results;
    }

    public long getAccredited() {
        return accredited;
    }

    public void setAccredited(long accredited) {
        this.accredited = accredited;
    }

    public long getValid() {
        return valid;
    }

    public void setValid(long valid) {
        this.valid = valid;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Has the same two fields as Result.PartyData but is a distinct type, so one cannot be
     * assigned to the other, and the results field above never holds instances of this class.
     */
    public static class PartyData {
        private String party;
        private long vote;

        public String getParty() {
            return party;
        }

        public void setParty(String party) {
            this.party = party;
        }

        public long getVote() {
            return vote;
        }

        public void setVote(long vote) {
            this.vote = vote;
        }
    }
}
