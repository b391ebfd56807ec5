/*
 * ActiveAndroid row for one SQL cache key holding its serialized data; Created and Duration are
 * milliseconds, Duration -1 never expires, and Size is the data's character count.
 */
package com.miritix.cache;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "CacheEntry")
public class CacheEntry extends Model
{
	public CacheEntry()
	{
	}

	@Column(name = "Key")
	public String key;

	@Column(name = "Data")
	public String data;

	@Column(name = "Duration")
	public long duration;

	@Column(name = "Created")
	public long created;

	@Column(name = "Size")
	public long size;

	@Column(name = "LastAccess")
	public long lastAccess;
}
