/*
 * Holds the search library's process-wide setup: the app context and the host's
 * USSClientInterface, which registerWithUSSLibrary stores in static fields. The rest of the
 * library reads them through getInstance(), so registration must come before enum labels,
 * preference access or authorized requests are used. notifyUserSignOut removes signed-in data by
 * starting three cleanup tasks and clearing the preference file. The enums name service
 * environments, and SignEnvironments carries a base URI for each.
 */
package com.adobe.libs.SearchLibrary;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.libs.SearchLibrary.recentSearches.database.queries.SLClearSignedInRecentSearches;
import com.adobe.libs.SearchLibrary.signSearch.database.queries.SASDeleteAgreementListAsyncTask;
import com.adobe.libs.SearchLibrary.uss.database.queries.USSClearDatabaseAsyncTask;

import java.util.Arrays;
import java.util.List;

public class SLSearchClient
{
    /**
     * Declared volatile so that double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile SLSearchClient sSearchClient = null;

    private static volatile Context mContext = null;

    private static USSClientInterface mClientInterface = null;

    public enum ClientEnvironments
    {
        SECONDARY_STAGE,
        STAGE,
        PRODUCTION;
    }
    public enum SignEnvironments {
        TEST(""),
        BRANCH_PREVIEW("https://api.na1.bp.echosignawspreview.com/api/gateway/search/"),
        DEMO(""),
        PREVIEW("https://api.na1.echosignawspreview.com/api/gateway/search/"),
        STAGE("https://api.na1.echosignstage.com/api/gateway/search/"),
        PRODUCTION("https://api.na1.echosign.com/api/gateway/search/");

        public String mBaseURI;

        private SignEnvironments(String baseURI)
        {
            mBaseURI = baseURI;
        }

        public String getBaseURI()
        {
            return mBaseURI;
        }
    }

    public static SLSearchClient getInstance(){
        // The outer null check skips the lock on later calls; the inner one, made inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if(sSearchClient == null){
            synchronized(SLSearchClient.class){
                if(sSearchClient==null){
                    sSearchClient = new SLSearchClient();
                }
            }
        }
        return sSearchClient;
    }

    /**
     * Stores the app context and the client interface used by the search library.
     *
     * @param context (app context)
     * @param clientInterface  (client that supplies access tokens and data)
     */
    public void registerWithUSSLibrary(final Context context, final USSClientInterface clientInterface) {
        // These fields are static, so every instance shares the values and a repeated call
        // replaces them.
        mContext = context;
        mClientInterface = clientInterface;
    }

    /**
     * Clears the signed-in search data and preferences when the user signs out.
     */
    public void notifyUserSignOut() {

        // Only these three signed-in repositories are passed to the clear task; LOCAL and the two
        // shared repositories are not.
        List<ARHomeSearchListItem.SEARCH_REPOSITORY> searchRepositoriesList = Arrays.asList(
                ARHomeSearchListItem.SEARCH_REPOSITORY.PARCEL,
                ARHomeSearchListItem.SEARCH_REPOSITORY.REVIEW,
                ARHomeSearchListItem.SEARCH_REPOSITORY.DOCUMENT_CLOUD);

        new USSClearDatabaseAsyncTask(searchRepositoriesList, null).taskExecute();
        new SASDeleteAgreementListAsyncTask().taskExecute();
        new SLClearSignedInRecentSearches().taskExecute();

        SLSearchPrefStore.clearSharedPrefs();
    }

    public Context getContext() {
        return mContext;
    }

    public USSClientInterface getClientInterface() {
        return mClientInterface;
    }

    /**
     * Implemented by the SDK clients and passed to registerWithUSSLibrary.
     */
    public interface USSClientInterface
    {
        void getAccessToken(SLAccessTokenFetchListener listener);
        DCAPIClient getDCAPIClient();
        SLSearchClientDataModel getSearchClientDataModel();
    }
}
