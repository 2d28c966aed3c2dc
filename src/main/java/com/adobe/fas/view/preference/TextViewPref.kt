/*
 * Supplies a legacy preference whose title may wrap across lines; only the bound title view
 * changes, and everything else keeps the platform's default rendering.
 */
package com.adobe.fas.view.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class TextViewPref : Preference {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    /**
     * The default binding runs first so the title text is already set, then the view found by the
     * platform title id becomes multi-line; a layout without that id is left as is.
     */
    override fun onBindView(view: View) {
        super.onBindView(view)

        // Let long titles wrap instead of being cut off
        val textView: TextView? = view.findViewById(android.R.id.title) as TextView?
        textView?.setSingleLine(false)
    }
}
