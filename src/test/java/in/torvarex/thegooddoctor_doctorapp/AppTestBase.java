package in.torvarex.thegooddoctor_doctorapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import in.torvarex.thegooddoctor_doctorapp.Fragments.BotListFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.ChatListFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.DoctorFeedFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.PatientBotResponsesFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.PatientDocumentListFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.PatientListFragment;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;

import stub.backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement and waits for answers that arrive on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The seeded doctor (stubs/backend/seed.json). */
    protected static final String PHONE = "9876543210";
    protected static final String PASSWORD = "password123";

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start();
        backend.reset();
        FirebaseAuth.reset();
        FirebaseFirestore.reset();
    }

    /** The fragments' shared instances outlive a test's activities; each test starts without them, as a new process does. */
    @Before
    public void dropSharedFragments() throws Exception {
        for (Class<?> c : new Class<?>[]{ChatListFragment.class, PatientListFragment.class, DoctorFeedFragment.class,
                BotListFragment.class, PatientDocumentListFragment.class, PatientBotResponsesFragment.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * The app's request queues and their threads outlive a test; an answer still on its way (a 403
     * that logs out, say) would land in the next one. Each test ends when all have been delivered.
     */
    @After
    public void settleRequests() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().allMatch(AppTestBase::idle)
                && shadowOf(getMainLooper()).isIdle());
    }

    /** A Volley dispatcher is idle when it waits on its queues and they are empty. */
    private static boolean idle(Thread thread) {
        if (!(thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)) return true;
        for (Field field : thread.getClass().getDeclaredFields()) {
            if (!BlockingQueue.class.isAssignableFrom(field.getType())) continue;
            field.setAccessible(true);
            try {
                if (!((BlockingQueue<?>) field.get(thread)).isEmpty()) return false;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return thread.getState() == Thread.State.WAITING;
    }

    /** Signs the seeded doctor in on the backend and stores the profile as a finished login does. */
    protected Doctor signIn() throws Exception {
        backend.signIn(PHONE);
        String json;
        try (InputStream in = new URL("https://app.example/api/gd_doctors/profile/").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Doctor doctor = new Gson().fromJson(
                new Gson().fromJson(json, com.google.gson.JsonObject.class).get("data"), Doctor.class);
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        prefs.saveDoctor(doctor);
        prefs.setAppWalkthroughComplete();
        prefs.setTermsOfUseAccepted();
        return doctor;
    }

    /** Taps a row as a finger would, for the screen's RecyclerItemClickListener; not as a double tap. */
    protected static void tap(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(position);
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the dialog on screen, or "" when none shows one. */
    protected static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(android.R.id.message) == null ? "" : text(d.getWindow().getDecorView(), android.R.id.message);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays the list out at 480 × height and returns the row at position. */
    protected static View row(RecyclerView rv, int position, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(RecyclerView rv, int position, int id) {
        return text(row(rv, position, 4000), id);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
