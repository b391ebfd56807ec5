/*
 * Declares a Retrofit client for a push-notification HTTP API that addresses each device by app id
 * and device id in the URL path. Every endpoint is declared twice: once as a blocking call that
 * returns the decoded response, and once as a void call that passes the result to a Callback.
 */
package tfr;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PushService {
    @GET("/v1/push/user/{appId}/{deviceId}/subscriptions")
    ArrayList<String> GetSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId);

    /**
     * Retrofit runs a void method whose last parameter is a Callback asynchronously, so the list
     * goes to cb instead of being returned.
     */
    @GET("/v1/push/user/{appId}/{deviceId}/subscriptions")
    void GetSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId, Callback<ArrayList<String>> cb);

    @GET("/v1/push/user/{appId}/{deviceId}")
    PushUser GetUser(@Path("appId") String appId, @Path("deviceId") String deviceId);

    @GET("/v1/push/user/{appId}/{deviceId}")
    void GetUser(@Path("appId") String appId, @Path("deviceId") String deviceId, Callback<PushUser> cb);

    @POST("/v1/push/sync")
    Boolean Sync(@Body PushSyncParam data);

    @POST("/v1/push/sync")
    void Sync(@Body PushSyncParam data, Callback<Boolean> cb);

    /**
     * Uses the same path as GetSubscriptions but with POST, and sends the topic list as the
     * request body.
     */
    @POST("/v1/push/user/{appId}/{deviceId}/subscriptions")
    Boolean UpdateSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body ArrayList<String> data);

    @POST("/v1/push/user/{appId}/{deviceId}/subscriptions")
    void UpdateSubscriptions(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body ArrayList<String> data, Callback<Boolean> cb);

    @POST("/v1/push/user/{appId}/{deviceId}")
    Boolean UpdateUser(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body PushUser data);

    @POST("/v1/push/user/{appId}/{deviceId}")
    void UpdateUser(@Path("appId") String appId, @Path("deviceId") String deviceId, @Body PushUser data, Callback<Boolean> cb);

}
