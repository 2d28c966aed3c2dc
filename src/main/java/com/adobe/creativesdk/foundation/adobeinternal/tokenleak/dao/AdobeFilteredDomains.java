/*
 * Holds one set of domain filtering settings: hosts to include and exclude, apps to ignore, a
 * last-modified string, the server's filtering-enabled flag and a refresh interval. All fields are
 * final and are only read back through getters.
 */
package com.adobe.creativesdk.foundation.adobeinternal.tokenleak.dao;

import java.util.Set;

public class AdobeFilteredDomains {
    final private Set<String> includedHosts;
    final private Set<String> excludedHosts;
    final private Set<String> ignoredApps;
    final private String lastModified;
    final private boolean filteringEnabledServerResponse;
    /**
     * No check is made on this value, so zero or negative values are kept as given.
     */
    final private long refreshInterval;


    public AdobeFilteredDomains(Set<String> includedHosts,
                                Set<String> excludedHosts,
                                Set<String> ignoredApps,
                                String lastModified,
                                boolean filteringEnabledServerResponse,
                                long refreshInterval) {
        // The sets are kept as passed, not copied, so later changes a caller makes to them show
        // through the getters. A null argument is stored and returned as null.
        this.includedHosts = includedHosts;
        this.excludedHosts = excludedHosts;
        this.ignoredApps = ignoredApps;
        this.lastModified = lastModified;
        this.filteringEnabledServerResponse = filteringEnabledServerResponse;
        this.refreshInterval = refreshInterval;
    }

    public Set<String> getIncludedHosts() {
        return includedHosts;
    }

    public Set<String> getExcludedHosts() {
        return excludedHosts;
    }

    public Set<String> getIgnoredApps() {
        return ignoredApps;
    }

    public String getLastModified() {
        return lastModified;
    }

    public boolean isFilteringEnabledServerResponse() {
        return filteringEnabledServerResponse;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }
}
