/*
 * Settings row where the user picks one of three crash-report options, each shown as a tappable
 * text view. Binding gives every option a click listener that restyles all three views and stores
 * the choice on the shared ESCrashManager instance. The stored option is then replayed as a click
 * on its view, so the highlight matches the saved state and the same value is written back.
 */
package com.adobe.fas.Settings

import android.content.Context
import android.graphics.Color
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.adobe.fas.R
import com.adobe.fas.appcenter.ESCrashManager

class FASSettingsCrashPref : Preference {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context?) : super(context) {
    }

    /**
     * These are assigned only in onBindView, and again each time the row's view is bound.
     */
    private lateinit var tvCrashOptionAsk: TextView
    private lateinit var tvCrashOptionAlways: TextView
    private lateinit var tvCrashOptionNever: TextView

    override fun onBindView(view: View) {
        super.onBindView(view)

        // The listener styles the view first and then stores the option, so a null
        // ESCrashManager.instance still changes the highlight but saves nothing.
        tvCrashOptionAlways = view.findViewById<TextView>(R.id.tvCrashOptionAlways).apply {
            setOnClickListener {
                updateCrashReportSelection(this)
                ESCrashManager.instance?.crashReportOption = ESCrashManager.CrashReportOption.ALWAYS
            }
        }

        tvCrashOptionNever = view.findViewById<TextView>(R.id.tvCrashOptionNever).apply {
            setOnClickListener {
                updateCrashReportSelection(this)
                ESCrashManager.instance?.crashReportOption = ESCrashManager.CrashReportOption.NEVER
            }
        }

        tvCrashOptionAsk = view.findViewById<TextView>(R.id.tvCrashOptionAsk).apply {
            setOnClickListener {
                updateCrashReportSelection(this)
                ESCrashManager.instance?.crashReportOption = ESCrashManager.CrashReportOption.ASK
            }
        }

        // This replay runs after all three views are assigned, so the style reset inside the click
        // reads no unset field; a null option leaves every view unstyled.
        val crashReportOption = ESCrashManager.instance?.crashReportOption
        crashReportOption?.let {
            when (it) {
                ESCrashManager.CrashReportOption.NEVER -> {
                    if (this::tvCrashOptionNever.isInitialized) {
                        tvCrashOptionNever.performClick()
                    }
                }

                ESCrashManager.CrashReportOption.ALWAYS -> {
                    if (this::tvCrashOptionAlways.isInitialized) {
                        tvCrashOptionAlways.performClick()
                    }
                }

                ESCrashManager.CrashReportOption.ASK -> {
                    if (this::tvCrashOptionAlways.isInitialized) {
                        tvCrashOptionAsk.performClick()
                    }
                }
            }
        }
    }

    /**
     * Every option is reset to a transparent background with blue text before tvSelected gets a
     * blue background and white text, so one option at a time looks selected.
     */
    private fun updateCrashReportSelection(tvSelected: TextView) {
        tvCrashOptionNever.setBackgroundColor(Color.TRANSPARENT);
        tvCrashOptionNever.setTextColor(context.resources.getColor(R.color.blue))

        tvCrashOptionAsk.setBackgroundColor(Color.TRANSPARENT);
        tvCrashOptionAsk.setTextColor(context.resources.getColor(R.color.blue))

        tvCrashOptionAlways.setBackgroundColor(Color.TRANSPARENT);
        tvCrashOptionAlways.setTextColor(context.resources.getColor(R.color.blue))


        tvSelected.setBackgroundResource(R.color.blue);
        tvSelected.setTextColor(Color.WHITE)

    }



}
