/*
 * Holds the collated results of one election as a mutable bean: a list of Party rows plus vote
 * counts and text fields, each read and written through a plain getter and setter with no checks
 * or derived values. The counts are long while the submitted percentage is a String, so nothing
 * here computes one from the other.
 */
package com.norrino.android.model;

import java.util.List;

/**
 * Collated results of an election: the parties and the totals.
 */
public class VoteResult {

    /**
     * The setter stores the given list itself, so later changes a caller makes to that list show
     * through getPartyList.
     */
    private List<Party> partyList;
    // registered voters
    private long totalVotes;
    private long accredited;
    private long validVoters;
    /**
     * Kept as text like Party's percent, so it is shown as it was set rather than worked out from
     * the long counts.
     */
    private String voteSubmitedPercent;
    private String title;
    private String description;
    /**
     * The underscore name is kept in its accessors, getState_id and setState_id.
     */
    private String state_id;

    public List<Party> getPartyList() {
        return partyList;
    }

    public void setPartyList(List<Party> partyList) {
        this.partyList = partyList;
    }

    public long getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(long totalVotes) {
        this.totalVotes = totalVotes;
    }

    public long getAccredited() {
        return accredited;
    }

    public void setAccredited(long accredited) {
        this.accredited = accredited;
    }

    public long getValidVoters() {
        return validVoters;
    }

    public void setValidVoters(long validVoters) {
        this.validVoters = validVoters;
    }

    public String getVoteSubmitedPercent() {
        return voteSubmitedPercent;
    }

    public void setVoteSubmitedPercent(String voteSubmitedPercent) {
        this.voteSubmitedPercent = voteSubmitedPercent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }
}
