/*
 * Generic page envelope for JSON responses. Jackson maps the pageNo, pageSize, totalEntities and
 * Entities keys onto the annotated private fields. Callers read and replace those values through
 * getters and setters that store and return the same references without checks.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class EntityList <T>{
    public void setPageNo(Integer pageNo) {
        _pageNo = pageNo;
    }

    public Integer getPageNo() {
        return _pageNo;
    }

    public void setPageSize(Integer pageSize) {
        _pageSize = pageSize;
    }

    public Integer getPageSize() {
        return _pageSize;
    }

    public void setTotalEntities(Integer totalEntities) {
        _totalEntities = totalEntities;
    }

    public Integer getTotalEntities() {
        return _totalEntities;
    }

    public void setEntities(ArrayList<T> entities) {
        _Entities = entities;
    }

    public ArrayList<T> getEntities() {
        return _Entities;
    }

    @JsonProperty("pageNo")
    private Integer _pageNo;
    @JsonProperty("pageSize")
    private Integer _pageSize;
    @JsonProperty("totalEntities")
    private Integer _totalEntities;
    /**
     * This key starts with a capital E, while the other three keys in this class are lower camel
     * case.
     */
    @JsonProperty("Entities")
    private ArrayList<T> _Entities;
}
