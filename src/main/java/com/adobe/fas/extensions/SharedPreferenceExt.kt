/*
 * Typed getters and setters over several private preference files: app settings and the chosen
 * server, user settings, usage values, launch-screen counters, signature and initial images or
 * asset ids, and the migration dialog state. Each helper opens its file by name through a Context
 * extension, and every write goes through core-ktx edit. Getters return fixed defaults for absent
 * keys (-1, 0, false or null), which lets callers tell a value that was never saved from a saved
 * one. setServerEnvironment links the saved server to FasAccountManager and HttpRequest, and
 * through HttpRequest to ApiClientV1.
 */
@file:JvmName("SharedPreferenceExtKt")

package com.adobe.fas.extensions

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.network.HttpRequest

/**
 * Same file name as FAS_APP_PREFS, so the launch screen keys share one file with the server and
 * sign-in config keys and must not collide with them.
 */
const val FAS_LAUNCH_SCREEN = "AdobeFillAndSignPrefs"
/**
 * Counts how often the launch screen was shown; it reads as 0 while absent.
 */
const val LAUNCH_SCREEN_COUNT_KEY = "LaunchScreenCounter"
/**
 * Both timestamps are longs that read as -1 while absent; updateLastLaunchScreenShownTimestamp
 * writes epoch milliseconds.
 */
const val LAST_LAUNCH_SCREEN_TIMESTAMP_KEY = "LastLaunchScreenTimestamp"
const val FIRST_LAUNCH_SCREEN_TIMESTAMP_KEY = "FirstLaunchScreenTimestamp"

// Name of shared preference file used to store FAS App info
const val FAS_APP_PREFS = "AdobeFillAndSignPrefs"

// Name of shared preference file used to store user's account info
const val USER_PREFS = "UserPrefs"

// Name of shared preference file used to store user's app usage settings
const val PREF_USAGE = "UsageSetting"

// Name of shared preference file used to store user's signature/initial
const val SIGNATURE_INITIAL_ASSET = "SignatureAndInitialAsset"

// Shared preferences key for storing selected FAS Server
const val FAS_SERVER_KEY = "FillAndSignServer"

// Shared preferences key for frequency config of optional sign-in prompt
const val OPTIONAL_SIGNIN_CONFIG_KEY = "OptionalSigninConfig"

// Shared preferences key for user migration window cool off counter
const val USER_MIGRATION_DIALOG_COOL_OFF_COUNTER =
    "UserMigrationDialogCoolOffCounter"

// Shared preferences key for user migration window has shown in current session
const val USER_MIGRATION_DIALOG_SHOWN_IN_CURRENT_SESSION =
    "UserMigrationDialogShownInCurrentSession"

// Shared preferences keys for storing a signature as an asset or as a image
const val SIGNATURE_ASSET_KEY = "SignatureAssetKey"
/**
 * Image forms are stored as strings, next to the asset-id forms in the same signature file.
 */
const val SIGNATURE_IMAGE_KEY = "SignatureImageKey"

// Shared preferences keys for storing an initial as an asset or as an image
const val INITIAL_ASSET_KEY = "InitialAssetKey"
const val INITIAL_IMAGE_KEY = "InitialImageKey"

// Shared preferences keys for storing options on whether signature should be saved to online mode
const val STORE_PROFILE_ONLINE = "InitialImageKey"

/**
 * Opened by name on every call; the platform keeps one instance per file name within the process,
 * so helpers using the same name see the same data.
 */
fun Context.appPrefs(): SharedPreferences = getSharedPreferences(FAS_APP_PREFS, Context.MODE_PRIVATE)

fun Context.userPrefs(): SharedPreferences = getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE)

fun Context.usageSetting(): SharedPreferences = getSharedPreferences(PREF_USAGE, Context.MODE_PRIVATE)

fun Context.launchScreen(): SharedPreferences = getSharedPreferences(FAS_LAUNCH_SCREEN, Context.MODE_PRIVATE)

fun Context.signature(): SharedPreferences = getSharedPreferences(SIGNATURE_INITIAL_ASSET, Context.MODE_PRIVATE)

/**
 * The file name and the one key written into it are the same string.
 */
fun Context.userMigrationCoolOffCounter(): SharedPreferences =
    getSharedPreferences(USER_MIGRATION_DIALOG_COOL_OFF_COUNTER, Context.MODE_PRIVATE)

fun Context.userMigrationDialog(): SharedPreferences =
    getSharedPreferences(USER_MIGRATION_DIALOG_SHOWN_IN_CURRENT_SESSION, Context.MODE_PRIVATE)

fun Context.saveUsageInt(key: String, value: Int) {
    // The core-ktx edit applies changes in memory at once and writes them to disk asynchronously.
    usageSetting().edit {
        putInt(key, value)
    }
}

/**
 * Returns -1 when the key was never saved, unless the caller passes another default.
 */
fun Context.getUsageInt(key: String, defaultValue: Int = -1): Int {
    // Int and Boolean values share the usage file, so each key must stay with one type; getInt on
    // a key holding a boolean throws ClassCastException.
    return usageSetting().getInt(key, defaultValue)
}

fun Context.saveUsageBool(key: String, value: Boolean) {
    usageSetting().edit {
        putBoolean(key, value)
    }
}

fun Context.getUsageBool(key: String, defaultValue: Boolean = false): Boolean {
    return usageSetting().getBoolean(key, defaultValue)
}

/**
 * getString falls back to defaultServer's name when nothing is saved, so the !! holds on a fresh
 * install.
 */
fun Context.getCurrentServerEnvironment(defaultServer: FasServer = FasServer.PRODUCTION): FasServer {
    // The stored string must match a FasServer constant name. Renaming a constant makes valueOf
    // throw for installs that saved the old name.
    return FasServer.valueOf(appPrefs().getString(FAS_SERVER_KEY, defaultServer.name)!!)
}

/**
 * Replaces the count outright; increaseLaunchScreenCount builds on it with a read followed by a
 * separate write.
 */
fun Context.setLaunchScreenCount(count: Int) {
    launchScreen().edit {
        putInt(LAUNCH_SCREEN_COUNT_KEY, count)
    }
}

fun Context.increaseLaunchScreenCount() {
    // Starts from 0 when no count is stored, so the first call stores 1.
    setLaunchScreenCount(getLaunchScreenCount() + 1)
}

fun Context.getLaunchScreenCount(): Int {
    return launchScreen().getInt(LAUNCH_SCREEN_COUNT_KEY, 0)
}

fun Context.setLastLaunchScreenShownTimestamp(timestamp: Long) {
    launchScreen().edit {
        putLong(LAST_LAUNCH_SCREEN_TIMESTAMP_KEY, timestamp)
    }
}

fun Context.resetLaunchScreenCounter() {
    // Writes the same -1 and 0 that the getters return for absent keys, so a reset state reads the
    // same as a fresh install.
    launchScreen().edit {
        putLong(FIRST_LAUNCH_SCREEN_TIMESTAMP_KEY, -1)
        putLong(LAST_LAUNCH_SCREEN_TIMESTAMP_KEY, -1)
        putInt(LAUNCH_SCREEN_COUNT_KEY, 0)
    }
}

fun Context.updateLastLaunchScreenShownTimestamp() {
    setLastLaunchScreenShownTimestamp(// Get the current system time
        System.currentTimeMillis()
    )
}

/**
 * -1 means no launch screen was recorded since install or since resetLaunchScreenCounter.
 */
fun Context.getLastLaunchScreenShownTimestamp(): Long {
    return launchScreen().getLong(LAST_LAUNCH_SCREEN_TIMESTAMP_KEY, -1)
}

/**
 * Overwrites unconditionally; keeping the earliest time is up to the caller, for example by first
 * checking getFirstLaunchScreenShownTimestamp for -1.
 */
fun Context.setFirstLaunchScreenShownTimestamp(timestamp: Long) {
    launchScreen().edit {
        putLong(FIRST_LAUNCH_SCREEN_TIMESTAMP_KEY, timestamp)
    }
}

fun Context.getFirstLaunchScreenShownTimestamp(): Long {
    return launchScreen().getLong(FIRST_LAUNCH_SCREEN_TIMESTAMP_KEY, -1)
}

/**
 * Save the Server environment to the preference and inform the Csdk about the new server, and set the server
 * global variable in [HttpRequest]
 *
 * @param server the enum that indicates the environment
 */
fun Context.setServerEnvironment(server: FasServer) {
    // The choice is saved before the Csdk and HttpRequest are switched, so a read of the server
    // environment already returns the new server while they change.
    appPrefs().edit {
        // Saved by constant name, the form getCurrentServer parses back with valueOf.
        putString(FAS_SERVER_KEY, server.name)
    }

    with(FasAccountManager) { setCsdkEnvironment(server) }
    // setServer does nothing when the server is unchanged; otherwise its listeners run, and that
    // is how ApiClientV1 rebuilds its Retrofit for the new server.
    HttpRequest.setServer(server)
}

/**
 * Sets the online sync settings that allows user to save signatures and initials online.
 *
 * @param enable Boolean that denotes the user has currently allowed for the online sync.
 */
fun Context.setOnlineSyncEnabled(enable: Boolean) {
    userPrefs().edit {
        putBoolean(STORE_PROFILE_ONLINE, enable)
    }
}

/**
 * Returns the saved settings for the online sync that is configured for user signatures and initials.
 *
 * @return [Boolean] that denotes whether the user has enabled online sync for their signatures and initials.
 */
fun Context.isOnlineSyncEnabled(): Boolean {
    // False until setOnlineSyncEnabled has stored a value.
    return userPrefs().getBoolean(STORE_PROFILE_ONLINE, false)
}

/**
 * Deletes the stored signature in the application.
 */
fun Context.deleteSignature() {
    // Removes the asset id and the image form in one edit, so neither form of the signature is
    // left behind.
    signature().edit {
        remove(SIGNATURE_ASSET_KEY)
        remove(SIGNATURE_IMAGE_KEY)
    }
}

/**
 * Saves the signature as an asset to the application settings.
 *
 * @param assetId AssetID of the signature.
 */
fun Context.setSignatureAssetId(assetId: String) {
    // Writes only the asset id; an image saved by setSignature stays, so both forms can exist at
    // once and each getter reads its own key.
    signature().edit {
        putString(SIGNATURE_ASSET_KEY, assetId)
    }
}

/**
 * Saves the signature as an image to the application settings.
 *
 * @param image The signature image.
 */
fun Context.setSignature(image: String) {
    signature().edit {
        putString(SIGNATURE_IMAGE_KEY, image)
    }
}

/**
 * Get Signature saved in the application settings as an asset.
 *
 * @return [String] AssetId of the signature if found, null otherwise.
 */
fun Context.getSignatureAssetId(): String? {
    // Null means no asset id was saved, or deleteSignature has run since.
    return signature().getString(SIGNATURE_ASSET_KEY, null)
}

/**
 * Get Signature saved in the application settings as an image.
 *
 * @return [String] the signature image if found, null otherwise.
 */
fun Context.getSignature(): String? {
    return signature().getString(SIGNATURE_IMAGE_KEY, null)
}

/**
 * Deletes the stored initial in the application.
 */
fun Context.deleteInitial() {
    // Removes the asset id and the image form in one edit, so neither form of the initial is left
    // behind.
    signature().edit {
        remove(INITIAL_ASSET_KEY)
        remove(INITIAL_IMAGE_KEY)
    }
}

/**
 * Saves the initial as an asset to the application settings.
 *
 * @param assetId AssetID of the initial.
 */
fun Context.setInitialAssetId(assetId: String) {
    // As with signatures, the asset id and image of an initial are separate keys, kept in the same
    // file as the signature keys.
    signature().edit {
        putString(INITIAL_ASSET_KEY, assetId)
    }
}

/**
 * Saves the initial as an image to the application settings.
 *
 * @param image The initial image.
 */
fun Context.setInitial(image: String) {
    signature().edit {
        putString(INITIAL_IMAGE_KEY, image)
    }
}

/**
 * Get Initial saved in the application settings as an asset.
 *
 * @return [String] AssetId of the initial if found, null otherwise.
 */
fun Context.getInitialAssetId(): String? {
    return signature().getString(INITIAL_ASSET_KEY, null)
}

/**
 * Get Initial saved in the application settings as an image.
 *
 * @return [String] the initial image if found, null otherwise.
 */
fun Context.getInitial(): String? {
    return signature().getString(INITIAL_IMAGE_KEY, null)
}

/**
 * Sets optional sign-in prompt frequency configuration.
 *
 * @param freqOption The value of frequency configuration
 */
fun Context.setOptionalSigninConfig(freqOption: Int) {
    // freqOption is kept as a plain int; getOptionalSigninConfig reads it back as an
    // OptionalSigninFreqOption ordinal.
    appPrefs().edit {
        putInt(OPTIONAL_SIGNIN_CONFIG_KEY, freqOption)
    }
}

/**
 * Gets the optional sign-in prompt frequency  configuration.
 *
 * Note that "Production" is set as the default configuration
 *
 * @return [Int] frequency configuration representation of [OptionalSigninFreqOption]
 */
fun Context.getOptionalSigninConfig(): Int {
    // Stored as an ordinal, so reordering the OptionalSigninFreqOption constants changes what
    // saved values mean.
    return appPrefs().getInt(
        OPTIONAL_SIGNIN_CONFIG_KEY,
        OptionalSigninFreqOption.PRODUCTION.ordinal
    )
}

/**
 * Gets user migration window cool off counter.
 *
 * @return [Int] counter representing the total cool off period left
 */
fun Context.getUserMigrationDialogCoolOffCounter(): Int =
    userMigrationCoolOffCounter().getInt(USER_MIGRATION_DIALOG_COOL_OFF_COUNTER, -1)

/**
 * Gets the status of user migration window
 *
 * @return [Boolean] indicating if user migration window has shown in current session
 */
fun Context.isUserMigrationShownInCurrentSession(): Boolean =
    userMigrationDialog().getBoolean(USER_MIGRATION_DIALOG_SHOWN_IN_CURRENT_SESSION, false)

/**
 * Updates user migration window cool off counter
 *
 * @param count The user migration window cool off counter value
 */
fun Context.updateUserMigrationDialogCoolOffCounter(count: Int) {
    // The counter lives in its own file; getUserMigrationDialogCoolOffCounter reads -1 until this
    // has been called.
    userMigrationCoolOffCounter().edit {
        putInt(USER_MIGRATION_DIALOG_COOL_OFF_COUNTER, count)
    }
}

/**
 * Updates the user migration window status for current session
 *
 * @param dialogShown The status of the user migration window
 */
fun Context.updateUserMigrationDialogShownInCurrentSession(dialogShown: Boolean) {
    // The flag is saved on disk, so it outlasts the process; it becomes false again only when this
    // is called with false.
    userMigrationDialog().edit {
        putBoolean(USER_MIGRATION_DIALOG_SHOWN_IN_CURRENT_SESSION, dialogShown)
    }
}
