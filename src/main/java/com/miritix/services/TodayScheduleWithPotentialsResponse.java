package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/** Today's outages of a zone at the stage in force, and those that the next stage up would add. Either list may be null. */
public class TodayScheduleWithPotentialsResponse {

    /**
     * The getters return the stored lists, null included, so check before iterating.
     */
    @JsonProperty("ScheduledOutages")
    private ArrayList<CalenderEntry> _ScheduledOutages;
    @JsonProperty("PotentialOutages")
    private ArrayList<CalenderEntry> _PotentialOutages;

    /**
     * Setters keep the list passed in, not a copy, so later edits by the caller show here.
     */
    public void setScheduledOutages(ArrayList<CalenderEntry> ScheduledOutages) {
        this._ScheduledOutages = ScheduledOutages;
    }
    public ArrayList<CalenderEntry> getScheduledOutages() {
        return (this._ScheduledOutages);
    }

    public void setPotentialOutages(ArrayList<CalenderEntry> PotentialOutages) {
        this._PotentialOutages = PotentialOutages;
    }
    public ArrayList<CalenderEntry> getPotentialOutages() {
        return (this._PotentialOutages);
    }
}
