/*
 * Extension points a plugin implements: registering services with App, configuring the app and
 * config Jackson mappers, and supplying app and activity lifecycle listeners.
 */
package com.miritix.app;

import app.lifecycle.UiLifecycle;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface Plugin {

    void registerServices(final App app);

    void onCreateJsonMapper(final App app, ObjectMapper mapper);

    void onCreateConfigJsonMapper(ObjectMapper mapper);

    UiLifecycle appLifecycle();

    UiLifecycle activityLifecycle();

}
