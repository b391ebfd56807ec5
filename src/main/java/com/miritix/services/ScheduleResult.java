/*
 * Top-level schedule response pairing a list of ScheduleDay values with the StageEntry display
 * names for stages. Jackson fills both lists from the Schedule and Stages keys.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ScheduleResult {
    public void setSchedule(ArrayList<ScheduleDay> schedule) {
        _Schedule = schedule;
    }

    public ArrayList<ScheduleDay> getSchedule() {
        return _Schedule;
    }

    public void setStages(ArrayList<StageEntry> stages) {
        _Stages = stages;
    }

    public ArrayList<StageEntry> getStages() {
        return _Stages;
    }

    @JsonProperty("Schedule")
    private ArrayList<ScheduleDay> _Schedule;
    @JsonProperty("Stages")
    private ArrayList<StageEntry> _Stages;
}
