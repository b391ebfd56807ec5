/*
 * Adds a list of supplier-specific stage overrides to StageResult and a helper that selects the
 * overrides for one supplier.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class StageWithSupplierOverridesResult extends StageResult {
	@JsonProperty("SupplierOverrides")
	private ArrayList<SupplierStage> _SupplierOverrides;

	public void setSupplierOverrides(ArrayList<SupplierStage> supplierOverrides) {
		_SupplierOverrides = supplierOverrides;
	}

	public ArrayList<SupplierStage> getSupplierOverrides() {
		return _SupplierOverrides;		
	}
	
	/**
	 * Builds a new list of the overrides whose supplier id equals supplierID, keeping their
	 * original order. For example, overrides for suppliers 1, 2 and 1 with supplierID 1 give the
	 * first and third. The result is empty when none match. The stored list and every element's
	 * supplier id must be non-null before this is called.
	 */
	public ArrayList<SupplierStage> getSupplierOverrides(int supplierID) {
		ArrayList<SupplierStage> toReturn = new ArrayList<SupplierStage>();
		for (SupplierStage ss : _SupplierOverrides) {
			if (ss.getSupplierId().equals(supplierID)) {
				toReturn.add(ss);
			}
		}
		return toReturn;		
	}
	
}
