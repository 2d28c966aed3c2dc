/*
 * Client callback that supplies a sign-in experiment suffix string.
 */
package com.adobe.libs.services;

public interface SVAppExperimentsClient {
    String getSignInExperimentSuffix();
}
