/*
 * Holds one polling result record: id, user and image strings, party vote entries, vote,
 * accredited and valid counts, a note, three State location references, and a string form of party
 * vote data. Values go in and out only through accessors, with no checks. Its nested PartyData is
 * the entry type that MyResult's results list also uses.
 */
package com.norrino.android.model;

import java.util.List;

public class Result {

    private String _id;
    private String user;
    private String image;
    private List<PartyData> results;
    /**
     * vote, accredited and valid are longs that read 0 until set.
     */
    private long vote;
    private long accredited;
    private long valid;
    private String note;
    private State state;
    private State lga;
    private State polling_unit;
    /**
     * Kept as a separate string next to the results list, and nothing here keeps the two in step,
     * so setting one leaves the other unchanged.
     */
    private String partyVoteArrayData;

    public String getPartyVoteArrayData() {
        return partyVoteArrayData;
    }

    public void setPartyVoteArrayData(String partyVoteArrayData) {
        this.partyVoteArrayData = partyVoteArrayData;
    }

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

    public List<PartyData> getResults() {
        return results;
    }

    public void setResults(List<PartyData> results) {
        this.results = results;
    }

    public long getVote() {
        return vote;
    }

    public void setVote(long vote) {
        this.vote = vote;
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

    public State getPolling_unit() {
        return polling_unit;
    }

    public void setPolling_unit(State polling_unit) {
        this.polling_unit = polling_unit;
    }

    /**
     * Pairs a party string with a long vote count, and is the element type of both this class's
     * results list and MyResult's.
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
