/*
 * Retrofit 1 description of the load-shedding REST API. Every endpoint is declared twice on the
 * same path. One form is synchronous and returns the parsed body on the calling thread. The other
 * returns void and delivers the result or the error to the supplied Callback. Retrofit builds both
 * forms from these annotations, so the two paths for an endpoint must be kept identical whenever
 * one is edited.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface LoadSheddingService {
	@GET("/supplier")
	ArrayList<Supplier> GetSuppliers();
	@GET("/supplier")
	void GetSuppliers(Callback<ArrayList<Supplier>> cb);

	@GET("/supplier/stage")
	ArrayList<SupplierStage> SupplierStage();
	@GET("/supplier/stage")
	void SupplierStage(Callback<ArrayList<SupplierStage>> cb);

	/**
	 * Paging values are Strings because they are pasted into path segments. For example,
	 * supplierId "7", pageNo "1" and pageSize "20" request /supplier/7/zones/1/20.
	 */
	@GET("/supplier/{supplierId}/zones/{pageNo}/{pageSize}")
	ArrayList<Zone> GetZonesForSupplier(@Path("supplierId") String supplierId, @Path("pageNo") String pageNo,
			@Path("pageSize") String pageSize);
	@GET("/supplier/{supplierId}/zones/{pageNo}/{pageSize}")
	void GetZonesForSupplier(@Path("supplierId") String supplierId, @Path("pageNo") String pageNo,
			@Path("pageSize") String pageSize, Callback<ArrayList<Zone>> cb);

	/**
	 * The filter occupies its own path segment between the supplier id and the paging values.
	 * Retrofit URL-encodes it, so spaces or slashes do not split the path.
	 */
	@GET("/supplier/{supplierId}/zones/{filter}/{pageNo}/{pageSize}")
	ArrayList<Zone> GetZonesForSupplierFiltered(@Path("supplierId") String supplierId, @Path("filter") String filter,
			@Path("pageNo") String pageNo, @Path("pageSize") String pageSize);
	@GET("/supplier/{supplierId}/zones/{filter}/{pageNo}/{pageSize}")
	void GetZonesForSupplierFiltered(@Path("supplierId") String supplierId, @Path("filter") String filter,
			@Path("pageNo") String pageNo, @Path("pageSize") String pageSize, Callback<ArrayList<Zone>> cb);

	@GET("/zone/{zoneId}")
	Zone GetZone(@Path("zoneId") String zoneId);
	@GET("/zone/{zoneId}")
	void GetZone(@Path("zoneId") String zoneId, Callback<Zone> cb);

	@GET("/zone/{zoneId}/schedule")
	ScheduleResult GetScheduleForZone(@Path("zoneId") String zoneId);
	@GET("/zone/{zoneId}/schedule")
	void GetScheduleForZone(@Path("zoneId") String zoneId, Callback<ScheduleResult> cb);

	@GET("/zone/{zoneId}/calendar")
	ArrayList<CalenderEntry> GetCalendarForZone(@Path("zoneId") String zoneId);
	@GET("/zone/{zoneId}/calendar")
	void GetCalendarForZone(@Path("zoneId") String zoneId, Callback<ArrayList<CalenderEntry>> cb);
	
	
	/**
	 * Returns a TodayScheduleWithPotentialsResponse object, whereas the effective/today route
	 * below returns a bare list of CalenderEntry. The two are not interchangeable.
	 */
	@GET("/zone/{zoneId}/schedule/effective-with-potentials/today")
	TodayScheduleWithPotentialsResponse GetTodayScheduleForZoneWithPotentials(@Path("zoneId") String zoneId);
	@GET("/zone/{zoneId}/schedule/effective-with-potentials/today")
	void GetTodayScheduleForZoneWithPotentials(@Path("zoneId") String zoneId, Callback<TodayScheduleWithPotentialsResponse> cb);

	@GET("/zone/{zoneId}/schedule/effective/today")
	ArrayList<CalenderEntry> GetTodayScheduleForZone(@Path("zoneId") String zoneId);
	@GET("/zone/{zoneId}/schedule/effective/today")
	void GetTodayScheduleForZone(@Path("zoneId") String zoneId, Callback<ArrayList<CalenderEntry>> cb);

	@GET("/stage-with-supplier-overrides")
	StageWithSupplierOverridesResult GetStageWithSupplierOverrides();
	@GET("/stage-with-supplier-overrides")
	void GetStageWithSupplierOverrides(Callback<StageWithSupplierOverridesResult> cb);

	@GET("/stage")
	StageResult GetStage();
	@GET("/stage")
	void GetStage(Callback<StageResult> cb);

	/**
	 * The query becomes a URL-encoded path segment followed by the page number and page size,
	 * matching the paging layout of the zone listing routes.
	 */
	@GET("/search/{query}/{pageNo}/{pageSize}")
	ArrayList<Zone> Search(@Path("query") String query, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize);
	@GET("/search/{query}/{pageNo}/{pageSize}")
	void Search(@Path("query") String query, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize, Callback<ArrayList<Zone>> cb);

	/**
	 * Both cache routes return the response body as a plain String, so the configured converter
	 * must be able to produce a String from it.
	 */
	@GET("/cacheTest")
	String cacheTest();
	@GET("/cacheTest")
	void cacheTest(Callback<String> cb);

	@GET("/clearCache")
	String clearCache();
	@GET("/clearCache")
	void clearCache(Callback<String> cb);
	
	
	@GET("/user/locations/{userId}")
	ArrayList<UserLocation> GetUserLocations(@Path("userId") String userId);
	@GET("/user/locations/{userId}")
	void GetUserLocations(@Path("userId") String userId, Callback<ArrayList<UserLocation>> cb);
	
	/**
	 * The UserLocation is serialized by Retrofit's configured converter as the request body. The
	 * Boolean reply is whatever the server returns, and a null body would leave it null.
	 */
	@POST("/user/locations/add")
	Boolean AddUserLocation(@Body UserLocation ul);
	@POST("/user/locations/add")
	void AddUserLocation(@Body UserLocation ul, Callback<Boolean> cb);
	
	@POST("/user/locations/remove")
	Boolean RemoveUserLocation(@Body UserLocation ul);
	@POST("/user/locations/remove")
	void RemoveUserLocation(@Body UserLocation ul, Callback<Boolean> cb);
}
