/*
 * Builds an AdobeNGLProfileResult carrying a given workflow, assigned to the inherited workflow
 * field after the superclass's default constructor runs.
 */
package com.adobe.creativesdk.foundation.paywall;

import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;

class AdobePayWallWorkFlowResult extends AdobeNGLProfileResult {

    AdobePayWallWorkFlowResult(Workflow workflow) {
        super();
        this.workflow = workflow;
    }
}
