/*
 * Holds the JSON request body for a PDF actions call: a list of input assets, a list of actions to
 * run on them, and options for naming and placing the result. Gson writes each field under the
 * snake_case key in its @SerializedName. @Expose marks every field for inclusion when the Gson
 * instance is built to skip unexposed fields. Each field has a getter, a setter and a with-method
 * that sets it and returns this, so a body can be built in one chained expression. Two nested
 * enums list the persistence and duplicate-name strings and map those strings back to constants.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCPdfActionsParametersV1 {

    @SerializedName("assets")
    @Expose
    private List<DCAsset> assets;
    @SerializedName("pdf_actions")
    @Expose
    private List<DCPdfAction> pdfActions;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Kept as a free-form String rather than the Persistence enum below, so any text is sent as
     * given; Persistence.TRANSIENT.value() gives the matching "transient".
     */
    @SerializedName("persistence")
    @Expose
    private String persistence;
    /**
     * Typed as java.net.URI; Gson's built-in URI adapter writes it as its string form.
     */
    @SerializedName("parent_uri")
    @Expose
    private URI parentUri;
    @SerializedName("on_dup_name")
    @Expose
    private OnDupName onDupName;
    
    
    /**
	* 
	* @return
	* 		The assets
	*/
    public List<DCAsset> getAssets() {
        return assets;
    }

    /**
	* 
	* @param assets
	* 		The assets
	*/
    public void setAssets(List<DCAsset> assets) {
        this.assets = assets;
    }

    /**
     * Stores the list reference itself, not a copy, so later changes to the caller's list still
     * show when the body is serialized.
     */
    public DCPdfActionsParametersV1 withAssets(List<DCAsset> assets) {
        this.assets = assets;
        return this;
    }
    
    /**
	* 
	* @return
	* 		The pdf_actions
	*/
    public List<DCPdfAction> getPdfActions() {
        return pdfActions;
    }

    /**
	* 
	* @param pdf_actions
	* 		The pdf_actions
	*/
    public void setPdfActions(List<DCPdfAction> pdf_actions) {
        this.pdfActions = pdf_actions;
    }

    public DCPdfActionsParametersV1 withPdfActions(List<DCPdfAction> pdf_actions) {
        this.pdfActions = pdf_actions;
        return this;
    }
    
    /**
	* 
	* @return
	* 		The name
	*/
    public String getName() {
        return name;
    }

    /**
	* 
	* @param name
	* 		The name
	*/
    public void setName(String name) {
        this.name = name;
    }

    public DCPdfActionsParametersV1 withName(String name) {
        this.name = name;
        return this;
    }

    public String getPersistence() {
		return persistence;
	}

	public void setPersistence(String persistence) {
		this.persistence = persistence;
	}

    public DCPdfActionsParametersV1 withPersistence(String persistence) {
        this.persistence = persistence;
        return this;
    }
	
    public URI getParentUri() {
		return parentUri;
	}
	
	public void setParentUri(URI parentUri) {
		this.parentUri = parentUri;
	}

	public DCPdfActionsParametersV1 withParentUri(URI parentUri) {
        this.parentUri = parentUri;
        return this;
    }

	public OnDupName getOnDupName() {
		return onDupName;
	}
	
	public void setOnDupName(OnDupName onDupName) {
		this.onDupName = onDupName;
	}

	public DCPdfActionsParametersV1 withOnDupName(OnDupName onDupName) {
        this.onDupName = onDupName;
        return this;
    }
	
	public enum Persistence {

	    @SerializedName("transient")
	    TRANSIENT("transient"),
	    @SerializedName("permanent")
	    PERMANENT("permanent");
	    private final String value;
	    /**
	     * Filled in the static block rather than the constructor because an enum constructor may
	     * not touch a static field; constants are created first, so values() is complete when the
	     * loop runs.
	     */
	    private final static Map<String, Persistence> CONSTANTS = new HashMap<String, Persistence>();

	    static {
	        for (Persistence c: values()) {
	            CONSTANTS.put(c.value, c);
	        }
	    }

	    private Persistence(String value) {
	        this.value = value;
	    }

	    @Override
	    public String toString() {
	        return this.value;
	    }

	    public String value() {
	        return this.value;
	    }

	    /**
	     * Reverse lookup by wire string, case-sensitive: "permanent" gives PERMANENT, while
	     * "Permanent", an unknown string or null finds no entry and throws
	     * IllegalArgumentException carrying the argument as its message.
	     */
	    public static Persistence fromValue(String value) {
	        Persistence constant = CONSTANTS.get(value);
	        if (constant == null) {
	            throw new IllegalArgumentException(value);
	        } else {
	            return constant;
	        }
	    }

	}
	
	/**
	 * Duplicate-name policy with three wire strings; unlike the upload options enum, it includes
	 * overwrite.
	 */
	public enum OnDupName {

	    @SerializedName("error")
	    ERROR("error"),
	    @SerializedName("auto_rename")
	    AUTO_RENAME("auto_rename"),
	    @SerializedName("overwrite")
	    OVERWRITE("overwrite");
	    private final String value;
	    private final static Map<String, OnDupName> CONSTANTS = new HashMap<String, OnDupName>();

	    static {
	        for (OnDupName c: values()) {
	            CONSTANTS.put(c.value, c);
	        }
	    }

	    private OnDupName(String value) {
	        this.value = value;
	    }

	    @Override
	    public String toString() {
	        return this.value;
	    }

	    public String value() {
	        return this.value;
	    }

	    /**
	     * Same rule as Persistence.fromValue: only an exact match succeeds, so "auto_rename" maps
	     * to AUTO_RENAME and "auto-rename" throws.
	     */
	    public static OnDupName fromValue(String value) {
	    	OnDupName constant = CONSTANTS.get(value);
	        if (constant == null) {
	            throw new IllegalArgumentException(value);
	        } else {
	            return constant;
	        }
	    }

	}
}
