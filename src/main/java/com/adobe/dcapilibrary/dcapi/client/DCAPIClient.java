/*
 * Builds the library's entry point around a host-supplied DCAPIClientInterface. The constructor
 * wraps that interface in one DCAuthorizationRestClient, and each get...Operations call hands both
 * to a fresh operations object. The URI getters each create a DCAPIRepository for the current
 * environment and read the templates map from its discovery response, then return or expand the
 * matching template. Folder, asset, commenting and ans URIs are fetched synchronously, while the
 * search URI arrives through a handler. notifyUserSignOut asks DCDiscoveryAPI to clear its
 * discovery response cache.
 */
package com.adobe.dcapilibrary.dcapi.client;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.DCAPIConstants;
import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.assets.DCAssetOperations;
import com.adobe.dcapilibrary.dcapi.client.discovery.DCDiscoveryOperations;
import com.adobe.dcapilibrary.dcapi.client.folders.DCFolderOperations;
import com.adobe.dcapilibrary.dcapi.client.jobs.DCJobOperations;
import com.adobe.dcapilibrary.dcapi.client.operations.DCResourceOperations;
import com.adobe.dcapilibrary.dcapi.client.user.DCUserOperations;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.core.DCDiscoveryAPI;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.dcapilibrary.dcapi.repository.DCAPIRepository;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.damnhandy.uri.template.UriTemplate;

import java.io.IOException;
import java.util.Map;

/**
 * It is a implementation of DCAPIFactory
 *
 */
    public class DCAPIClient implements DCAPIFactory {

    /**
     * Keys into the templates map of the discovery response, and each URI getter below reads one
     * of them.
     */
    private static final String FOLDER_URI_TEMPLATE_KEY = "folder_uri";
    private static final String ASSET_URI_TEMPLATE_KEY = "asset_uri";
    private static final String SEARCH_URI_TEMPLATE_KEY = "search_uri";
    private static final String COMMENTING_URI_TEMPLATE_KEY = "commenting_uri";
    private static final String ANS_URI_TEPMLATE_KEY = "ans_uri";
    /**
     * The environment and context are read from this interface on every lookup, so each new
     * repository uses whatever the host returns at that moment.
     */
    private DCAPIClientInterface mClientInterface;
    /**
     * Built once in the constructor and shared by every operations object and repository this
     * client creates.
     */
    private DCAuthorizationRestClient mDCAuthorizationRestClient;

    public DCAPIClient(DCAPIClientInterface clientInterface) {
        this.mClientInterface = clientInterface;
        mDCAuthorizationRestClient = new DCAuthorizationRestClient(clientInterface);
    }

    /**
     * DCAPIConstants maps each value to its discovery Accept header and its base URI.
     */
    public enum ClientEnvironments {
        STAGE, PRODUCTION, DEV
    }

    /**
     * Each operations getter returns a new instance on every call, always built from this client's
     * interface and rest client.
     */
    @Override
    public DCFolderOperations getFolderOperations() {
        return new DCFolderOperations(mClientInterface, mDCAuthorizationRestClient);
    }

    @Override
    public DCAssetOperations getAssetOperations() {
        return new DCAssetOperations(mClientInterface, mDCAuthorizationRestClient);
    }

    @Override
    public DCJobOperations getJobOperations() { return new DCJobOperations(mClientInterface, mDCAuthorizationRestClient); }

    @Override
    public DCDiscoveryOperations getDiscoveryOperations() {
        return new DCDiscoveryOperations(mClientInterface, mDCAuthorizationRestClient);
    }

    @Override
    public DCUserOperations getUserOperations() { return new DCUserOperations(mClientInterface, mDCAuthorizationRestClient); }

    @Override
    public DCResourceOperations getResourceOperations() { return new DCResourceOperations(mClientInterface, mDCAuthorizationRestClient); }

    @Override
    public void getDCSearchUri(final DCAPIResponseHandler<String> responseHandler){
        // A new repository is built for each call from the current environment.
        DCAPIRepository repository = new DCAPIRepository(mClientInterface.getEnvironment(),
                                                        mDCAuthorizationRestClient);
        repository.fetchResponse(mClientInterface.getContext(), new DCAPIResponseHandler<DCAPIDiscoveryResponse>() {
            @Override
            public void onSuccess(DCAPIDiscoveryResponse response) {
                Map<String, Object> templateMap = response.getTemplates();
                // The search template is passed on unexpanded. A missing key sends error 604 to
                // onError instead of onSuccess.
                if (templateMap.containsKey(SEARCH_URI_TEMPLATE_KEY)){
                    responseHandler.onSuccess(templateMap.get(SEARCH_URI_TEMPLATE_KEY).toString());
                } else {
                    responseHandler.onError(new DCError(DCAPIConstants.TEMPLATE_NOT_FOUND_RESPONSE_ERROR, DCAPIConstants.TEMPLATE_NOT_FOUND_RESPONSE_MESSAGE));
                }
            }

            @Override
            public void onError(DCError error) {
                // Failures from fetching the discovery response reach the caller unchanged.
                responseHandler.onError(error);
            }
        });
    }

    /**
     * a method helps to trigger clearDiscoveryResponseCache method.
     */
    public void notifyUserSignOut() {
        DCDiscoveryAPI.getInstance().clearDiscoveryResponseCache(mClientInterface.getContext());
    }

    @Override
    public String getDCFolderUri(String folderId) throws IOException, ServiceThrottledException {
        DCAPIRepository repository = new DCAPIRepository(mClientInterface.getEnvironment(),
                                                        mDCAuthorizationRestClient);

        // fetchResponseSync blocks, and its IOException or ServiceThrottledException propagates
        // straight to the caller.
        Map<String, Object> templateMap = repository.fetchResponseSync(mClientInterface.getContext()).getTemplates();
        String finalUri = null;
        // Without folder_uri the result stays null. Otherwise the folder_id variable of the URI
        // template is filled, so a template ending in {folder_id} with id "abc" expands to end in
        // "abc".
        if(templateMap.containsKey(FOLDER_URI_TEMPLATE_KEY))
		{
        String folderUri = templateMap.get(FOLDER_URI_TEMPLATE_KEY).toString();
        UriTemplate template = UriTemplate.fromTemplate(folderUri).set("folder_id",folderId);
         finalUri = template.expand();
        }

        return finalUri;
    }

    @Override
    public DCAPIDiscoveryResponse getDCAPIDiscoveryResponse() throws IOException, ServiceThrottledException {
        DCAPIRepository repository = new DCAPIRepository(mClientInterface.getEnvironment(),
                mDCAuthorizationRestClient);

        // Returns the full discovery response, templates included, for callers that need more than
        // one URI.
        return repository.fetchResponseSync(mClientInterface.getContext());
    }


    @Override
    public String getDCAssetUri(String assetId) throws IOException, ServiceThrottledException {
        DCAPIRepository repository = new DCAPIRepository(mClientInterface.getEnvironment(),
                                                        mDCAuthorizationRestClient);

        Map<String, Object> templateMap = repository.fetchResponseSync(mClientInterface.getContext()).getTemplates();
        String finalUri = null;
        // Same flow as getDCFolderUri, but it fills asset_id and returns null when asset_uri is
        // absent.
        if(templateMap.containsKey(ASSET_URI_TEMPLATE_KEY))
        {
        String assetUri = templateMap.get(ASSET_URI_TEMPLATE_KEY).toString();
        UriTemplate template = UriTemplate.fromTemplate(assetUri).set("asset_id",assetId);
         finalUri = template.expand();
        }

        return finalUri;
    }

    @Override
    public String getDCCommentingUri() throws IOException, ServiceThrottledException
    {
        DCAPIRepository repository = new DCAPIRepository(mClientInterface.getEnvironment(),
                                                        mDCAuthorizationRestClient);

        Map<String, Object> templateMap = repository.fetchResponseSync(mClientInterface.getContext()).getTemplates();
        // The result is an empty string rather than null when the template is absent or null, and
        // a found template is returned without expansion.
        String commentingUri = "";
        if(templateMap.containsKey(COMMENTING_URI_TEMPLATE_KEY) && templateMap.get(COMMENTING_URI_TEMPLATE_KEY)!= null)
        {
            commentingUri = templateMap.get(COMMENTING_URI_TEMPLATE_KEY).toString();
        }
        else
        {
            BBLogUtils.logWithTag("CommentingBaseUrl", "Not found");
        }

        return commentingUri;
    }

    @Override
    public String getDCAnsUri(String version) throws IOException, ServiceThrottledException
    {
        DCAPIRepository repository = new DCAPIRepository(mClientInterface.getEnvironment(),
                                                        mDCAuthorizationRestClient);

        Map<String, Object> templateMap = repository.fetchResponseSync(mClientInterface.getContext()).getTemplates();
        String finalUri = null;

        // The null-value check lets an explicit null entry fall to the logged "Not found" branch,
        // which returns null.
        if(templateMap.containsKey(ANS_URI_TEPMLATE_KEY) && templateMap.get(ANS_URI_TEPMLATE_KEY) != null)
        {
            String ansUri = templateMap.get(ANS_URI_TEPMLATE_KEY).toString();
            // Fills the template's version variable with the caller's argument before expansion.
            UriTemplate template = UriTemplate.fromTemplate(ansUri).set("version",version);
            finalUri = template.expand();
        }
        else
        {
            BBLogUtils.logWithTag("AnsBaseUrl", "Not found");
        }

        return finalUri;
    }


    /**
     * This interface should be implemented by host app/library
     * Returns value if any headers needs to be set
     *
     */
    public interface DCAPIClientInterface {

        String getClientId();
        String getAccessToken() throws IOException, ServiceThrottledException;
        ClientEnvironments getEnvironment();
        Context getContext();
        String getUserAgent();
        String getXAPIClientID();

    }

    /**
     * Returns the interface given to the constructor, the same one shared with every operations
     * object.
     */
    public DCAPIClientInterface getClientInterface() {
        return mClientInterface;
    }
}
