package com.miritix.app.config;

import com.miritix.app.Plugin;

import java.util.List;
import java.util.Locale;

/**
 *  Application configuration data (ie, init strings, plugin configs, some debug configs etc.)
 */
public interface AppConfig
{

    /** Is this debug version of app? Generally same as "is PackageManager.FLAG_DEBUGGABLE is set"
     */
    boolean debug();
    
    
    /** Get locale configuration
     */
    Locale locale();
    
    /** Get the support email address
     */
    String supportEmail();
    
    /** Get the application name as a string
     */
    String appName();
    
    /** Get the application version as a string XXX.XXX.XXX, or "SNAPSHOT"
     */
    String versionName();
    
    /** Get the application version number (monotonically incrementing integer)
     */
    int version();
    
    /** Is the viewserver enabled?
     */
    boolean viewServerEnabled();
    
    /** Get the list of dynamically loaded plugin modules
     */
    List<Plugin> plugins();
    
    /** Post-initialize the config after it has been deserialized
     */
    void init();
}
