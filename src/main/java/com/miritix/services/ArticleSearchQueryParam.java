/*
 * Parameters for an article search: a search term, a list of Filter criteria, a date range, paging
 * and a site name. Each is bound to a JSON member through @JsonProperty on its private field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ArticleSearchQueryParam 
{
    @JsonProperty(value="FilterCriteria")
    private ArrayList<Filter> _FilterCriteria;

    /**
     * FromDate and ToDate are kept as strings, and this class neither parses them nor checks that
     * FromDate comes before ToDate.
     */
    @JsonProperty(value="FromDate")
    private String _FromDate;

    @JsonProperty(value="PageNumber")
    private Integer _PageNumber;

    @JsonProperty(value="PageSize")
    private Integer _PageSize;

    @JsonProperty(value="SearchTerm")
    private String _SearchTerm;

    @JsonProperty(value="ToDate")
    private String _ToDate;

    /**
     * This member is spelled "siteName" in lower camel case, unlike the other members here and
     * unlike "SiteName" in ArticleInfoParam, so the JSON must use this exact spelling.
     */
    @JsonProperty(value="siteName")
    private String _siteName;

    public void setSearchTerm(String value) { _SearchTerm = value; }
    public String getSearchTerm() { return _SearchTerm; }
    public void setFilterCriteria(ArrayList<Filter> value) { _FilterCriteria = value; }
    public ArrayList<Filter> getFilterCriteria() { return _FilterCriteria; }
    public void setPageSize(Integer value) { _PageSize = value; }
    public Integer getPageSize() { return _PageSize; }
    public void setPageNumber(Integer value) { _PageNumber = value; }
    public Integer getPageNumber() { return _PageNumber; }
    public void setFromDate(String value) { _FromDate = value; }
    public String getFromDate() { return _FromDate; }
    public void setToDate(String value) { _ToDate = value; }
    public String getToDate() { return _ToDate; }
    public void setSiteName(String value) { _siteName = value; }
    public String getSiteName() { return _siteName; }
}
