/*
 * Holds one party's summary figures: long totals (totalState, leadingIn, totalLga and two
 * state-level vote totals), a winning percentage, and per-LGA and per-state breakdown lists. This
 * class computes none of these values; each is set and read through accessors, and the two nested
 * classes define the entries of the breakdown lists. The long totals start at 0, the percentage at
 * 0.0, and both lists at null until their setters run.
 */
package com.norrino.android.model;

import java.util.List;

public class PartyResult {

    private long totalState;
    private long leadingIn;
    private long totalLga;
    private long totalVoteFallsAtState;
    private long totalPartyVoteAtState;
    /**
     * Unlike the long totals this is a double, so a fractional value such as 52.5 is kept; nothing
     * here fixes whether it is on a 0–100 or a 0–1 scale.
     */
    private double stateWinningPercent;

    /**
     * Null until setLgaResult or setStateResult is called; the getters return the stored list
     * itself.
     */
    private List<LGAResult> lgaResult;
    private List<StateResult> stateResult;

    public long getTotalVoteFallsAtState() {
        return totalVoteFallsAtState;
    }

    public void setTotalVoteFallsAtState(long totalVoteFallsAtState) {
        this.totalVoteFallsAtState = totalVoteFallsAtState;
    }

    public long getTotalPartyVoteAtState() {
        return totalPartyVoteAtState;
    }

    public void setTotalPartyVoteAtState(long totalPartyVoteAtState) {
        this.totalPartyVoteAtState = totalPartyVoteAtState;
    }

    public long getLeadingIn() {
        return leadingIn;
    }

    public void setLeadingIn(long leadingIn) {
        this.leadingIn = leadingIn;
    }

    public double getStateWinningPercent() {
        return stateWinningPercent;
    }

    public void setStateWinningPercent(double stateWinningPercent) {
        this.stateWinningPercent = stateWinningPercent;
    }

    public long getTotalLga() {
        return totalLga;
    }

    public void setTotalLga(long totalLga) {
        this.totalLga = totalLga;
    }

    public long getTotalState() {
        return totalState;
    }

    public void setTotalState(long totalState) {
        this.totalState = totalState;
    }

    public List<LGAResult> getLgaResult() {
        return lgaResult;
    }

    public void setLgaResult(List<LGAResult> lgaResult) {
        this.lgaResult = lgaResult;
    }

    public List<StateResult> getStateResult() {
        return stateResult;
    }

    public void setStateResult(List<StateResult> stateResult) {
        this.stateResult = stateResult;
    }

    /**
     * One row of the per-LGA list: a name, two long vote figures, and a double result that this
     * class stores but never derives from the votes.
     */
    public static class LGAResult {
        private String lga;
        private long lgaVote;
        private long totalVote;
        private double result;

        public String getLga() {
            return lga;
        }

        public void setLga(String lga) {
            this.lga = lga;
        }

        public long getLgaVote() {
            return lgaVote;
        }

        public void setLgaVote(long lgaVote) {
            this.lgaVote = lgaVote;
        }

        public long getTotalVote() {
            return totalVote;
        }

        public void setTotalVote(long totalVote) {
            this.totalVote = totalVote;
        }

        public double getResult() {
            return result;
        }

        public void setResult(double result) {
            this.result = result;
        }
    }

    /**
     * One row of the per-state list, shaped like LGAResult except that its double is named
     * resultPercent.
     */
    public static class StateResult {
        private String state;
        private long stateVote;
        private long totalVote;
        private double resultPercent;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public long getStateVote() {
            return stateVote;
        }

        public void setStateVote(long stateVote) {
            this.stateVote = stateVote;
        }

        public long getTotalVote() {
            return totalVote;
        }

        public void setTotalVote(long totalVote) {
            this.totalVote = totalVote;
        }

        public double getResultPercent() {
            return resultPercent;
        }

        public void setResultPercent(double resultPercent) {
            this.resultPercent = resultPercent;
        }
    }
}
