// Stand-in for the bottom-sheet activity library (not served by the registries): the members ActionResolverActivity
// uses. The activity shows as a sheet docked to the bottom of the screen, with an optional title row above its content.
package ch.tutti.android.bottomsheet;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomSheetActivity extends Activity {
    private LinearLayout mSheet;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        mSheet = new LinearLayout(this);
        mSheet.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mTitle.setText(getTitle());
        mTitle.setPadding(48, 32, 48, 16);
        mSheet.addView(mTitle);
        super.setContentView(mSheet);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, mSheet, false));
    }

    @Override
    public void setContentView(View view) {
        while (mSheet.getChildCount() > 1) mSheet.removeViewAt(1);
        mSheet.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBottomSheetTitleVisible(boolean visible) {
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
