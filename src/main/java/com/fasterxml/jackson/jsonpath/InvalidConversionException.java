/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.fasterxml.jackson.jsonpath;

public class InvalidConversionException extends RuntimeException {
    public InvalidConversionException(String message) {
        super(message);
    }
}
