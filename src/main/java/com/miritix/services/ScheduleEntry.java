/*
 * One time slot in a schedule day. It holds a start and end DateUTC, one Boolean flag for each of
 * stages one to four, and the owning supplier id. Jackson fills these from capitalised JSON keys,
 * and the accessors pass them through unchanged.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScheduleEntry {
    public void setStartTime(DateUTC startTime) {
        _StartTime = startTime;
    }

    public DateUTC getStartTime() {
        return _StartTime;
    }

    public void setEndTime(DateUTC endTime) {
        _EndTime = endTime;
    }

    public DateUTC getEndTime() {
        return _EndTime;
    }

    public void setStage1(Boolean stage1) {
        _Stage1 = stage1;
    }

    public Boolean getStage1() {
        return _Stage1;
    }

    public void setStage2(Boolean stage2) {
        _Stage2 = stage2;
    }

    public Boolean getStage2() {
        return _Stage2;
    }

    public void setStage3(Boolean stage3) {
        _Stage3 = stage3;
    }

    public Boolean getStage3() {
        return _Stage3;
    }

    public void setStage4(Boolean stage4) {
        _Stage4 = stage4;
    }

    public Boolean getStage4() {
        return _Stage4;
    }

    public void setSupplierId(Integer supplierId) {
        _SupplierId = supplierId;
    }

    public Integer getSupplierId() {
        return _SupplierId;
    }

    @JsonProperty("StartTime")
    private DateUTC _StartTime;
    @JsonProperty("EndTime")
    private DateUTC _EndTime;
    /**
     * The four stage flags are separate boxed Booleans, so several can be true at once. A flag
     * missing from the payload reads as null, not false.
     */
    @JsonProperty("Stage1")
    private Boolean _Stage1;
    @JsonProperty("Stage2")
    private Boolean _Stage2;
    @JsonProperty("Stage3")
    private Boolean _Stage3;
    @JsonProperty("Stage4")
    private Boolean _Stage4;
    /**
     * Also present on ScheduleDay. This class does not check that the two ids agree.
     */
    @JsonProperty("SupplierId")
    private Integer _SupplierId;
}
