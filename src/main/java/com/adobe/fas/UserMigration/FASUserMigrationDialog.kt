/*
 * Shows a migration prompt whose buttons open the release link, postpone the prompt or open a help
 * page, and logs each choice to analytics. shouldShow decides whether to display it from a stored
 * cool-off counter and a per-session shown flag. onCreateView sets that flag as soon as the view
 * is built, and Maybe Later resets the counter. The Learn More link tries a Custom Tab first and
 * falls back to redirectToUrlInBrowser.
 */
package com.adobe.fas.UserMigration

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.DialogFragment

import com.adobe.analytics.Analytics.AnalyticsWrapper
import com.adobe.fas.R
import com.adobe.fas.extensions.getUserMigrationDialogCoolOffCounter
import com.adobe.fas.extensions.isUserMigrationShownInCurrentSession
import com.adobe.fas.extensions.updateUserMigrationDialogCoolOffCounter
import com.adobe.fas.extensions.updateUserMigrationDialogShownInCurrentSession
import com.adobe.libs.buildingblocks.utils.BBLogUtils
import com.adobe.libs.services.content.SVContext
import com.adobe.spectrum.spectrumtoggleswitch.SpectrumToggleSwitch

class FASUserMigrationDialog : DialogFragment() {

    public companion object {

        @JvmField
        val APP_MIGRATION_DIALOG_TAG: String = "user_migration_dialog"

        /**
         * Number of later qualifying shouldShow calls that return false after the user picks Maybe
         * Later.
         */
        private val LAUNCH_COOL_OFF_THRESHOLD : Int = 2

        // Counts the cool-off down once per session; the dialog shows only after it has run out.
        fun shouldShow(context: Context): Boolean {
            // Each call that finds a positive counter and no showing yet this session lowers it by
            // one, so several calls in one session also count it down. Example: after Maybe Later
            // the counter is 2. The next call stores 1 and returns false, the next stores 0 and
            // returns false, and the one after returns true. Zero or negative counters skip to the
            // session check.
            var counter: Int = context.getUserMigrationDialogCoolOffCounter()
            return if(counter>0 && !context.isUserMigrationShownInCurrentSession()){
                context.updateUserMigrationDialogCoolOffCounter(--counter)
                false
            } else if (context.isUserMigrationShownInCurrentSession()) {
                false
            } else
                true
        }

        fun getInstance(): FASUserMigrationDialog{
            return FASUserMigrationDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.migration_dialog, container, false)
        val context: Context = requireContext()
        // This is set before any button is used, so shouldShow returns false for the rest of the
        // session however the dialog is closed.
        context.updateUserMigrationDialogShownInCurrentSession(true)

        val titleView: TextView = view.findViewById<TextView>(R.id.migration_dialog_title)
        val descView: TextView = view.findViewById<TextView>(R.id.migration_dialog_desc)
        val mPrimaryButton: Button = view.findViewById(R.id.migration_dialog_positive_button)
        val mSecondaryButton: Button = view.findViewById(R.id.migration_dialog_negative_button)
        val migrationSwitch: SpectrumToggleSwitch = view.findViewById(R.id.migration_dialog_toggle_switch)
        val learnMoreView: TextView = view.findViewById(R.id.migration_dialog_learn_more_link)
        val illustrationView: ImageView = view.findViewById(R.id.migration_illustration)

        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleView.text = getString(R.string.IDS_APP_MIGRATION_DIALOG_TITLE)

        descView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        descView.text = getString(R.string.IDS_APP_MIGRATION_DIALOG_DESC)

        mPrimaryButton.text = getString(R.string.IDS_APP_MIGRATION_PRIMARY_BTN)
        mPrimaryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsWrapper.logEvent(
                    "EOL Banner:Go to Reader Tapped",
                    "EOL Banner:Go to Reader Tapped",
                    "EOL Banner",
                    null
                )
                // This always uses the release link, never the debug one, and the event is logged
                // before the activity starts.
                val intentAppOpenerIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(AppMigrationURI.BRANCH_LINK.releaseURI)
                )
                requireActivity().startActivity(intentAppOpenerIntent)
                dismiss()
            }
        })

        mSecondaryButton.text = getString(R.string.IDS_APP_MIGRATION_SECONDARY_BTN)
        mSecondaryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AnalyticsWrapper.logEvent(
                    "EOL Banner:Maybe Later Tapped",
                    "EOL Banner:Maybe Later Tapped",
                    "EOL Banner",
                    null
                )
                // Restarts the cool-off at the threshold, so the next two qualifying shouldShow
                // calls return false.
                requireActivity().updateUserMigrationDialogCoolOffCounter(LAUNCH_COOL_OFF_THRESHOLD)
                dismiss()
            }
        })

        val learnMoreLinkString = SpannableString(
            getString (R.string.IDS_APP_MIGRATION_LEARN_MORE_TITLE))
        // Underlines the whole text, from index 0 to its length, so the view reads as a link.
        learnMoreLinkString.setSpan(UnderlineSpan(), 0, learnMoreLinkString.length, 0)

        learnMoreView.text = learnMoreLinkString
        learnMoreView.visibility = View.VISIBLE

        learnMoreView.setOnClickListener{
            try {
                // The Learn More event is logged only after launchUrl returns, so a launch that
                // throws is not counted.
                CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build().launchUrl(
                        this@FASUserMigrationDialog.requireContext(),
                        Uri.parse(getString(R.string.IDS_OPT_IN_LEARN_MORE_GO_URL_STR))
                    )
                AnalyticsWrapper.logEvent(
                    "EOL Banner:Learn More Tapped",
                    "EOL Banner:Learn More Tapped",
                    "EOL Banner",
                    null
                )
            } catch (e: ActivityNotFoundException) {
                // When no activity can handle the Custom Tab, this opens a fixed help address
                // rather than the string resource.
                redirectToUrlInBrowser(
                    this@FASUserMigrationDialog.context,
                    "https://www.help.example/go/mobile-usage-faq_en"
                )
            }
        }

        // Window features must be requested before the window's content is set, which is why this
        // runs while the view is still being created.
        if(dialog!=null && dialog!!.window!=null){
            dialog!!.window!!.setBackgroundDrawable (ColorDrawable (Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            // Logs a dismissal when the user touches outside the dialog.
            dialog!!.window!!.decorView.setOnTouchListener(object: View.OnTouchListener{
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // Coordinates are relative to the decor view, so a point outside its width
                        // and height is a touch outside the dialog. Only ACTION_DOWN is checked,
                        // so one gesture logs at most once.
                        if (x < 0 || x >= view.width || y < 0 || y >= view.height) {
                            AnalyticsWrapper.logEvent("EOL Banner:Dismissed", "EOL Banner:Dismissed",  "EOL Banner", null)
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the window still handles it
                    // normally.
                    return false
                }

            })
        }

        // The switch is hidden, so its label is set but not seen.
        migrationSwitch.visibility = View.GONE
        migrationSwitch.setText("Migrate files to public download folder")

        return view
    }

    /**
     * Opens strUrl with a plain ACTION_VIEW intent. With no context, it uses the application
     * context from SVContext and adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
     * from outside an activity. If that context is null too, nothing happens. A missing browser is
     * logged and reported with a short toast.
     */
    private fun redirectToUrlInBrowser(context: Context?, strUrl: String) {
        var context: Context? = context
        val webIntent = Intent(Intent.ACTION_VIEW)
        webIntent.data = Uri.parse(strUrl)

        if (context == null) {
            context = SVContext.getInstance().appContext
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (context != null) {
            try {
                context.startActivity(webIntent)
            } catch (e: ActivityNotFoundException) {
                BBLogUtils.logException("Browser redirection", e)
                Toast.makeText(
                    context,
                    resources.getString(R.string.IDS_NO_SUPPORTED_APP_FOR_THE_ACTION),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
