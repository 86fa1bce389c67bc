/*
 * Drives the payment list screen under Robolectric and checks what its first row shows: the
 * patient title, the clinic, the amount, the status with the payment id, and the date. A second
 * case signs in with a different phone number and waits for the list's no-payment text instead of
 * rows.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.torvarex.thegooddoctor_doctorapp.Activities.PaymentListActivity;

import static in.torvarex.thegooddoctor_doctorapp.ProfileTest.text;
import static org.junit.Assert.assertEquals;

public class PaymentsTest extends AppTestBase {

    @Test
    public void paymentsListShowsPatientClinicAmountStatusAndDate() throws Exception {
        signIn();
        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
        // Rows load asynchronously. The empty view turning GONE signals that data has arrived, so
        // the item count is read only after that.
        waitFor(() -> list.findViewById(R.id.empty_view).getVisibility() == View.GONE);
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        assertEquals("Priya Sharma", ClinicsTest.rowTitle(list, 0));
        View row = recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("Green Valley Clinic", text(row, R.id.row_subtitle));
        assertEquals("\u20B9300", text(row, R.id.row_amount));
        // The status and the payment id share one text view, split by a newline.
        assertEquals("CAPTURED\nPayment id: pay_H8i9J0k1L2m3N4", text(row, R.id.row_detail));
        assertEquals("5 Jan 2025", text(row, R.id.row_time));
    }

    @Test
    public void doctorWithoutClinicsSeesTheEmptyText() {
        backend.signIn("9811122233");
        PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
        waitFor(() -> text(list, R.id.empty_text_view).equals(list.getString(R.string.no_payment)));
    }
}
