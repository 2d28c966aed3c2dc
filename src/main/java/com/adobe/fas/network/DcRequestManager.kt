package com.adobe.fas.network

import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.extensions.toSystemFolder
import com.adobe.fas.model.SystemFolderResponse
import com.adobe.fas.model.discovery.DiscoveryResponse
import com.adobe.fas.network.repository.RepoManager
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler
import com.adobe.libs.SearchLibrary.uss.USSClientModel
import com.adobe.libs.SearchLibrary.uss.repository.USSSearchRepository
import com.adobe.libs.SearchLibrary.uss.response.USSResultSet
import com.adobe.libs.SearchLibrary.uss.ussCloudSearch.response.USSDCSearchResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.io.IOException

/**
 * Responsible for DC Discovery related activities & USS search.
 */
object DcRequestManager {

    private val discoveryMutex: Mutex = Mutex()
    private val sysFolderMutex: Mutex = Mutex()

    private val searchRepository: USSSearchRepository = USSSearchRepository()

    /**
     * Discovery API response
     * Use for accessing system folder URL
     */
    var discovery: DiscoveryResponse? = null
        private set

    /**
     * System folder Response
     * Use for accessing system folder entries.
     */
    var systemFolder: SystemFolderResponse? = null
        private set

    /**
     * PreSearch USS results
     */
    var preSearchResultList: List<USSResultSet<*>>? = null
        private set

    /**
     * stores pre-search DC Asset Id mapping with FAS asset ID
     * e.g, [Key: fasAssetId, Value: dcAssetId]
     */
    var preSearchResultAssetIdMap: MutableMap<String, String> = mutableMapOf()
        private set

    /**
     * init [DCDiscovery] & [DCSystemFolder]
     */
    fun initIfNecessary(onCompleted: (() -> Unit)? = null) {
        GlobalScope.launch {

            // No need to fetch discovery if user is logged out.
            if (!FasAccountManager.isAuthenticated()) return@launch

            // If less than 1 day before expiry,
            // If no discovery memory,
            // Fetch discovery and System Folder if necessary.
            if (discovery?.expiry ?: 0 >= (System.currentTimeMillis() + (1000 * 60 * 60 * 24)) / 1000 && discovery != null) {
                // Skip only when discovery is held and its expiry, in epoch seconds, is at least
                // 86,400 s (24 hours) after now.
                return@launch
            }

            // Discovery must finish first because the system folder URL is read from it.
            try {
                fetchDiscovery().await()
                fetchSystemFolders().await()
            } catch (e: IOException) {
                return@launch
            }
            // Not called when logged out or when discovery is still fresh.
            onCompleted?.invoke()
        }
    }

    /**
     * Refresh data
     */
    fun refresh() {
        // With discovery cleared, the freshness check fails and both fetches run again.
        discovery = null
        initIfNecessary()
    }

    /**
     * Fetch [DCDiscovery]
     */
    fun fetchDiscovery(): Deferred<Unit> = GlobalScope.async asyncDiscovery@{
        // Serialises concurrent discovery fetches. The finally block releases the lock even if the
        // request throws, so later fetches are not blocked.
        discoveryMutex.lock()
        try {
            val response = RepoManager.dcRepo.getDiscovery()
            discovery = if (response.isSuccessful) response.body() else null
        } finally {
            discoveryMutex.unlock()
        }
    }

    /**
     * Fetch [DCSystemFolder]
     */
    fun fetchSystemFolders(): Deferred<Unit> = GlobalScope.async asyncSysFolder@{
        sysFolderMutex.lock()
        try {
            // With no discovery or no system folder URL, no request is made and systemFolder
            // becomes null.
            val response = discovery?.resources?.folders?.getSystemFolders?.let { RepoManager.dcRepo.processGet(it) }
            systemFolder = if (response?.isSuccessful == true) response.body()?.toSystemFolder() else null
        } finally {
            sysFolderMutex.unlock()
        }
    }

    /**
     * Perform USS search with an empty query.
     */
    fun performUsSearch() {
        performUsSearch("")
    }

    /**
     * Perform USS search.
     */
    fun performUsSearch(
        query: String,
        onSuccess: ((List<USSResultSet<*>>) -> Unit)? = null,
        onError: ((Int, String) -> Unit)? = null,
        onProgressUpdate: ((Long, Long) -> Unit)? = null
    ) {
        // Asks for the 200 most recently modified Document Cloud results, including content
        // matches.
        val model = USSClientModel
            .USSClientBuilder(arrayOf("document_cloud"))
            .setLimit(200)
            .setSortOrder("desc")
            .setSortOrderingField("modify_date")
            .setSubscopes(arrayOf("document_cloud"))
            .setDocumentCloudEnableContentSearch(true)
            .setQuery(query)
            .build()

        searchRepository.performUSSSearch(model,
            object : SLSearchResponseHandler<List<USSResultSet<*>>> {
                override fun onSuccess(result: List<USSResultSet<*>>) {
                    preSearchResultList = result
                    // Cached ids came from the previous result list, so they are dropped when it
                    // is replaced.
                    preSearchResultAssetIdMap.clear()
                    onSuccess?.invoke(result)
                }

                // A failed search keeps the previous preSearchResultList.
                override fun onError(statusCode: Int, errorMessage: String) {
                    onError?.invoke(statusCode, errorMessage)
                }

                override fun onProgressUpdate(transValue: Long, maxValue: Long) {
                    onProgressUpdate?.invoke(transValue, maxValue)
                }

            })
    }

    /**
     * Id mapping from FAS asset Id to DC Asset Id.
     * This method also stores DC Asset Id mapping in [preSearchResultAssetIdMap],
     * which will be used to get ID quickly.
     *
     * @param fasAssetId Id returned from API response of FAS.
     * @return asset id
     */
    fun getDcAssetIdByFasAssetId(fasAssetId: String): String? {
        if (preSearchResultAssetIdMap.contains(fasAssetId)) {
            return preSearchResultAssetIdMap[fasAssetId]
        } else {
            val results = preSearchResultList?.find { uss -> uss.name == "document_cloud" }
            results?.items?.forEach { searchResult ->
                val assetId = (searchResult as USSDCSearchResult).assetId
                // Substring match: the FAS id must contain the DC asset id, and the first match
                // wins.
                if (fasAssetId.contains(assetId)) {
                    preSearchResultAssetIdMap[fasAssetId] = assetId
                    return assetId
                }
            }
        }

        // Misses are not cached, so a later call scans the results again.
        return null
    }
}
