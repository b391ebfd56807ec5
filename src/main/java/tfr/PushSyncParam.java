/*
 * Request body for Sync, made of PushUser's device fields plus a topic list written under the JSON
 * key "topics".
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PushSyncParam extends PushUser {
    @JsonProperty("topics")
    private ArrayList<String> _topics;
    public void setTopics(ArrayList<String> t) {
        _topics = t;
    }
    public ArrayList<String> getTopics() {
        return _topics;
    }
}
