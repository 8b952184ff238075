package com.norrino.android.model;

/**
 * A party with its votes. Gson reads it from the session's party list (short_name, full_name,
 * color_hash) and from the drafts' parties_data (vote); the results screens set it from the
 * collated results. vote and percent are kept as text.
 */
public class Party {

    private String short_name;
    private String full_name;
    private String color_hash;
    private String vote;
    private String percent;
    // JSON array of PartyData rows, the breakdown ResultActivity shows for this slice
    private String partiesData;

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getColor_hash() {
        return color_hash;
    }

    public void setColor_hash(String color_hash) {
        this.color_hash = color_hash;
    }

    public String getVote() {
        return vote;
    }

    public void setVote(String vote) {
        this.vote = vote;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getPartiesData() {
        return partiesData;
    }

    public void setPartiesData(String partiesData) {
        this.partiesData = partiesData;
    }
}
