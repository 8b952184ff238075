package com.norrino.android.model;

/**
 * One row of ResultActivity's breakdown (Gson from a party's partiesData).
 */
public class PartyData {

    private String short_name;
    private String full_name;
    private String vote;
    private String percent;

    public String getShort_name() {
        return short_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getVote() {
        return vote;
    }

    public String getPercent() {
        return percent;
    }
}
