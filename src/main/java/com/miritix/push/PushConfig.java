package com.miritix.push;

import java.util.ArrayList;
import java.util.List;

/**
 * The config's pushConfig: the GCM sender id and the topics that every device subscribes to.
 */
public class PushConfig {

	private String gcmSenderId;
	private List<String> topics = new ArrayList<String>();

	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public void setGcmSenderId(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}

	public List<String> getTopics() {
		return topics;
	}

	public void setTopics(List<String> topics) {
		// Null becomes an empty list. Together with the initial value, this means getTopics never
		// returns null.
		this.topics = topics == null ? new ArrayList<String>() : topics;
	}
}
