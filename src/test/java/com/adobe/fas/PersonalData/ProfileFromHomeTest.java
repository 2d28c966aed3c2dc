/*
 * Drives the profile screen through FASHome as a user would: open it from the menu, edit a preset
 * field, add a custom field, then delete it. Persistence is checked by destroying the activity and
 * building a new one in the same process, then reading both the views and the stored data set. A
 * second test shows that a custom entry whose label is only spaces is discarded and its inputs
 * cleared. Every test starts from reset per-process state.
 */
package com.adobe.fas.PersonalData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.adobe.fas.Home.FASHome;
import com.adobe.fas.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;

/** Job: open the profile from the home's action bar, edit a field, add and delete a custom field. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileFromHomeTest {

    @Before
    public void newProcess() throws Exception {
        com.adobe.fas.NewProcess.reset();
    }

    private static FASHome openProfile(ActivityController<FASHome> controller) {
        FASHome home = controller.get();
        shadowOf(home).clickMenuItem(R.id.action_user_profile);
        // Half a second of main-looper time lets the menu action's posted work finish before the
        // profile fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(home.findViewById(R.id.fragUserInfo));
        return home;
    }

    private static EditText valueOf(FASHome home, String label) {
        View row = home.findViewById(R.id.userDetail).findViewWithTag(label);
        // A profile row is found by its label tag; it is a ViewGroup whose second child is the
        // value field. There is no row for an unknown label.
        return row == null ? null : (EditText) ((ViewGroup) row).getChildAt(1);
    }

    /** Opens a custom entry, types label and value, and commits it with the add button again. */
    private static void addCustom(FASHome home, String label, String value) {
        View add = home.findViewById(R.id.btnSaveCustom);
        // The first click opens an empty entry; the second, after label and value are typed,
        // commits it.
        add.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) home.findViewById(R.id.txtKey)).setText(label);
        ((EditText) home.findViewById(R.id.txtValue)).setText(value);
        add.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void editedAndCustomFieldsSurviveARestartAndTheCustomOneIsDeleted() {
        ActivityController<FASHome> controller = Robolectric.buildActivity(FASHome.class).setup();
        FASHome home = openProfile(controller);
        EditText firstName = valueOf(home, "First Name");
        // Focus is given and then taken away around setText, as a user's edit would, so whatever
        // the field does on losing focus runs before teardown.
        firstName.requestFocus();
        firstName.setText("Ada");
        firstName.clearFocus();
        addCustom(home, "Member No", "12345");
        // Full teardown, with no reset afterwards; the second activity must read the edits back
        // from storage, not from the old views.
        controller.pause().stop().destroy();

        ActivityController<FASHome> again = Robolectric.buildActivity(FASHome.class).setup();
        home = openProfile(again);
        assertEquals("Ada", valueOf(home, "First Name").getText().toString());
        assertEquals("12345", valueOf(home, "Member No").getText().toString());

        View customRow = home.findViewById(R.id.userDetail).findViewWithTag("Member No");
        // A long press on the custom row enables the delete action that the next click fires.
        customRow.performLongClick();
        home.findViewById(R.id.profile_delete).performClick();
        assertNull(valueOf(home, "Member No"));
        // Checked in storage as well as in the views, so a row merely hidden would still fail.
        LinkedHashMap stored = FASPersonalDataUtils.getPersonalDataSet(home);
        assertFalse(stored.containsKey("Member No"));
        assertEquals("Ada", stored.get("First Name"));
    }

    @Test
    public void aCustomFieldWithABlankLabelIsDroppedAndTheEntryCleared() {
        FASHome home = openProfile(Robolectric.buildActivity(FASHome.class).setup());
        // A label of spaces alone counts as blank.
        addCustom(home, "   ", "orphan value");
        assertEquals("", ((EditText) home.findViewById(R.id.txtKey)).getText().toString());
        assertEquals("", ((EditText) home.findViewById(R.id.txtValue)).getText().toString());
        assertFalse(FASPersonalDataUtils.getPersonalDataSet(home).containsValue("orphan value"));
        ViewGroup sections = home.findViewById(R.id.userDetail);
        // The last section under userDetail holds the custom rows; one child means only its header
        // remains.
        assertEquals(1, ((ViewGroup) sections.getChildAt(sections.getChildCount() - 1)).getChildCount()); // the Custom header alone
    }
}
