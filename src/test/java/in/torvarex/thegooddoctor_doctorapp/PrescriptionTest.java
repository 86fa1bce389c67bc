/*
 * Exercises the prescription-writing screen end to end under Robolectric. Each case starts the
 * screen with a patient and a hospital id and opens a child editor, either by clicking an add
 * button or by tapping a grid row. It then fills and submits the editor, hands the editor's result
 * back to the screen by hand, and reads the grid titles through the adapter. Other cases cover
 * field checks, the alert and close when the hospital id is absent, PDF generation after a
 * non-JSON reply and a server error, and rebuilding the grid from an existing consultation, either
 * locked or editable.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.torvarex.thegooddoctor_doctorapp.Activities.*;
import in.torvarex.thegooddoctor_doctorapp.Adapters.AutoCompleteTextViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.Models.AutoCompleteModel;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultMedicine;
import in.torvarex.thegooddoctor_doctorapp.Models.Consultation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PrescriptionTest extends AppTestBase {

    /**
     * The screen under test. It is set by start, or by a case that builds the screen directly, and
     * every helper below reads it.
     */
    private WritePrescriptionActivity wp;
    /**
     * Intent of the most recent child opened through child. back needs it to deliver that child's
     * result to the screen.
     */
    private Intent started;

    /**
     * Passing null leaves out the consult extra, so the prescription starts empty. Passing a
     * Consultation makes the screen rebuild its grid from it.
     */
    private void start(Consultation consult) throws Exception {
        signIn();
        Intent i = new Intent().putExtra("patientId", 1).putExtra("hospitalId", 1);
        if (consult != null) i.putExtra("consult", consult);
        wp = Robolectric.buildActivity(WritePrescriptionActivity.class, i).setup().get();
    }

    private <T extends Activity> T child(Class<T> cls) {
        // Editors are opened for a result, so their intent is taken from the for-result queue.
        started = shadowOf(wp).getNextStartedActivityForResult().intent;
        // Robolectric also records the same start in the plain started-activities queue. Draining
        // it here keeps later getNextStartedActivity checks, such as the PDF launch, from seeing
        // an editor instead.
        shadowOf(wp).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // The child is built from the exact intent the screen sent, so extras such as the item
        // being edited reach it.
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private void back(Activity add) {
        // Only a finished child has set its result. An editor still showing a validation alert
        // fails here.
        assertTrue(add.isFinishing());
        // Feeds the child's result code and data into the screen as if the child had returned;
        // Robolectric does not do this on its own.
        shadowOf(wp).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Lets the main looper run work that the result handling posts, so the grid holds the new
        // item before cells reads it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends Activity> T add(int button, Class<T> cls) {
        wp.findViewById(button).performClick();
        return child(cls);
    }

    /** The title each grid row shows, as the adapter binds it. */
    private List<String> cells() {
        RecyclerView.Adapter a = ((RecyclerView) wp.findViewById(R.id.recyclerView)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so every item is read even if
            // the RecyclerView has not laid it out.
            RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) wp.findViewById(R.id.recyclerView), a.getItemViewType(i));
            a.bindViewHolder(h, i);
            titles.add(((TextView) h.itemView.findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private void tap(int position) {
        tap((RecyclerView) wp.findViewById(R.id.recyclerView), position);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to exactly one char. A binary PDF body therefore decodes
            // without replacement characters and can be searched for its header and its text.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void medicineIsSearchedPickedAddedAndRenamed() throws Exception {
        start(null);
        AddMedicineActivity m = add(R.id.add_med, AddMedicineActivity.class);
        AutoCompleteTextView name = m.findViewById(R.id.input_med_name);
        name.setText("Croc");
        // Runs main-looper tasks due within one second of simulated time, so any delayed lookup
        // that typing schedules fires before the wait below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> name.getAdapter().getCount() == 2);
        name.showDropDown();
        shadowOf(getMainLooper()).idle();
        // Committing the completion at position 0 picks the first suggestion. That fills both the
        // name and the strength field.
        name.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("Crocin", name.getText().toString());
        assertEquals("500mg", ((EditText) m.findViewById(R.id.input_strength)).getText().toString());

        m.findViewById(R.id.freq_suggestions).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // four times a day,
        m.findViewById(R.id.freq_suggestions).performClick();
        AlertDialog freq = (AlertDialog) ShadowDialog.getLatestDialog();
        freq.getListView().performItemClick(null, 0, 0); // then twice a day
        ((EditText) m.findViewById(R.id.input_duration)).setText("5");
        ((EditText) m.findViewById(R.id.input_duration_unit)).setText("Days");
        m.findViewById(R.id.submit).performClick();

        // The editor returns the medicine as a Serializable extra. The frequency shows that the
        // second dialog choice replaced the first instead of adding to it, and the brand and
        // generic come from the picked suggestion.
        ConsultMedicine med = (ConsultMedicine) shadowOf(m).getResultIntent().getSerializableExtra("medicine");
        assertEquals("Morning: 1 Night: 1", med.getFrequency());
        assertEquals("B1001", med.getBrandId());
        assertEquals("Paracetamol", med.getGenericName());
        back(m);
        assertEquals(Arrays.asList("Crocin"), cells());

        // Tapping row 0 reopens the editor for the existing medicine.
        tap(0);
        AddMedicineActivity edit = child(AddMedicineActivity.class);
        edit.findViewById(R.id.submit).performClick(); // saved again under its own name
        med = (ConsultMedicine) shadowOf(edit).getResultIntent().getSerializableExtra("medicine");
        assertEquals("Paracetamol", med.getGenericName());
        assertEquals("B1001", med.getBrandId());
        back(edit);
        tap(0);
        edit = child(AddMedicineActivity.class);
        ((AutoCompleteTextView) edit.findViewById(R.id.input_med_name)).setText("Calpol");
        edit.findViewById(R.id.submit).performClick();
        med = (ConsultMedicine) shadowOf(edit).getResultIntent().getSerializableExtra("medicine");
        assertEquals("Morning: 1 Night: 1", med.getFrequency());
        assertNull(med.getBrandId());
        assertNull(med.getGenericId());
        back(edit);
        // The grid still has one row, so the edit replaced the medicine in place.
        assertEquals(Arrays.asList("Calpol"), cells());

        // an adapter given its suggestions up front keeps them when the user types
        ArrayList<AutoCompleteModel> units = new ArrayList<>();
        for (String unit : new String[]{"Days", "Weeks"}) {
            units.add(new AutoCompleteModel());
            units.get(units.size() - 1).setViewAsDuration(unit);
        }
        AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(wp, R.layout.simple_text_view, units);
        // The filter reports back asynchronously. A one-element array lets the callback lambda set
        // a flag that the wait below can read.
        boolean[] filtered = {false};
        adapter.getFilter().filter("D", count -> filtered[0] = true); // as the field does on typing
        waitFor(() -> filtered[0]);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void medicineChecksEachField() throws Exception {
        start(null);
        AddMedicineActivity m = add(R.id.add_med, AddMedicineActivity.class);
        // Each row gives a field id as a string, the value to type, and the alert expected while
        // that field is still empty. The ids are stored as strings only so everything fits one
        // String array.
        String[][] steps = {{"" + R.id.input_med_name, "Dolo", "Please add a medicine name"},
                {"" + R.id.input_form, "Tablet", "Please specify medicine form(Tablet, Syrup etc)"},
                {"" + R.id.input_freq_text, "SOS", "Please add the frequency of taking this medicine"},
                {"" + R.id.input_duration, "3", "Please add the medicine duration"},
                {"" + R.id.input_duration_unit, "Days", "Please add the duration unit(Days, Months etc"}};
        // Fields are checked in row order. Each submit alerts about the first empty field, the
        // test fills it, and the next submit moves on to the following field.
        for (String[] step : steps) {
            m.findViewById(R.id.submit).performClick();
            assertEquals(step[2], alert());
            // Dismissing before typing makes the next submit's alert the latest dialog.
            ShadowDialog.getLatestDialog().dismiss();
            ((EditText) m.findViewById(Integer.parseInt(step[0]))).setText(step[1]);
        }
        // With all five fields filled, submit finishes the editor with its result.
        m.findViewById(R.id.submit).performClick();
        back(m);
        assertEquals(Arrays.asList("Dolo"), cells());
    }

    @Test
    public void textKindsAreCheckedAddedAndEditedInPlace() throws Exception {
        start(null);
        // Each row holds the add button, the editor class, the input field, the text to enter, and
        // the alert shown while that field is empty.
        Object[][] kinds = {{R.id.add_test, AddTestActivity.class, R.id.input_test_name, "CBC", "Please add the name of the test"},
                {R.id.add_symptoms, AddSymptomActivity.class, R.id.input_symptom, "Fever", "Please add a symptom"},
                {R.id.add_diagnosis, AddDiagnosisActivity.class, R.id.input_diagnosis, "Flu", "Please add a diagnosis"},
                {R.id.add_advice, AddAdviceActivity.class, R.id.input_advice, "Rest", "Please add a advice"},
                {R.id.add_referral, AddReferralActivity.class, R.id.input_referral, "ENT", "Please add a referral"}};
        for (Object[] k : kinds) {
            Activity a = add((Integer) k[0], (Class<Activity>) k[1]);
            a.findViewById(R.id.submit).performClick();
            assertEquals(k[4], alert());
            // A failed check keeps the editor open.
            assertFalse(a.isFinishing());
            ((EditText) a.findViewById((Integer) k[2])).setText((String) k[3]);
            a.findViewById(R.id.submit).performClick();
            back(a);
        }
        // Rows appear in the order the items were added.
        assertEquals(Arrays.asList("CBC", "Fever", "Flu", "Rest", "ENT"), cells());

        // Position 2 is the diagnosis, added third. Its editor opens prefilled with its text.
        tap(2);
        AddDiagnosisActivity d = child(AddDiagnosisActivity.class);
        EditText field = d.findViewById(R.id.input_diagnosis);
        assertEquals("Flu", field.getText().toString());
        field.setText("Dengue");
        d.findViewById(R.id.submit).performClick();
        back(d);
        // The changed diagnosis keeps its position instead of moving to the end.
        assertEquals(Arrays.asList("CBC", "Fever", "Dengue", "Rest", "ENT"), cells());
    }

    @Test
    public void missingIdClosesTheScreenWithItsAlert() throws Exception {
        signIn();
        // The intent carries a patient id but no hospital id.
        wp = Robolectric.buildActivity(WritePrescriptionActivity.class, new Intent().putExtra("patientId", 1)).setup().get();
        assertEquals("Invalid data. Please contact the support team", alert());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        // Dismissing the alert is what closes the screen.
        assertTrue(wp.isFinishing());
    }

    @Test
    public void generateShowsServerErrorThenOpensThePdf() throws Exception {
        start(null);
        // Submitting with an empty prescription sends the generate request.
        wp.findViewById(R.id.submit).performClick();
        wp.requestCompleted(100, "<html>502 Bad Gateway</html>"); // a reply that is not JSON, ahead of the server's
        // The injected non-JSON reply yields a generic error alert. The server's own answer then
        // replaces it with its message.
        assertEquals("Error generating prescription", alert());
        waitFor(() -> alert().startsWith("Error:"));
        assertEquals("Error: The prescription is empty", alert());
        ShadowDialog.getLatestDialog().dismiss();

        AddTestActivity t = add(R.id.add_test, AddTestActivity.class);
        ((EditText) t.findViewById(R.id.input_test_name)).setText("Thyroid panel");
        t.findViewById(R.id.submit).performClick();
        back(t);
        AddAdviceActivity a = add(R.id.add_advice, AddAdviceActivity.class);
        ((EditText) a.findViewById(R.id.input_advice)).setText("Sleep early");
        a.findViewById(R.id.submit).performClick();
        back(a);

        wp.findViewById(R.id.submit).performClick();
        // On success the screen finishes and launches the PDF viewer.
        waitFor(wp::isFinishing);
        Intent pdf = shadowOf(wp).getNextStartedActivity();
        assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
        // showBtns defaults to false in this call, so the assert proves the screen set it to true.
        assertTrue(pdf.getBooleanExtra("showBtns", false));
        // The PDF is downloaded from the URL the screen passes on. Its bytes must hold the PDF
        // header and both added entries.
        String text = get(pdf.getStringExtra("pdfUrl"));
        assertTrue(text.startsWith("%PDF") && text.contains("Thyroid panel") && text.contains("Sleep early"));
    }

    private Consultation seededConsult() throws Exception {
        signIn();
        // Reads patient 1's reports JSON from the backend and keeps its data object.
        JsonObject data = JsonParser.parseString(get("https://app.example/api/gd_doctors/patient/reports/?id=1"))
                .getAsJsonObject().getAsJsonObject("data");
        // Picks consult 1 from the consults array and converts it with the app's own parser, so
        // the test gets the same Consultation model the app would build.
        for (com.google.gson.JsonElement c : data.getAsJsonArray("consults")) {
            if (c.getAsJsonObject().get("id").getAsInt() == 1) {
                return JsonToModelParsers.parseConsultation(new JSONObject(c.toString()));
            }
        }
        // Reached only if the seeded data has no consult with id 1.
        throw new AssertionError("no consult 1");
    }

    @Test
    public void consultIsRebuiltAndStaysReadOnly() throws Exception {
        start(seededConsult());
        // All six items of the seeded consult show, in this order.
        assertEquals(Arrays.asList("Crocin", "CBC", "Fever", "Viral fever", "Drink plenty of water", "Rest for 3 days"), cells());
        tap(0);
        // The seeded consult locks the prescription: tapping a row only alerts and opens no
        // editor.
        assertEquals("Prescription cannot be changed now.", alert());
        assertNull(shadowOf(wp).getNextStartedActivityForResult());
    }

    @Test
    public void consultWithoutStatusSkipsEmptyPartsAndStaysEditable() throws Exception {
        Consultation c = new Consultation();
        // Empty pieces between commas are skipped. "Flu,,Cough" gives Flu and Cough, and
        // ",Cardiology" gives Cardiology, so there are three rows in all.
        c.setProvisionalDiagnosis("Flu,,Cough");
        c.setReferTo(",Cardiology");
        start(c);
        assertEquals(Arrays.asList("Flu", "Cough", "Cardiology"), cells());
        // A fresh Consultation with no status stays editable, so tapping the referral opens its
        // editor holding the text.
        tap(2);
        assertEquals("Cardiology", child(AddReferralActivity.class).<EditText>findViewById(R.id.input_referral).getText().toString());
    }
}
