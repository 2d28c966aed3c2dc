/*
 * Background task that fetches the user's share limits and hands them to a completion handler.
 * doInBackground delegates the fetch to SVUtils.updateShareLimitsStatus. onPostExecute passes the
 * result, which may be null, to the handler unless the task was cancelled or no handler was given.
 * SVLimitsResponse is the parsed form of the limits JSON.
 */
package com.adobe.libs.services.blueheron;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.services.utils.SVUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVBlueHeronUserShareLimitsAsyncTask extends BBAsyncTask<Void, Void, SVBlueHeronUserShareLimitsAsyncTask.SVLimitsResponse>
{
    private UserSharePermissionCompletionHandler mCompletionHandler;

    public SVBlueHeronUserShareLimitsAsyncTask(UserSharePermissionCompletionHandler completionHandler)
    {
        super();

        mCompletionHandler = completionHandler;
    }

    @Override
    protected SVLimitsResponse doInBackground(Void... params)
    {
        return SVUtils.updateShareLimitsStatus();
    }

    @Override
    protected void onPostExecute(SVLimitsResponse response)
    {
        // Cancellation suppresses the callback, so a caller that cancels the task will not be
        // called back.
        if (!isCancelled() && mCompletionHandler != null)
            mCompletionHandler.onComplete(response);
    }

    /**
     * Plain holder of the share limits; fields are public and filled only by fromJson.
     */
    public static class SVLimitsResponse
    {
        public boolean mCanSendToIndividuals;
        public boolean mCanSendAv;
        public ArrayList<String> mAvMimetypes;
        public boolean mCanCustomBrand;
        public int mMaxFiles;
        public int mMaxRecipients;
        public int mMaxSubjectLength;
        public int mMaxMessageLength;
        public String mUpgradeUrl;
        public boolean mRestrictions;
        public boolean mCanSendReviews;
        public int mMaxReviewFiles;
        public int mMaxReviewRecipients;
        public String mReviewMimetypes;
        public ArrayList<String> mAvExtensions;
        public ArrayList<String> mRestrictionsWhiteList;

        /**
         * Every key is read with a strict getter, so a missing key or a value of the wrong type
         * throws JSONException and no partial response is returned.
         */
        public static SVLimitsResponse fromJson(JSONObject json) throws JSONException
        {
            SVLimitsResponse response = new SVLimitsResponse();

            response.mCanSendToIndividuals = json.getBoolean("can_send_to_individuals");
            response.mCanSendAv = json.getBoolean("can_send_av");
            response.mCanCustomBrand = json.getBoolean("can_custom_brand");
            response.mMaxFiles = json.getInt("max_files");
            response.mMaxRecipients = json.getInt("max_recipients");
            response.mMaxSubjectLength = json.getInt("max_subject_length");
            response.mMaxMessageLength = json.getInt("max_message_length");
            response.mUpgradeUrl = json.getString("upgrade_url");
            response.mRestrictions = json.getBoolean("restrictions");
            response.mCanSendReviews = json.getBoolean("can_send_reviews");
            response.mMaxReviewFiles = json.getInt("max_review_files");
            response.mMaxReviewRecipients = json.getInt("max_review_recipients");
            // Review MIME types are kept as one raw string, while the AV MIME types become a list.
            response.mReviewMimetypes = json.getString("review_mimetypes");

            JSONArray avMimeTypesJsonArray = json.getJSONArray("av_mimetypes");
            // All three lists are created before any loop runs, so each is non-null and is simply
            // empty when its JSON array is empty.
            response.mAvMimetypes = new ArrayList<String>();
            response.mAvExtensions = new ArrayList<String>();
            response.mRestrictionsWhiteList = new ArrayList<String>();
            for (int i = 0; i < avMimeTypesJsonArray.length(); i++)
                response.mAvMimetypes.add(avMimeTypesJsonArray.getString(i));

            JSONArray avExtensionsJsonArray = json.getJSONArray("av_extensions");
            for (int i = 0; i < avExtensionsJsonArray.length(); i++)
            {
                response.mAvExtensions.add(avExtensionsJsonArray.getString(i));
            }

            // Each element is read with getString, so a non-string element that cannot be
            // converted aborts the whole parse.
            JSONArray restrictionsWhitelist = json.getJSONArray("restrictions_white_list");
            for (int i = 0; i < restrictionsWhitelist.length(); i++)
            {
                response.mRestrictionsWhiteList.add(restrictionsWhitelist.getString(i));
            }

            return response;
        }
    }

    /**
     * Called on the thread that runs onPostExecute, with the parsed limits or null.
     */
    public interface UserSharePermissionCompletionHandler
    {
        void onComplete(SVLimitsResponse response);
    }
}
