/*
 * Adds no parameters to its base, and getThis returns the concrete type so inherited builder calls
 * chain.
 */
package com.adobe.dcapilibrary.dcapi.client.user.builder;

/** Clears the user's recent searches. */
public class DCDeleteStateRecentSearchesInitBuilder extends DCUserRequestInitBuilder<DCDeleteStateRecentSearchesInitBuilder> {
    @Override
    public DCDeleteStateRecentSearchesInitBuilder getThis() {
        return this;
    }
}
