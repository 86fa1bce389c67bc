/*
 * Lists the doctor's payments. onCreate fires one GET with RC_FETCH_PAYMENTS. When it succeeds,
 * requestCompleted reads data.payments, maps each element with Gson to a PatientPayment, and wraps
 * it in a ViewModel appended to mViewModels. It then either keeps the empty view with a "no
 * payments" message or hides it and builds the RecyclerView through showPayments. A failed request
 * replaces the empty-view text with a network-error message.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientPayment;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * Request code compared in requestCompleted to pick out the payments response.
     */
    private final int RC_FETCH_PAYMENTS = 100;
    /**
     * Filled only by requestCompleted; showPayments passes this same list object to the adapter.
     */
    ArrayList<ViewModel> mViewModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadPayments();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    private void loadPayments(){
        // Fixed endpoint with no parameters; the response is delivered to this activity's listener
        // methods.
        NetworkResourceUtil.makeGetRequest(
                PaymentListActivity.this,
                "https://api.clinic.example/api/gd_doctors/gd_payments/",
                RC_FETCH_PAYMENTS,
                this
        );
    }

    /**
     * Called only once mViewModels is non-empty, so the RecyclerView is never wired up for an
     * empty result. It uses a vertical list with dividers between rows.
     */
    private void showPayments(){
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, mViewModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {

        if(requestCode == RC_FETCH_PAYMENTS){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only the presence of the "success" key is checked, not its value. When the key
                // is absent, the screen is left as it was.
                if(jsonObject.has("success")){
                    JSONArray jArray = jsonObject.getJSONObject("data").getJSONArray("payments");
                    Gson gson = new Gson();
                    for(int i = 0; i < jArray.length(); i++){
                        JSONObject j = jArray.getJSONObject(i);
                        // Each array element is turned back into a string so Gson can map its
                        // fields onto PatientPayment.
                        PatientPayment patientPayment = gson.fromJson(j.toString(), PatientPayment.class);
                        ViewModel viewModel = new ViewModel();
                        viewModel.setViewAsPatientPayment(patientPayment);
                        mViewModels.add(viewModel);
                    }
                    // Zero payments: the empty view stays visible and its text changes to the
                    // no-payment message.
                    if(mViewModels.size() == 0) {
                        ((TextView) findViewById(R.id.empty_text_view)).setText(R.string.no_payment);
                    } else{
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                        showPayments();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        ((TextView) findViewById(R.id.empty_text_view)).setText(R.string.error_network_problem);
    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }

}
