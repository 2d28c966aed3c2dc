/*
 * Abstract base for a PDF-backed form document identified by a uuid; subclasses supply JSON output
 * and page access. Open or closed state is simply whether an observable exists: open makes a new
 * one, and close drops it along with all its observers. Calling setChanged on the document
 * notifies those observers immediately, passing the document itself.
 */
package com.adobe.fas.DataStorage;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

public abstract class FASDocument {

    @SerializedName("uuid")
    @Since(1.0)
    private String mUuid = "";
    /**
     * transient, so Gson neither writes nor reads it.
     */
    transient FASObservable mObservable = null;

    public FASDocument(String uuid) {
        mUuid = uuid;
        mObservable = new FASObservable();
    }

    public abstract String toJson();

    /**
     * The base version ignores the path and replaces the observable, which drops any observers
     * registered on the old one.
     */
    public void open(String path) throws IOException {
        mObservable = new FASObservable();
    }

    public void close() {
        if (null != mObservable) {
            mObservable.deleteObservers();
            mObservable = null;
        }
    }

    public boolean isClosed() {
        return null == mObservable;
    }

    public abstract int getNumPages();

    public abstract FASPage getPage(int index);

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * setChanged fires notifyObservers right away, so each call sends one notification with the
     * owning document as the argument.
     */
    public class FASObservable extends Observable {

        @Override
        public void setChanged() {
            super.setChanged();
            notifyObservers(FASDocument.this);
        }
    }

    public String getUuid() {
        return mUuid;
    }

    public Observable getObservable() {
        return mObservable;
    }

    public void setChanged() {
        if (mObservable != null) {
            mObservable.setChanged();
        }
    }

    /**
     * Calls getPageSize on each page for its side effect and discards the result.
     */
    public void initPageSizes() {
        for (int i = 0; getNumPages() > i; ++i) {
            getPage(i).getPageSize();
        }
    }

    public List<FASElement> getSignatureAndInitialElements() {
        List<FASElement> desiredElementList = new ArrayList<>();

        for (int pageNum = 0; pageNum < getNumPages(); ++pageNum) {
            FASPage page = getPage(pageNum);

            for (FASElement element : page.getElements()) {
                FASElement.FASElementType type = element.getType();

                if (type == FASElement.FASElementType.FASElementTypeSignature ||
                        type == FASElement.FASElementType.FASElementTypeInitials) {
                    desiredElementList.add(element);
                }
            }
        }

        return desiredElementList;
    }

    /**
     * Gives a random UUID only to elements whose uuid is null; existing ids are kept.
     */
    public void assignUuidToAllElementsIfNull() {
        for (int pageNum = 0; pageNum < getNumPages(); ++pageNum) {
            FASPage page = getPage(pageNum);

            for (FASElement element : page.getElements()) {
                if (element.uuid == null)
                    element.uuid = UUID.randomUUID().toString();
            }
        }
    }
}
