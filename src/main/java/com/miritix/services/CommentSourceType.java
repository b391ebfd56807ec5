/*
 * Lists the places a comment can come from, each constant with a fixed int code. fromInt and
 * fromString map codes and names back to constants, and toString writes out the code.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum CommentSourceType {
	Web(0),
    Mobile(1),
    News24iPhoneApp(2),
    News24iPadApp(3),
	News24MobileSite(4),
    News24AndroidApp(5),
    News24BlackberryApp(6),
    News24WindowsPhoneApp(7),
    Food24iPhoneApp(8);

    private final int _value;

    CommentSourceType(Integer Value) {
        this._value = Value;
    }

    public int value() {
        return(this._value);
    }

    /**
     * Scans values() in order. A code with no constant, such as 9, throws IllegalArgumentException
     * rather than returning null.
     */
    public static CommentSourceType fromInt(int val) {
        for (CommentSourceType entry : values()) {
            if (val == entry.value()) {
                return(entry);
            }
        }

        throw new IllegalArgumentException();
    }

    // Accepts either the constant name or its numeric value
    @JsonCreator
    public static CommentSourceType fromString(String val) {
        for (CommentSourceType entry : values()) {
            if (entry.name().equalsIgnoreCase(val)) {
                return(entry);
            }
        }

        // Falls back to a numeric code, so "5" gives News24AndroidApp. A non-number, an unknown
        // code or null all end in IllegalArgumentException, because parseInt fails on null.
        try {
            return(fromInt(Integer.parseInt(val)));
        }
        catch(Exception e){
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        // Returns the code, so Mobile prints as "1" and not as its name.
        return("" + _value);
    }
}
