/*
 * Callback that reports which SelectableItem was chosen.
 */
package com.adobe.dcmscan;

public interface OnItemSelectedListener {

  void onItemSelected(SelectableItem item);

}
