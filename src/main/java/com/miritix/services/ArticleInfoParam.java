/*
 * Parameters for requesting one page of articles by category and site, bound to the capitalized
 * JSON members "PageSize", "PageNumber", "Category" and "SiteName".
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class ArticleInfoParam 
{
    /**
     * The page values are stored as given, with no range check, and stay null when absent.
     */
    @JsonProperty(value="PageSize")
    private Integer _PageSize;

    @JsonProperty(value="PageNumber")
    private Integer _PageNumber;

    @JsonProperty(value="Category")
    private String _Category;

    @JsonProperty(value="SiteName")
    private String _SiteName;

    public void setPageSize(Integer value) { _PageSize = value; }
    public Integer getPageSize() { return _PageSize; }
    public void setPageNumber(Integer value) { _PageNumber = value; }
    public Integer getPageNumber() { return _PageNumber; }
    public void setCategory(String value) { _Category = value; }
    public String getCategory() { return _Category; }
    public void setSiteName(String value) { _SiteName = value; }
    public String getSiteName() { return _SiteName; }
}
