/*
 * Holds the app's configuration: fixed service credentials, a service URL read from a string
 * resource, and routes, sidebar and load-shedding settings set through the setters. The
 * constructor creates default settings, so getLoadsheddingSettings returns an object until a
 * setter replaces it.
 */
package com.lanviro.loadshedding;

import com.miritix.app.App;
import com.miritix.ui.Sidebar;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.config.Routes;

public class LoadSheddingConfig  extends CmsAppConfig {

    private Routes routes;
    private Sidebar.Config sidebar;
    LoadsheddingSettings loadsheddingSettings;

    @Override
    public String serviceUsername() {
        return "Android_GridWatch";
    }

    @Override
    public String servicePassword() {
        return "SERVICE_PASSWORD_PLACEHOLDER";
    }

    @Override
    public String svcUrl() {
        return App.string(R.string.wsmobileLiveUrl);
    }

    public LoadSheddingConfig() {
        super();
        loadsheddingSettings = new LoadsheddingSettings();
    }

    public Sidebar.Config getSidebar() {
        return sidebar;
    }

    public void setSidebar(Sidebar.Config sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public Routes getRoutes() {
        return routes;
    }

    @Override
    public void setRoutes(Routes routes) {
        this.routes = routes;
    }

    public LoadsheddingSettings getLoadsheddingSettings() {
        return loadsheddingSettings;
    }

    public void setLoadsheddingSettings(LoadsheddingSettings loadsheddingSettings) {
        this.loadsheddingSettings = loadsheddingSettings;
    }

    /**
     * Local notifications default to on unless the configuration turns them off; the no-shedding
     * message stays null until it is set.
     */
    public static class LoadsheddingSettings  {
        private boolean enableLocalNotifications = true;
        private String noLoadSheddingScheduledMessage;

        public boolean isEnableLocalNotifications() {
            return enableLocalNotifications;
        }

        public void setEnableLocalNotifications(boolean enableLocalNotifications) {
            this.enableLocalNotifications = enableLocalNotifications;
        }

        public String getNoLoadSheddingScheduledMessage() {
            return noLoadSheddingScheduledMessage;
        }

        public void setNoLoadSheddingScheduledMessage(String noLoadSheddingScheduledMessage) {
            this.noLoadSheddingScheduledMessage = noLoadSheddingScheduledMessage;
        }
    }
}
