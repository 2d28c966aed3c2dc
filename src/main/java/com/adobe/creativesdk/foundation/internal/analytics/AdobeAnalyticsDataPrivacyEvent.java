/*
 * Builds and sends data-privacy click events: an opt-in or opt-out preference from the settings
 * view, or acceptance of the just-in-time notice. Both paths fill the inherited data map with
 * fixed strings and then call endAndTrackEvent. consentNoticeIDForWorkflowType builds the content
 * ID from a per-workflow consent ID, a notice version and the default locale's language. Accepting
 * the notice sends two events: this instance sends the continue click, then a new instance records
 * an opt-in preference under the same content ID.
 */
package com.adobe.creativesdk.foundation.internal.analytics;

import com.adobe.creativesdk.foundation.adobeinternal.analytics.AdobeAnalyticsEventParams;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.Locale;

class AdobeAnalyticsDataPrivacyEvent extends AdobeAnalyticsETSEvent {
    /**
     * Logger tag for write logs to logcat.
     */
    private static final String TAG = AdobeAnalyticsDataPrivacyEvent.class.getSimpleName();

    // Enum holding the known types of data privacy workflows.
    enum AdobeDataPrivacyConsentWorkflowType {
        AdobeDataPrivacyJustInTimeNoticeWorkflow, /* User consent workflow interface. */
        AdobeDataPrivacyAppUsagePreferenceWorkflow, /* Data privacy settings, to set opt in/out preference*/
        /**
         * consentNoticeIDForWorkflowType has no case for Unknown, so it logs an error and returns
         * null for it.
         */
        Unknown
    }
    
    private static final String AdobeIngestEventTypeDataPrivacyClick = "click";
    private static final String AdobeIngestEventPropertyDataPrivacyConsent= "consent";
    private static final String AdobeIngestEventSubTypeDataPrivacyContinue = "continue";
    private static final String AdobeIngestEventSubTypeDataPrivacyPreference = "preference";
    private static final String AdobeIngestEventWorkflowDataPrivacy = "product-improvement";
    private static final String AdobeIngestEventViewTypeDataPrivacySettings = "settings";
    private static final String AdobeIngestEventValueDataPrivacyOptIn = "optIn";
    private static final String AdobeIngestEventValueDataPrivacyOptOut = "optOut";
    private static final String AdobeIngestEventComponentNameDataPrivacy = "privacy";
    
    /**
     * These notice versions form the middle segment of the content ID: ve2 for the just-in-time
     * notice and ve1 for the app-usage preference.
     */
    private static final String ADOBE_JUST_IN_TIME_DATA_USAGE_CONSENT_VERSION = "ve2";
    private static final String ADOBE_DATA_PRIVACY_APP_USAGE_CONSENT_VERSION = "ve1";

    AdobeAnalyticsDataPrivacyEvent() {
        super(AdobeIngestEventTypeDataPrivacyClick);
    }

    /**
     * Returns consentId;version;language, or null for any workflow other than the two handled
     * cases. For example, when the default locale language is "en",
     * AdobeDataPrivacyJustInTimeNoticeWorkflow gives "mb1B;ve2;en".
     */
    private String consentNoticeIDForWorkflowType(AdobeDataPrivacyConsentWorkflowType workflowType) {
        String consentId = null;
        String noticeVRSFormat = null;

        // Return the consent ID according to the workflow type.
        switch (workflowType) {
            case AdobeDataPrivacyJustInTimeNoticeWorkflow:
                consentId = "mb1B";
                noticeVRSFormat = ADOBE_JUST_IN_TIME_DATA_USAGE_CONSENT_VERSION;
                break;

            case AdobeDataPrivacyAppUsagePreferenceWorkflow:
                consentId = "mb2B";
                noticeVRSFormat = ADOBE_DATA_PRIVACY_APP_USAGE_CONSENT_VERSION;
                break;

            // Leaves consentId null so that callers can skip the content ID; the language is still
            // read but not used.
            default:
                AdobeLogger.log(Level.ERROR, TAG, "Unknown workflow type for data usage notice");
                break;
        }

        // Add the VRS notice
        String languageCode = Locale.getDefault().getLanguage();
        // Without this guard, string concatenation on a null consentId would return "null;null;en"
        // instead of null.
        if (consentId != null)
            consentId += ";" + noticeVRSFormat + ";" + languageCode;

        return consentId;
    }

    /**
     * Sends the settings-view preference event. The value is optIn or optOut, and the content ID
     * uses the app-usage workflow, for example "mb2B;ve1;en".
     */
    void reportDataPrivacyUserPreference(boolean optInUserPreference) {
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubCategory.getValue(), AdobeIngestEventSubTypeDataPrivacyPreference);
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubType.getValue(), AdobeIngestEventSubTypeDataPrivacyPreference);
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyValue.getValue(), optInUserPreference? AdobeIngestEventValueDataPrivacyOptIn : AdobeIngestEventValueDataPrivacyOptOut);
        data.put(AdobeAnalyticsEventParams.UI.AdobeEventPropertyUiViewType.getValue(), AdobeIngestEventViewTypeDataPrivacySettings);
        String consentString = consentNoticeIDForWorkflowType(AdobeDataPrivacyConsentWorkflowType.AdobeDataPrivacyAppUsagePreferenceWorkflow);
        // When no consent string exists, the content ID key is left out rather than stored as
        // null.
        if (consentString != null)
            data.put(AdobeAnalyticsEventParams.Content.AdobeEventPropertyContentId.getValue(),consentString);
        
        endAndTrackEvent();
    }

    /**
     * Records acceptance of the just-in-time notice. If the content ID cannot be built, no event
     * is sent and only an error is logged.
     */
    void reportDataPrivacyNoticeConsent() {

        //Get consent string.
        String consentStringId = consentNoticeIDForWorkflowType(AdobeDataPrivacyConsentWorkflowType.AdobeDataPrivacyJustInTimeNoticeWorkflow);

        //Report user consent with consentString.
        if (consentStringId != null) {
            // The continue click is sent first, then the opt-in preference. The preference is
            // built on a new instance, because this instance's map already holds the click keys.
            reportDataPrivacyButtonClickWithConsentID(consentStringId);
            reportDataPrivacyUserConsentWithID(consentStringId);
        } else {
            AdobeLogger.log(Level.ERROR, TAG, "Failed to generate consent string ID");
        }
    }

    private void reportDataPrivacyButtonClickWithConsentID(String consentStringId) {
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyWorkflow.getValue(), AdobeIngestEventWorkflowDataPrivacy);
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubCategory.getValue(), AdobeIngestEventPropertyDataPrivacyConsent);
        data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubType.getValue(), AdobeIngestEventSubTypeDataPrivacyContinue);
        data.put(AdobeAnalyticsEventParams.Content.AdobeEventPropertyContentId.getValue(), consentStringId);
        data.put(AdobeAnalyticsEventParams.Environment.AdobeEventPropertyComponentName.getValue(), AdobeIngestEventComponentNameDataPrivacy);
        endAndTrackEvent();
    }

    private void reportDataPrivacyUserConsentWithID(String consentStringId) {
        // The new event does not get the workflow and component-name keys set on this instance.
        // Its view type is consent rather than settings, and its value is always optIn.
        AdobeAnalyticsDataPrivacyEvent event = new AdobeAnalyticsDataPrivacyEvent();
        event.data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubCategory.getValue(), AdobeIngestEventSubTypeDataPrivacyPreference);
        event.data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertySubType.getValue(), AdobeIngestEventSubTypeDataPrivacyPreference);
        event.data.put(AdobeAnalyticsEventParams.Core.AdobeEventPropertyValue.getValue(), AdobeIngestEventValueDataPrivacyOptIn);
        event.data.put(AdobeAnalyticsEventParams.Content.AdobeEventPropertyContentId.getValue(), consentStringId);
        event.data.put(AdobeAnalyticsEventParams.UI.AdobeEventPropertyUiViewType.getValue(), AdobeIngestEventPropertyDataPrivacyConsent);
        event.endAndTrackEvent();
    }
}
