/*
 * Declares the contracts between the subscription or marketing page views and their presenter,
 * with no behaviour of its own. A view exposes setters for widget visibility, text and resource
 * IDs, plus dialog methods, and holds its presenter through getPresenter and setPresenter. The
 * presenter receives clicks, configuration changes and back presses, and reports the service
 * variant and upsell point. SubscriptionViewType lets a presenter tell which layout it is driving.
 * The combined interface lets one class serve both the purchase role and the sign-in role.
 */
package com.adobe.libs.services.ui;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.libs.services.inappbilling.SVInAppBillingUpsellPoint;
import com.adobe.libs.services.utils.SVConstants;

import java.util.ArrayList;

public class SVSubscriptionViewPresenterContract
{
    /**
     * Base contract shared by both view kinds: the layout type, the presenter link, and the error
     * or status dialogs any subscription screen may need to show.
     */
    public static interface SubscriptionViewInterface
    {
        SubscriptionViewType getSubscriptionViewType();

        SubscriptionPresenterInterface getPresenter();

        void setPresenter( SubscriptionPresenterInterface presenter );

        void showPlayStoreNotAvailableDialog();

        void showNetworkErrorDialog( SVConstants.SERVICES_VARIANTS serviceVariant,
                                     boolean signInAfterYold );

        void showServiceAlreadySubscribedDialog();

        void showPurchaseNotAllowedDialog();

        void showDialogToCancelExistingSubscription(
                SVConstants.SERVICES_VARIANTS variant,
                ArrayList<SVConstants.SERVICES_VARIANTS> variantList );

        void showActivePurchaseDialog( String priceString );

        void showPurchaseNotAvailableDialog( SVConstants.SERVICES_VARIANTS serviceVariant );
    }

    /**
     * Purchase-side view: visibility values pass as ints, texts and images as int resource IDs,
     * and setBusinessRateText pairs a price string with a duration resource ID.
     */
    public static interface SubscriptionView extends SubscriptionViewInterface
    {
        int getSubscribeButtonVisibility();

        void setSubscribeButtonVisibility( int visibility );

        int getMainViewVisibility();

        void setMainViewVisibility( int visibility );

        boolean isMainViewShown();

        void setAnnualRateText( String text );

        void setAnnualRateVisibility( int visibility );

        void setBusinessRateText( String pricingText,
                                  int durationID );

        void setBusinessRateVisibility( int visibility );

        void setUpsellTableVisibility( int visibility );

        void generateUpsellTable();

        void onLoginSuccess();

        void scrollPageDownToMakeButtonVisible();

        boolean isRunningOnTablet();

        void setBusinessImageResource( int resourceID );

        void setBusinessPropertyText( ArrayList<Integer> resourceIDs );

        void setBusinessTitleText( int resourceID );

        void setBusinessImageContextDescription( int resourceID );

        void setSubscribeButtonText( int resourceID );

        void setSingleSubscriptionPromotionLayoutVisibility( int visibilityValue );

        void showPurchaseValidationErrorDialog( SVConstants.SERVICES_VARIANTS
                                                        serviceVariant );

        void showSignInDialogFragment();
    }

    /**
     * Sign-in side view; social sign-in buttons are addressed by SERVICE_AUTH_SIGNIN_TYPE rather
     * than through one method per provider.
     */
    public static interface SubscriptionPageLoginView extends SubscriptionViewInterface
    {
        int getSignInOrSignUpButtonVisibility();

        void setSignInOrSignUpButtonVisibility( int visibility );

        void setSignInWithTextButtonVisibility( int visibility );

        int getSocialSignInButtonVisibility(
                SVConstants.SERVICE_AUTH_SIGNIN_TYPE signInType );

        void setSocialSignInButtonVisibility(
                SVConstants.SERVICE_AUTH_SIGNIN_TYPE signInType,
                int visibility );

        int getSignInOnlyButtonVisibility();

        void setSignInOnlyButtonVisibility( int visibility );

        void setSignUpLayoutVisibility( int visibility );

        void setSignUpLayoutText( int resourceID );

        void setSignInOnlyButtonText( int resourceID );
    }

    /**
     * Adds no methods; it only merges both view contracts for a class that implements the purchase
     * and sign-in parts together.
     */
    public static interface SubscriptionAndLoginViewCombinedInterface extends SubscriptionView,
                                                                              SubscriptionPageLoginView
    {
    }

    public static enum SubscriptionViewType
    {
        VIEW_WITH_LOGIN_BUTTONS,
        IN_APP_TRIAL_MESSAGE,
        VIEW_WITHOUT_LOGIN_BUTTONS
    }

    /**
     * Layout setup hooks, one per offer layout, plus initSubscriptionPage and
     * adjustSigningContent; this interface does not extend any of the view interfaces.
     */
    public static interface SubscriptionUI
    {
        void initSubscriptionPage();

        void adjustSigningContent();

        void setAcrobatPremiumLayout();

        void setDocCloudLayout();

        void setExportPDFLayout();
    }

    /**
     * Presenter side: onSubscribeButtonClicked has one overload that takes a variant and one that
     * takes none, and launchInAppPurchaseProcedure starts a purchase for a given variant.
     */
    public static interface SubscriptionPresenterInterface
    {
        void onConfigurationChanged( Configuration configuration );

        void onSubscribeButtonClicked( SVConstants.SERVICES_VARIANTS serviceVariant );

        void onSubscribeButtonClicked();

        void launchInAppPurchaseProcedure( SVConstants.SERVICES_VARIANTS serviceVariant );

        boolean isTrialConsumed();

        void onSignInButtonClicked( SVConstants.SERVICE_AUTH_SIGNIN_TYPE signInType );

        void onLearnMoreClicked();

        void handleBackPress();

        SVConstants.SERVICES_VARIANTS getServiceVariant();

        AppCompatActivity getClientActivity();

        void onVisibilityChanged( int visibility );

        SVInAppBillingUpsellPoint getUpsellPoint();
    }
}
