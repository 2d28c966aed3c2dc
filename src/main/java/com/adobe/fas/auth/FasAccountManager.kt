/*
 * Connects the app to Adobe sign-in, for IMS login and sign-up and for Facebook, Google and Apple
 * social login, and cleans up local user data on logout. It also answers the account settings its
 * base class asks for. `init` must run before anything reads the credentials or social ids, since
 * those are `lateinit`. Each login method posts START to `loginProgress`, stores `requestCode` and
 * starts a session. The login observer then tags analytics by that code, hands new tokens to
 * `onNewToken` listeners and posts SUCCESS or ERROR. Logout clears social sessions, synced
 * personal data and cached online documents.
 */
package com.adobe.fas.auth

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.adobe.analytics.Analytics.AnalyticsBuilder
import com.adobe.analytics.Analytics.AnalyticsWrapper
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeAuthSocialSessionLauncher
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeSocialLoginParams
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted
import com.adobe.creativesdk.foundation.adobeinternal.auth.IAdobeSocialProviderCallback
import com.adobe.creativesdk.foundation.auth.AdobeAuthException
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLoginObserver
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver
import com.adobe.creativesdk.foundation.internal.common.AdobeCSDKFoundationInternal
import com.adobe.creativesdk.foundation.paywall.PayWallData
import com.adobe.fas.DataStorage.FASDocStore
import com.adobe.fas.Home.FASHome
import com.adobe.fas.PersonalData.FASPersonalDataUtils
import com.adobe.fas.R
import com.adobe.fas.Services.FasGoogleSkuImpl
import com.adobe.fas.Services.FasSamsungSkuImpl
import com.adobe.fas.Util.FASUtils
import com.adobe.fas.extensions.FasServer
import com.adobe.fas.extensions.activityIsAlive
import com.adobe.fas.extensions.alert
import com.adobe.fas.extensions.deleteInitial
import com.adobe.fas.extensions.deleteSignature
import com.adobe.fas.extensions.isOnlineSyncEnabled
import com.adobe.fas.extensions.resetLaunchScreenCounter
import com.adobe.fas.extensions.setOnlineSyncEnabled
import com.adobe.fas.network.DcRequestManager
import com.adobe.libs.SearchLibrary.SLAccessTokenFetchListener
import com.adobe.libs.SearchLibrary.SLSearchClient
import com.adobe.libs.SearchLibrary.SLSearchClientDataModel
import com.adobe.libs.dcnetworkingandroid.DCHTTPError
import com.adobe.libs.services.SVCloudNetworkManager
import com.adobe.libs.services.auth.SVRefreshAuthenticationAsyncTask
import com.adobe.libs.services.auth.SVReviewTermsUseDialogOnPositiveClickListener
import com.adobe.libs.services.auth.SVServicesAccount
import com.adobe.libs.services.content.SVContext
import com.adobe.libs.services.inappbilling.SVInAppBillingSkuClient
import com.adobe.libs.services.utils.SVDCApiClientHelper
import com.adobe.signature.SignatureUtils
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

object FasAccountManager : SVServicesAccount() {

    const val IMS_LOGIN_REQUEST_CODE = 1001
    const val IMS_SIGN_UP_REQUEST_CODE = 1002
    const val GOOGLE_SIGN_IN_REQUEST_CODE = 2001
    /**
     * The Facebook code comes from the SDK's callback offset, so it is read at runtime rather than
     * being a constant. The observers' `when` blocks test branches in order, so if this value
     * equalled an IMS code, the IMS branch would win.
     */
    val FACEBOOK_SIGN_IN_REQUEST_CODE = FacebookSdk.getCallbackRequestCodeOffset()
    val FACEBOOK_READ_PERMISSIONS = listOf("public_profile", "email")
    /**
     * Every login, sign-up, profile and provider query below goes through this one shared
     * restricted manager.
     */
    private val mUXAuthManager = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted()
    private lateinit var credentials: IAdobeAuthClientCredentials
    private lateinit var facebookId: String
    private lateinit var googleId: String
    private var mCreatedSSOAccount = false
    @JvmField
    val onNewToken = mutableListOf<(AuthToken) -> Unit>()
    /**
     * Null until one of the login methods runs. With null or an unknown code, no branch of the
     * observers' `when` matches, so the event is built without a provider step.
     */
    private var requestCode: Int? = null
    @JvmField
    var loginProgress: MutableLiveData<Pair<AuthProgress, AdobeAuthException?>>? = null
    @JvmField
    var logoutProgress: MutableLiveData<Pair<AuthProgress, AdobeAuthException?>>? = null

    /**
     * Set only by `setupGoogleClient`. Until then `logoutGoogle` does nothing.
     */
    var googleClient: GoogleSignInClient? = null

    /**
     * Registered once in the `init` block below. `requestCode` must already be set by the login
     * method that started the session.
     */
    private val mLoginObserver = object : IAdobeAuthLoginObserver {
        override fun onSuccess(profile: AdobeAuthUserProfile?) {
            val analyticsEventBuilder =
                AnalyticsBuilder().type().view().name().login().category().apply {
                    when (requestCode) {
                        IMS_SIGN_UP_REQUEST_CODE -> { ims() }
                        IMS_LOGIN_REQUEST_CODE -> { ims() }
                        FACEBOOK_SIGN_IN_REQUEST_CODE -> { facebook() }
                        GOOGLE_SIGN_IN_REQUEST_CODE -> { google() }
                        // Apple sign-in request code
                        2003 -> { apple() }
                    }
                }.colon().login().success().build().secondCategoryIsSameAsCategory()
            analyticsEventBuilder.log()

            // Tokens are read from the identity service after it reports success, and are only
            // passed on to listeners.
            val sharedInstance = AdobeAuthIdentityManagementService.getSharedInstance()
            val accessToken = sharedInstance.accessToken
            val refreshToken = sharedInstance.refreshToken

            // Account setup and request refresh run before the listeners fire and before SUCCESS
            // is posted. Observers of `loginProgress` therefore see success only after token
            // listeners have been called.
            setUserSigningIn(true)
            initiateAccount()
            DcRequestManager.refresh()
            for (newTokenListener in onNewToken) {
                newTokenListener(AuthToken(accessToken, refreshToken))
            }

            loginProgress?.postValue(AuthProgress.SUCCESS to null)
        }

        // The paywall callback is deliberately empty.
        override fun onSuccess(data: PayWallData?) { }

        // Mirrors `onSuccess`, logging with the same provider mapping but a failure suffix, and
        // posts ERROR with the exception, which may be null.
        override fun onError(exception: AdobeAuthException?) {
            val analyticsEventBuilder =
                AnalyticsBuilder().type().view().name().login().category().apply {
                    when (requestCode) {
                        IMS_SIGN_UP_REQUEST_CODE -> { ims() }
                        IMS_LOGIN_REQUEST_CODE -> { ims() }
                        FACEBOOK_SIGN_IN_REQUEST_CODE -> { facebook() }
                        GOOGLE_SIGN_IN_REQUEST_CODE -> { google() }
                        // Apple sign-in request code
                        2003 -> { apple() }
                    }
                }.colon().login().failure().build().secondCategoryIsSameAsCategory()

            analyticsEventBuilder.log()
            loginProgress?.postValue(AuthProgress.ERROR to exception)
        }
    }

    /**
     * Only forwards the result to `logoutProgress`. Clearing local data happens in `logout`, not
     * here.
     */
    private val mLogoutObserver = object : IAdobeAuthLogoutObserver {

        override fun onSuccess() {
            logoutProgress?.postValue(AuthProgress.SUCCESS to null)
        }

        override fun onError(exception: AdobeAuthException?) {
            logoutProgress?.postValue(AuthProgress.ERROR to exception)
        }
    }

    /**
     * Runs on first access to the object, so the observers are registered once per process, before
     * any login call made through this object.
     */
    init {
        AdobeAuthManager.sharedAuthManager().registerLoginClient(mLoginObserver)
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(mLogoutObserver)
    }

    @JvmStatic
    fun getDisplayName(): String? = mUXAuthManager.userProfile?.displayName

    fun clearProfile(context: Context) {
        FASPersonalDataUtils.clear(context.applicationContext)
    }

    fun clearSignature(context: Context) {
        SignatureUtils.clearFreeHand(context)
        context.deleteSignature()
        context.deleteInitial()
    }

    /**
     * Must be called first. Reading `credentials`, `facebookId` or `googleId` earlier throws
     * `UninitializedPropertyAccessException` from `getClientID`, `getClientSecret`,
     * `getFacebookAppId` or `getGoogleAndroidClientId`. The services context is registered before
     * the environment and search library are set up.
     */
    fun init(
        applicationContext: Context,
        credentials: IAdobeAuthClientCredentials,
        facebookId: String,
        googleId: String
    ) {
        this.credentials = credentials
        this.facebookId = facebookId
        this.googleId = googleId
        SVContext.register(
            applicationContext,
            "YOUR_SERVER_API_CLIENT_ID",
            "FillAndSign Android",
            null,
            null,
            getSkuClient(applicationContext)
        )
        setUserSigningIn(!mCreatedSSOAccount)
        initEnvironment()
        registerWithHomeSearchLibrary(applicationContext)
    }

    @JvmStatic
    fun initEnvironment() {
        initAuthEnvironment()
    }

    /**
     * The build's `IS_SAMSUNG_BUILD` boolean resource picks the Samsung SKU client. Any other
     * build gets the Google one.
     */
    private fun getSkuClient(context: Context): SVInAppBillingSkuClient =
        when {
            context.resources.getBoolean(R.bool.IS_SAMSUNG_BUILD) -> FasSamsungSkuImpl()
            else -> FasGoogleSkuImpl()
        }

    /**
     * The refresh task blocks inside `GlobalScope.async` off the main thread, while `MainScope`
     * awaits it and runs the callback on the main thread. If `get()` throws, `await` rethrows it
     * and the callback is not called. Each call creates a new `MainScope` that is never cancelled.
     */
    fun refreshAccessToken(onRefreshAccessTokenCompleted: (Unit) -> Unit) {
        val refreshTokenRequest = GlobalScope.async { SVRefreshAuthenticationAsyncTask().execute().get() }
        MainScope().launch {
            refreshTokenRequest.await()

            onRefreshAccessTokenCompleted(Unit)
        }
    }

    fun setupGoogleClient(ctx: Context) {
        val sharedInstance = AdobeAuthIdentityManagementService.getSharedInstance()
        // The StageUS environment uses the stage client id resource. Every other environment uses
        // the production one.
        val googleId =
            if (sharedInstance.environment == AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS) {
                R.string.google_client_id_stage
            } else {
                R.string.google_client_id_prod
            }
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ctx.getString(googleId))
                .requestEmail()
                .build()
        googleClient = GoogleSignIn.getClient(ctx, gso)
    }

    @JvmStatic
    fun getEmail(): String? = mUXAuthManager.userProfile?.email

    @JvmStatic
    fun logout(activity: Activity, calledFromInternalCallback: Boolean) {
        logoutProgress?.postValue(AuthProgress.START to null)
        if (!calledFromInternalCallback) {
            AnalyticsWrapper.logEvent("Logout", "Logout:clicked", "Logout:clicked", null)
        }

        logoutGoogle(activity)
        logoutFacebook()

        // Signature, profile and suggestions are cleared only when online sync was on, and sync is
        // then switched off. With sync off, that local data stays.
        if (activity.isOnlineSyncEnabled()) {
            clearSignature(activity)
            clearProfile(activity)
            FASDocStore.getInstance(activity).clearSuggestions()
            activity.setOnlineSyncEnabled(false)
        }

        // Cached online documents are dropped from the cache synchronously, which yields their
        // ids. Each document is then deleted on the IO dispatcher, so `logout` can return before
        // those deletions finish.
        val deletedIds = FASDocStore.getInstance(activity).deleteAllOnlineDocumentsInCache()
        GlobalScope.launch(Dispatchers.IO) {
            deletedIds.forEach {
                FASDocStore.getInstance(activity).deleteDocument(it)
            }
        }

        activity.resetLaunchScreenCounter()
        if (!calledFromInternalCallback) {
            super.removeAccount()
        }

        // Only a `FASHome` activity gets its auth session helper flag reset.
        if (activity is FASHome) {
            activity.setmAuthSessionHelper(false)
        }
    }

    fun logoutFacebook() {
        LoginManager.getInstance().logOut()
    }

    fun logoutGoogle(activity: Activity) {
       // Sign-out is skipped when Play Services are missing or `googleClient` was never set up.
       if (FASUtils.isGooglePlayServicesAvailable(activity)){
           googleClient?.signOut()
       }
    }

    public override fun getClientID(): String = credentials.clientID

    /**
     * The JSON holds a single entry, key "ac" with the app's tag.
     */
    override fun getAnalyticsStateCodeForSocialSigninInJSON(): JSONObject = JSONObject(mutableMapOf(
        "ac" to "FillAndSignAndroid_app"
    ).toMap())

    /**
     * Anything other than StageUS counts as "Prod". `registerWithHomeSearchLibrary` maps exactly
     * these two strings to search environments.
     */
    override fun getMasterURI(): String =
        if (AdobeAuthIdentityManagementService.getSharedInstance().environment == AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS)
            "Stage"
        else
            "Prod"

    override fun getCustomURI(): String? = null

    override fun getNGLAppId(): String {
        val instance = SVContext.getInstance()
        val appContext = instance.appContext
        return appContext.resources.getString(R.string.NGL_APP_ID_PROD_STAGE)
    }

    override fun getClientSecret(): String =  credentials.clientSecret

    /**
     * Nothing is shown for a dead activity. The positive button acts only when the activity
     * implements the terms listener. Otherwise the dialog just closes.
     */
    override fun showReviewTermsUseDialog(activity: AppCompatActivity) {
        if (activity.activityIsAlive()) {
            activity.alert {
                show = true
                titleRes = R.string.tou_confirm_dialog_title
                messageRes = R.string.tou_confirm_dialog_message
                button {
                    positive(R.string.tou_confirm_dialog_positive_button) {
                        if (activity is SVReviewTermsUseDialogOnPositiveClickListener) {
                            activity.onPositiveButtonClicked()
                        }
                    }
                }
            }
        }
    }

    override fun quickTokenExpirationOn(): Boolean = false

    override fun getFacebookAppId(): String = facebookId

    override fun getGoogleAndroidClientId(): String = googleId

    /**
     * Declared inside the object, these extensions can be called only where `FasAccountManager` is
     * in scope as a receiver. They initialise the foundation with the application context.
     */
    fun Context.setCsdkEnvironment(environment: AdobeAuthIMSEnvironment) {
        AdobeCSDKFoundationInternal.initializeCSDKFoundation(applicationContext, environment)
    }

    fun Context.setCsdkEnvironment(environment: FasServer) {
        // STAGE maps to StageUS. Every other `FasServer` value maps to ProductionUS.
        if (environment == FasServer.STAGE) {
            setCsdkEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentStageUS)
        } else {
            setCsdkEnvironment(AdobeAuthIMSEnvironment.AdobeAuthIMSEnvironmentProductionUS)
        }
    }

    fun imsSignUp(context: Context) {
        loginProgress?.postValue(AuthProgress.START to null)
        val authSession = AdobeAuthSessionLauncher.Builder()
                .withContext(context)
                .withRequestCode(IMS_SIGN_UP_REQUEST_CODE)
                .build()
        // `requestCode` is stored before the prompt so the observer can tag the result as IMS.
        requestCode = IMS_SIGN_UP_REQUEST_CODE
        mUXAuthManager.promptForSignUp(authSession)
    }

    fun imsLogin(context: Context) {
        loginProgress?.postValue(AuthProgress.START to null)
        val authSession = AdobeAuthSessionLauncher.Builder()
            .withContext(context)
            .withRequestCode(IMS_LOGIN_REQUEST_CODE)
            .build()
        requestCode = IMS_LOGIN_REQUEST_CODE
        mUXAuthManager.login(authSession)
    }

    /**
     * The parameter shadows the property, so the assignment below qualifies it with the object
     * name.
     */
    fun socialLogin(ctx: Context, loginParams: AdobeSocialLoginParams?, requestCode: Int) {
        loginProgress?.postValue(AuthProgress.START to null)
        // The session is built with the application context, so it does not hold the caller's
        // activity.
        if(loginParams != null && mUXAuthManager != null){
        val authSession = AdobeAuthSocialSessionLauncher.Builder()
            .withContext(ctx.applicationContext)
            .withSocialLoginParams(loginParams)
            .withRequestCode(requestCode)
            .build()
        FasAccountManager.requestCode = requestCode
        mUXAuthManager.socialLogin(authSession)
        }
    }

    @JvmStatic
    fun isAuthenticated(): Boolean = mUXAuthManager.isAuthenticated

    /**
     * IMS types answer true at once. Google answers false without asking the server when Play
     * Services are missing. Facebook, Apple and Google with Play Services ask the server per
     * provider.
     */
    fun isSocialLoginEnabled(loginType: LoginType, context: Context, callback: (Boolean, AdobeAuthException?) -> Unit) {
        when (loginType) {
            LoginType.IMS_LOGIN -> callback(true, null)
            LoginType.IMS_SIGN_UP -> callback(true, null)
            LoginType.FACEBOOK -> {
                isSocialLoginEnable(AdobeSocialLoginParams.SocialProvider.FACEBOOK, callback)
            }
            LoginType.GOOGLE -> {
                if (!FASUtils.isGooglePlayServicesAvailable(context)){
                    callback(false,null)
                } else {
                    isSocialLoginEnable(AdobeSocialLoginParams.SocialProvider.GOOGLE, callback)
                }
            }
            LoginType.APPLE -> {
                isSocialLoginEnable(AdobeSocialLoginParams.SocialProvider.APPLE, callback)
            }
        }
    }

    /**
     * On failure the callback gets false together with the exception, so callers can tell
     * "disabled" from "query failed" only by the exception.
     */
    fun isSocialLoginEnable(provider: AdobeSocialLoginParams.SocialProvider, callback: (Boolean, AdobeAuthException?) -> Unit) {
        mUXAuthManager.getSocialProviders(provider, object : IAdobeSocialProviderCallback{
            override fun onSuccess(enable: Boolean) {
                callback(enable, null)
            }

            override fun onFailure(exception: AdobeAuthException) {
                callback(false, exception)
            }
        })
    }

    /**
     * The search library calls back into this object. The data model is rebuilt on each request
     * from the current `masterURI` and active client id.
     */
    private fun registerWithHomeSearchLibrary(context: Context) {
        SLSearchClient.getInstance().registerWithUSSLibrary(context, object : SLSearchClient.USSClientInterface {
            override fun getSearchClientDataModel(): SLSearchClientDataModel? {
                // "Stage" maps to STAGE and "Prod" to PRODUCTION. Any other string gives a null
                // environment.
                val clientEnvironment =
                        when (masterURI) {
                            "Stage" -> SLSearchClient.ClientEnvironments.STAGE
                            "Prod" -> SLSearchClient.ClientEnvironments.PRODUCTION
                            else -> null
                        }
                return SLSearchClientDataModel(clientEnvironment, activeClientID, null, SVContext.getServerApiUserAgent(), SVContext.getServerApiClientId())
            }

            override fun getAccessToken(accessTokenFetchListener: SLAccessTokenFetchListener) {
                // Token fetch errors reach the search library as a null token, and the HTTP error
                // itself is dropped.
                SVCloudNetworkManager.getAccessToken(object : SVCloudNetworkManager.SVAccessTokenFetchListener {
                    override fun onError(dchttpError: DCHTTPError) {
                        accessTokenFetchListener.onFetchAccessToken(null)
                    }

                    override fun onFetchAccessToken(accessToken: String?) {
                        accessTokenFetchListener.onFetchAccessToken(accessToken)
                    }
                })
            }

            override fun getDCAPIClient(): DCAPIClient {
                return SVDCApiClientHelper.getInstance().dcapiClient
            }
        })
    }

    /**
     * Both fields are non-null Strings, as handed to the `onNewToken` listeners.
     */
    data class AuthToken(val accessToken: String, val refreshToken: String)
    enum class AuthProgress { START, SUCCESS, ERROR }
    enum class LoginType {
        IMS_LOGIN, IMS_SIGN_UP, FACEBOOK, GOOGLE, APPLE
    }

}
