/*
 * Request holder naming an article by UUID plus the page number and page size wanted. Jackson
 * serializes the fields under the capitalised keys ArticleId, PageNumber and PageSize. The
 * accessors only copy values in and out.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class LiveUpdateArticleParam {
        /**
         * UUID typed, so Jackson writes it in standard UUID string form.
         */
        @JsonProperty("ArticleId")
        private UUID _ArticleId;
        @JsonProperty("PageNumber")
        private Integer _PageNumber;
        @JsonProperty("PageSize")
        private Integer _PageSize;

        public void setPageSize(Integer PageSize) {
            this._PageSize = PageSize;
        }

        public Integer getPageSize() {
            return this._PageSize;
        }

        public void setPageNumber(Integer PageNumber) {
            this._PageNumber = PageNumber;
        }

        public Integer getPageNumber() {
            return this._PageNumber;
        }

        public void setArticleId(UUID ArticleId) {
            this._ArticleId = ArticleId;
        }

        public UUID getArticleId() {
            return this._ArticleId;
        }
    }
