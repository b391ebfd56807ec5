/*
 * A Jackson bean for one zone, holding its id, name, supplier and place fields from capitalised
 * JSON keys. Identity rests on ZoneId alone, since equals and hashCode both use only it. In sets
 * and map keys, two zones with the same id but different names therefore collide, and zones with
 * null ids are all equal to one another.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/** A load-shedding zone of a supplier. Two zones are equal when their ZoneId is. */
public class Zone {

    @JsonProperty("ZoneId")
    private Integer _ZoneId;
    @JsonProperty("ZoneName")
    private String _ZoneName;
    @JsonProperty("SupplierId")
    private Integer _SupplierId;
    @JsonProperty("SupplierName")
    private String _SupplierName;
    /**
     * A single string, not a list; getSuburbs gives an empty string when it is null.
     */
    @JsonProperty("Suburbs")
    private String _Suburbs;
    @JsonProperty("MainPlaceName")
    private String _MainPlaceName;
    @JsonProperty("ProvinceName")
    private String _ProvinceName;

    public void setZoneId(Integer ZoneId) {
        this._ZoneId = ZoneId;
    }
    public Integer getZoneId() {
        return (this._ZoneId);
    }

    public void setZoneName(String ZoneName) {
        this._ZoneName = ZoneName;
    }
    public String getZoneName() {
        return (this._ZoneName);
    }

    public void setSupplierId(Integer SupplierId) {
        this._SupplierId = SupplierId;
    }
    public Integer getSupplierId() {
        return (this._SupplierId);
    }

    public void setSupplierName(String SupplierName) {
        this._SupplierName = SupplierName;
    }
    public String getSupplierName() {
        return (this._SupplierName);
    }

    public void setSuburbs(String Suburbs) {
        this._Suburbs = Suburbs;
    }
    public String getSuburbs() {
        // Returns empty rather than null, so callers can call contains or split without a check;
        // the field itself stays null.
        return (this._Suburbs != null ? this._Suburbs : "");
    }

    public void setMainPlaceName(String MainPlaceName) {
        this._MainPlaceName = MainPlaceName;
    }
    public String getMainPlaceName() {
        return (this._MainPlaceName);
    }

    public void setProvinceName(String ProvinceName) {
        this._ProvinceName = ProvinceName;
    }
    public String getProvinceName() {
        return (this._ProvinceName);
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two null ids as equal. instanceof also accepts subclass instances.
        return o instanceof Zone && Objects.equals(_ZoneId, ((Zone) o)._ZoneId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals; a null id hashes to 0.
        return Objects.hashCode(_ZoneId);
    }

    @Override
    public String toString() {
        // Null fields print as 'null', for example 'Zone 12 null (null)' before the names are set.
        return "Zone " + _ZoneId + " " + _ZoneName + " (" + _SupplierName + ")";
    }
}
