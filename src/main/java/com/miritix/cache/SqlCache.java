/*
 * Reads and writes cache rows in the CacheEntry table, one row per key found with a single-row
 * select. put inserts or updates a row. get deletes and hides a row past Created + Duration unless
 * Duration is -1, while getNoExpire returns the row as stored.
 */
package com.miritix.cache;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.miritix.app.App;

public class SqlCache
{
	public static void put(String key, String data, long staleTime)
	{
		App.log().debug(SqlCache.class, "add item: %s", key);
		CacheEntry entry = (CacheEntry) new Select()
			.from(CacheEntry.class)
			.where("Key = ?", key)
			.executeSingle();
		
		// Created is set only for a new row, so re-putting a key keeps its original Created and
		// its expiry still counts from there.
		if(entry == null)
		{
			entry = new CacheEntry();
			entry.created = System.currentTimeMillis();
			entry.key = key;
		}
		
		entry.data = data;
		entry.size = data.length();
		entry.lastAccess = System.currentTimeMillis();
		entry.duration = staleTime;
		entry.save();
	}
	
	public static CacheEntry get(String key)
	{
		CacheEntry entry = getNoExpire(key);
		if(entry != null)
		{
			if(entry.duration != -1)
			{
				if(entry.created + entry.duration < System.currentTimeMillis())
				{
					App.log().debug(SqlCache.class, "expiring on get: %s %s %s %s %s", 
						key, entry.created, entry.duration, System.currentTimeMillis(),
						entry.created+entry.duration);
					entry.delete();
					entry = null;
				}
			}
		}
		return entry;
	}

	public static CacheEntry getNoExpire(String key)
	{
		return (CacheEntry) new Select()
			.from(CacheEntry.class)
			.where("Key = ?", key)
			.executeSingle();
	}

	public static void remove(String key)
	{
		Model item = new Select().from(CacheEntry.class).where("Key = ?", key).executeSingle();
		if(item != null)
			item.delete();
	}
}
