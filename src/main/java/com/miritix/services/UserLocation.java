/*
 * A user's named location, tied to one zone by ZoneId and mapped to the JSON keys UserId, ZoneId
 * and Name.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserLocation {

    @JsonProperty("UserId")
    private String _UserId;
    /**
     * Boxed, so a location sent without a zone key has null here, not 0.
     */
    @JsonProperty("ZoneId")
    private Integer _ZoneId;
    @JsonProperty("Name")
    private String _Name;

    public void setUserId(String UserId) {
        this._UserId = UserId;
    }
    public String getUserId() {
        return (this._UserId);
    }

    public void setZoneId(Integer ZoneId) {
        this._ZoneId = ZoneId;
    }
    public Integer getZoneId() {
        return (this._ZoneId);
    }

    public void setName(String Name) {
        this._Name = Name;
    }
    public String getName() {
        return (this._Name);
    }
}
