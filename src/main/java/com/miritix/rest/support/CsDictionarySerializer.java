/*
 * Writes a HashMap as a JSON array of {"Key": ..., "Value": ...} objects, the shape
 * CsDictionaryDeserializer reads back. Each entry is copied into a KeyValuePair, and the resulting
 * list is handed to the generator to serialize.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializes a Java HashMap object into an C# IDictionary object.
 */
public class CsDictionarySerializer extends StdScalarSerializer<HashMap> {

	/**
	 * Registers HashMap as the type this serializer handles.
	 */
	public CsDictionarySerializer() {
		super(HashMap.class);
	}

	@Override
	public void serialize(HashMap map, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
	throws IOException, JsonProcessingException {
		// Specify how to serialize each HashMap into a list of KeyValuePairs.
		ArrayList<KeyValuePair> valuePairs = new ArrayList<>(map.size());
		// The loop follows HashMap iteration order, so the array is not in insertion order, and an
		// empty map writes [].
		for (Object key : map.keySet()) {
			KeyValuePair valuePair = new KeyValuePair();
			valuePair.Key = key;
			valuePair.Value = map.get(key);
			valuePairs.add(valuePair);
		}
		jsonGenerator.writeObject(valuePairs);
	}

	public static class KeyValuePair {
		public Object Key;
		public Object Value;
	}
}
