/*
 * Shows the doctor's clinics in a list and lets the doctor add one through CreateClinicActivity.
 * The clinic fetch appends one ViewModel per clinic to mViewModels. If any clinics arrived, the
 * list goes to a fresh RecyclerView adapter; an empty list or a failure puts a message in the
 * empty view instead. When the clinic screen returns RESULT_OK, the list is emptied and fetched
 * again.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.Models.Hospital;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalListActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    private final int RC_FETCH_HOSPITALS = 100;
    private final int RC_CREATE_CLINIC = 200;
    /**
     * Filled only by requestCompleted, which appends to it, so it must be replaced before any
     * reload.
     */
    ArrayList<ViewModel> mViewModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);
        mViewModels = new ArrayList<>();
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Loaded in onCreate, and again when CreateClinicActivity returns a new or joined clinic.
        loadHospitals();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code lets onActivityResult recognise the clinic screen's answer.
                startActivityForResult(new Intent(HospitalListActivity.this, CreateClinicActivity.class), RC_CREATE_CLINIC);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CREATE_CLINIC && resultCode == RESULT_OK) {
            // The list is replaced before the reload because requestCompleted appends; without
            // this, each clinic would appear twice.
            mViewModels = new ArrayList<>();
            loadHospitals();
        }
    }

    private void loadHospitals() {
        NetworkResourceUtil.makeGetRequest(this, "https://app.example/api/gd_doctors/gd_hospitals/", RC_FETCH_HOSPITALS, this);
    }

    /**
     * Call after all models are added; the divider decoration is added on the first call only.
     */
    private void showHospitals() {
        // Builds a new adapter and layout manager on every call, discarding the previous ones.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.Adapter mAdapter = new RecyclerViewAdapter(HospitalListActivity.this, mViewModels);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        if (requestCode == RC_FETCH_HOSPITALS) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // Only the presence of the key is checked. A reply lacking "data" or "hospitals"
                // throws JSONException, which shows the network-problem text.
                if (responseObj.has("success")) {
                    JSONArray hospitalsArr = responseObj.getJSONObject("data").getJSONArray("hospitals");
                    Gson gson = new Gson();
                    for (int i = 0; i < hospitalsArr.length(); i++) {
                        String hospitalJson = hospitalsArr.getJSONObject(i).toString();
                        Hospital hospital = gson.fromJson(hospitalJson, Hospital.class);
                        ViewModel viewModel = new ViewModel();
                        viewModel.setViewAsHospital(hospital);
                        mViewModels.add(viewModel);
                    }
                    // In the empty case the empty view stays visible with the no-clinic message.
                    // Otherwise the empty view is hidden before the list is shown.
                    if (mViewModels.size() == 0) {
                        TextView emptyTextView = findViewById(R.id.empty_text_view);
                        emptyTextView.setText(R.string.no_hospital);
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                        showHospitals();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ((TextView) findViewById(R.id.empty_text_view)).setText(R.string.error_network_problem);
            }
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Any failure only replaces the empty-view text, whatever the request code, and leaves any
        // list already shown as it is.
        TextView emptyTextView = findViewById(R.id.empty_text_view);
        emptyTextView.setText(R.string.error_network_problem);
    }

    @Override
    public void requestResponse(NetworkResponse response) {
    }
}
