/*
 * Models an NGL workflow as a Gson-bound object that converts both ways between JSON and Java.
 * getWorkflowFromProfileJSON builds one from the "workflow" object of a profile response. A caller
 * can then set response through setResponse, and getWorkflowResultJSONObject writes the workflow
 * back out without onAbort and aisParams. getWorkflowJSONObject keeps every non-null field. The
 * aisParams payload, passed in as a JSON string or as a parsed object, supplies the lists of
 * subscription IDs and masked emails.
 */
package com.adobe.creativesdk.foundation.internal.ngl.DAO;

import android.text.TextUtils;

import com.adobe.creativesdk.foundation.internal.ngl.NGLWorkflowType;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Workflow {

    /**
     * Never read from incoming JSON, but written out by both serialisers when non-null.
     */
    @SerializedName("response")
    private String response;

    public enum NGLId {
        @SerializedName("start_purchase")
        START_PURCHASE,
        @SerializedName("restore_purchase")
        RESTORE_PURCHASE,
        @SerializedName("change_id")
        CHANGE_ID
    }

    public enum NGLOnAbort {
        CONTINUE, ABORT, RETRY;
    }

    @SerializedName("type")
    private NGLWorkflowType workflowType;

    @SerializedName("version")
    private String version;

    @SerializedName("id")
    private NGLId id;

    @SerializedName("instanceId")
    private String instanceID;

    @SerializedName("onAbort")
    private NGLOnAbort onAbort;

    @SerializedName("aisParams")
    private AISParams aisParams;

    public String getVersion() {
        return version;
    }

    public NGLId getId() {
        return id;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public NGLOnAbort getOnAbort() {
        return onAbort;
    }

    AISParams getAisParams() {
        return aisParams;
    }

    public NGLWorkflowType getWorkflowType() {
        return workflowType;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Takes aisParams as raw JSON. A null or empty string leaves aisParams null, and malformed
     * JSON makes Gson throw out of this constructor.
     */
    public Workflow(NGLWorkflowType workflowType,
                    String version,
                    NGLId id,
                    String instanceID,
                    NGLOnAbort onAbort,
                    String aisParams) {
        this.workflowType = workflowType;
        this.version = version;
        this.id = id;
        this.instanceID = instanceID;
        this.onAbort = onAbort;

        this.aisParams = getAISParamsFromJSON(aisParams);
    }

    public Workflow(NGLWorkflowType workflowType,
                    String version,
                    NGLId id,
                    String instanceID,
                    NGLOnAbort onAbort,
                    AISParams aisParams) {
        this.workflowType = workflowType;
        this.version = version;
        this.id = id;
        this.instanceID = instanceID;
        this.onAbort = onAbort;
        this.aisParams = aisParams;
    }

    /**
     * Serialises every field, including response, onAbort and aisParams. Gson drops null fields by
     * default, so a workflow with no response produces no "response" key. The Gson string is then
     * re-parsed into an org.json object.
     */
    public JSONObject getWorkflowJSONObject() throws JSONException {
        Gson gson = new GsonBuilder().create();

        String workflowJSONString = gson.toJson(this);

        return new JSONObject(workflowJSONString);
    }

    public JSONObject getWorkflowResultJSONObject() throws JSONException {
        return getWorkflowResultJSONObject(this);
    }

    /**
     * Fields are skipped by name, so renaming onAbort or aisParams would put them back into the
     * result. For example, id CHANGE_ID with response "r" gives
     * {"id":"change_id","response":"r",...} with no onAbort key.
     */
    private JSONObject getWorkflowResultJSONObject(Workflow workflow) throws JSONException {
        ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("onAbort") || f.getName().equals("aisParams");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        Gson gson = new GsonBuilder().setExclusionStrategies(exclusionStrategy).create();

        String workflowJSONString = gson.toJson(workflow);

        return new JSONObject(workflowJSONString);
    }

    /**
     * Returns null for a null argument, or when "workflow" is absent or is not an object. For
     * example, {"workflow":{"id":"restore_purchase","onAbort":"RETRY","response":"x"}} yields id
     * RESTORE_PURCHASE, onAbort RETRY and response null. This class has no no-arg constructor, so
     * Gson sets the fields directly and runs neither constructor.
     */
    public static Workflow getWorkflowFromProfileJSON(JSONObject resultJSON) {
        if (resultJSON == null)
            return null;

        JSONObject workflowJSON = resultJSON.optJSONObject("workflow");

        if (workflowJSON != null) {
            // The 'response' field is skipped during deserialisation.

            String workflowJSONString = workflowJSON.toString();

            ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().equals("response");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };

            Gson gson = new GsonBuilder().setExclusionStrategies(exclusionStrategy).create();

            return gson.fromJson(workflowJSONString, Workflow.class);

        } else {
            return null;
        }
    }

    /**
     * Collects one subscription ID per workflow param, in list order, including null IDs. Params
     * with IDs "s1" and "s2" give ["s1","s2"]. If aisParams or its list is missing, the result is
     * an immutable empty list.
     */
    public List<String> getPurchaseTokenListFromParams() {
        if(aisParams != null && aisParams.getWorkflowParamsList() != null) {
            List<String> purchaseTokenList = new ArrayList<>();
            for (AISParams.WorkflowParam workflowParam : aisParams.getWorkflowParamsList()) {
                purchaseTokenList.add(workflowParam.getSubscriptionID());
            }
            return purchaseTokenList;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Walks the list the same way as getPurchaseTokenListFromParams, but collects masked emails
     * instead, with the same empty-list fallback.
     */
    public List<String> getMaskedMails() {
        if(aisParams != null && aisParams.getWorkflowParamsList() != null) {
            List<String> maskedMailList = new ArrayList<>();
            for (AISParams.WorkflowParam workflowParam : aisParams.getWorkflowParamsList()) {
                maskedMailList.add(workflowParam.getMaskedEmail());
            }
            return maskedMailList;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the list held by aisParams itself, so any change to it shows through. Unlike the two
     * methods above, it returns null when aisParams exists but has no workflow_params.
     */
    public List<AISParams.WorkflowParam> getWorkflowParamsFromParams() {
        if (aisParams == null) {
            return Collections.emptyList();
        }
        return aisParams.getWorkflowParamsList();

    }

    private AISParams getAISParamsFromJSON(String aisParams) {
        // TextUtils.isEmpty treats null and "" alike, so both skip parsing.
        if (TextUtils.isEmpty(aisParams)) {
            return null;
        }

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(aisParams, AISParams.class);
    }
}
