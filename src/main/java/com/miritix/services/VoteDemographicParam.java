/*
 * The body that VoteService.AddVoteDemographic posts to /demographic: an option id and a free-form
 * value, sent as the JSON keys VoteOptionId and Value.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VoteDemographicParam {

    /**
     * A string, as are the ids in VoteService's paths.
     */
    @JsonProperty("VoteOptionId")
    private String _VoteOptionId;
    @JsonProperty("Value")
    private String _Value;

    public void setVoteOptionId(String VoteOptionId) {
        this._VoteOptionId = VoteOptionId;
    }
    public String getVoteOptionId() {
        return (this._VoteOptionId);
    }

    public void setValue(String Value) {
        this._Value = Value;
    }
    public String getValue() {
        return (this._Value);
    }
}
