/*
 * Builds a Retrofit client proxy for a given interface and base URL. Each call creates a fresh
 * Jackson ObjectMapper with custom HashMap serializers, lenient unknown-property handling and
 * enum-by-toString settings. The mapper is wrapped in a JacksonConverter, and an interceptor adds
 * fixed app headers to every request.
 */
package com.miritix.rest;

import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.miritix.rest.support.JacksonConverter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.HashMap;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RestUtil {

    

    public static <T> T restService(String url, Class<T> clazz) {
        
        // HashMap values go through the CsDictionary deserializer and serializer pair in both
        // directions.
        SimpleModule mod = new SimpleModule()
                .addDeserializer(HashMap.class, new CsDictionaryDeserializer())
                .addSerializer(HashMap.class, new CsDictionarySerializer());
    
        // Unknown JSON properties are ignored instead of failing. Enums are both written and read
        // via toString, so client and server must agree on those string values.
        ObjectMapper mapper = new ObjectMapper().registerModule(mod)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
                ;
        
        // The FULL log level logs request and response headers and bodies, including the headers
        // added below.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setConverter(new JacksonConverter(mapper))
                .setRequestInterceptor(new RequestInterceptor() {
                    // Runs for every request made through the returned proxy and adds the same
                    // three header values each time.
                    @Override
                    public void intercept(RequestInterceptor.RequestFacade req) {
                        req.addHeader("App-Name", "Android_Test");
                        req.addHeader("App-Version", "123");
                        req.addHeader("Validation-Key", "YOUR_VALIDATION_KEY");
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        return adapter.create(clazz);    
    }
    
}
