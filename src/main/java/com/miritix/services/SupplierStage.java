/*
 * A Jackson bean whose four fields map to capitalised JSON keys. Each field stays null until its
 * key is read.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A supplier's own stage (a number, as Stage.value()) over a time that overrides the national stage. */
public class SupplierStage {

    @JsonProperty("SupplierId")
    private Integer _SupplierId;
    /**
     * Boxed, so a missing stage is null rather than 0, and unboxing it needs a null check first.
     */
    @JsonProperty("Stage")
    private Integer _Stage;
    /**
     * Start and end are both DateUTC values and are null when the JSON leaves them out.
     */
    @JsonProperty("StartTime")
    private DateUTC _StartTime;
    @JsonProperty("EndTime")
    private DateUTC _EndTime;

    public void setSupplierId(Integer SupplierId) {
        this._SupplierId = SupplierId;
    }
    public Integer getSupplierId() {
        return (this._SupplierId);
    }

    public void setStage(Integer Stage) {
        this._Stage = Stage;
    }
    public Integer getStage() {
        return (this._Stage);
    }

    public void setStartTime(DateUTC StartTime) {
        this._StartTime = StartTime;
    }
    public DateUTC getStartTime() {
        return (this._StartTime);
    }

    public void setEndTime(DateUTC EndTime) {
        this._EndTime = EndTime;
    }
    public DateUTC getEndTime() {
        return (this._EndTime);
    }
}
