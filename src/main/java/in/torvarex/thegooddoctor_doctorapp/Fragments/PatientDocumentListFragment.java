/*
 * Shows one patient's documents and consultations to the doctor as a single list, and opens the
 * item that is tapped. onCreateView shows a loading state and starts a GET request through
 * NetworkResourceUtil, with this fragment as the listener. requestCompleted parses the JSON and
 * merges reports and consultations by date into mViewModels. updateViewModels then hands that list
 * to showDocuments, which binds it to the RecyclerView and switches between the empty view and the
 * list. A static instance is reused for calls with the same patient id and is cleared in
 * onDestroy.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.Activities.BaseActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.DocumentActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.ViewPdfActivity;
import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.Consultation;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientDocumentListFragment extends Fragment implements NetworkResourceUtil.NetworkRequestResponseListener {

    /* Constants */
    public static final String report = "report";
    public static final String prescription = "prescription";
    public static final String vital = "vital";
    public static final String note = "note";

    // network request response codes
    private static final int RC_FETCH_DOCUMENTS = 100;

    View view;
    int patientId;
    String type;
    int page = 1;
    RecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Holds the merged rows; requestCompleted clears and refills this same list object, and the
     * adapter and the click listener both index into it.
     */
    ArrayList<ViewModel> mViewModels = new ArrayList<>();
    Context context;
    /**
     * Read and replaced by getInstance; set back to null in onDestroy so that the next getInstance
     * call builds a new fragment instead of returning a destroyed one.
     */
    static PatientDocumentListFragment instance;
    Doctor mDoctor;


    /**
     * Callers for the same patient share one static instance; another patient gets a new one. The
     * patient id also goes into the arguments, so that a fragment the system recreates reads it
     * back in onCreate.
     */
    public static PatientDocumentListFragment getInstance(Context context, int patientId) {
        if (instance == null || instance.patientId != patientId) {
            instance = new PatientDocumentListFragment();
            Bundle args = new Bundle();
            args.putInt("patientId", patientId);
            instance.setArguments(args);
        }
        // Context and patientId are written again even when the existing instance is returned, so
        // they always match the latest caller.
        instance.context = context;
        instance.patientId = patientId;
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Takes the id from the arguments, which are restored when the system recreates the
        // fragment, rather than from the field set in getInstance.
        patientId = getArguments().getInt("patientId");
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.sendAnalyticsEvent(getActivity(),R.string.event_patient_document_list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_document_list, container, false);
        mRecyclerView = view.findViewById(R.id.recylerView);

        if (SharedPrefsHelper.getInstance().hasDoctor()) {
            mDoctor = SharedPrefsHelper.getInstance().getDoctor();
            String d = mDoctor.getReferralCode();
            if (d != null) {
                d.length();
            }
        }

        // Starts in the loading state: the empty view is visible with the loading text and
        // animation, and its image is hidden until showDocuments or requestEndedWithError swaps it
        // in.
        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.loading_documents));
        view.findViewById(R.id.empty_img).setVisibility(View.GONE);
        view.findViewById(R.id.animation_view).setVisibility(View.VISIBLE);

        // The request is asynchronous, so the view is returned still in the loading state; results
        // arrive in requestCompleted or requestEndedWithError.
        fetchDocuments();

        return view;
    }

    private void fetchDocuments() {
        // patientId must already be set from the arguments in onCreate, since it is read here when
        // the view is created.
        String url = "https://app.service.example/api/gd_doctors/patient/reports/?id=" + patientId;
        // RC_FETCH_DOCUMENTS lets requestCompleted tell this response apart, because the same
        // listener callbacks receive every request this fragment makes.
        NetworkResourceUtil.makeGetRequest(getActivity(), url, RC_FETCH_DOCUMENTS, this);
    }

    public void updateViewModels(ArrayList<ViewModel> viewModels) {
        // Replaces the list reference, then rebuilds the adapter over the new list.
        mViewModels = viewModels;

        showDocuments();
    }

    private void showDocuments() {
        // A late response can arrive after the fragment has left its activity; returning here
        // avoids touching views without one.
        if (getActivity() == null) return;
        // A new adapter and layout manager are created on each call, so the RecyclerView always
        // shows the current mViewModels.
        mAdapter = new RecyclerViewAdapter(getActivity(), mViewModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);


        // With no rows, the loading animation gives way to the empty image and the no-documents
        // text; otherwise the whole empty view is hidden.
        if(mViewModels.size() == 0) {
            view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.no_patient_docs));
            view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
            view.findViewById(R.id.animation_view).setVisibility(View.GONE);
        }
        else{
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }


        // The click position indexes mViewModels directly, which works because the adapter was
        // built over that same list.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // view types 9-12 are patient documents, 13 is a consultation
                        if (mViewModels.get(position).getViewType() == ViewModel.ViewTypes.REPORT_LIST_VIEW ||
                                mViewModels.get(position).getViewType() == ViewModel.ViewTypes.PRESCRIPTION_LIST_VIEW ||
                                mViewModels.get(position).getViewType() == ViewModel.ViewTypes.VITAL_LIST_VIEW ||
                                mViewModels.get(position).getViewType() == ViewModel.ViewTypes.NOTE_LIST_VIEW) {
                            Intent documentIntent = new Intent(getActivity(), DocumentActivity.class);
                            documentIntent.putExtra("document", mViewModels.get(position).getPatientDocument());
                            startActivity(documentIntent);
                        } else if (mViewModels.get(position).getViewType() == ViewModel.ViewTypes.CONSULT_LIST_VIEW) {
                            Intent pdfIntent = new Intent(getActivity(), ViewPdfActivity.class);
                            pdfIntent.putExtra("pdfUrl", mViewModels.get(position).getConsultation().getPrescription());

                            Doctor currentDoctor = SharedPrefsHelper.getInstance().getDoctor();
                            Consultation currentConsultation = mViewModels.get(position).getConsultation();
                            // showBtns is only added when a doctor is stored and their id matches
                            // the consultation's doctor; otherwise the PDF opens without it.
                            if (currentDoctor != null && (currentDoctor.getId() == currentConsultation.getDoctor().getId())) {
                                pdfIntent.putExtra("showBtns", true);
                            }
                            startActivity(pdfIntent);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes the next getInstance create a fresh fragment.
        instance = null;
        mAdapter = null;
        mRecyclerView = null;
    }


    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String responseString) {
        // Only RC_FETCH_DOCUMENTS is handled; a response for any other code is ignored.
        switch (requestCode) {
            case RC_FETCH_DOCUMENTS:
                try {
                    Log.d("MyApp", "Documents response: " + responseString);
                    JSONObject response = new JSONObject(responseString);
                    // Checked after parsing but before any view or dialog work, since the fragment
                    // may have been detached while the request ran.
                    if (getActivity() == null) return;
                    if (response.has("success") && response.getBoolean("success")
                            && response.has("data")) {
                        // A missing "reports" or "consults" key throws a JSONException that is
                        // caught below. The list is then not updated and the error is shown as
                        // for a failed request.
                        JSONArray reportsArray = response.getJSONObject("data").getJSONArray("reports");
                        JSONArray consultsArray = response.getJSONObject("data").getJSONArray("consults");
                        int prescriptionCount = 0;
                        int reportsCount = 0;
                        // Cleared before refilling so that a repeated response does not append
                        // duplicate rows.
                        mViewModels.clear();

                        // merge reports and consultations, a report going first only when it is dated after the consultation
                        for (int i = 0; i < reportsArray.length() + consultsArray.length(); i++) {
                            // Each pass adds exactly one row, taken from one array or the other,
                            // so the loop count equals the combined length and both arrays end
                            // fully consumed.
                            ViewModel vm = new ViewModel();
                            Date reportDate = null, consultationDate = null;
                            PatientDocument reportDoc = null;
                            Consultation consultation = null;
                            // prescriptionCount is the next unread consultation and reportsCount
                            // the next unread report; the head of each array is parsed again on
                            // every pass until it is taken.
                            if (consultsArray.length() > prescriptionCount) {
                                consultation = JsonToModelParsers.parseConsultation(consultsArray.getJSONObject(prescriptionCount));
                                consultationDate = UserUtils.parseDateTimeString(consultation.getCreatedOn());
                            }
                            if (reportsArray.length() > reportsCount) {
                                reportDoc = JsonToModelParsers.parsePatientDocument(reportsArray.getJSONObject(reportsCount));
                                reportDate = UserUtils.parseDateString(reportDoc.getDocumentDate());
                            }

                            if (reportDoc != null && consultation != null) {
                                // A report wins only when both dates parsed and it is strictly
                                // later; equal or unparsable dates put the consultation first.
                                // Example: reports dated Mar 5 and Jan 1 and one consultation on
                                // Feb 1 give Mar 5 report, then the consultation, then the Jan 1
                                // report once consults are used up.
                                if (reportDate != null && consultationDate != null && reportDate.after(consultationDate)) {
                                    vm.setViewAsPatientDocument(reportDoc);
                                    reportsCount++;
                                } else {
                                    vm.setViewAsConsultation(consultation);
                                    prescriptionCount++;
                                }

                            } else if (reportDoc != null) {
                                vm.setViewAsPatientDocument(reportDoc);
                                reportsCount++;
                            } else if (consultation != null) {
                                vm.setViewAsConsultation(consultation);
                                prescriptionCount++;
                            }

                            mViewModels.add(vm);
                        }
                        // Passes the same list back, which runs showDocuments to rebind the
                        // RecyclerView and update the empty view.
                        updateViewModels(mViewModels);
                    } else if (response.has("error") && response.getJSONObject("error").has("message")) {
                        if (getActivity() == null) return;
                        ((BaseActivity) getActivity()).showBasicAlertDialog("Error: " + response.getJSONObject("error").getString("message"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A null error is passed because requestEndedWithError does not read it; the
                    // parse failure is then shown the same way as a network failure.
                    requestEndedWithError(requestCode, null);
                }
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // The empty view keeps the visibility it already has; only its text, animation and image
        // switch to the network-error state.
        if (getActivity() != null) {
            ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.error_network_problem));
            view.findViewById(R.id.animation_view).setVisibility(View.GONE);
            view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.empty_img)).setImageResource(R.drawable.error);
        }
    }

    @Override
    public void requestResponse(NetworkResponse networkResponse) {

    }
}
