package com.adobe.dcmscan.util

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.adobe.dcmscan.R

/**
 * This class is a subclass of [Dialog] and it does not inflate any fragment.
 * @param mActivity
 * @param mTitleText Dialog Title. The title and its separator are hidden when null.
 * @param mBodyText Dialog Message
 * @param mOnClickListener Click listener for Positive Button. Provide null for default onClick functionality.
 * @param mNegativeButtonClickListener Click listener for Negative button. Provide null for default onClick functionality.
 * @param mIsNegativeBtnShown
 * @param mPositiveButtonText Title for Positive Button.
 * @param mNegativeButtonText Title for Negative Button.
 * @param mPositiveButtonColor Color for Positive button.
 * @param mDismissOnPositiveClick dismisses the dialog after the positive click listener has run
 */
class ScanCustomAlertDialog(
  private val mActivity: Activity,
  private val mTitleText: String?,
  private val mBodyText: String?,
  private val mOnClickListener: View.OnClickListener?,
  private val mNegativeButtonClickListener: View.OnClickListener?,
  private val mIsNegativeBtnShown: Boolean,
  private val mPositiveButtonText: String?,
  private val mNegativeButtonText: String?,
  private val mPositiveButtonColor: Helper.ScanDialogButtonColor,
  private val mDismissOnPositiveClick: Boolean
) : Dialog(mActivity), View.OnClickListener {

  /**
   * Looked up on first access and cached. Reads must wait until onCreate has set the content view.
   */
  private val mTitle by lazy { findViewById<TextView>(R.id.dialog_title) }
  private val mMessage by lazy { findViewById<TextView>(R.id.dialog_message) }
  internal val mNegativeButton by lazy { findViewById<TextView>(R.id.cancel_button) }
  internal val mPositiveButton by lazy { findViewById<TextView>(R.id.discard_button) }
  private var mButtonsPlacementCalculated = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before setContentView; requesting a window feature after content is added throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    this.setContentView(R.layout.scan_dialog_layout)

    val mContentsContainer: ConstraintLayout = findViewById(R.id.dialog_layout_root)
    val mTitleSeparator: View = findViewById(R.id.dialog_title_separator)
    val buttonContainer: LinearLayout = findViewById(R.id.button_container)

    // Hide title and title separator, if there is no title text
    if (mTitleText != null) {
      mTitle.text = mTitleText
    } else {
      mTitle.visibility = View.GONE
      mTitleSeparator.visibility = View.GONE
    }

    mMessage.text = mBodyText;

    if (mIsNegativeBtnShown) {
      mNegativeButton.visibility = View.VISIBLE
      mNegativeButton.text = mNegativeButtonText
      mNegativeButton.setOnClickListener (mNegativeButtonClickListener ?: this)
    } else {
      mNegativeButton.visibility = View.GONE
    }

    mPositiveButton.text = mPositiveButtonText

    // A custom positive click listener does not dismiss the dialog by itself,
    // so wrap it to dismiss afterwards when requested.
    if (mOnClickListener != null && mDismissOnPositiveClick) {
      val listener = object : View.OnClickListener {
        override fun onClick(v: View?) {
          mOnClickListener.onClick(v)
          this@ScanCustomAlertDialog.dismiss()
        }
      }
      mPositiveButton.setOnClickListener(listener)
    } else {
      // With no custom listener the dialog always dismisses, whatever mDismissOnPositiveClick
      // says. A custom listener without that flag leaves the dialog open.
      mPositiveButton.setOnClickListener(mOnClickListener ?: this)
    }

    // Both color mappings are exhaustive `when` expressions, so a new ScanDialogButtonColor value
    // must be added to each.
    val positiveButtonBackgroundColor = when (mPositiveButtonColor) {
        Helper.ScanDialogButtonColor.GRAY -> R.drawable.rounded_corner_textbox_gray
        Helper.ScanDialogButtonColor.BLUE -> R.drawable.rounded_corner_textbox_ok_blue
        Helper.ScanDialogButtonColor.RED -> R.drawable.rounded_corner_textbox_red
    }
    mPositiveButton.setBackgroundResource(positiveButtonBackgroundColor)

    val positiveButtonTextColor = when (mPositiveButtonColor) {
      Helper.ScanDialogButtonColor.GRAY -> R.color.dialogs_gray_positive_button_color
      Helper.ScanDialogButtonColor.BLUE -> R.color.white
      Helper.ScanDialogButtonColor.RED -> R.color.dialogs_negative_button_color
    }
    mPositiveButton.setTextColor(ContextCompat.getColor(context, positiveButtonTextColor))

    /**
     * Check whether the alert dialog will fit on the screen, if not, stack
     * the Cancel and OK buttons vertically
     */
    mContentsContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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

        // Set once per dialog and never reset, so the stacking check runs only on the first layout
        // change; later size changes keep the first result.
        if (!mButtonsPlacementCalculated) {
          // Posted so the button and container widths are read after the current layout pass has
          // settled. A hidden negative button is GONE and adds no width. E.g. container 300,
          // buttons 100 + 120, padding 16 * 2 gives 252; plus left padding 24 is 276, so the
          // buttons stay side by side. At 276 or less they stack.
          mPositiveButton.post {
            // Total width of the content container
            val contentContainerWidth = mContentsContainer.width

            // Total space needed to display the Cancel and Ok buttons horizontally, side by side
            val expectedWidth = (mNegativeButton.width + mPositiveButton.width +
                context.resources.getDimensionPixelSize(R.dimen.custom_dialog_padding) * 2)

            // The buttons don't fit side by side
            if (contentContainerWidth <=
              (expectedWidth + context.resources
                .getDimensionPixelSize(R.dimen.close_capture_survey_button_left_padding))
            ) {

              // Modify positive button layout
              val buttonLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.custom_dialog_button_height)
              )
              buttonLayoutParams.setMargins(
                0,
                context.resources.getDimensionPixelSize(
                  R.dimen.close_capture_survey_button_between_padding
                ),
                0,
                context.resources.getDimensionPixelSize(
                  R.dimen.custom_dialog_padding
                )
              )
              // Only the positive button gets full width and margins; the negative button keeps
              // its own layout params.
              mPositiveButton.layoutParams = buttonLayoutParams

              // Stack the Cancel and Ok buttons vertically
              buttonContainer.orientation = LinearLayout.VERTICAL
            }
          }
          // Set before the posted check has run, so layout changes that arrive while it is pending
          // do not queue a second check.
          mButtonsPlacementCalculated = true
        }
      }
    })

    window?.setBackgroundDrawableResource(R.drawable.capture_type_dialog)
  }

  /**
   * Default for either button when no listener is given.
   */
  override fun onClick(v: View) {
    this@ScanCustomAlertDialog.dismiss()
  }
}
