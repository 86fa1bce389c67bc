/*
 * Lets a doctor build a prescription as a two-column grid of items (medicines, tests, symptoms,
 * diagnoses, advice and referrals) and send it to a server that generates the prescription
 * document. Items are added or edited by starting an editor activity for each item type and
 * waiting for its result. onActivityResult wraps the returned value in a ViewModel and either
 * appends it to, or replaces a slot in, the shared viewModels list that backs the adapter. A
 * consultation passed in the launching intent is first unpacked into that list. On submit, the
 * list is folded back into a fresh Consultation and posted, and the network callbacks then open
 * the returned PDF or show an error.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultMedicine;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultSymptom;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultTest;
import in.torvarex.thegooddoctor_doctorapp.Models.Consultation;
import in.torvarex.thegooddoctor_doctorapp.Models.Hospital;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own NetworkRequestResponseListener, so the POST made in onSubmit reports
 * back here. Only requestCompleted and requestEndedWithError act on the result.
 */
public class WritePrescriptionActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell which editor
     * answered: ADD_* codes append a new item, and EDIT_* codes replace the item at editPosition.
     * Each value must stay distinct.
     */
    private final int ADD_MED = 1;
    private final int ADD_TEST = 2;
    private final int ADD_SYMPTOM = 3;
    private final int ADD_DIAGNOSIS = 4;
    private final int ADD_ADVICE = 5;
    private final int ADD_REFERRAL = 6;
    private final int EDIT_MED = 7;
    private final int EDIT_TEST = 8;
    private final int EDIT_SYMPTOM = 9;
    private final int EDIT_DIAGNOSIS = 10;
    private final int EDIT_ADVICE = 11;
    private final int EDIT_REFERRAL = 12;
    /**
     * Request code for the network call, echoed back to the listener callbacks. Those callbacks
     * ignore any other code.
     */
    private final int GENERATE_PRESCRIPTION = 100;

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    /**
     * Ordered grid items. This list is the single source for both the adapter and onSubmit, so
     * every add, edit and prepopulation goes through it.
     */
    ArrayList<ViewModel> viewModels;
    /**
     * Holds the consultation passed in, whose status gates editing, until onSubmit replaces it
     * with one rebuilt from viewModels. After a successful response it holds the parsed server
     * copy.
     */
    Consultation mConsultation ;
    /**
     * Zero means the intent lacked the extra, and onCreate refuses to continue in that case.
     */
    int patientId, hospitalId;
    /**
     * Index of the grid item being edited. It is recorded just before an EDIT_* editor is started
     * and read when its result returns, and stays -1 until the first edit.
     */
    int editPosition = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_prescription);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_write_prescription_activity);
        mRecyclerView = findViewById(R.id.recyclerView);

        // getIntExtra falls back to 0, so a missing id and an id of 0 are treated alike and the
        // screen closes with an alert. The return skips the rest of setup, so neither the adapter
        // nor the submit button listener is ever set.
        patientId = getIntent().getIntExtra("patientId", 0);
        hospitalId = getIntent().getIntExtra("hospitalId",0);
        if (patientId == 0 || hospitalId == 0) {
            showAlertDialogAndFinishActivity("Invalid data. Please contact the support team");
            return;
        }


        // Default consultation with no status, so items stay editable when no consult extra is
        // supplied.
        mConsultation = new Consultation();

        // The list must exist before prepopulateData appends to it and before showMeds hands it to
        // the adapter.
        viewModels = new ArrayList<>();
        if (getIntent().hasExtra("consult")){
            mConsultation = (Consultation) getIntent().getSerializableExtra("consult");
            prepopulateData();
        }

        // Runs after prepopulation, so on this first call the adapter is created over an already
        // filled list.
        showMeds();
        setOnClickListeners();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    /**
     * Each add button starts its editor with an empty intent and an ADD_* code. The submit button
     * shows the progress dialog before calling onSubmit, and onSubmit itself ignores repeat taps
     * while a request is pending.
     */
    private void setOnClickListeners(){
        findViewById(R.id.add_med).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WritePrescriptionActivity.this, AddMedicineActivity.class), ADD_MED);
            }
        });
        findViewById(R.id.add_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WritePrescriptionActivity.this, AddTestActivity.class), ADD_TEST);
            }
        });

        findViewById(R.id.add_symptoms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WritePrescriptionActivity.this, AddSymptomActivity.class), ADD_SYMPTOM);
            }
        });

        findViewById(R.id.add_diagnosis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WritePrescriptionActivity.this, AddDiagnosisActivity.class), ADD_DIAGNOSIS);
            }
        });

        findViewById(R.id.add_advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WritePrescriptionActivity.this, AddAdviceActivity.class), ADD_ADVICE);
            }
        });

        findViewById(R.id.add_referral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(WritePrescriptionActivity.this, AddReferralActivity.class), ADD_REFERRAL);
            }
        });


        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("Generating Prescription...");
                onSubmit();
            }
        });
    }

    /**
     * On the first call, creates the adapter over viewModels and a two-column GridLayoutManager.
     * On later calls, pushes the current list into the existing adapter and refreshes it. In both
     * cases the adapter is attached and an item touch listener is registered.
     */
    private void showMeds(){
        if (mAdapter == null) {
            mAdapter = new RecyclerViewAdapter(this, viewModels);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        else{
            // update the medicine array to ListAdapter and then notifyDataSetChanged so that
            // data in mAdapter gets reloaded
            mAdapter.updateViewModels(viewModels);
            mAdapter.notifyDataSetChanged();
        }

        mRecyclerView.setAdapter(mAdapter);

        // A tap opens the editor that matches the tapped item's view type. It passes the item's
        // current value under the same extra key that editor returns, and remembers the position
        // so the result replaces that slot.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A consultation carrying any status blocks editing of existing items.
                // Consultations created here have a null status.
                if(mConsultation.getStatus() != null) {
                    showBasicAlertDialog("Prescription cannot be changed now.");
                    return;
                }
                Log.d("MyApp", "Item touched at pos: " + position + ", viewmodel size: " + viewModels.size());
                // view types: 3 medicine, 4 test, 5 symptom, 6 diagnosis, 7 referral, 8 advice
                if (viewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_MED_GRID_VIEW){
                    Intent i = new Intent(WritePrescriptionActivity.this,AddMedicineActivity.class);
                    i.putExtra("medicine",viewModels.get(position).getConsultMedicine());
                    editPosition = position;
                    startActivityForResult(i,EDIT_MED);
                }
                else if (viewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_TEST_GRID_VIEW){
                    Intent i = new Intent(WritePrescriptionActivity.this,AddTestActivity.class);
                    i.putExtra("test",viewModels.get(position).getConsultTest());
                    editPosition = position;
                    startActivityForResult(i,EDIT_TEST);
                }
                else if (viewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_SYMPTOM_GRID_VIEW){
                    Intent i = new Intent(WritePrescriptionActivity.this,AddSymptomActivity.class);
                    i.putExtra("symptom",viewModels.get(position).getConsultSymptom());
                    editPosition = position;
                    startActivityForResult(i,EDIT_SYMPTOM);
                }
                else if (viewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_DIAGNOSIS_GRID_VIEW){
                    Intent i = new Intent(WritePrescriptionActivity.this,AddDiagnosisActivity.class);
                    i.putExtra("diagnosis",viewModels.get(position).getDiagnosis());
                    editPosition = position;
                    startActivityForResult(i,EDIT_DIAGNOSIS);
                }
                else if (viewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_ADVICE_GRID_VIEW){
                    Intent i = new Intent(WritePrescriptionActivity.this,AddAdviceActivity.class);
                    i.putExtra("advice",viewModels.get(position).getAdvice());
                    editPosition = position;
                    startActivityForResult(i,EDIT_ADVICE);
                }
                else if (viewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_REFERRAL_GRID_VIEW){
                    Intent i = new Intent(WritePrescriptionActivity.this,AddReferralActivity.class);
                    i.putExtra("referral",viewModels.get(position).getReferral());
                    editPosition = position;
                    startActivityForResult(i,EDIT_REFERRAL);
                }


            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_MED){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("medicine")) {
                    ConsultMedicine consultMedicine = (ConsultMedicine) data.getSerializableExtra("medicine");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionMed(consultMedicine);
                    viewModels.add(viewModel);

                    // The list is handed over again before the refresh so the adapter sees the
                    // appended item.
                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == ADD_TEST){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("test")) {
                    ConsultTest consultTest = (ConsultTest) data.getSerializableExtra("test");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionTest(consultTest);
                    viewModels.add(viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == ADD_SYMPTOM){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("symptom")) {
                    ConsultSymptom consultSymptom = (ConsultSymptom) data.getSerializableExtra("symptom");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionSymptom(consultSymptom);
                    viewModels.add(viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == ADD_DIAGNOSIS){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("diagnosis")) {
                    // Diagnosis, advice and referral come back as plain strings rather than model
                    // objects.
                    String diagnosis =  data.getStringExtra("diagnosis");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionDiagnosis(diagnosis);
                    viewModels.add(viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == ADD_ADVICE){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("advice")) {
                    String advice =  data.getStringExtra("advice");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionAdvice(advice);
                    viewModels.add(viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == ADD_REFERRAL){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("referral")) {
                    String referral =  data.getStringExtra("referral");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionReferral(referral);
                    viewModels.add(viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == EDIT_MED){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("medicine")) {
                    ConsultMedicine consultMedicine = (ConsultMedicine) data.getSerializableExtra("medicine");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionMed(consultMedicine);
                    // set keeps the item's place in the grid. For example, editing the medicine at
                    // position 2 of five items leaves the other four where they were.
                    viewModels.set(editPosition,viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == EDIT_TEST){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("test")) {
                    ConsultTest consultTest = (ConsultTest) data.getSerializableExtra("test");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionTest(consultTest);
                    viewModels.set(editPosition,viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == EDIT_SYMPTOM){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("symptom")) {
                    ConsultSymptom consultSymptom = (ConsultSymptom) data.getSerializableExtra("symptom");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionSymptom(consultSymptom);
                    viewModels.set(editPosition,viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == EDIT_DIAGNOSIS){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("diagnosis")) {
                    String diagnosis =  data.getStringExtra("diagnosis");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionDiagnosis(diagnosis);
                    viewModels.set(editPosition,viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == EDIT_ADVICE){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("advice")) {
                    String advice =  data.getStringExtra("advice");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionAdvice(advice);
                    viewModels.set(editPosition,viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (requestCode == EDIT_REFERRAL){
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("referral")) {
                    String referral =  data.getStringExtra("referral");
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPrescriptionReferral(referral);
                    viewModels.set(editPosition,viewModel);

                    mAdapter.updateViewModels(viewModels);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Guards against sending the generate request twice. It is set before the request and cleared
     * on every failure path, but not on success, because the activity finishes then.
     */
    boolean prescriptionGenerationInProgress = false;
    private void onSubmit(){
        if (prescriptionGenerationInProgress)
            return;

        prescriptionGenerationInProgress = true;

        // populating mConsultation with data
        mConsultation = new Consultation();
        // onCreate stops before wiring the submit button when either id is 0, so these ids are
        // normally positive here.
        if (patientId > 0) {
            Patient patient = new Patient();
            patient.setId(patientId);
            mConsultation.setPatient(patient);
        }

        ArrayList<ConsultMedicine> consultMedicines = new ArrayList<>();
        ArrayList<ConsultSymptom> consultSymptoms = new ArrayList<>();
        ArrayList<ConsultTest> consultTests = new ArrayList<>();
        ArrayList<String> diagnosisList = new ArrayList<>();
        ArrayList<String> referralList = new ArrayList<>();
        ArrayList<String> adviceList = new ArrayList<>();
        // Sorts the grid items into one list per kind, keeping their grid order within each kind.
        // View types not listed are skipped.
        for (int i=0;i<viewModels.size();i++){
            if (viewModels.get(i).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_MED_GRID_VIEW){
                consultMedicines.add(viewModels.get(i).getConsultMedicine());
            }
            else if (viewModels.get(i).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_TEST_GRID_VIEW){
                consultTests.add(viewModels.get(i).getConsultTest());
            }
            else if (viewModels.get(i).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_SYMPTOM_GRID_VIEW){
                consultSymptoms.add(viewModels.get(i).getConsultSymptom());
            }
            else if (viewModels.get(i).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_DIAGNOSIS_GRID_VIEW){
                diagnosisList.add(viewModels.get(i).getDiagnosis());
            }
            else if (viewModels.get(i).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_ADVICE_GRID_VIEW){
                adviceList.add(viewModels.get(i).getAdvice());
            }
            else if (viewModels.get(i).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_REFERRAL_GRID_VIEW){
                referralList.add(viewModels.get(i).getReferral());
            }
        }
        mConsultation.setMedicines(consultMedicines);
        mConsultation.setSymptoms(consultSymptoms);
        mConsultation.setMtests(consultTests);
        // The string kinds are flattened: diagnoses and referrals are joined with commas, advice
        // with <br/>. For example, "Fever" and "Cough" become "Fever,Cough", and "Rest" and
        // "Fluids" become "Rest<br/>Fluids". prepopulateData splits on the same separators, so the
        // two must stay in step, and an item containing its separator comes back as several items.
        mConsultation.setProvisionalDiagnosis(TextUtils.join(",",diagnosisList));
        mConsultation.setReferTo(TextUtils.join(",",referralList));
        mConsultation.setDoctorAdvice(TextUtils.join("<br/>",adviceList));


        if (hospitalId > 0) {
            Hospital hospital = new Hospital();
            hospital.setId(hospitalId);
            mConsultation.setHospital(hospital);
        }

        // getParams turns the consultation into POST form fields, and the extra entry below goes
        // into that same map.
        HashMap<String,String> params = mConsultation.getParams();

        // dont save consult request, directly generate prescription
        params.put("password","0000");

        Log.d("MyApp","Send Prescription Generation Request");
        // The request is asynchronous. Its outcome arrives in requestCompleted or
        // requestEndedWithError, with GENERATE_PRESCRIPTION as the code.
        NetworkResourceUtil.makePostRequest(this, "https://app.example/api/gd_doctors/prescriptions/generate/", GENERATE_PRESCRIPTION, this, params);

    }

    @Override
    public void requestStarted() {
    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        hideProgressDialog();
        if (requestCode == GENERATE_PRESCRIPTION){
            try {
                JSONObject responseJson = new JSONObject(response);

                if (responseJson.has("success") && responseJson.getBoolean("success")){
                    if (responseJson.has("data")){
                        JSONObject jsonData = responseJson.getJSONObject("data");
                        // The parsed consultation supplies the prescription URL handed to the PDF
                        // viewer. finish() removes this screen, so Back from the viewer does not
                        // return to the editable prescription.
                        mConsultation = JsonToModelParsers.parseConsultation(jsonData);

                        Intent i = new Intent(this,ViewPdfActivity.class);
                        i.putExtra("pdfUrl",mConsultation.getPrescription());
                        i.putExtra("showBtns",true);
                        startActivity(i);
                        finish();

                    }
                }
                else if (responseJson.has("error") && responseJson.getJSONObject("error").has("message")){
                    prescriptionGenerationInProgress = false;
                    showBasicAlertDialog("Error: "+responseJson.getJSONObject("error").getString("message"));
                }
                else {
                    prescriptionGenerationInProgress = false;
                    showBasicAlertDialog("Error generating prescription");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                prescriptionGenerationInProgress = false;
                showBasicAlertDialog("Error generating prescription");
            }
        }


    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        if (requestCode == GENERATE_PRESCRIPTION){
            hideProgressDialog();
            prescriptionGenerationInProgress = false;
            showBasicAlertDialog("Please check your internet connection");
        }
    }

    @Override
    public void requestResponse(NetworkResponse response) {
    }

    /**
     * Expands a consultation from the intent into grid items in a fixed order: medicines, tests,
     * symptoms, then diagnoses, referrals and advice. The three model lists are skipped when null,
     * and the three strings are split on the separators that onSubmit joins with.
     */
    private void prepopulateData(){
        if (mConsultation.getMedicines() != null) {
            for (ConsultMedicine consultMedicine : mConsultation.getMedicines()) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsPrescriptionMed(consultMedicine);
                viewModels.add(viewModel);
            }
        }
        if (mConsultation.getMtests() != null) {
            for (ConsultTest consultTest : mConsultation.getMtests()) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsPrescriptionTest(consultTest);
                viewModels.add(viewModel);
            }
        }
        if (mConsultation.getSymptoms() != null) {
            for (ConsultSymptom consultSymptom : mConsultation.getSymptoms()) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsPrescriptionSymptom(consultSymptom);
                viewModels.add(viewModel);
            }
        }
        for (String diagnosis : mConsultation.getProvisionalDiagnosis().split(",")) {
            // Blank pieces are dropped, but kept pieces are not trimmed, so "Fever, Cough" yields
            // "Fever" and " Cough". An empty string splits into a single empty piece, which this
            // check skips.
            if (diagnosis.trim().length() > 0) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsPrescriptionDiagnosis(diagnosis);
                viewModels.add(viewModel);
            }
        }
        for (String referral : mConsultation.getReferTo().split(",")) {
            if (referral.trim().length() > 0) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsPrescriptionReferral(referral);
                viewModels.add(viewModel);
            }
        }
        // split takes a regular expression. "<br/>" contains no regex metacharacters, so it
        // matches literally.
        for (String advice : mConsultation.getDoctorAdvice().split("<br/>")) {
            if (advice.trim().length() > 0) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsPrescriptionAdvice(advice);
                viewModels.add(viewModel);
            }
        }
    }

}
