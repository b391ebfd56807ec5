package com.miritix.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The live and preview fetches differ only by the "/preview" suffix. The live path keeps its
 * trailing slash.
 */
public interface ComponentsService  {

    /*
     * Fetches the live version of a component.
     */
    @GET("/{componentId}/")
    public Component GetLiveComponent(@Path("componentId") String componentId);

    /*
     * Fetches the live version of a component.
     */
    @GET("/{componentId}/")
    public void GetLiveComponent(@Path("componentId") String componentId, Callback<Component> response);


    /*
     * Fetches the preview version of a component.
     */
    @GET("/{componentId}/preview")
    public Component GetPreviewComponent(@Path("componentId") String componentId);

    /*
     * Fetches the preview version of a component.
     */
    @GET("/{componentId}/preview")
    public void GetPreviewComponent(@Path("componentId") String componentId, Callback<Component> response);
}
