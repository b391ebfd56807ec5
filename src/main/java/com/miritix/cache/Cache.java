/*
 * Two-tier key/value cache: a 20-entry in-memory LRU of live objects in front of a SQL table of
 * serialized text reached through SqlCache. add writes both tiers independently. get checks memory
 * first, then the table, deserializing a table hit and copying it into memory, while getNoExpire
 * reads the table without deleting stale rows. Expiry compares an age in milliseconds against a
 * stale time, with -1 meaning never.
 */
package com.miritix.cache;

import android.support.v4.util.LruCache;

import app.StringUtils;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.miritix.app.App;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.util.List;
import java.util.Locale;

/**
 * The cache. Holds data in the memcache and the sql cache. It also provides
 * key-generation and some clean-up functions.
 */
public class Cache
{
	public static class Key
	{
		Object[] parts;

		public Key(Object... keys)
		{
			this.parts = keys;
		}

		@Override
		public String toString()
		{
			return StringUtils.join("-", parts).toLowerCase(Locale.ENGLISH).replace("[^a-z0-9_-]", "-");
		}
	}

	static Object sqlCleanupLock = new Object();
	static LruCache<String, Entry> memCache;
	static
	{
		// LruCache's default sizing counts entries, so the 21st put evicts the least recently used
		// one.
		memCache = new LruCache<String, Entry>(20);
	}

	public static synchronized void cleanSqlCache()
	{
		synchronized(sqlCleanupLock)
		{
			try
			{
				App.log().info(Cache.class, "flushing old cache..");
				List<Model> deleted = new Delete().from(CacheEntry.class)
						.where("Duration <> ? and Created + Duration < ?", -1L, System.currentTimeMillis()).execute();
				App.log().info(Cache.class, "deleted old cache entries: %s",
						deleted != null ? deleted.size() : 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean exists(String key)
	{
		// A memory entry counts whatever its age; the SQL check goes through SqlCache.get, which
		// deletes an expired row as a side effect.
		return memCache.get(key) != null || SqlCache.get(key) != null;
	}

	public static void add(String key, Object mem, String file, long staleTime)
	{
		App.log().debug(Cache.class, "adding to cache " + key);
		// Each tier has its own try, so a failure in memory does not stop the SQL write; a null
		// file stores in memory only.
		try {
		    if(!App.isFeaturePhone()){
	            Entry e = new Entry();
	            e.lastUpdate = System.currentTimeMillis();
	            e.memCache = mem;
	            e.staleTime = staleTime;
	            memCache.put(key,  e);
	        }
		} catch(Throwable ex){
		    App.log().error(Cache.class, ex);
		}

		try {
		if (file != null)
			SqlCache.put(key, file, staleTime);
		} catch(Throwable ex){
		    App.log().error(Cache.class, ex);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Class<T> clazz)
	{
		return get(key, clazz, null, null);
	}
	
	
	@SuppressWarnings("unchecked")
    public static <T> T get(String key, JavaType clazz)
    {
        return (T) get(key, null, clazz, null);
    }
	@SuppressWarnings("unchecked")
    public static <T> T get(String key, TypeReference type)
    {
        return (T) get(key, null, null, type);
    }

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, Class<T> clazz, JavaType type, TypeReference typeRef)
	{
		try {
			Entry entry = memCache.get(key);
			if (entry != null)
			{
				// Example: lastUpdate 1000 and staleTime 500 is fresh at 1400 (1500 >= 1400), but
				// at 1600 the entry is dropped and the lookup falls through to SQL.
				if(entry.staleTime == -1 || (entry.lastUpdate + entry.staleTime >= System.currentTimeMillis()))
				{
					App.log().debug(Cache.class, "mem cache hit " + key);
					return (T) entry.memCache;
				}
				
				memCache.remove(key);
			}

			CacheEntry fileEntry = SqlCache.get(key);
			if (fileEntry != null)
			{
				T t = null;
				// clazz wins over type; a non-null typeRef then deserializes the text again and
				// its result replaces either.
				if (clazz != null)
					t = App.deserialize(fileEntry.data, clazz);
				else if (type != null)
				    t = App.deserialize(fileEntry.data, type);
				
				T result = t;
				if(typeRef != null)
				    result = App.deserialize(fileEntry.data, typeRef);
					
				App.log().debug(Cache.class, "file cache hit " + key);
				// Promotes the row into memory, stamped with the row's Created time.
				Entry e = new Entry();
				e.lastUpdate = fileEntry.created;
				e.memCache = result;
				memCache.put(key, e);
				
				return result;
			}
		}
		catch (Throwable t)
		{
			// Any failure, including a failed deserialize, is logged and reported as a miss
			// (null).
			App.log().error(Cache.class, t);
		}

		App.log().debug(Cache.class, "cache miss " + key);
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getNoExpire(String key, Class<T> clazz,  JavaType type, TypeReference typeRef)
	{		
		try {
			Entry e = memCache.get(key);
			if (e != null && (e.lastUpdate + e.staleTime >= System.currentTimeMillis()))
			{
				App.log().debug(Cache.class, "mem cache hit " + key);
				return (T) e.memCache;
			}

			// Unlike get, an expired row is neither deleted nor copied into memory, and only the
			// first non-null hint of clazz, type and typeRef is used.
			CacheEntry fileEntry = SqlCache.getNoExpire(key);
			if (fileEntry != null)
			{
				T t = null;
				if (clazz != null)
					t =  App.deserialize(fileEntry.data, clazz);
				else if (type != null)
					t = App.deserialize(fileEntry.data, type);
				else if(typeRef != null)
					t = App.deserialize(fileEntry.data, typeRef);
				
				App.log().debug(Cache.class, "file cache hit " + key);
				return t;
			}
		}
		catch (Throwable t)
		{
			App.log().error(Cache.class, t);
		}

		App.log().debug(Cache.class, "cache miss " + key);
		return null;
	}

	public static String key(Object... parts)
	{
		// Joins the parts, lowercases with the English locale, turns slashes into hyphens and
		// drops spaces; joined text "Top News/Sports" ends as "topnews-sports".
		return StringUtils.join("-", parts).toLowerCase(Locale.ENGLISH).replace("/", "-")
				.replace("[^a-z0-9_-]", "-").replace(" ", "");
	}

	public static void clearMemCache()
	{
		if (memCache != null)
		{
			try
			{
				memCache.evictAll();
			}
			catch (Exception e)
			{
				App.log().error(App.instance(), e);
			}
		}
	}
	
	public static Object remove(String key)
	{
		Object removed = null;
		if (memCache != null)
			removed = memCache.remove(key);

		// Returns the removed memory Entry wrapper, not the cached value, or null when memory held
		// nothing; the SQL row is deleted either way.
		SqlCache.remove(key);
		return removed;
	}

	static class Entry
	{
		/**
		 * Milliseconds after lastUpdate during which get still serves the entry; -1 means no
		 * limit.
		 */
		public long staleTime;
		long lastUpdate = 0;
		Object memCache;
	}
}
