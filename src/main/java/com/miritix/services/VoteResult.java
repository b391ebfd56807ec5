/*
 * A Jackson bean for the response of VoteService.GetVoteOptions, read from the JSON keys
 * ArticleId, Question and Options. Each option is a nested VoteOption with its id, text and vote
 * count. Every field is boxed or a reference, so any key left out of the JSON reads back as null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/** An article's poll: its question and options, each with its vote count. */
public class VoteResult {

    @JsonProperty("ArticleId")
    private String _ArticleId;
    @JsonProperty("Question")
    private String _Question;
    /**
     * Null, not an empty list, when the JSON has no Options key, so check it before iterating.
     */
    @JsonProperty("Options")
    private ArrayList<VoteOption> _Options;

    public void setArticleId(String ArticleId) {
        this._ArticleId = ArticleId;
    }
    public String getArticleId() {
        return (this._ArticleId);
    }

    public void setQuestion(String Question) {
        this._Question = Question;
    }
    public String getQuestion() {
        return (this._Question);
    }

    public void setOptions(ArrayList<VoteOption> Options) {
        this._Options = Options;
    }
    public ArrayList<VoteOption> getOptions() {
        return (this._Options);
    }

    /**
     * Static, so Jackson can create options without an enclosing VoteResult.
     */
    public static class VoteOption {
        @JsonProperty("Id")
        private String _Id;
        @JsonProperty("Text")
        private String _Text;
        /**
         * Boxed, so a missing count is null; adding counts needs a null check, and a total of 0
         * must not be used as a divisor.
         */
        @JsonProperty("Votes")
        private Integer _Votes;

        public void setId(String Id) {
            this._Id = Id;
        }
        public String getId() {
            return (this._Id);
        }

        public void setText(String Text) {
            this._Text = Text;
        }
        public String getText() {
            return (this._Text);
        }

        public void setVotes(Integer Votes) {
            this._Votes = Votes;
        }
        public Integer getVotes() {
            return (this._Votes);
        }
    }
}
