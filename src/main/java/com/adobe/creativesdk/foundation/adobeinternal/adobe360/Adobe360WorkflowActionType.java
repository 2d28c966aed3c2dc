/*
 * The kinds of workflow action, matched to the actions list's "type" strings by fromName.
 */
package com.adobe.creativesdk.foundation.adobeinternal.adobe360;

/** What a workflow action does with the content it is handed. */
public enum Adobe360WorkflowActionType {
    Adobe360WorkflowActionEdit,
    Adobe360WorkflowActionCapture,
    Adobe360WorkflowActionEmbed,
    Adobe360WorkflowActionCaptureN,
    Adobe360WorkflowActionEmbedN;

    /** The type named in the actions list ("edit", "capture", "embed", "captureN", "embedN"), or null. */
    static Adobe360WorkflowActionType fromName(String name) {
        for (Adobe360WorkflowActionType type : values()) {
            // The name minus the common prefix, compared ignoring case: "capturen" finds
            // Adobe360WorkflowActionCaptureN, while null or an unknown name finds nothing.
            if (type.name().substring("Adobe360WorkflowAction".length()).equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
