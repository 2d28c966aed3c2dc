/*
 * Holds the data for one select list entry: either a caller-supplied View or text with an optional
 * image resource id, plus disabled and checkmark flags. Each constructor sets only its own fields,
 * so the rest keep their defaults.
 */
package com.adobe.spectrum.spectrumselectlist;

import android.view.View;

public class SpectrumSelectListItem {
    private View mView = null;
    private String mItem = "";
    private boolean mIsDisabled = false;
    /**
     * -1 marks that no image was given; only the two-argument constructor replaces it.
     */
    private Integer mImageView = -1;
    private boolean mSetShowCheckmark = true;


    public SpectrumSelectListItem(View view){
        this.mView = view;
    }
    public SpectrumSelectListItem(String item){
        this.mItem = item;
    }

    public SpectrumSelectListItem(String item, Integer image) {
        this.mItem = item;
        this.mImageView = image;
    }

    public void setDisabled(boolean isDisabled){
        this.mIsDisabled = isDisabled;
    }

    public boolean getDisabled(){
        return this.mIsDisabled;
    }

    public String getString(){
        return this.mItem;
    }

    public Integer getImageView(){
        return this.mImageView;
    }

    public View getView(){
        return this.mView;
    }
    public void setShowCheckmark(boolean visible){mSetShowCheckmark = visible;}

    public boolean getShowCheckmark(){return mSetShowCheckmark;}
}
