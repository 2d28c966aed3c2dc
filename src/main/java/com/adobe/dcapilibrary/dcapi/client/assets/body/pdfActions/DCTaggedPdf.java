/*
 * Describes the options for producing a tagged PDF: the output format, a client version string, a
 * compatibility level and the qualified_at_client flag. Gson maps each field to its snake_case
 * key, and every field has a getter, a setter and a chaining with-method that returns this. Format
 * and CompatibilityVersion are enums whose @SerializedName strings are what Gson writes. Each enum
 * offers fromValue to turn such a string back into a constant.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCTaggedPdf {

	@SerializedName("format")
    @Expose
    private Format format;
	
	 /**
	  * Free-form string sent as given; unlike the two enum fields, no set of values is enforced
	  * here.
	  */
	 @SerializedName("client_version")
	    @Expose
	    private String clientVersion;
	 
	 @SerializedName("compatibility_version")
	    @Expose
	    private CompatibilityVersion compatibilityVersion;

	 /**
	  * Boxed Boolean, so there are three states: true, false, or null, which Gson leaves out of
	  * the JSON by default.
	  */
	 @SerializedName("qualified_at_client")
	    @Expose
	    private Boolean qualifiedAtClient;
	    
	    
	/**
	* 
	* @return
	* 		The format
	*/
    public Format getFormat() {
        return format;
    }

    /**
    * 
	* @param format 
		The format
     
    */
    public void setFormat(Format format) {
        this.format = format;
    }

    public DCTaggedPdf withFormat(Format format) {
        this.format = format;
        return this;
    }
    
    
    /**
     * 
     * @return
     *     The clientVersion
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * 
     * @param clientVersion
     *     The client_version
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public DCTaggedPdf withClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }
    
    /**
     * 
     * @return
     *     The compatibility version
     */
    public CompatibilityVersion getCompatibilityVersion() {
        return compatibilityVersion;
    }

    /**
     * 
     * @param compatibilityVersion
     *     The compatibility version
     */
    public void setCompatibilityVersion(CompatibilityVersion compatibilityVersion) {
        this.compatibilityVersion = compatibilityVersion;
    }

    public DCTaggedPdf withCompatibilityVersion(CompatibilityVersion compatibilityVersion) {
        this.compatibilityVersion = compatibilityVersion;
        return this;
    }
    
    /**
     * Returns null when the flag was never set, so unboxing into a boolean without a check throws
     * NullPointerException.
     */
    public Boolean getQualifiedAtClient() {
		return qualifiedAtClient;
	}

	/**
	 * 
	 * @param qualifiedAtClient
	 *     The qualified_at_client
	 */
	public void setQualifiedAtClient(Boolean qualifiedAtClient) {
		this.qualifiedAtClient = qualifiedAtClient;
	}
	
    public DCTaggedPdf withQualifiedAtClient(Boolean qualifiedAtClient) {
        this.qualifiedAtClient = qualifiedAtClient;
        return this;
    }
	
    public enum Format {

	    @SerializedName("fully_tagged_pdf")
	    FULLY_TAGGED_PDF("fully_tagged_pdf"),
	    @SerializedName("well_tagged_pdf")
	    WELL_TAGGED_PDF("well_tagged_pdf"),
	    @SerializedName("instance_data")
	    INSTANCE_DATA("instance_data");
	    private final String value;
	    /**
	     * Built in the static block because enum constructors cannot reach static fields; by the
	     * time it runs, every constant exists.
	     */
	    private final static Map<String, Format> CONSTANTS = new HashMap<String, Format>();

	    static {
	        for (Format c: values()) {
	            CONSTANTS.put(c.value, c);
	        }
	    }

	    private Format(String value) {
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
	     * Exact, case-sensitive lookup: "well_tagged_pdf" gives WELL_TAGGED_PDF, and anything
	     * else, null included, throws IllegalArgumentException with the argument as its message.
	     */
	    public static Format fromValue(String value) {
	    	Format constant = CONSTANTS.get(value);
	        if (constant == null) {
	            throw new IllegalArgumentException(value);
	        } else {
	            return constant;
	        }
	    }

	}
    
    
    public enum CompatibilityVersion {

	    /**
	     * Named _0_3 because a Java identifier cannot start with a digit or contain a dot; the
	     * wire string stays "0.3".
	     */
	    @SerializedName("0.3")
	    _0_3("0.3"),
	    @SerializedName("latest")
	    LATEST("latest");
	    private final String value;
	    private final static Map<String, CompatibilityVersion> CONSTANTS = new HashMap<String, CompatibilityVersion>();

	    static {
	        for (CompatibilityVersion c: values()) {
	            CONSTANTS.put(c.value, c);
	        }
	    }

	    private CompatibilityVersion(String value) {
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
	     * The lookup matches the string exactly, so "0.3" gives _0_3 but "0.30" or "Latest"
	     * throws.
	     */
	    public static CompatibilityVersion fromValue(String value) {
	    	
	    	CompatibilityVersion constant = CONSTANTS.get(value);
	        if (constant == null) {
	            throw new IllegalArgumentException(value);
	        } else {
	            return constant;
	        }
	    }

	}

}
