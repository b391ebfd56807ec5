/*
 * A Plugin whose hooks all do nothing and whose two lifecycle getters return null, so subclasses
 * override only the hooks they need.
 */
package com.miritix.app;

import app.lifecycle.UiLifecycle;

import com.fasterxml.jackson.databind.ObjectMapper;

public class SimplePlugin implements Plugin {
    @Override
    public void registerServices(App app) {

    }

    @Override
    public void onCreateJsonMapper(App app, ObjectMapper mapper) {

    }

    @Override
    public void onCreateConfigJsonMapper(ObjectMapper mapper) {

    }

    @Override
    public UiLifecycle appLifecycle() {
        return null;
    }

    @Override
    public UiLifecycle activityLifecycle() {
        return null;
    }
}
