/*
 * Describes one rotate action, meaning which pages to turn and by how much, serialized by Gson
 * under the keys pages and angle. The Angle enum limits the turn to three right-angle steps and
 * maps numeric values back to constants.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DCRotate {


	/**
	 * Sent exactly as stored; no parsing or range check happens here.
	 */
	@SerializedName("pages")
    @Expose
    private String pages;
    @SerializedName("angle")
    @Expose
    private Angle angle;
    
    /**
    * 
    * @return
    * 		The pages
    */
   public String getPages() {
       return pages;
   }
	
   /**
    * 
    * @param pages
    * 		The pages
    */
   public void setPages(String pages) {
       this.pages = pages;
   }
   
   public DCRotate withPages(String pages) {
       this.pages = pages;
       return this;
   }
	
	/**
	* 
	* @return
	* 		The angle
	*/
    public Angle getAngle() {
       return angle;
    }

    /**
    * 
    * @param angle
    * 		The angle
    */
    public void setAngle(Angle angle) {
       this.angle = angle;
    }
   
    public DCRotate withAngle(Angle angle) {
       this.angle = angle;
       return this;
    }
	
    public enum Angle {

	    @SerializedName("90")
	    _90(90d),
	    @SerializedName("180")
	    _180(180d),
	    @SerializedName("270")
	    _270(270d);
	    private final Double value;
	    private final static Map<Double, Angle> CONSTANTS = new HashMap<Double, Angle>();

	    static {
	        for (Angle c: values()) {
	            CONSTANTS.put(c.value, c);
	        }
	    }

	    private Angle(Double value) {
	        this.value = value;
	    }

	    public Double value() {
	        return this.value;
	    }

	    /**
	     * Keys are Double and compared with equals, so fromValue(90.0) returns _90 while 45.0 or
	     * 90.5 throws; a null argument throws with the message "null" from the string
	     * concatenation.
	     */
	    public static Angle fromValue(Double value) {
	    	Angle constant = CONSTANTS.get(value);
	        if (constant == null) {
	            throw new IllegalArgumentException(""+value);
	        } else {
	            return constant;
	        }
	    }

	}
    
}
