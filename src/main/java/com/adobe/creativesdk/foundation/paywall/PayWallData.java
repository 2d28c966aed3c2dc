/*
 * Pairs two NGL profile results, one for the workflow and one for the entitlement, as the value
 * delivered to the paywall's PayWallData callbacks.
 */
package com.adobe.creativesdk.foundation.paywall;

import com.adobe.creativesdk.foundation.adobeinternal.ngl.AdobeNGLProfileResult;
import com.adobe.creativesdk.foundation.internal.ngl.DAO.Workflow;

public class PayWallData {

    private final AdobeNGLProfileResult workFlow;
    private final AdobeNGLProfileResult entitlement;

    public PayWallData(AdobeNGLProfileResult workFlow, AdobeNGLProfileResult entitlement) {
        this.workFlow = workFlow;
        this.entitlement = entitlement;
    }

    /**
     * Returns null both when no workflow profile was given and when that profile holds no
     * workflow.
     */
    public Workflow getWorkFlow() {
        if(workFlow != null){
            return workFlow.getWorkflow();
        }
        return null;
    }

    public AdobeNGLProfileResult getEntitlement() {
        return entitlement;
    }
}
