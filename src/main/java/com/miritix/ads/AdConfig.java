/*
 * Holds the ad configuration: a root zone prefix, and a map from zone keys to ad unit ids that
 * AdManager reads through its getters.
 */
package com.miritix.ads;

import java.util.Map;

public class AdConfig {
    String rootAdZone = "";
    public Map<String, String> zones;

    public String getRootAdZone() {
        return rootAdZone;
    }

    public void setRootAdZone(String rootAdZone) {
        this.rootAdZone = rootAdZone;
    }

    public void setZones(Map<String,String> zones) {
        this.zones = zones;
    }
    /**
     * Returns null when the key is not in the map.
     */
    public String getZoneFor( String adZone ) {
        return zones.get(adZone);
    }

    public Map<String,String> getZones() {
        return zones;
    }
}
