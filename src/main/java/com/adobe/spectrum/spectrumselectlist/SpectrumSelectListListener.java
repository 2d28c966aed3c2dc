/*
 * A callback for a chosen row of a list built from strings, with the same arguments as an item
 * click.
 */
package com.adobe.spectrum.spectrumselectlist;

import android.view.View;
import android.widget.AdapterView;

/** Told which row of a select list the user chose (the lists built from strings). */
public interface SpectrumSelectListListener {
    void onItemSelect(AdapterView<?> adapterView, View view, int position, long id);
}
