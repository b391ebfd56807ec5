package com.miritix.push;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the topic of each configured setting that is turned on into the push sync topic list.
 */
public class PushConfigSettingList implements PushManager.PushSubscriptionPlugin {
    List<PushConfigSettingModel> items = new ArrayList<>();

    public List<PushConfigSettingModel> getItems() {
        return items;
    }

    public void setItems(List<PushConfigSettingModel> items) {
        this.items = items;
    }

    @Override
    public List<String> getSubscriptions() {
        List<String> topics = new ArrayList<>();
        for (PushConfigSettingModel m : getItems()) {
            if (m.isEnabled()) topics.add(m.getTopic());
        }
        return topics;
    }
}
