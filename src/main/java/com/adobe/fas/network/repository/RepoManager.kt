/*
 * Holds one shared instance of each repository, created on first access to the object; @JvmField
 * exposes them to Java as static fields.
 */
package com.adobe.fas.network.repository

object RepoManager {
    @JvmField val dcRepo = DcRepository()
    @JvmField val fileRepo = FileRepository()
    @JvmField val formRepo = FormRepository()
    @JvmField val imsRepo = ImsRepository()
    @JvmField val profileRepo = ProfileRepository()
    @JvmField val signatureRepo = SignatureRepository()
    @JvmField val userRepo = UserRepository()
    @JvmField val suggestionRepo = SuggestionRepository()
}
