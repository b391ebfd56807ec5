package com.miritix.services;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Article polls on Vote.svc. Adding a vote carries no body, so it is a GET on the option.
 */
public interface VoteService {

    /**
     * Each call has a blocking form that returns the body and a Callback form that returns void,
     * on the same path. The blocking forms must run off the UI thread.
     */
    @GET("/{articleId}/options")
    VoteResult GetVoteOptions(@Path("articleId") String articleId);

    @GET("/{articleId}/options")
    void GetVoteOptions(@Path("articleId") String articleId, Callback<VoteResult> cb);

    /**
     * Void: a successful blocking call yields no value.
     */
    @GET("/vote/{voteOptionId}")
    Void AddVote(@Path("voteOptionId") String voteOptionId);

    @GET("/vote/{voteOptionId}")
    void AddVote(@Path("voteOptionId") String voteOptionId, Callback<Void> cb);

    @POST("/demographic")
    Void AddVoteDemographic(@Body VoteDemographicParam param);

    @POST("/demographic")
    void AddVoteDemographic(@Body VoteDemographicParam param, Callback<Void> cb);
}
