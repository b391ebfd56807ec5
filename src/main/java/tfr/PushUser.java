/*
 * Holds a push device's id, token, platform id and app version. Jackson reads and writes each
 * private field under the JSON key named in its annotation, so the underscore-prefixed field names
 * never appear in the JSON.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushUser {
    @JsonProperty("deviceId")
    private String _deviceId;
    public void setDeviceId(String s) {
        _deviceId = s;
    }
    public String getDeviceId() {
        return _deviceId;
    }

    @JsonProperty("token")
    private String _token;
    public void setToken(String s) {
        _token = s;
    }
    public String getToken() {
        return _token;
    }

    @JsonProperty("platformId")
    private String _platformId;
    public void setPlatformId(String s) {
        _platformId = s;
    }
    public String getPlatformId() {
        return _platformId;
    }

    @JsonProperty("appVersion")
    private String _appVersion;
    public void setAppVersion(String s) {
        _appVersion = s;
    }
    public String getAppVersion() {
        return _appVersion;
    }


}
