/*
 * Represents one user-toggleable push topic. Its on/off state lives in app preferences under
 * "push.settings." followed by the topic, falling back to defaultValue until the user sets it.
 * PushConfigSettingList reads isEnabled to choose which topics go into a sync.
 */
package com.miritix.push;

import app.StringUtils;

import com.miritix.app.App;

public class PushConfigSettingModel {
    /**
     * Used only while the preference has never been written.
     */
    boolean defaultValue;
    String topic;
    String displayName;
    String description;

    public PushConfigSettingModel() {
    }

    public boolean isEnabled() {
        // Without a topic there is no preference key, so the item counts as disabled and is
        // logged.
        if (StringUtils.isEmpty(getTopic())) {
            App.log().warn(this, "invalid push setting (topic empty) item: %s", getDisplayName());
            return false;
        }
        return App.prefs().get("push.settings." + getTopic(), getDefaultValue());
    }

    public void setIsEnabled(boolean b) {
        if (StringUtils.isEmpty(getTopic())) {
            App.log().warn(this, "invalid push setting (topic empty) item: %s", getDisplayName());
            return;
        }
        // This only writes the preference; the new state reaches the server the next time
        // PushManager.sync collects subscriptions.
        App.prefs().set("push.settings." + getTopic(), b);
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
