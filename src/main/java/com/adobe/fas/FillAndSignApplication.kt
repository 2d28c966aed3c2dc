/*
 * Starts the app's process-wide services in a fixed order: scan and analytics contexts,
 * data-security recovery, the auth foundation for the selected server, the account manager, HTTP
 * server selection and the request manager. It then clears the per-session migration-dialog flag
 * and sets how often LaunchActivity may show its optional sign-in prompt. The same class also
 * supplies the IMS client credentials, choosing the stage or production secret from the same
 * server environment used at start-up.
 */
package com.adobe.fas

import android.app.Application
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal
import com.adobe.dcmscan.ScanContext
import com.adobe.fas.Util.FASDataSecurity
import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.extensions.FasServer
import com.adobe.fas.extensions.OptionalSigninFreqOption
import com.adobe.fas.extensions.getCurrentServerEnvironment
import com.adobe.fas.extensions.getOptionalSigninConfig
import com.adobe.fas.extensions.updateUserMigrationDialogShownInCurrentSession
import com.adobe.fas.network.DcRequestManager
import com.adobe.fas.network.HttpRequest
import com.adobe.fas.view.auth.LaunchActivity
import com.adobe.mobile.Config
import com.facebook.FacebookSdk
import java.util.Locale

class FillAndSignApplication : Application(), IAdobeAuthClientCredentials {

  override fun onCreate() {
    super.onCreate()

    ScanContext.initialize(applicationContext)
    Config.setContext(applicationContext)
    FASDataSecurity.resetIfCantRecover(this)

    // The stage server uses the US stage IMS environment; any other server value falls back to
    // production US.
    val serverType = getCurrentServerEnvironment()
    if (serverType == FasServer.STAGE) {
      AdobeCSDKFoundationInternal.initializeCSDKFoundation(
        applicationContext,
        AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS
      )
    } else {
      AdobeCSDKFoundationInternal.initializeCSDKFoundation(
        applicationContext,
        AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS
      )
    }

    // The account manager reads the Facebook SDK's request code when it loads; the SDK's own
    // start-up provider is not run before the application here, so the SDK is started first.
    FacebookSdk.sdkInitialize(applicationContext)
    FasAccountManager.init(this, this, getString(R.string.facebook_app_id),
      getString(R.string.google_client_id_prod))
    // Network requests go to the same environment the auth foundation was set up for.
    HttpRequest.setServer(getCurrentServerEnvironment())
    DcRequestManager.initIfNecessary()
    // A new session: the migration dialog's cool-off counts down again (FASUserMigrationDialog.shouldShow).
    updateUserMigrationDialogShownInCurrentSession(false)

    appConfigInit()
  }

  private fun appConfigInit() {
    val maybeOptionalSigninFFreq = getOptionalSigninConfig()
    // The stored option is an ordinal into OptionalSigninFreqOption. Values at or beyond the
    // enum's size give null, and the LaunchActivity intervals keep their current values.
    val optionalSigninFreqConfig = if (OptionalSigninFreqOption.values().size > maybeOptionalSigninFFreq) {
      maybeOptionalSigninFFreq
    } else null

    optionalSigninFreqConfig?.let {
      when (OptionalSigninFreqOption.values()[it]) {
        OptionalSigninFreqOption.PRODUCTION -> {
          // Five days is 432,000,000 ms and 90 days is 7,776,000,000 ms.
          LaunchActivity.MIN_DAY_BETWEEN_EACH_SHOWN = 5 * DAY_MILLIS
          LaunchActivity.MIN_DAY_AFTER_MAX_SHOWN = 90 * DAY_MILLIS
        }

        OptionalSigninFreqOption.DEBUG -> {
          // Debug shortens both intervals to minutes: 300,000 ms and 900,000 ms.
          LaunchActivity.MIN_DAY_BETWEEN_EACH_SHOWN = 5 * MINUTE_MILLIS
          LaunchActivity.MIN_DAY_AFTER_MAX_SHOWN = 15 * MINUTE_MILLIS
        }

        else -> {}
      }
    }
  }

  override fun getClientID(): String {
    return "FillAndSignAndroid1"
  }

  override fun getClientSecret(): String {
    // The secret is assembled from alternating string and number parts
    val stageSecret =
      String.format(Locale.ENGLISH, "%s %s %s %s %s".replace(" ", "%d"), "STAGE_SECRET_PART_1", 0, "STAGE_SECRET_PART_2", 0, "STAGE_SECRET_PART_3", 0, "STAGE_SECRET_PART_4", 0, "STAGE_SECRET_PART_5")
    // The format string becomes "%s%d%s%d%s%d%s%d%s" once each space is replaced, so five text
    // parts take four integers between them.
    val prodSecret =
      String.format(Locale.ENGLISH, "%s %s %s %s %s".replace(" ", "%d"), "PROD_SECRET_PART_1", 0, "PROD_SECRET_PART_2", 0, "PROD_SECRET_PART_3", 0, "PROD_SECRET_PART_4", 0, "PROD_SECRET_PART_5")

    // The secret follows the same environment check as onCreate, so a stage build signs in with
    // the stage secret.
    val secret: String = if (getCurrentServerEnvironment() == FasServer.STAGE) {
      stageSecret
    } else {
      prodSecret
    }
    return secret
  }

  override fun getRedirectURI(): String {
    return "fillandsign://path"
  }

  override fun getAdditionalScopesList(): Array<String> {
    return arrayOf("openid", "AdobeID", "DCAPI", "creative_sdk", "sao.cce_private")
  }

  companion object {
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. Because the constant is a Long, products such as 90 *
     * DAY_MILLIS (7,776,000,000) are computed in Long and do not overflow Int.
     */
    private const val DAY_MILLIS: Long = 1000 * 60 * 60 * 24
    /**
     * 1000 * 60 = 60,000 ms.
     */
    private const val MINUTE_MILLIS: Long = 1000 * 60
  }
}
