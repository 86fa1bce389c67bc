/*
 * Logs in through LoginActivity against the test backend, then checks that the doctor is saved and
 * MainActivity is started.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.torvarex.thegooddoctor_doctorapp.Activities.LoginActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void loginAgainstTheBackendReachesMainActivity() {
        // Marking the walkthrough done keeps LoginActivity from starting WalkthroughActivity, so
        // the next started activity is the one that follows login.
        SharedPrefsHelper.getInstance().setAppWalkthroughComplete();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.tnc_checkbox)).setChecked(true);
        login.findViewById(R.id.submit).performClick();

        // The saved doctor shows the login call has finished, and only then is the started
        // activity checked.
        waitFor(() -> SharedPrefsHelper.getInstance().hasDoctor());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dr1", SharedPrefsHelper.getInstance().getDoctor().getUsername());
    }
}
