/*
 * Pairs a Stage with its display name. Jackson reads the Stage key through Stage.fromString, so
 * either a name or a numeric code is accepted.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StageEntry {
    public void setStage(Stage stage) {
        _Stage = stage;
    }

    public Stage getStage() {
        return _Stage;
    }

    public void setDisplayName(String displayName) {
        _DisplayName = displayName;
    }

    public String getDisplayName() {
        return _DisplayName;
    }

    @JsonProperty("Stage")
    private Stage _Stage;
    @JsonProperty("DisplayName")
    private String _DisplayName;
}
