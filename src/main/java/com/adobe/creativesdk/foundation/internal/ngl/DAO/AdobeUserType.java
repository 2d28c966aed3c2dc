/*
 * Maps three user types to the codes type1, type2 and type3, and looks a type up from its code.
 */
package com.adobe.creativesdk.foundation.internal.ngl.DAO;

public enum AdobeUserType {
    ADOBE_USER_TYPE_1("type1"),
    ADOBE_USER_TYPE_2("type2"),
    ADOBE_USER_TYPE_3("type3");

    private String type;

    AdobeUserType(String type) {
        this.type = type;
    }


    /**
     * The match ignores case, so "TYPE2" yields ADOBE_USER_TYPE_2. Unknown or null input returns
     * null.
     */
    public static AdobeUserType fromString(String str){

        for (AdobeUserType type : AdobeUserType.values()) {
            if(type.type.equalsIgnoreCase(str)){
                return type;
            }
        }
        return null;
    }
}
