package com.miritix.rest.support;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Retrofit's Jackson converter over the app's mapper.
 */
public class JacksonConverter extends retrofit.converter.JacksonConverter {

    /**
     * The mapper is passed on as given, so its settings apply to every body this converter reads
     * or writes.
     */
    public JacksonConverter(ObjectMapper mapper) {
        super(mapper);
    }
}
