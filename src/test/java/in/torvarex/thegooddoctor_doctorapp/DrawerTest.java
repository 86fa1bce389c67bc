/*
 * Tests MainActivity's navigation drawer, triggering items by calling onNavigationItemSelected
 * directly. The header must show the server's profile over a cached one. The share item builds a
 * send intent whose text names the clinic code only when the doctor has a clinic. The other items
 * start their screens or open help.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import in.torvarex.thegooddoctor_doctorapp.Activities.HospitalListActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.PaymentListActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.ProfileActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.TermsOfUseActivity;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;

import static in.torvarex.thegooddoctor_doctorapp.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    private static String shareText(MainActivity main, Menu menu) {
        // The share item starts a chooser. The ACTION_SEND intent it wraps sits in EXTRA_INTENT,
        // and that intent's EXTRA_TEXT is returned.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void headerFollowsTheServerProfileAndShareAddsTheClinicCode() throws Exception {
        signIn();
        // A stale cached profile is saved before launch, so the later header text proves the
        // server profile replaced it.
        SharedPrefsHelper.getInstance().saveDoctor(new Gson().fromJson(
                "{\"title\":\"Dr.\",\"first_name\":\"Old\",\"last_name\":\"Name\",\"username\":\"dr1\"}", Doctor.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops activities started during launch so that shareText reads the share intent and not
        // one of those.
        shadowOf(main).clearNextStartedActivities();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        ImageView photo = header.findViewById(R.id.imageView);
        // The photo counts as loaded once Glide has set a GlideDrawable on the image view.
        waitFor(() -> text(header, R.id.userName).equals("Dr. Asha Rao") && photo.getDrawable() instanceof GlideDrawable);
        assertTrue(shareText(main, nav.getMenu()).contains("my clinic code: GVC101,"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndShareHasNoCodeWithoutAClinic() throws Exception {
        signIn();
        // signIn sets up the app session. The backend then answers for an account with no clinic,
        // whose name the header must show.
        backend.signIn("9811122233");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        NavigationView nav = main.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        waitFor(() -> text(nav.getHeaderView(0), R.id.userName).equals("Dr. Neha Joshi"));
        assertFalse(shareText(main, menu).contains("clinic code"));

        main.onNavigationItemSelected(menu.findItem(R.id.nav_rate));
        assertEquals("market://details?id=in.torvarex.thegooddoctor_doctorapp", shadowOf(main).getNextStartedActivity().getDataString());

        // These are parallel arrays: the menu item at index i must start the screen at index i.
        int[] items = {R.id.nav_tnc, R.id.nav_profile, R.id.nav_clinics, R.id.nav_payments};
        Class<?>[] screens = {TermsOfUseActivity.class, ProfileActivity.class, HospitalListActivity.class, PaymentListActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.onNavigationItemSelected(menu.findItem(R.id.nav_help));
        // Help starts no activity, so it is checked through a log line beginning showConversations
        // under the tag queried here.
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream().anyMatch(l -> l.msg.startsWith("showConversations")));
    }
}
