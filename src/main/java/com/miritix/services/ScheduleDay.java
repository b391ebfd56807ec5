/*
 * One day of a load-shedding schedule. Jackson fills the date, the ordered ScheduleEntry list and
 * the supplier id from capitalised JSON keys. ScheduleResult holds a list of these days.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ScheduleDay {
    public void setDate(DateUTC date) {
        _Date = date;
    }

    public DateUTC getDate() {
        return _Date;
    }

    public void setEntries(ArrayList<ScheduleEntry> entries) {
        _Entries = entries;
    }

    public ArrayList<ScheduleEntry> getEntries() {
        return _Entries;
    }

    public void setSupplierId(Integer supplierId) {
        _SupplierId = supplierId;
    }

    public Integer getSupplierId() {
        return _SupplierId;
    }

    /**
     * DateUTC must itself be deserializable by Jackson from whatever form the Date key carries.
     */
    @JsonProperty("Date")
    private DateUTC _Date;
    @JsonProperty("Entries")
    private ArrayList<ScheduleEntry> _Entries;
    @JsonProperty("SupplierId")
    private Integer _SupplierId;
}
