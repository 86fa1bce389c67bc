/*
 * Checks the doctor profile screens. The profile shows the stored name, fee and gender; its menu
 * opens the editor prefilled; and a submitted edit is both stored and shown once the profile
 * resumes. A second case checks that an empty fee is refused before sending, and that a blank
 * first name gets an error reply, leaving the stored profile unchanged.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import in.torvarex.thegooddoctor_doctorapp.Activities.EditProfileActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.ProfileActivity;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    @Test
    public void editedProfileIsSavedAndShownWhenProfileResumes() throws Exception {
        signIn();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        // Assumes the test's sign-in left a doctor profile whose values match the asserts below.
        assertEquals("Dr. Asha Rao", text(profile, R.id.name));
        assertEquals("\u20B9500", text(profile, R.id.fee));
        assertEquals("Female", text(profile, R.id.gender));

        shadowOf(profile).clickMenuItem(R.id.edit_profile);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        assertEquals("500", text(edit, R.id.input_fee));
        ((EditText) edit.findViewById(R.id.input_fee)).setText("650");
        ((EditText) edit.findViewById(R.id.input_bio)).setText("Family medicine");
        ((RadioButton) edit.findViewById(R.id.male_radio)).setChecked(true);
        edit.findViewById(R.id.submit).performClick();
        waitFor(edit::isFinishing);

        // The stored fee is a hundred times the entered amount, so 650 is kept as 65000.
        assertEquals(65000, SharedPrefsHelper.getInstance().getDoctor().getFees());
        // The same activity is paused and resumed rather than rebuilt, so it must reread the
        // stored doctor on resume to show the edit.
        controller.pause().resume();
        assertEquals("\u20B9650", text(profile, R.id.fee));
        assertEquals("Family medicine", text(profile, R.id.bio));
        assertEquals("Male", text(profile, R.id.gender));
    }

    @Test
    public void badFeeOrServerErrorKeepsTheStoredProfile() throws Exception {
        signIn();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.input_fee)).setText("");
        edit.findViewById(R.id.submit).performClick();
        // An empty fee is caught on the device, with no "Error:" prefix.
        assertEquals("Please enter your consultation fee", alert());

        ((EditText) edit.findViewById(R.id.input_fee)).setText("700");
        ((EditText) edit.findViewById(R.id.input_first_name)).setText(" ");
        edit.findViewById(R.id.submit).performClick();
        // The blank name passes the local checks and is rejected only after a wait, with an
        // "Error:" prefixed message.
        waitFor(() -> alert().startsWith("Error"));
        assertEquals("Error: Please enter your name", alert());
        assertTrue(!edit.isFinishing());
        // The stored fee is still 50000, which is the 500 shown before, so the failed edit saved
        // nothing.
        assertEquals(50000, SharedPrefsHelper.getInstance().getDoctor().getFees());
    }
}
