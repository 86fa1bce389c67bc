/*
 * Tests the clinic screens. A clinic created from HospitalListActivity must appear in the list on
 * return, joining by code in CreateClinicActivity must reject an unknown code, and both list
 * screens must fall back to LoginActivity when no sign-in was done.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import in.torvarex.thegooddoctor_doctorapp.Activities.CreateClinicActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.HospitalListActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.LoginActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.PaymentListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ClinicsTest extends AppTestBase {

    static String rowTitle(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Measure and layout make the RecyclerView create its row views. Without a layout pass,
        // findViewByPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.row_title)).getText().toString();
    }

    @Test
    public void createdClinicShowsInTheListOnReturn() {
        // This account has no clinic yet, so the list first shows the no_hospital text.
        backend.signIn("9811122233");
        HospitalListActivity list = Robolectric.buildActivity(HospitalListActivity.class).setup().get();
        waitFor(() -> text(list, R.id.empty_text_view).equals(list.getString(R.string.no_hospital)));

        list.findViewById(R.id.fab).performClick();
        // The FAB starts CreateClinicActivity for a result. That same intent is used to build the
        // activity and later to deliver the result back.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CreateClinicActivity.class.getName(), intent.getComponent().getClassName());
        CreateClinicActivity create = Robolectric.buildActivity(CreateClinicActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.input_name)).setText("Sunrise Clinic");
        create.findViewById(R.id.create).performClick();
        waitFor(() -> alert().startsWith("Clinic created"));
        assertEquals("Clinic created. Share the clinic code SC004 with your patients.", alert());
        ShadowDialog.getLatestDialog().dismiss();
        // Create must set RESULT_OK. Delivering that result to the list makes it reload and show
        // the new clinic in row 0.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> list.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        assertEquals("Sunrise Clinic", rowTitle(list, 0));
    }

    @Test
    public void joinNeedsAValidClinicCode() throws Exception {
        signIn();
        CreateClinicActivity join = Robolectric.buildActivity(CreateClinicActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.input_code)).setText("XYZ999");
        join.findViewById(R.id.join).performClick();
        // An unknown code leaves the screen open with an error alert. A valid code then joins.
        waitFor(() -> alert().startsWith("Error"));
        assertEquals("Error: Invalid clinic code", alert());
        assertFalse(join.isFinishing());

        ((EditText) join.findViewById(R.id.input_code)).setText("htc303");
        join.findViewById(R.id.join).performClick();
        waitFor(() -> alert().startsWith("You"));
        assertEquals("You have joined Hilltop Care.", alert());
    }

    @Test
    public void listsShowTheNetworkErrorTextAndLogOutWhenRefused() {
        // There is no sign-in here, so each screen's request is refused. Each screen shows the
        // network error text, starts LoginActivity and finishes.
        for (Class<? extends Activity> screen : new Class[]{HospitalListActivity.class, PaymentListActivity.class}) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            waitFor(a::isFinishing);
            assertEquals(a.getString(R.string.error_network_problem), text(a, R.id.empty_text_view));
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
