/*
 * Supplies one FASFragment per page of a FASDocument to a pager, together with that page's form
 * data taken from an optional form-data response. getItem only creates empty fragments.
 * instantiateItem, which may hand back a fragment the manager kept or restored instead of a new
 * one, fills the fragment with its page, the shared form values and the page's elements and size.
 * It then invalidates the fragment each time it is attached.
 */
package com.adobe.fas.Document;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.adobe.fas.DataStorage.FASDocument;
import com.adobe.fas.model.Elements;
import com.adobe.fas.model.FieldValue;
import com.adobe.fas.model.FormDto;
import com.adobe.fas.model.GetFormdataResponse;
import com.adobe.fas.model.PageSize;
import com.adobe.fas.model.Pages;

import java.util.List;
import java.util.Map;

public class FASPageAdapter extends FragmentStatePagerAdapter
{
    private FASDocument mDocument;
    private GetFormdataResponse formData;

    public FASPageAdapter(@NonNull FragmentManager fm, FASDocument doc, GetFormdataResponse formData)
    {
        super(fm);
        mDocument = doc;
        this.formData = formData;
    }

    @Override
    public int getCount()
    {
        return mDocument.getNumPages();
    }

    @Override
    public FASFragment getItem(int position)
    {
        return FASFragment.newInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Data is set on every call, so restored fragments get the current page data too.
        FASFragment f = (FASFragment) super.instantiateItem(container, position);

        Map<String, FieldValue> formValues = null;
        List<Elements> Elements = null;
        PageSize pageSizeList = null;
        // Without form data the fragment receives null values, elements and size.
        if(formData != null) {
            // Form values are shared by all pages; elements and page size are chosen per position.
            formValues =  formData.getValues().getValues().getFormValues();
            FormDto formDto = formData.getForm().getForm();
            if (formDto != null) {
                List<Pages> pagesList = formDto.getPages();
                // If the form lists fewer pages than the document has, the extra pages get null
                // elements and size. Example: a 3-page document with 2 form pages passes nulls at
                // position 2.
                if (pagesList.size() > position) {
                    Elements = pagesList.get(position).getElements();
                    pageSizeList = pagesList.get(position).getPageSize();
                }
            }
        }
        f.setData(container.getContext(), mDocument.getPage(position), formValues, Elements, pageSizeList);
        f.invalidateView();
        return f;
    }
}
