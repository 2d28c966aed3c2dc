/*
 * Lists the places a search result can come from, each with a display label read from the app
 * resources.
 */
package com.adobe.libs.SearchLibrary;

public interface ARHomeSearchListItem
{
    public enum SEARCH_REPOSITORY {

        /**
         * Labels are resolved once, when the enum class first loads, through SLSearchClient's
         * context. registerWithUSSLibrary must therefore run before any constant is touched, and
         * later locale changes do not update the labels.
         */
        LOCAL(SLSearchClient.getInstance().getContext().getResources().getString(R.string.IDS_SL_LOCAL)),
        DOCUMENT_CLOUD(SLSearchClient.getInstance().getContext().getResources().getString(R.string.IDS_SL_DOCUMENT_CLOUD)),
        REVIEW(SLSearchClient.getInstance().getContext().getResources().getString(R.string.IDS_SL_REVIEW)),
        PARCEL(SLSearchClient.getInstance().getContext().getResources().getString(R.string.IDS_SL_VIEW)),
        SHARED_WITH_YOU(SLSearchClient.getInstance().getContext().getResources().getString(R.string.IDS_SL_SHARED_WITH_YOU)),
        SHARED_BY_YOU(SLSearchClient.getInstance().getContext().getResources().getString(R.string.IDS_SL_SHARED_BY_YOU));

        private String mRepositoryLabel;

        SEARCH_REPOSITORY(String repositoryLabel) {
            mRepositoryLabel = repositoryLabel;
        }

        public String getRepositoryLabel() {
            return mRepositoryLabel;
        }
    }
}
