/*
 * A supplier's id and name, read from the JSON keys SupplierId and SupplierName.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Supplier {

    /**
     * Boxed Integer, so a supplier sent without an id keeps null rather than 0.
     */
    @JsonProperty("SupplierId")
    private Integer _SupplierId;
    @JsonProperty("SupplierName")
    private String _SupplierName;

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
}
