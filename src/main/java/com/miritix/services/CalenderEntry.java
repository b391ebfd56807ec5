/*
 * Carries one calendar entry as Jackson maps it from JSON. Each field is bound by its capitalised
 * @JsonProperty name, such as "ZoneId" or "StartTime", and is read and written through a plain
 * getter and setter that do no checks or conversions.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CalenderEntry {

    @JsonProperty("ZoneId")
    private Integer _ZoneId;
    @JsonProperty("Stage")
    private Stage _Stage;
    /**
     * Supplier is a primitive int, unlike the boxed fields around it, so an entry whose JSON has
     * no "Supplier" reads as 0 rather than null.
     */
    @JsonProperty("Supplier")
    private int _Supplier;
    @JsonProperty("StageDisplayName")
    private String _StageDisplayName;
    /**
     * Date, StartTime and EndTime stay as DateUTC wrappers around an ISO8601 string.
     * DateUTC.getDate() turns one into a java.util.Date and gives null when the string is empty or
     * does not parse.
     */
    @JsonProperty("Date")
    private DateUTC _Date;
    @JsonProperty("StartTime")
    private DateUTC _StartTime;
    @JsonProperty("EndTime")
    private DateUTC _EndTime;

    public void setZoneId(Integer ZoneId){
        this._ZoneId = ZoneId;
    }
    public Integer getZoneId(){
        return(this._ZoneId);
    }

    public void setStage(Stage Stage){
        this._Stage = Stage;
    }
    public Stage getStage(){
        return(this._Stage);
    }

    public int getSupplier() {
        return _Supplier;
    }

    public void setSupplier(int SupplierID) {
        _Supplier = SupplierID;
    }

    public void setStageDisplayName(String StageDisplayName){
        this._StageDisplayName = StageDisplayName;
    }
    public String getStageDisplayName(){
        return(this._StageDisplayName);
    }

    public void setDate(DateUTC Date){
        this._Date = Date;
    }
    public DateUTC getDate(){
        return(this._Date);
    }

    public void setStartTime(DateUTC StartTime){
        this._StartTime = StartTime;
    }
    public DateUTC getStartTime(){
        return(this._StartTime);}

    public void setEndTime(DateUTC EndTime) { this._EndTime = EndTime; }
    public DateUTC getEndTime(){
        return(this._EndTime);
    }
}
