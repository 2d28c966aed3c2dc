/*
 * Shows a survey dialog with three fixed choices in a list and two buttons, and reports the user's
 * pick to an optional OnSurveySubmittedListener. The dialog hands its item list to
 * CloseCaptureSurveyItemAdapter and acts as that adapter's OnCheckboxToggled, so a tapped row
 * comes back here through onActionSelected with its position. setSurveyListener has to be called
 * before any tap for a choice to be reported, and every click path ends in dismiss().
 */
package com.adobe.dcmscan

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adobe.dcmscan.analytics.DCMScanAnalytics
import com.adobe.dcmscan.util.CloseCaptureSurveyItem

class CloseCaptureSurveyDialog(activity: Activity): Dialog(activity),
    View.OnClickListener,
    CloseCaptureSurveyItemAdapter.OnCheckboxToggled {

    /**
     * Resolved on first use, which happens in onCreate after setContentView, so the lookup finds
     * the view from the inflated layout.
     */
    private val mSkipButton: TextView by lazy {
        findViewById<TextView>(R.id.cancel_button)
    }

    private val mSendButton: TextView by lazy {
        findViewById<TextView>(R.id.discard_button)
    }

    internal val mActivity: Activity = activity

    /**
     * Stays null until setSurveyListener is called; the safe calls then make the send button and
     * row taps only dismiss the dialog.
     */
    private var mSurveyListener: OnSurveySubmittedListener? = null

    private val surveyArray: ArrayList<CloseCaptureSurveyItem> = ArrayList<CloseCaptureSurveyItem>()

    // button placement is calculated only on the first onLayoutChange call
    internal var mButtonsPlacementCalculated = false

    interface OnSurveySubmittedListener {
        fun onActionSelected(position: Int)
        fun onCancelConfirmed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.close_capture_survey_dialog_layout)

        val rootLayout: ConstraintLayout = findViewById<ConstraintLayout>(R.id.dialog_root)

        val mButtonContainer: LinearLayout = findViewById<LinearLayout>(R.id.button_container)

        // set listeners for buttons
        mSkipButton.setOnClickListener(this)
        mSendButton.setOnClickListener(this)

        rootLayout.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The flag is set right after posting, not inside the Runnable, so later layout
                // passes, including the one caused by switching the container to vertical, never
                // post another check.
                if (!mButtonsPlacementCalculated) {
                    // post to make sure that views have width before calculating
                    mSendButton.post(object: Runnable {
                        override fun run() {
                            // Stacks the buttons when both widths plus three paddings exceed the
                            // root width: with a 300 px root, 120 px buttons and 16 px padding,
                            // 120+120+48=288 fits and the row stays horizontal, while a 280 px
                            // root stacks them.
                            if (rootLayout.width < mSkipButton.width + mSendButton.width + (mActivity.resources.getDimensionPixelSize(R.dimen.custom_dialog_padding)*3)) {
                                // place the buttons stacked
                                val sendButtonParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    mActivity.resources.getDimensionPixelSize(R.dimen.custom_dialog_button_height)
                                )
                                // The top margin uses the between-buttons spacing and the bottom
                                // margin the dialog padding, replacing the send button's margins
                                // from the layout.
                                sendButtonParams.setMargins(
                                    0,
                                    mActivity.resources.getDimensionPixelSize(R.dimen.close_capture_survey_button_between_padding),
                                    0,
                                    mActivity.resources.getDimensionPixelSize(R.dimen.custom_dialog_padding)
                                )
                                mSendButton.layoutParams = sendButtonParams

                                mButtonContainer.orientation = LinearLayout.VERTICAL
                            }
                        }
                    })
                    mButtonsPlacementCalculated = true
                }
            }
        })

        mSendButton.isEnabled = true // always enable button initially

        val surveyList: RecyclerView = findViewById<RecyclerView>(R.id.close_capture_survey_options)
        // Insertion order fixes the positions the listener receives: 0 for adjust borders, 1 for
        // turning off auto capture, 2 for review and save.
        surveyArray.add(CloseCaptureSurveyItem(false, mActivity.resources.getString(R.string.close_capture_adjust_borders)))
        surveyArray.add(CloseCaptureSurveyItem(false, mActivity.resources.getString(R.string.close_capture_turn_off_auto_capture)))
        surveyArray.add(CloseCaptureSurveyItem(false, mActivity.resources.getString(R.string.review_and_save_scans)))

        // Passing this dialog as the callback routes row taps to onActionSelected below.
        val adapter = CloseCaptureSurveyItemAdapter(surveyArray, this)

        surveyList.layoutManager = LinearLayoutManager(mActivity)
        surveyList.adapter = adapter

        // set dialog background
        window?.setBackgroundDrawableResource(R.drawable.discard_scans_dialog)
    }

    /**
     * The discard_button id belongs to mSendButton and cancel_button to mSkipButton; only the skip
     * path records an analytics event.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.discard_button -> {
                mSurveyListener?.onCancelConfirmed()
                dismiss()
            }
            R.id.cancel_button -> {
                DCMScanAnalytics.getInstance().trackOperationResumeCaptureFromCancel()
                dismiss()
            }
            else -> {
                dismiss()
            }
        }
    }

    /**
     * Called by the adapter's row holder; position is the tapped row's index in surveyArray,
     * forwarded unchanged before the dialog closes.
     */
    override fun onActionSelected(position: Int) {
        mSurveyListener?.onActionSelected(position)
        dismiss()
    }

    fun setSurveyListener(listener: OnSurveySubmittedListener) {
        mSurveyListener = listener
    }
}
