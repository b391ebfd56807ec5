/*
 * A field-and-value pair of strings that Jackson maps to the JSON keys Field and Value.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Filter {

    /**
     * The annotations tie the capitalised JSON keys to these underscored fields.
     */
    @JsonProperty("Field")
    private String _Field;
    @JsonProperty("Value")
    private String _Value;

    public void setField(String Field) {
        this._Field = Field;
    }
    public String getField() {
        return (this._Field);
    }

    public void setValue(String Value) {
        this._Value = Value;
    }
    public String getValue() {
        return (this._Value);
    }
}
