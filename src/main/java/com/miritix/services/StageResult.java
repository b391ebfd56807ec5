/*
 * Current stage, next stage and the DateUTC at which the next stage starts. Jackson fills these
 * from capitalised keys, converting the stage values through Stage.fromString.
 * StageWithSupplierOverridesResult extends this type.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StageResult {
    public void setCurrentStage(Stage stage) {
        _CurrentStage = stage;
    }

    public Stage getCurrentStage() {
        return _CurrentStage;
    }

    public void setNextStage(Stage stage) {
        _NextStage = stage;
    }

    public Stage getNextStage() {
        return _NextStage;
    }

    public void setNextStageStartTime(DateUTC nextStageStartTime) {
        _NextStageStartTime = nextStageStartTime;
    }

    public DateUTC getNextStageStartTime() {
        return _NextStageStartTime;
    }
    @JsonProperty("CurrentStage")
    private Stage _CurrentStage;
    @JsonProperty("NextStage")
    private Stage _NextStage;
    /**
     * Boxed reference, so it stays null when the payload has no NextStageStartTime key.
     */
    @JsonProperty("NextStageStartTime")
    private DateUTC _NextStageStartTime;
}
