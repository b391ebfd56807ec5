/*
 * Adapts the REST layer's cache interface onto the static Cache class, so each call here is a thin
 * delegate plus a debug log line. Writes store the live object in memory and its App.serialize
 * text in the SQL table. Reads pass whatever type hint the caller has to Cache's matching lookup.
 */
package com.miritix.cache;

import app.Callback;

import com.miritix.app.App;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

public class AndroidRestCache implements com.miritix.rest.Cache
{
	@Override
	public boolean add(String key, Object objectToCache, long staleTime)
	{
		// The log call dereferences objectToCache, so a null object throws here before anything is
		// stored; staleTime is in milliseconds, with -1 meaning no expiry.
		App.log().debug(this, "add %s %s", key, objectToCache.getClass());
		// The serialized text lets the SQL row outlive the memory tier, which hands back the same
		// instance until it is evicted or stale.
		Cache.add(key, objectToCache, App.serialize(objectToCache), staleTime);
		return true;
	}
	
	@Override
    public boolean add(String key, Object objectToCache, int cacheType, long staleTime) 
	{
	    App.log().debug(this, "add %s %s", key, objectToCache.getClass());
        Cache.add(key, objectToCache, App.serialize(objectToCache), staleTime);
        return true;
    }

	@Override
	public <T> T get(String key, Class<?> deserializeAs)
	{
		App.log().debug(this, "get %s %s", key, deserializeAs);
		// Unchecked cast: the caller's T must match what was stored or what deserializeAs
		// produces, or a ClassCastException appears at the call site.
		return (T) Cache.get(key, deserializeAs);
	}
	@Override
    public <T> T get(String key, JavaType deserializeType) 
	{
        App.log().debug(this, "get %s %s", key, deserializeType);
        return Cache.get(key, deserializeType);
    }

	@Override
    public <T> T get(String key, TypeReference deserializeType) 
	{
        App.log().debug(this, "get %s %s", key, deserializeType);
        return Cache.get(key, deserializeType);
    }
	@Override
    public <T> T get(String key, Class<?> clazz,  JavaType valueType, TypeReference typeRef ) 
	{
        App.log().debug(this, "get %s %s", key, valueType);
        return (T) Cache.get(key, clazz, valueType, typeRef);
    }
	
	@Override
	public <T> T getNoExpire(String key, Class<?> deserializeAs)
	{
		App.log().debug(this, "get %s %s", key, deserializeAs);
		// The class goes in the first hint slot with nulls for the others; Cache.getNoExpire reads
		// the SQL row even when it is past its duration.
		return (T) Cache.getNoExpire(key, deserializeAs, null, null);
	}
	@Override
    public <T> T getNoExpire(String key, JavaType deserializeType) 
	{
        App.log().debug(this, "get %s %s", key, deserializeType);
        return Cache.getNoExpire(key, null, deserializeType, null);
    }

	@Override
    public <T> T getNoExpire(String key, TypeReference deserializeType) 
	{
        App.log().debug(this, "get %s %s", key, deserializeType);
        return Cache.getNoExpire(key, null, null, deserializeType);
    }
	@Override
    public <T> T getNoExpire(String key, Class<?> clazz,  JavaType valueType, TypeReference typeRef ) 
	{
        App.log().debug(this, "get %s %s", key, valueType);
        return (T) Cache.getNoExpire(key, clazz, valueType, typeRef);
    }
	
	@Override
	public Object remove(String key)
	{
		return Cache.remove(key);
	}
	
	@Override
    public Object remove(String key, int cacheType) 
	{  
	    return Cache.remove(key);
    }

	@Override
	public void cleanup(Callback<Void> callback)
	{
		// SQL cleanup runs first and drops only expired rows, then the whole memory tier is
		// evicted; the callback fires synchronously on this thread after both.
		Cache.cleanSqlCache();
		Cache.clearMemCache();
		if(callback != null)
			callback.onResult(null);
	}

	@Override
    public void cleanup(int cacheType, Callback<Void> callback) 
	{
	    Cache.cleanSqlCache();
        Cache.clearMemCache();
        if(callback != null)
            callback.onResult(null);
    }

	@Override
	public void clear()
	{
	}

	@Override
    public void clear(int cacheType) 
	{
    }
	
	@Override
	public String key(Object... parts)
	{
		return Cache.key(parts);
	}

	@Override
	public boolean exists(String key)
	{
		return Cache.exists(key);
	}
}
