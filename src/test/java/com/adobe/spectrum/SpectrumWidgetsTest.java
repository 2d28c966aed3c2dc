/*
 * Robolectric builds a resumed AppCompatActivity before each test and gives it a FrameLayout as
 * content. Each test builds a widget from an AttributeSet, attaches it to that root, and drives it
 * through clicks or setters. It then checks the widget's getters or the child views it inflated.
 * Work that a widget posts to the main looper, such as showing a toast, dialog or popup, runs only
 * when a test calls idle(), so tests idle between showing and checking. List tests measure and lay
 * out by hand so that rows exist to be clicked.
 */
package com.adobe.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.spectrum.spectrumactionbutton.SpectrumActionButton;
import com.adobe.spectrum.spectrumbutton.SpectrumButton;
import com.adobe.spectrum.spectrumcheckbox.SpectrumCheckBox;
import com.adobe.spectrum.spectrumcircleloader.SpectrumCircleLoaderView;
import com.adobe.spectrum.spectrumcoachmark.SpectrumCoachMark;
import com.adobe.spectrum.spectrumdialog.SpectrumDialog;
import com.adobe.spectrum.spectrumpopover.SpectrumPopOver;
import com.adobe.spectrum.spectrumselectlist.SpectrumSelectList;
import com.adobe.spectrum.spectrumselectlist.SpectrumSelectListItem;
import com.adobe.spectrum.spectrumtextfield.SpectrumTextField;
import com.adobe.spectrum.spectrumtoast.SpectrumToast;
import com.adobe.spectrum.spectrumtoast.SpectrumToastType;
import com.adobe.spectrum.spectrumtoast.ToastListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each widget of the UI kit, inflated the way a layout inflates it, and what it does when it is used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpectrumWidgetsTest {
    /**
     * setUp rebuilds the activity and root for every test, so no view or listener state carries
     * from one test to the next.
     */
    private AppCompatActivity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragments and popup
        // windows can attach to it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new FrameLayout(activity);
        // A fixed 1080 by 1920 size gives child widgets a parent with real bounds instead of zero.
        activity.setContentView(root, new ViewGroup.LayoutParams(1080, 1920));
    }

    /**
     * Arguments come as attribute id and value pairs, with each id a decimal string parsed back to
     * an int. For example, attrs(String.valueOf(R.attr.spectrum_checkbox_error), "true") adds one
     * attribute. No arguments build an empty set, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last id.
     */
    private static AttributeSet attrs(String... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute(Integer.parseInt(pairs[i]), pairs[i + 1]);
        return builder.build();
    }

    /**
     * Robolectric's main looper holds posted tasks until it is idled; this runs every task that is
     * due now.
     */
    private static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastShowsItsTypeAndTellsItsListenerOfTheActionAndTheClose() {
        final List<String> heard = new ArrayList<>();
        SpectrumToast toast = new SpectrumToast(root, activity, "Storage is full");
        toast.setType(SpectrumToastType.NEGATIVE);
        toast.setActionButtonText("Upgrade");
        toast.dismissActionButton(false);
        toast.setToastListener(new ToastListener() {
            @Override public void onClose() { heard.add("close"); }
            @Override public void onActionButtonClicked() { heard.add("action"); }
        });
        toast.show(5000);
        // The toast view is built and attached only after the posted show runs, so its children
        // are looked up after idling.
        idle();
        View view = toast.getToastView();
        assertEquals("Storage is full", ((TextView) view.findViewById(R.id.toastText)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.toastIcon).getVisibility());
        // The action is clicked before close, and the final list checks that the listener heard
        // them in that same order.
        view.findViewById(R.id.toastAction).performClick();
        view.findViewById(R.id.closeButton).performClick();
        assertEquals(Arrays.asList("action", "close"), heard);
    }

    @Test
    public void toastDismissedBeforeItsActionNeverReportsTheAction() {
        final List<String> heard = new ArrayList<>();
        SpectrumToast toast = new SpectrumToast(root, activity, "Saved");
        toast.setToastListener(new ToastListener() {
            @Override public void onClose() { heard.add("close"); }
            @Override public void onActionButtonClicked() { heard.add("action"); }
        });
        toast.show(5000);
        idle();
        assertTrue(toast.getToastView().isShown());
        // dismiss() hides the toast without touching its buttons; the empty list shows that
        // neither onClose nor onActionButtonClicked fires on this path.
        toast.dismiss();
        idle();
        assertFalse(toast.getToastView().isShown());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void actionButtonFlipsOnClick() {
        // With no attribute pairs, the button starts from its default style values, which here
        // means unchecked.
        SpectrumActionButton action = new SpectrumActionButton(activity, attrs());
        root.addView(action);
        action.performClick();
        assertTrue(action.isChecked());
        action.performClick();
        assertFalse(action.isChecked());
    }

    @Test
    public void checkBoxCyclesCheckedAndUncheckedAndShowsErrors() {
        // The error state is set at inflation, while checked state comes from clicks: the first
        // click checks and the second unchecks.
        SpectrumCheckBox box = new SpectrumCheckBox(activity, attrs(String.valueOf(R.attr.spectrum_checkbox_error), "true"));
        root.addView(box);
        assertTrue(box.isShownAsError());
        box.performClick();
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());
        box.setIndeterminate(true);
        assertTrue(box.isIndeterminate());
    }

    @Test
    public void buttonShowsItsIconBesideItsText() {
        SpectrumButton button = new SpectrumButton(activity,
                attrs(String.valueOf(android.R.attr.drawableStart), "@drawable/ic_infomedium"));
        button.setText("Share");
        root.addView(button);
        // Index 0 of the relative compound drawables is the start slot, so a non-null value means
        // drawableStart was applied.
        assertNotNull(button.getCompoundDrawablesRelative()[0]);
        final boolean[] clicked = {false};
        button.setOnClickListener(v -> clicked[0] = true);
        button.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void textFieldTurnsErrorAndValid() {
        SpectrumTextField field = new SpectrumTextField(activity, attrs());
        root.addView(field);
        field.showAsError(true);
        assertTrue(field.isSetAsError());
        // Error is turned off before valid is turned on, and the assertions then expect only the
        // valid state.
        field.showAsError(false);
        field.showAsValid(true);
        assertFalse(field.isSetAsError());
        assertTrue(field.isSetAsValid());
    }

    @Test
    public void selectListMarksAndReportsTheChosenRow() {
        SpectrumSelectList list = new SpectrumSelectList(activity, attrs());
        root.addView(list, new FrameLayout.LayoutParams(600, 800));
        final int[] chosen = {-1};
        list.setItems(activity, new ArrayList<>(Arrays.asList(new SpectrumSelectListItem("Name"),
                new SpectrumSelectListItem("Date"), new SpectrumSelectListItem("Size"))));
        // The two list tests pass lambdas of two different listener interfaces to setListener, so
        // the cast picks which one this lambda implements.
        list.setListener((com.adobe.spectrum.spectrumselectlist.SpectrumSelectListItemListener) (parent, view, position, id) -> chosen[0] = position);
        // ListView creates child rows only during layout; without measure and layout,
        // getChildAt(1) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        // Position 1 is "Date"; the listener receives that position as chosen[0].
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, chosen[0]);
        // A null convertView makes the adapter inflate a fresh row, so the checkmark shows the
        // adapter's own choice rather than a reused view's state.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkmark).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.checkmark).getVisibility());
    }

    @Test
    public void anOlderListWithFewerRowsDisabledThanItHoldsDrawsAndReportsTheRest() {
        SpectrumSelectList list = new SpectrumSelectList(activity, attrs());
        root.addView(list, new FrameLayout.LayoutParams(600, 800));
        final int[] chosen = {-1};
        // The disabled rows are set before the items exist. The list then holds four rows, a click
        // on row 1 is not reported and leaves chosen at -1, and row 3 is reported as 3.
        list.disableItem(2, new int[]{1});
        list.setListItems(activity, Arrays.asList("Name", "Date", "Size", "Kind"));
        list.setListener((com.adobe.spectrum.spectrumselectlist.SpectrumSelectListListener) (parent, view, position, id) -> chosen[0] = position);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        // All four rows fit in the 800 px height, so each one has a child view to click.
        assertEquals(4, list.getChildCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(-1, chosen[0]);
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(3, chosen[0]);
    }

    @Test
    public void dialogShowsAndRunsThePressedButton() {
        SpectrumDialog dialog = new SpectrumDialog();
        dialog.setType(R.style.Spectrum_Dialog_Confirmation);
        dialog.setTitle("Delete document?");
        dialog.setContent("It can't be undone.");
        dialog.setPrimaryButtonText("Delete");
        dialog.setSecondaryButtonText("Cancel");
        final boolean[] pressed = {false};
        dialog.setPrimaryButtonClickListener(v -> pressed[0] = true);
        // show() commits a fragment transaction, and idle() runs it so that isShowing and
        // getViewDialog see the built dialog.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        idle();
        assertTrue(dialog.isShowing());
        View content = dialog.getViewDialog();
        assertEquals("Delete document?", ((TextView) content.findViewById(R.id.titleText)).getText().toString());
        content.findViewById(R.id.primaryButton).performClick();
        assertTrue(pressed[0]);
    }

    @Test
    public void popoverAndCoachMarkShowBesideTheirAnchor() {
        TextView anchor = new TextView(activity);
        anchor.setText("Sign");
        // The anchor is attached with a 200 by 100 size and idled so that it has a window and
        // position before either popup is shown beside it.
        root.addView(anchor, new FrameLayout.LayoutParams(200, 100));
        idle();
        TextView content = new TextView(activity);
        content.setText("Your signatures");
        SpectrumPopOver popOver = new SpectrumPopOver(activity, anchor, content);
        // Both offsets are zero, so the popover sits directly at the BOTTOM position.
        popOver.selectPosition(com.adobe.spectrum.spectrumpopover.SpectrumPopoverPosition.BOTTOM, 0, 0);
        popOver.showPopOver();
        idle();
        assertTrue(popOver.isPopoupShown());

        SpectrumCoachMark coachMark = new SpectrumCoachMark(activity, anchor);
        coachMark.setTitle("Sign here");
        coachMark.setContent("Tap to add your signature");
        coachMark.setPrimaryButtonText("Got it");
        final boolean[] gotIt = {false};
        coachMark.setPrimaryButtonClickListener(v -> gotIt[0] = true);
        coachMark.selectPosition(com.adobe.spectrum.spectrumcoachmark.SpectrumCoachMarkPosition.BOTTOMLEFT);
        coachMark.showCoachMark();
        idle();
        // The coach mark itself is not queried. Instead, the test reads the newest PopupWindow
        // Robolectric recorded, which after showCoachMark is the coach mark's rather than the
        // popover's.
        android.widget.PopupWindow shown = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        assertEquals("Sign here", ((TextView) shown.getContentView().findViewById(R.id.titleText)).getText().toString());
        shown.getContentView().findViewById(R.id.primaryButton).performClick();
        assertTrue(gotIt[0]);
    }

    @Test
    public void circleLoaderShowsProgressAndLabel() {
        SpectrumCircleLoaderView loader = new SpectrumCircleLoaderView(activity, attrs());
        root.addView(loader);
        loader.setLoaderLabel("Uploading");
        loader.setProgress(40);
        assertEquals(40f, loader.getProgress(), 0f);
        // 40 reads back unchanged, but 140 reads back as 100, so progress above 100 is capped.
        loader.setProgress(140);
        assertEquals(100f, loader.getProgress(), 0f);
        assertEquals("Uploading", loader.getLoaderLabel());
    }
}
