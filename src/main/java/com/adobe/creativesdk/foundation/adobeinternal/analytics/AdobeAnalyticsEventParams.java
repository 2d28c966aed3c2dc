/*
 * Holds, as enums, the property keys and type values that the SDK's analytics events use. Each
 * constant carries the text actually sent, read through getValue, so the Java names can differ
 * from the event format. The holder class itself can't be instantiated; only its nested enums are
 * used.
 */
package com.adobe.creativesdk.foundation.adobeinternal.analytics;

/** The names and values an analytics event of the SDK carries, grouped as the event-tracking service groups them. */
public final class AdobeAnalyticsEventParams {
    private AdobeAnalyticsEventParams() {
    }

    /** The event's type. */
    public enum Type {
        AdobeEventTypeAppOpen("open"),
        AdobeEventTypeAppSearch("search"),
        AdobeEventTypeAppStore("store"),
        /**
         * AppView is sent as "render", not "view", so code reading events must match on getValue,
         * not on the constant name.
         */
        AdobeEventTypeAppView("render"),
        ADOBE_EVENT_TYPE_TOKEN_LEAK_ERROR("error"),
        ADOBE_EVENT_TYPE_TOKEN_LEAK_INFO("info");

        /**
         * Renaming a constant leaves the sent text unchanged; editing this string changes what
         * receivers see.
         */
        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What happened. */
    public enum Core {
        /**
         * Every key is dotted, and the part before the dot names its group: event here, source in
         * Environment, content in Content and ui in UI.
         */
        ADOBE_EVENT_PROPERTY_DESCRIPTION("event.description"),
        AdobeEventPropertyErrorCode("event.error_code"),
        AdobeEventPropertyErrorDescription("event.error_description"),
        AdobeEventPropertyErrorType("event.error_type"),
        AdobeEventPropertySubCategory("event.subcategory"),
        AdobeEventPropertySubType("event.subtype"),
        AdobeEventPropertyType("event.type"),
        AdobeEventPropertyValue("event.value"),
        AdobeEventPropertyWorkflow("event.workflow"),
        AdobeEventPropertyDuration("event.duration");

        private final String value;

        Core(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Which part of the SDK sent it. */
    public enum Environment {
        AdobeEventPropertyComponentName("source.name"),
        AdobeEventPropertyComponentVersion("source.version");

        private final String value;

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The content it was about. */
    public enum Content {
        AdobeEventPropertyContentId("content.id"),
        AdobeEventPropertyContentType("content.type");

        private final String value;

        Content(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The screen it happened on. */
    public enum UI {
        AdobeEventPropertyUiViewType("ui.view_type");

        private final String value;

        UI(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
