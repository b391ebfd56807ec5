/*
 * Holds a zone the user saved: its id, an optional custom name, the notification flag and the Zone
 * it refers to.
 */
package com.lanviro.loadshedding;

import app.StringUtils;

import com.miritix.services.Zone;

import java.util.UUID;

public class SavedZone {

    UUID savedZoneId;
    String savedZoneName;
    boolean notificationsEnabled;
    Zone zone;

    public UUID getSavedZoneId() {
        return savedZoneId;
    }

    public void setSavedZoneId(UUID savedZoneId) {
        this.savedZoneId = savedZoneId;
    }

    public String getSavedZoneName() {
        // An unset or empty name falls back to the zone's suburbs, and then to its zone name, so
        // zone must be set before this is called; for example, a zone with empty suburbs and name
        // Zone 4 gives Zone 4.
        return StringUtils.isEmpty(savedZoneName) ? (StringUtils.isNotEmpty(zone.getSuburbs())? zone.getSuburbs() : zone.getZoneName()): savedZoneName;
    }

    public void setSavedZoneName(String name) {
        savedZoneName = name;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }
}
