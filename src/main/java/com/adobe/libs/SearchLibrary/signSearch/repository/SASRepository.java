/*
 * Serves sign-search document listings by combining the local database with the server.
 * fetchDocumentListing starts an async read of cached agreements and, when the network is up, also
 * a server fetch. A server success is passed to the caller and then replaces the cache through a
 * delete task followed by an insert task. performSearch forwards controller callbacks to the
 * caller, and cancelCalls stops the controller's requests. The shared state is the one controller
 * instance, which every server request and cancellation goes through.
 */
package com.adobe.libs.SearchLibrary.signSearch.repository;

import com.adobe.libs.SearchLibrary.SLDbResponseHandler;
import com.adobe.libs.SearchLibrary.SLSearchClient;
import com.adobe.libs.SearchLibrary.SLSearchResponseHandler;
import com.adobe.libs.SearchLibrary.signSearch.SASController;
import com.adobe.libs.SearchLibrary.signSearch.database.queries.SASDeleteAgreementListAsyncTask;
import com.adobe.libs.SearchLibrary.signSearch.database.queries.SASFetchAllAsyncTask;
import com.adobe.libs.SearchLibrary.signSearch.database.queries.SASInsertAgreementListAsyncTask;
import com.adobe.libs.SearchLibrary.signSearch.request.SASRequest;
import com.adobe.libs.SearchLibrary.signSearch.response.SASResponse;
import com.adobe.libs.SearchLibrary.signSearch.response.SASSignAgreement;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SASRepository implements SASRepositoryInterface
{
    /**
     * Single controller per repository; cancelCalls can only stop requests started through this
     * same instance.
     */
    private SASController mSignController = new SASController();
    
    @Override
    public void fetchDocumentListing(SASRequest signSearchRequest, final SLSearchResponseHandler<SASResponse> signSearchResponseHandler)
    {
        // The cached read runs asynchronously and nothing here orders its callback against the
        // server callbacks, so the caller may get onSuccess from the cache and from the server in
        // either order.
        new SASFetchAllAsyncTask(new SASFetchAllAsyncTask.AgreementFetchDbInterface()
        {
            @Override
            public void fetchAllAgreements(List<SASSignAgreement> signAgreements)
            {
                // A null or empty cache produces no callback at all, so on a first run the caller
                // hears only from the server or from the no-network error.
                if(signAgreements != null && !signAgreements.isEmpty())
                {
                    SASResponse signDocListingDbResponse = new SASResponse();
                    SASResponse.SASResultSet resultSet = new SASResponse.SASResultSet();
                    resultSet.setItems(signAgreements);
                    // totalHits is the count of cached rows, for example 12 stored agreements give
                    // 12, not any server-side total.
                    resultSet.setTotalHits(signAgreements.size());
                    signDocListingDbResponse.setResultSets(new ArrayList<>(Collections.singletonList(resultSet)));
                    
                    if(signSearchResponseHandler != null)
                    {
                        signSearchResponseHandler.onSuccess(signDocListingDbResponse);
                    }
                }
            }
        }).taskExecute();
        
        // Now start an async fetch from server
        if (BBNetworkUtils.isNetworkAvailable(SLSearchClient.getInstance().getContext()))
        {
            fetchDocumentListingFromServer(signSearchRequest, signSearchResponseHandler);
        }
        else
        {
            // If there is no network, then we should just show what ever is in db & return a network error
            signSearchResponseHandler.onError(600, "SearchLibraryNetworkError");
        }
    }
    
    private void fetchDocumentListingFromServer(SASRequest signSearchRequest,
                                                final SLSearchResponseHandler<SASResponse> signSearchResponseHandler)
    {
        // As a passed in signSearchRequest will have a query string, we need to cut that off
        // To get everything
        SASRequest updatedRequest = signSearchRequest.withQuery("");
        
        performSearch(updatedRequest, new SLSearchResponseHandler<SASResponse>()
        {
            @Override
            public void onSuccess(final SASResponse result)
            {
                // Return server response to the UI first
                if(signSearchResponseHandler != null)
                {
                    signSearchResponseHandler.onSuccess(result);
                }
                
                // Now delete all agreements previously existing in the DB
                new SASDeleteAgreementListAsyncTask(new SLDbResponseHandler<Void>()
                {
                    // The insert is started only from the delete's success callback, so new rows
                    // are written after the old ones are removed; starting both together would
                    // leave the stored result to whichever task finished last.
                    @Override
                    public void onSuccess(Void data)
                    {
                        // Now insert all the agreements from the server into the DB
                        // Get the list of agreements from the first result set
                        List<SASSignAgreement> signAgreements = result.getResultSets().get(0).getItems();
                        
                        // Only the first result set is cached; items in any later result sets are
                        // not written to the database.
                        new SASInsertAgreementListAsyncTask(signAgreements).taskExecute();
                    }
                }).taskExecute();
            }
            
            @Override
            public void onError(int errorCode, String errorMsg)
            {
                if(signSearchResponseHandler!=null)
                {
                    signSearchResponseHandler.onError(errorCode,errorMsg);
                }
            }
            
            @Override
            public void onProgressUpdate(long bytesRead, long contentLength)
            {
                if(signSearchResponseHandler!=null)
                {
                    signSearchResponseHandler.onProgressUpdate(bytesRead, contentLength);
                }
            }
        });
    }
    
    @Override
    public void performSearch(SASRequest signSearchRequest, final SLSearchResponseHandler<SASResponse> signSearchResponseHandler)
    {
        // Wraps the caller's handler so that each callback is dropped when the handler is null
        // instead of being forwarded.
        mSignController.performSignSearch(signSearchRequest, new SLSearchResponseHandler<SASResponse>()
        {
            @Override
            public void onSuccess(SASResponse result)
            {
                if(signSearchResponseHandler!=null)
                {
                    signSearchResponseHandler.onSuccess(result);
                }
            }
            
            @Override
            public void onError(int errorCode, String errorMsg)
            {
                if(signSearchResponseHandler!=null)
                {
                    signSearchResponseHandler.onError(errorCode,errorMsg);
                }
            }
            
            @Override
            public void onProgressUpdate(long bytesRead, long contentLength)
            {
                if(signSearchResponseHandler!=null)
                {
                    signSearchResponseHandler.onProgressUpdate(bytesRead, contentLength);
                }
            }
        });
    }
    
    /**
     * Cancels in-flight controller requests only; the database tasks started by
     * fetchDocumentListing are not reached from here.
     */
    public void cancelCalls()
    {
        mSignController.cancelCalls();
    }
}
