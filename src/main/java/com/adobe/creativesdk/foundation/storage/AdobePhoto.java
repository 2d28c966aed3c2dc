package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.internal.storage.photo.AdobePhotoSession;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Represents a photo held in an Adobe cloud.
 */

public class AdobePhoto implements Externalizable {

    static final String SELF_KEY = "self";
    static final String LINKS_KEY = "links";
    static final String HREF_KEY = "href";
    static final String CREATED_KEY = "created";
    static final String UPDATED_KEY = "updated";
    public static final String ID_KEY = "id";
    public static final String BASE_KEY = "base";
    public static final String NAME_KEY = "name";
    public static final String SUBTYPE_KEY = "subtype";
    public static final String PAYLOAD_KEY = "payload";

    protected String internalID = null;
    protected String guid = null;
    protected String href = null;
    protected String baseHref = null;
    protected Date creationDate = null;
    protected Date modificationDate = null;
    protected AdobeCloud cloud = null;

    /**
     * Returns internal ID of photo
     *
     * @return internal ID
     */

    public String getInternalID() {
        return (this.internalID);
    }

    protected void setInternalID(final String internalID) {
        this.internalID = internalID;
    }

    /**
     * Returns guid of photo
     *
     * @return guid
     */

    public String getGUID() {
        return (this.guid);
    }

    protected void setGUID(final String guid) {
        this.guid = guid;
    }

    /**
     * Returns href of photo
     *
     * @return href URI
     */
    public String getHref() {
        return (this.href);
    }

    public void setHref(final String href) {
        this.href = href;
    }

    /**
     * Returns base href of photo
     *
     * @return base href URI
     */

    public String getBaseHref() {
        return (this.baseHref);
    }

    public void setBaseHref(final String baseHref) {
        this.baseHref = baseHref;
    }

    /**
     * Returns date of creation of photo
     *
     * @return date of creation of photo
     */

    public Date getCreationDate() {
        // Returns a copy so callers cannot change the stored date. Throws NullPointerException if
        // no creation date has been set.
        return (new Date(this.creationDate.getTime()));
    }

    protected void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Returns date of last modification of photo
     *
     * @return date of last modification of photo
     */

    public Date getModificationDate() {
        // Returns a copy, and throws NullPointerException if no modification date has been set.
        return (new Date(this.modificationDate.getTime()));
    }

    protected void setModificationDate(final Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Returns cloud holding current photo
     *
     * @return cloud
     */

    protected AdobeCloud getCloud() {
        return this.cloud;
    }

    protected void setCloud(final AdobeCloud cloud) {
        this.cloud = cloud;
    }

    /**
     * Compares photo to given instance by guid
     *
     * @param photo instance to compare
     * @return result of comparison
     */

    public boolean isEqualToPhoto(final AdobePhoto photo) {
        // Only the guid is compared. Throws NullPointerException if this photo's guid or the
        // argument is null.
        return this.guid.equals(photo.guid);
    }

    /**
     * Returns copy of given photo instance
     *
     * @return copy of photo instance
     */
    public AdobePhoto getCopy() {
        AdobePhoto copy = new AdobePhoto();

        copy.internalID = this.internalID;
        copy.guid = this.guid;
        copy.href = this.href;
        copy.baseHref = this.baseHref;
        // The copy shares these Date objects and the cloud with the original rather than cloning
        // them.
        copy.creationDate = this.creationDate;
        copy.modificationDate = this.modificationDate;
        copy.cloud = this.cloud;

        return (copy);
    }

//region Externalizable interface implementation

    /**
     * @see Externalizable
     */

    @Override
    public void readExternal(final ObjectInput oi) throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them, so reordering, adding or
        // removing a field in one method without the other breaks reading of any stream already
        // written.
        this.internalID = (String) oi.readObject();
        this.guid = (String) oi.readObject();
        this.href = (String) oi.readObject();
        this.baseHref = (String) oi.readObject();
        this.creationDate = (Date) oi.readObject();
        this.modificationDate = (Date) oi.readObject();
        this.cloud = (AdobeCloud) oi.readObject();
    }

    /**
     * @see Externalizable
     */

    @Override
    public void writeExternal(final ObjectOutput oo) throws IOException {
        // Keep this order in step with readExternal. Null fields are written as null and read back
        // as null.
        oo.writeObject(this.internalID);
        oo.writeObject(this.guid);
        oo.writeObject(this.href);
        oo.writeObject(this.baseHref);
        oo.writeObject(this.creationDate);
        oo.writeObject(this.modificationDate);
        oo.writeObject(this.cloud);
    }

//endregion

//region Session and URI helpers


    protected AdobePhotoSession getSession() {
        // Null when no cloud is set. The cast assumes the photo-service session is an
        // AdobePhotoSession.
        return this.cloud != null ? (AdobePhotoSession) this.cloud.getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypePhoto) : null;
    }

    /**
     * Joins by plain concatenation with no separator, so base "a/" and href "b" give "a/b". With
     * only one of the two set, that one is returned; with neither, the result is null.
     */
    public String fullURI() {
        if (null == this.baseHref) {
            return this.href;
        } else if (null != this.href) {
            return this.baseHref.concat(this.href);
        }
        return this.baseHref;
    }

//endregion

}
