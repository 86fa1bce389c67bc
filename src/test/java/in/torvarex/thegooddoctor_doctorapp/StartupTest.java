/*
 * Covers the path from launch to sign-out under Robolectric: the walkthrough, terms of use, the
 * login, signup and password reset forms, and main screen start-up. Screens are chained by popping
 * the intent each one started and building the next from it. Form cases submit and then wait for
 * an expected alert, so the order of steps follows the order in which each screen checks its
 * fields. Start-up cases seed Firestore, inject a spy chat list, and check what gets stored
 * locally and on the backend. Sign-out cases share one check that auth and the stored doctor are
 * cleared and that login opens as a new task.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OneSignal;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import in.torvarex.thegooddoctor_doctorapp.Activities.*;
import in.torvarex.thegooddoctor_doctorapp.Application.App;
import in.torvarex.thegooddoctor_doctorapp.Fragments.ChatListFragment;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTestBase {

    /**
     * The same singleton the app's screens use, so the checks read what those screens stored.
     */
    private final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();

    /**
     * Records each list passed in, then passes it on so the fragment still updates as usual.
     */
    public static class SpyChatList extends ChatListFragment {
        ArrayList<ViewModel> rooms;

        @Override
        public void updateViewModels(ArrayList<ViewModel> viewModels) {
            rooms = viewModels;
            super.updateViewModels(viewModels);
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent... intent) {
        // Robolectric accepts a null intent, which is used when none is given.
        return Robolectric.buildActivity(type, intent.length > 0 ? intent[0] : null).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submit(Activity a, String expected) {
        a.findViewById(R.id.submit).performClick();
        // Waits rather than asserting at once, because the alert may come from a reply that
        // arrives later.
        waitFor(() -> expected.equals(alert()));
    }

    private LoginActivity login() {
        // Marking the walkthrough done first keeps the login screen from redirecting to it.
        prefs.setAppWalkthroughComplete();
        return start(LoginActivity.class);
    }

    private void assertSignedOutToLogin(Activity from) {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs.hasDoctor());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set while allowing any others.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(from.isFinishing());
    }

    private static View lastPage(WalkthroughActivity walkthrough) {
        return walkthrough.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
    }

    @Test
    public void walkthroughEndsOnItsLastPageOnceAlsoAfterRotation() {
        // With the walkthrough not yet completed, the login screen starts it.
        Intent intent = shadowOf(start(LoginActivity.class)).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WalkthroughActivity> screen = Robolectric.buildActivity(WalkthroughActivity.class, intent).setup();
        ((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(3, false);
        shadowOf(getMainLooper()).idle();
        assertNotNull(((ImageView) lastPage(screen.get()).findViewById(R.id.gif)).getDrawable());
        // Recreating the activity stands in for a rotation; the pager must bring back the same
        // last page with its title.
        WalkthroughActivity walkthrough = screen.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(walkthrough.getString(R.string.wt4_title), text(lastPage(walkthrough), R.id.text));
        lastPage(walkthrough).findViewById(R.id.submit).performClick();
        assertTrue(prefs.isAppWalkthroughComplete() && walkthrough.isFinishing());
        // Once completed, the walkthrough is not opened again.
        assertNull(shadowOf(start(LoginActivity.class)).getNextStartedActivity());
    }

    @Test
    public void termsAreAskedUntilAcceptedThenRemindedWeekly() throws Exception {
        Doctor doctor = signIn();
        // Clearing everything and then saving only the doctor leaves the terms not accepted.
        prefs.clearAllData();
        prefs.saveDoctor(doctor);
        TermsOfUseActivity terms = next(start(MainActivity.class),
                TermsOfUseActivity.class);
        assertEquals("file:///android_asset/service_agreement.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        terms.findViewById(R.id.agree).performClick();
        assertTrue(prefs.areTermsOfUseAccepted() && terms.isFinishing());

        // A zero timestamp makes the last acceptance look old, which brings up the reminder
        // snackbar on the next start.
        App.getContext().getSharedPreferences("doctor_app_prefs", 0).edit().putLong("terms_of_use_timestamp", 0).commit();
        MainActivity main = start(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        TextView bar = main.findViewById(R.id.snackbar_text);
        assertTrue(bar.getText().toString().endsWith("the terms and conditions"));
        // Showing the reminder resets the timestamp to the current time.
        assertTrue(System.currentTimeMillis() - prefs.getTermsOfUseTimestamp() < 60000);
    }

    @Test
    public void disagreeingWithTheTermsSignsOut() throws Exception {
        signIn();
        // Also signs in to Firebase, so sign-out has a user to clear.
        FirebaseAuth.getInstance().signInWithCustomToken("dr1");
        TermsOfUseActivity terms = start(TermsOfUseActivity.class,
                new Intent(App.getContext(), TermsOfUseActivity.class).putExtra("showButtons", true));
        terms.findViewById(R.id.disagree).performClick();
        assertSignedOutToLogin(terms);
    }

    @Test
    public void loginChecksFormTermsServerAndTakesLeadingZero() {
        LoginActivity login = login();
        type(login, R.id.phone, "98765");
        login.findViewById(R.id.submit).performClick();
        assertEquals("Invalid", ((EditText) login.findViewById(R.id.phone)).getError());
        // A leading zero is accepted, because the next error is on the password and not the phone.
        type(login, R.id.phone, "0" + PHONE);
        type(login, R.id.password, "abc");
        login.findViewById(R.id.submit).performClick();
        assertEquals("Invalid", ((EditText) login.findViewById(R.id.password)).getError());
        type(login, R.id.password, "wrong-password");
        // The form checks pass first, then the terms checkbox is checked, and only then is the
        // server asked.
        submit(login, "Please agree to the terms and conditions to login");
        ((CheckBox) login.findViewById(R.id.tnc_checkbox)).setChecked(true);
        // With the terms accepted, the wrong password reaches the server.
        submit(login, "Error: Invalid phone number or password");
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.submit).performClick();
        waitFor(prefs::hasDoctor);
    }

    @Test
    public void signupChecksTheFormInOrderThenRegisters() {
        LoginActivity login = login();
        login.findViewById(R.id.signup_link).performClick();
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, R.id.input_phone, "98765");
        signup.findViewById(R.id.submit).performClick();
        assertEquals("Invalid Number", ((EditText) signup.findViewById(R.id.input_phone)).getError());
        type(signup, R.id.input_phone, PHONE);
        signup.findViewById(R.id.submit).performClick();
        signup.requestCompleted(200, "<html>502 Bad Gateway</html>"); // a reply that is not JSON, ahead of the server's
        // The injected non-JSON reply yields a generic alert before the server's real answer
        // arrives.
        assertEquals("Error sending OTP", alert());
        waitFor(() -> "Error: This phone number is already registered. Please login".equals(alert()));
        type(signup, R.id.input_phone, "9000000001");
        signup.findViewById(R.id.submit).performClick();
        // An unregistered number gets an OTP: the OTP field appears and the phone field is locked.
        waitFor(() -> signup.findViewById(R.id.input_layout_otp).getVisibility() == View.VISIBLE);
        assertFalse(signup.findViewById(R.id.input_phone).isEnabled());
        TextView resend = signup.findViewById(R.id.resend_otp);
        assertTrue(resend.getText().toString().startsWith("Resend OTP? 00:"));
        // After 61 seconds of simulated time, the countdown is gone from the resend text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend OTP?", resend.getText().toString());

        // Each step types one value and expects the alert for the next missing or wrong field. A
        // null value means the date of birth is picked instead, so that step's field id goes
        // unused.
        Object[][] steps = {
                {R.id.input_otp, "", "Please enter the otp received on the phone"},
                {R.id.input_otp, "0", "Please enter your name"},
                {R.id.input_first_name, "Nina", "Please enter your date of birth"},
                {0, null, "Password too small"},
                {R.id.input_password, "12345678", "Password cannot be only numbers"},
                {R.id.input_password, "secret123", "Passwords do not match"},
                {R.id.input_confirm_password, "secret123", "Error: Invalid OTP"},
                {R.id.input_otp, backend.lastOtp("9000000001"), "Sign up successful. Please Login"}};
        for (Object[] step : steps) {
            if (step[1] == null) {
                // Accepting the picker with its preset date fills the field.
                signup.findViewById(R.id.input_dob).performClick();
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(getMainLooper()).idle();
                assertEquals("1980-01-01", ((EditText) signup.findViewById(R.id.input_dob)).getText().toString());
            } else {
                type(signup, (Integer) step[0], (String) step[1]);
            }
            submit(signup, (String) step[2]);
        }
    }

    @Test
    public void forgotPasswordSetsNewPasswordToLogInWith() {
        LoginActivity login = login();
        login.findViewById(R.id.forgot_password_link).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.input_phone, "9000000009");
        // An unknown number gets a server error.
        submit(forgot, "Error: No doctor is registered with this phone number");
        type(forgot, R.id.input_phone, PHONE);
        forgot.findViewById(R.id.submit).performClick();
        waitFor(() -> forgot.findViewById(R.id.input_layout_reset).getVisibility() == View.VISIBLE);
        submit(forgot, "Please enter the otp received on the phone");
        type(forgot, R.id.input_otp, "0");
        submit(forgot, "Password too small");
        type(forgot, R.id.input_password, "newpass123");
        submit(forgot, "Passwords do not match");
        type(forgot, R.id.input_confirm_password, "newpass123");
        submit(forgot, "Error: Invalid OTP");
        type(forgot, R.id.input_otp, backend.lastOtp(PHONE));
        submit(forgot, "Password changed. Please login");
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        // Dismissing the success dialog closes the reset screen.
        assertTrue(forgot.isFinishing());

        // The login screen created at the start is still in place and signs in with the new
        // password.
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, "newpass123");
        ((CheckBox) login.findViewById(R.id.tnc_checkbox)).setChecked(true);
        login.findViewById(R.id.submit).performClick();
        waitFor(prefs::hasDoctor);
    }

    @Test
    public void startUpSetsUpDoctorFirebaseAndChatRooms() throws Exception {
        signIn();
        Map<String, Object> room = new HashMap<>();
        room.put("patientName", "Ravi Kumar");
        // The room lists dr1 as a member, the same id whose doctor document start-up creates.
        room.put("members", Collections.singletonMap("dr1", true));
        FirebaseFirestore.getInstance().collection("chatRooms").document("r1").set(room);
        SpyChatList chatList = new SpyChatList();
        // Puts the spy into the fragment's static instance field, so start-up updates reach the
        // spy.
        Field instance = ChatListFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, chatList);

        start(MainActivity.class);
        // Waits for every part of start-up: chat rooms, the FCM token, a minimum version of 30,
        // and the device id stored on the backend.
        waitFor(() -> chatList.rooms != null && !prefs.getFcmRegistrationToken().isEmpty()
                && prefs.getMinSupportedVersion() == 30
                && !backend.doctorValue(PHONE, "device_id").equals("null"));
        assertEquals("Ravi Kumar", chatList.rooms.get(0).getOldChatRoom().getPatientName());
        assertTrue(FirebaseFirestore.getInstance().collection("doctors").document("dr1").get().getResult().exists());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getFcmRegistrationToken());
        // The backend holds the OneSignal user id as a JSON string, hence the surrounding quotes.
        assertEquals("\"" + OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId() + "\"",
                backend.doctorValue(PHONE, "device_id"));
        // The start-up's requests share one queue: its four network threads, not four more each.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() == 4);

        // A minimum version of 36, unlike 30, blocks the app with an alert that cannot be
        // cancelled.
        prefs.saveMinSupportedVersion(36);
        start(MainActivity.class);
        assertEquals("This app version is no longer supported. Please update the app from play store", alert());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void firstStartWithoutACachedDoctorFillsTheHeaderWhenTheProfileArrives() {
        // Signs in on the backend only and marks the terms accepted, so MainActivity starts with
        // no cached doctor.
        backend.signIn(PHONE);
        prefs.setTermsOfUseAccepted();
        MainActivity main = start(MainActivity.class);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        waitFor(() -> text(header, R.id.userName).equals("Dr. Asha Rao"));
        assertTrue(prefs.hasDoctor());
    }

    @Test
    public void drawerLogoutSignsOut() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        // Waits for start-up to sign in to Firebase, so logout has a user to clear.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertSignedOutToLogin(main);
    }

    @Test
    public void forbiddenAnswerSignsOutAndFailedTokenOffersTryAgain() throws Exception {
        signIn();
        // With the backend reset after sign-in, start-up shows the try-again message and then
        // signs out.
        backend.reset();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> main.getString(R.string.msg_firebase_login_try_again).equals(alert()));
        assertSignedOutToLogin(main);
    }
}
