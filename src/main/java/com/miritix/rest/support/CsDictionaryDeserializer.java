/*
 * Rebuilds a HashMap from JSON written as an array of objects with "Key" and "Value" members, the
 * shape CsDictionarySerializer writes. Jackson binds the whole array to a list of KeyValuePair,
 * and each pair is then copied into a new map, so an empty array gives an empty map.
 */
package com.miritix.rest.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
  * Deserializes an C# IDictionary object into a Java HashMap object.
  */
 public class CsDictionaryDeserializer extends JsonDeserializer<HashMap> {
	 

	 @Override
	 public HashMap deserialize(JsonParser parser, DeserializationContext context)
	 throws IOException, JsonProcessingException {
		 // Specify how to deserialize each KeyValuePair.
		 HashMap map = new HashMap<>();
		 ArrayList<KeyValuePair> valuePairs = (ArrayList<KeyValuePair>)parser.readValueAs(new TypeReference<ArrayList<KeyValuePair>>() {});
		 for (KeyValuePair pair : valuePairs) {
			 // Pairs with equal keys overwrite each other, so the last one in the array wins.
			 map.put(pair.Key,pair.Value);
		 }
		 return map;
	 }
 
	 /**
	  * The public fields named Key and Value give the capitalized JSON member names, and as Object
	  * they take whatever type Jackson picks for untyped JSON.
	  */
	 public static class KeyValuePair {
		 public Object Key;
		 public Object Value;
	 }
 }
