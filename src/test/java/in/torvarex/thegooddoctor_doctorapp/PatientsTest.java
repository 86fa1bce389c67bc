/*
 * Tests the Patients tab and the screens it leads to: the paged patient list, registering a
 * patient with a camera photo, PatientDetailActivity's pager of records, bot feed and history, and
 * the file viewers. selectTab and ravi build main and detail lazily and then reuse them, so
 * repeated calls in one test act on the same activity until a test assigns a new one. started
 * finds the intent that opened a given screen, and pick chooses an item in the latest list dialog.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.torvarex.thegooddoctor_doctorapp.Activities.*;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PatientsTest extends AppTestBase {

    /**
     * Used to build a document whose only file is of pdf type.
     */
    static final String PDF = "https://app.service.example/files/prescription-1.pdf";
    /**
     * JUnit creates a new test instance for each test, so main and detail start null in every
     * test.
     */
    MainActivity main;
    PatientDetailActivity detail;

    static Intent started(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda store the match, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains every started intent and skips ones without a component, such as
            // choosers. It keeps the last intent naming screen, and non-matching starts are
            // discarded.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Passes item as both position and id. The idle that follows runs whatever the click posts,
     * such as the next dialog or an activity start.
     */
    static void pick(int item) { // in the latest dialog_list_custom dialog
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customListView)).performItemClick(null, item, item);
        shadowOf(getMainLooper()).idle();
    }

    View selectTab(int tab) {
        // MainActivity is built once per test, and the helper waits for Firebase to report a
        // current user before any tab is selected.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        }
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // Idling commits the fragment change, so frame_layout holds the selected tab's fragment.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    RecyclerView openPatients() throws Exception {
        signIn();
        // This screen's list id is spelled recylerView.
        RecyclerView list = selectTab(R.id.tab_patients).findViewById(R.id.recylerView);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** A tab of Ravi Kumar's details, opened as the Patients tab opens them. */
    RecyclerView ravi(int tab) throws Exception {
        if (detail == null) {
            signIn();
            // Built once for patient id 1 and reused by later calls until a test replaces detail.
            detail = Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("patientId", 1)).setup().get();
        }
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
        // fragment it creates for each page.
        RecyclerView list = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getView().findViewById(R.id.recylerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listPagesAndATapOpensChatOrRecords() throws Exception {
        RecyclerView list = openPatients();
        // The first page holds 10 patients, and scrolling far down loads the other two.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Anita Joshi", text(list.getChildAt(0), R.id.row_title));
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Two picks follow here: 1 then 0 ends in ChatActivity for clinic 2. The one-clinic
        // patient at row 10 opens details with a single pick of 1.
        tap(list, 11); // Ravi Kumar, clinics 1 and 2
        pick(1);
        pick(0);
        Intent chat = started(main, ChatActivity.class);
        assertEquals(5, chat.getIntExtra("roomId", 0)); // made for clinic 2
        assertEquals(2, chat.getIntExtra("hospitalId", 0));
        assertEquals(1, chat.getIntExtra("patientId", 0));
        tap(list, 10); // Priya Sharma, clinic 1 only
        pick(1);
        assertEquals(2, started(main, PatientDetailActivity.class).getIntExtra("patientId", 0));
    }

    @Test
    public void loadMoreErrorStopsTheLoaderPagingGoesOnAndFirstPageErrorShows() throws Exception {
        RecyclerView list = openPatients();
        // Resetting the backend makes the load-more request fail, so a toast appears and the
        // bottom loader is hidden.
        backend.reset();
        list.scrollBy(0, 10000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, main.findViewById(R.id.patient_loader).getVisibility());
        // After the backend is signed in again, scrolling up and back down retries the page, so
        // paging must still work after the error.
        backend.signIn(PHONE);
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // A second reset and then leaving and reopening the tab makes the first-page request fail,
        // which shows the network error text.
        backend.reset();
        selectTab(R.id.tab_home);
        View tab = selectTab(R.id.tab_patients);
        waitFor(() -> text(tab, R.id.empty_text_view).equals(main.getString(R.string.error_network_problem)));
    }

    @Test
    public void doctorWithoutClinicSeesNoPatientsAndCannotAddOne() throws Exception {
        signIn();
        backend.signIn("9811122233"); // dr3, in no clinic
        View tab = selectTab(R.id.tab_patients);
        waitFor(() -> text(tab, R.id.empty_text_view).equals(main.getString(R.string.no_patients)));
        tab.findViewById(R.id.fab).performClick();
        // GhostPatientActivity is built from the intent the FAB started for a result. With no
        // clinic it shows an alert and finishes once the alert is dismissed.
        Activity ghost = Robolectric.buildActivity(GhostPatientActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> alert().startsWith("You are not assigned to any virtual clinic"));
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(ghost::isFinishing);
    }

    @Test
    public void detailsHeaderAndRecordsNewestFirst() throws Exception {
        RecyclerView records = ravi(0);
        View header = detail.getWindow().getDecorView();
        waitFor(() -> text(header, R.id.name).equals("Ravi Kumar"));
        // Age is computed from the fixed birth date up to today, so the expected text stays right
        // as years pass.
        int age = Period.between(LocalDate.parse("1985-04-12"), LocalDate.now()).getYears();
        assertEquals("Male, " + age + " years", text(header, R.id.age_and_gender));
        int[] types = {13, 9, 13, 9}; // consult 9 Jan, report 8 Jan, consult 22 Dec, report 20 Dec
        assertEquals(4, records.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) assertEquals(types[i], records.getAdapter().getItemViewType(i));
    }

    @Test
    public void botFeedAndHistoryLoadOlderPagesAndRecordsStayUnique() throws Exception {
        assertEquals(4, ravi(0).getAdapter().getItemCount());
        RecyclerView feed = ravi(1);
        assertEquals("Bot Feed", ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
        // A negative scroll goes to the top, which loads older entries. The wait accepts 6 or
        // more, and the assert then requires exactly 6.
        feed.scrollBy(0, -10000);
        waitFor(() -> feed.getAdapter().getItemCount() >= 6);
        assertEquals(6, feed.getAdapter().getItemCount()); // the answers to fields tagged feed
        RecyclerView history = ravi(2);
        assertEquals("Medical History", ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getPageTitle(2));
        history.scrollBy(0, -10000);
        // History reaches 9 rows once its older pages load.
        waitFor(() -> history.getAdapter().getItemCount() == 9);
        assertEquals(4, ravi(0).getAdapter().getItemCount()); // its view made again
        // Priya Sharma's records, opened before Ravi's screen is gone
        detail = Robolectric.buildActivity(PatientDetailActivity.class, new Intent().putExtra("patientId", 2)).setup().get();
        // Since detail is now set, ravi(0) reads the second screen's first tab. It must show one
        // record, not the first screen's four.
        assertEquals(1, ravi(0).getAdapter().getItemCount());
    }

    @Test
    public void detailTabsKeepTheirPatientAndTagsWhenRecreated() throws Exception {
        signIn();
        ActivityController<PatientDetailActivity> screen = Robolectric.buildActivity(PatientDetailActivity.class,
                new Intent().putExtra("patientId", 1)).setup();
        detail = screen.get();
        ravi(1);
        // recreate destroys and rebuilds the activity. The new instance's tabs must still belong
        // to patient 1 and keep the feed tag.
        detail = screen.recreate().get(); // as on rotation
        assertEquals("112", text(ravi(1), 0, R.id.feed_message_property)); // newest of the "feed" tag
        assertEquals(4, ravi(0).getAdapter().getItemCount());
    }

    @Test
    public void reportShowsItsDetailsAndItsFilesOpen() throws Exception {
        // Row 1 is a report, and started returns the intent used to build DocumentActivity.
        tap(ravi(0), 1);
        DocumentActivity report = Robolectric.buildActivity(DocumentActivity.class, started(detail, DocumentActivity.class)).setup().get();
        View screen = report.getWindow().getDecorView();
        assertEquals("RP00001", report.getSupportActionBar().getTitle());
        assertEquals("Complete Blood Count", text(screen, R.id.title));
        assertEquals("8 Jan 2025", text(screen, R.id.date));
        assertEquals("Haemoglobin slightly low", text(screen, R.id.notes));
        // review_notes stays hidden for this report.
        assertEquals(View.GONE, screen.findViewById(R.id.review_notes).getVisibility());
        RecyclerView files = report.findViewById(R.id.recyclerView);
        // The first file shows as view type 14. Tapping it opens a dialog whose custom panel holds
        // an ImageView.
        assertEquals(14, files.getAdapter().getItemViewType(0));
        tap(files, 0);
        ViewGroup shown = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        assertTrue(shown.isShown() && shown.getChildAt(0) instanceof ImageView);

        // Gson parses the single-quoted JSON leniently. The document holds one pdf file, so a tap
        // must start ViewPdfActivity with its address as pdfUrl.
        PatientDocument scan = new Gson().fromJson("{'documents':[{'document':'" + PDF + "','document_type':'pdf'}]}", PatientDocument.class);
        report = Robolectric.buildActivity(DocumentActivity.class, new Intent().putExtra("document", scan)).setup().get();
        tap(report.findViewById(R.id.recyclerView), 0);
        assertEquals(PDF, started(report, ViewPdfActivity.class).getStringExtra("pdfUrl"));
    }

    @Test
    public void consultationPdfShowsEachPageWithButtonsOnlyForItsDoctor() throws Exception {
        RecyclerView records = ravi(0);
        tap(records, 2); // by the signed-in doctor
        ViewPdfActivity pdf = Robolectric.buildActivity(ViewPdfActivity.class, started(detail, ViewPdfActivity.class)).setup().get();
        ViewGroup pages = pdf.findViewById(R.id.pages);
        // Waits for either rendered pages or an alert starting with "Unable". The empty alert
        // check then rules out the error case.
        waitFor(() -> pages.getChildCount() > 0 || alert().startsWith("Unable"));
        assertEquals("", alert());
        // The download is read as ISO-8859-1, so each byte maps to one char and the regex can find
        // the /Count entry. For "/Count 3", three page views are expected.
        String downloaded = new String(Files.readAllBytes(new File(pdf.getCacheDir(), "view.pdf").toPath()), StandardCharsets.ISO_8859_1);
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(downloaded);
        assertTrue(count.find());
        assertEquals(Integer.parseInt(count.group(1)), pages.getChildCount());
        assertTrue(pages.getChildAt(0) instanceof ImageView);
        // The buttons show because this consultation is by the signed-in doctor. Share sends the
        // PDF address through a chooser as EXTRA_TEXT, and done finishes the viewer.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.buttons).getVisibility());
        pdf.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        assertEquals(pdf.getIntent().getStringExtra("pdfUrl"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        pdf.findViewById(R.id.done).performClick();
        assertTrue(pdf.isFinishing());
        tap(records, 0); // by Dr. Vikram Shah
        ViewPdfActivity other = Robolectric.buildActivity(ViewPdfActivity.class, started(detail, ViewPdfActivity.class)).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.buttons).getVisibility());
        // Waiting for the second viewer's pages lets its download end before the test does.
        waitFor(() -> ((ViewGroup) other.findViewById(R.id.pages)).getChildCount() > 0); // its download ends here
    }

    @Test
    public void fabRegistersAPatientWithAPrescriptionPhoto() throws Exception {
        openPatients().getRootView().findViewById(R.id.fab).performClick();
        IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        GhostPatientActivity ghost = Robolectric.buildActivity(GhostPatientActivity.class, form.intent).setup().get();
        // The form first shows a clinic list dialog, and pick(1) takes the second of two clinics.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.customListView) != null);
        pick(1); // of two clinics
        ((EditText) ghost.findViewById(R.id.input_first_name)).setText("Gita");
        ((EditText) ghost.findViewById(R.id.input_phone)).setText("98765");
        ghost.findViewById(R.id.submit).performClick();
        // A five-digit phone is rejected with an alert, and a ten-digit one then registers the
        // patient.
        assertEquals("Please enter a valid phone number", alert());
        ((EditText) ghost.findViewById(R.id.input_phone)).setText("9123456780");
        ghost.findViewById(R.id.submit).performClick();
        waitFor(() -> alert().startsWith("Patient registered"));

        // CAMERA is granted before the tap. Item 0 of the dialog that follows starts the camera
        // for a result.
        shadowOf(ghost.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ghost.findViewById(R.id.image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        IntentForResult camera = shadowOf(ghost).getNextStartedActivityForResult();
        // the camera writes the full-size photo
        try (OutputStream photo = ghost.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 40 by 60 PNG is written to the EXTRA_OUTPUT uri before RESULT_OK is delivered, so
            // the upload finds a photo there.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        shadowOf(ghost).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> alert().equals("Your file has been uploaded"));
        // The form's result intent is passed back to main, after which the new patient heads the
        // list.
        shadowOf(main).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(ghost).getResultIntent());
        RecyclerView list = main.findViewById(R.id.recylerView);
        waitFor(() -> text(list.getLayoutManager().findViewByPosition(0), R.id.row_title).startsWith("Gita"));
    }
}
