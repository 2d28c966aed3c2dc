/*
 * Shows a title-less dialog that asks whether border adjustment should be offered always or later
 * through the crop tool, with "always" preselected. When OK is tapped, the selection is stored
 * through Helper and the dialog is dismissed. An analytics event then records "In Capture" or "In
 * Review", depending on the preference as read back after the save.
 */
package com.adobe.dcmscan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adobe.dcmscan.analytics.DCMScanAnalytics;
import com.adobe.dcmscan.util.Helper;

public class AdjustBordersDialog extends Dialog {
    public AdjustBordersDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds content;
        // doing it later throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adjust_borders_dialog_layout);

        RadioButton adjustBordersLater = (RadioButton) findViewById(R.id.adjust_borders_later);

        String adjustBordersLaterText = ScanContext.get().getString(R.string.adjust_borders_dialog_using_crop_tool);
        // The localized text is used as a format string, with an icon marker for the crop drawable
        // as its argument. The result is passed to setTextWithGraphics together with a text color.
        adjustBordersLaterText = String.format(adjustBordersLaterText,
                Helper.generateIconMarker(R.drawable.ic_s_croppage_22_enabled));
        Helper.setTextWithGraphics(adjustBordersLater, adjustBordersLaterText, R.color.close_capture_survey_dialog_text_color);

        final RadioGroup adjustBordersList = (RadioGroup) findViewById(R.id.adjust_borders_list);
        adjustBordersList.check(R.id.adjust_borders_always);

        TextView ok = (TextView)findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean shouldShowAdjustBordersAlways = (adjustBordersList.getCheckedRadioButtonId() == R.id.adjust_borders_always);

                Helper.setShouldShowAdjustBordersAlways(shouldShowAdjustBordersAlways);

                dismiss();

                // The label is chosen after setShouldShowAdjustBordersAlways has run, so it
                // reflects the choice just made rather than the earlier one.
                String whenThisWasShown = "In Review";
                if(Helper.shouldShowAdjustBordersAlways(true)) {
                    whenThisWasShown = "In Capture";
                }

                DCMScanAnalytics.getInstance().trackDismissAdjustBordersDialog(whenThisWasShown);
            }
        });

        getWindow().setBackgroundDrawableResource(R.drawable.capture_type_dialog);
    }
}
