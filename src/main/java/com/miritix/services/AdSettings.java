/*
 * Jackson data holder for the single "dfpZone" JSON member, bound to a private field with a getter
 * and setter.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class AdSettings 
{
    @JsonProperty(value="dfpZone")
    private String _dfpZone;

    public void setDfpZone(String value) { _dfpZone = value; }
    public String getDfpZone() { return _dfpZone; }
}
