/*
 * Tests that LoginActivity shows its phone field and, on a first launch, at once starts
 * WalkthroughActivity.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.torvarex.thegooddoctor_doctorapp.Activities.LoginActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.WalkthroughActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherShowsLoginAndOpensWalkthroughOnFirstLaunch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.phone));
        // No walkthrough is recorded as complete, so the first activity started is the
        // walkthrough.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }
}
