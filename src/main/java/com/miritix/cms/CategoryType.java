package com.miritix.cms;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates the differing types of categories. Corresponds to the types supported by the 
 * CMS web services.
 * 
 */
public enum CategoryType
{
	Article,
	Multimedia,
	Search,
	KeywordSearch;
	
    /**
     * Matching is case-insensitive: "keywordsearch" maps to KeywordSearch. Unknown names return
     * null, and a null argument throws.
     */
    @JsonCreator
	public static CategoryType forValue(String v)
    {
        return types.get(v.toLowerCase());
    }

    /**
     * The map is filled from values() in the static block, using lower-cased names as keys.
     */
    static Map<String, CategoryType> types = new HashMap<String, CategoryType>();
    
	static {
	    CategoryType types[] = CategoryType.values();
	    for (CategoryType t : types)
        {
            CategoryType.types.put(t.toString().toLowerCase(), t);
        }
	}
}
