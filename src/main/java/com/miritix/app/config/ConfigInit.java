package com.miritix.app.config;

/**
 *  Implemented by fields of an Application Config object which will be post-initialized via a call to init() when the config is initialized.
 */
public interface ConfigInit
{
    /**
     * Called by AppConfigBase.init after deserialization and after plugins are attached.
     */
    void init(AppConfig appConfig);
}
