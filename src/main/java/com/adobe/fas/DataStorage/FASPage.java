package com.adobe.fas.DataStorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SizeF;

import com.adobe.fas.model.GetFormdataResponse;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;

/**
 * This class is a model class that represents a single page in the Document
 */

@SuppressWarnings ("unused")
public abstract class FASPage
{
    @SerializedName("number")
    @Since (1.0)
    private int mNumber = 0;

    @SerializedName("container_rect")
    @Since (1.0)
    private RectF mElementsContainerRect = null;

    @SerializedName("document")
    @Since (1.0)
    private FASDocument mDocument;

    @SerializedName("elements")
    @Since (1.0)
    private ArrayList<FASElement> mElements;

    // Starts with an empty element list. The document receives change notifications from add,
    // remove and update.
    public FASPage (int number, FASDocument document)
    {
        mNumber = number;
        mDocument = document;
        mElements = new ArrayList<>();
    }

    /**
     * Get the number of this page
     *
     * @return page number
     */
    public int getNumber()
    {
        return mNumber;
    }

    public int getNumElements()
    {
        return mElements.size();
    }

    public FASElement getElement(int index)
    {
        return mElements.get(index);
    }

    // Returns the live list, so changes made through it do not call setChanged.
    public ArrayList<FASElement> getElements()
    {
        return mElements;
    }

    /**
     * Get root Document object
     *
     * @return Document object
     */
    public FASDocument getDocument()
    {
        return mDocument;
    }

    // Adding a text element whose data prints as an empty string does not mark the document
    // changed; any other element does. For text elements, content and data must be non-null.
    public void addElement(FASElement element)
    {
        mElements.add(element);
        if(element.getType() != FASElement.FASElementType.FASElementTypeText
                || !element.getContent().getData().toString().isEmpty())
        {
            mDocument.setChanged();
        }
    }

    public void removeElement(FASElement element)
    {
        // Same rule as addElement. The document is marked changed whether or not the element was
        // in the list.
        mElements.remove(element);
        if(element.getType() != FASElement.FASElementType.FASElementTypeText
                || !element.getContent().getData().toString().isEmpty())
        {
            mDocument.setChanged();
        }
    }

    public boolean hasElement(FASElement element)
    {
        return mElements.contains(element);
    }

    // A null rect or content, or a zero numeric argument, leaves that property unchanged, so no
    // property can be set to zero here. setChanged runs at most once, and only if some property
    // differed.
    public void updateElement(FASElement element, RectF rect, FASElementContent content, float fontSize, float styleMaxWidth,
                       float strokeWidth, float letterSpacing)
    {
        boolean documentchanged = false;
        if (rect != null && !rect.equals(element.getRect()))
        {
            element.setRect(rect);
            documentchanged = true;
        }
        if (content != null && !content.equals(element.getContent()))
        {
            element.setContent(content);
            documentchanged = true;
        }
        if (fontSize != 0f && fontSize != element.getSize())
        {
            element.setSize(fontSize);
            documentchanged = true;
        }
        if (styleMaxWidth != 0f && styleMaxWidth != element.getMaxWidth())
        {
            element.setMaxWidth(styleMaxWidth);
            documentchanged = true;
        }
        if (strokeWidth != 0f && strokeWidth != element.getStrokeWidth())
        {
            element.setStrokeWidth(strokeWidth);
            documentchanged = true;
        }
        if (letterSpacing != 0 && letterSpacing != element.getLetterSpace())
        {
            element.setLetterSpace(letterSpacing);
            documentchanged = true;
        }
        if (documentchanged)
        {
            mDocument.setChanged();
        }
    }

    /**
     * This method will be overriden in the derived classes to render the pages
     *
     * @param context   the Android context
     * @param showFiilableAndSignatureFields show editable fields and signature field area
     * @param showSignatureAnnotations      shows any signatures if present
     */
    public abstract void renderPage(Context context, Bitmap bitmap, boolean showFiilableAndSignatureFields, boolean showSignatureAnnotations);

    /**
     * This method will be overridden in the derived classes to render page with storing form field data
     *
     * @param context           the Android Context
     * @param showFormFields    show/hide form fields in the rendered page
     * @param showSignatures    show/hide signatures in the rendered page
     * @param formDataResponse  contains form field data
     */
    public abstract void renderPage(Context context, Bitmap bitmap, boolean showFormFields,
                                    boolean showSignatures, GetFormdataResponse formDataResponse);

    /**
     * Get the size of this page
     * @return page size
     */
    public abstract SizeF getPageSize();
}
