/*
 * Gson binding for an aisParams JSON payload: the workflow_detected string and a workflow_params
 * array whose entries each carry a masked_email and a subscription_id. Workflow reads the list to
 * collect subscription IDs and masked emails.
 */
package com.adobe.creativesdk.foundation.internal.ngl.DAO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class AISParams {
    @SerializedName("workflow_detected")
    String workflowDetected;

    @SerializedName("workflow_params")
    private List<WorkflowParam> workflowParamsList;

    List<WorkflowParam> getWorkflowParamsList() {
        return workflowParamsList;
    }

    class WorkflowParam {

        @SerializedName("masked_email")
        String maskedEmail;

        @SerializedName("subscription_id")
        String subscriptionID;

        String getSubscriptionID() {
            return subscriptionID;
        }

        String getMaskedEmail() {
            return maskedEmail;
        }

    }


}
