/*
 * Row of the LogEntry table through ActiveAndroid, holding type code, tag, message and creation
 * time. The three-argument constructor stamps the time in epoch milliseconds; the empty one lets
 * the ORM build loaded rows.
 */
package com.miritix.logging;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "LogEntry")
public class LogEntry extends Model {
	@Column(name = "Type")
    public String type;

	@Column(name = "Tag")
    public String tag;

	@Column(name = "Message")
    public String message;

	@Column(name = "Created")
    public long created;
	
	public LogEntry() { }
	
	public LogEntry(String type, String tag, String data) {
		this.type = type;
		this.tag = tag;
		this.message = data;
		this.created = System.currentTimeMillis();
	}
}
