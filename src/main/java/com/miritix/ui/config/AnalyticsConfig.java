/*
 * A list of analytics bindings deserialized from configuration; init subscribes every entry to the
 * app event bus under its event name. When that event fires, the entry evaluates its label,
 * category and action expressions against the event data and sends a hit to the analytics tracker.
 * Entries typed "route" become RouteEvent, which listens for navigation and reports only when the
 * navigated route matches its configured one.
 */
package com.miritix.ui.config;

import app.EventBus;

import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.Analytics;
import com.miritix.ui.nav.NavigationController;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AnalyticsConfig extends ArrayList<AnalyticsConfig.AnalyticsEvent> implements ConfigInit {
    @JsonSubTypes(@JsonSubTypes.Type(name = "route", value = RouteEvent.class))
    @JsonTypeInfo(defaultImpl = AnalyticsEvent.class, include = JsonTypeInfo.As.PROPERTY, property = "@type", use = JsonTypeInfo.Id.NAME)
    public static class AnalyticsEvent implements EventBus.Listener<Object> {

        private String event;
        private String type;
        /**
         * Expressions start as Expression.Empty so eval can be called on any of them without null
         * checks.
         */
        private Expression category = Expression.Empty;
        private Expression action = Expression.Empty;
        private Expression label = Expression.Empty;
        /**
         * Defaults to screen tracking; any other value sends an event hit.
         */
        private AnalyticsEventType analyticsType = AnalyticsEventType.SCREEN;

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Expression getLabel() {
            return label;
        }

        public void setLabel(Expression label) {
            this.label = label;
        }

        @Override
        public void onEvent(String event, Object data) {

            Tracker ga = Analytics.tracker();
            // Without a tracker the event is dropped without logging.
            if (ga != null
            ) {
                if (analyticsType == AnalyticsEventType.SCREEN) {
                    // Screen hits use only the label, as the screen name; category and action are
                    // not evaluated here.
                    ga.setScreenName(getLabel().eval(data));
                    ga.send(new HitBuilders.AppViewBuilder().build());

                    App.log().info(AnalyticsConfig.AnalyticsEvent.this, "on event %s -screenName:  %s",
                            event, getLabel().eval(data));
                } else {
                    ga.send(new HitBuilders.EventBuilder()
                            .setCategory(category.eval(data))
                            .setAction(action.eval(data))
                            .setLabel(getLabel().eval(data))
                            .build());


                    // The log line evaluates each expression a second time.
                    App.log().info(AnalyticsConfig.AnalyticsEvent.this, "on event %s cat:%s action:%s label:%s",
                            event, category.eval(data), action.eval(data), label.eval(data));
                }
            }
        }

        public AnalyticsEventType getAnalyticsType() {
            return analyticsType;
        }

        public void setAnalyticsType(AnalyticsEventType analyticsType) {
            this.analyticsType = analyticsType;
        }

        public Expression getCategory() {
            return category;
        }

        public void setCategory(Expression category) {
            this.category = category;
        }

        public Expression getAction() {
            return action;
        }

        public void setAction(Expression action) {
            this.action = action;
        }
    }

    public static class RouteEvent extends AnalyticsEvent {
        private String route;

        public RouteEvent() {
            // Presets the navigation event so a configured route entry only needs its route name.
            setEvent(NavigationController.EVENT_NAVIGATE);
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        @Override
        public void onEvent(String event, Object data) {
            // Data that is not a BaseRoute is ignored, and names compare case-insensitively, e.g.
            // configured "Article" matches route "article".
            if (data instanceof BaseRoute) {
                BaseRoute route = (BaseRoute) data;
                if (this.route.equalsIgnoreCase(route.getRoute())) {
                    super.onEvent(event, data);
                }
            }
        }
    }

    @Override
    public void init(AppConfig config) {
        App.log().debug(this, "init");
        // Each entry registers separately, so several entries on the same event all fire; the list
        // must already be populated when init runs.
        for (AnalyticsEvent ae : this) {
            App.events().on(ae.getEvent(), ae);
        }
    }

    public enum AnalyticsEventType {SCREEN, Event}
}
