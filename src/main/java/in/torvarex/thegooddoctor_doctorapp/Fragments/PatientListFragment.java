/*
 * Shows a list of patients fetched page by page from the server, and lets the user open a chat or
 * the medical documents for a tapped patient. onCreateView sets up the RecyclerView and asks for
 * the first page. Each network reply comes back through requestCompleted or requestEndedWithError,
 * which branch on the request code, append parsed rows to viewModels and push them to the adapter
 * through updateViewModels. The loading flag and nextPatientsUrl are shared by the scroll listener
 * and the reply handler, so scrolling does not send a second page request while one is pending.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.Activities.BaseActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.ChatActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.GhostPatientActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.PatientDetailActivity;
import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Toaster;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientListFragment extends Fragment implements NetworkResourceUtil.NetworkRequestResponseListener {
    /**
     * Request codes tell the network callbacks which request a reply belongs to, so each value
     * must differ from the others. RC_FETCH_PATIENTS_V1 serves both the first page and every later
     * page.
     */
    private static final int RC_FETCH_PATIENTS = 100;
    private static final int RC_FETCH_PATIENTS_V1 = 200;
    private static final int RC_GET_OR_CREATE_CHAT_ROOM = 300;
    private static final int RC_FETCH_CHAT_ROOM = 400;
    /**
     * No request is sent with this code here, but requestEndedWithError calls its own branch for
     * this code to handle a failed later page.
     */
    private static final int RC_FETCH_MORE_PATIENTS = 500;
    private static final int RC_GHOST_PATIENT = 600;
    /**
     * Shared instance handed out by getInstance(). It is cleared in onDestroy, so the next call
     * builds a new fragment. A fragment the system recreates takes it up in onCreate when it is
     * free.
     */
    static PatientListFragment instance;
    RecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * The list the adapter shows. updateViewModels replaces the reference, so after the first
     * reply it is the same object as viewModels.
     */
    ArrayList<ViewModel> mViewModels = new ArrayList<>();
    /**
     * Collects the rows parsed from every page received. Only onActivityResult swaps it for a
     * fresh list.
     */
    ArrayList<ViewModel> viewModels = new ArrayList<>();
    /**
     * Page number for the page-numbered endpoint. The reply handlers for that endpoint set it to
     * -1 when a page comes back empty, and the scroll listener then stops paging. The V1 path
     * never changes it, so it stays 1 there.
     */
    int page = 1;
    View view;
    /**
     * True while a list request is pending. It starts true, so no scroll paging happens before the
     * first page arrives.
     */
    boolean loading = true;
    /**
     * The absolute address of the next V1 page, taken from the reply's "next" field.
     */
    String nextPatientsUrl;
    ProgressBar patientLoader;
    public static PatientListFragment getInstance(){
        if(instance == null){
            instance = new PatientListFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(instance == null)
            instance = this;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Start in the loading state, with the loading text and animation showing. The submit
        // button and the empty image stay hidden until showPatientsList or the error handler picks
        // the final state.
        view = inflater.inflate(R.layout.fragment_patients_list, container, false);
        mRecyclerView = view.findViewById(R.id.recylerView);
        patientLoader = view.findViewById(R.id.patient_loader);
        TextView text = view.findViewById(R.id.empty_text_view);
        text.setText(getActivity().getString(R.string.loading_patients));
        view.findViewById(R.id.submit).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.empty_img).setVisibility(View.GONE);
        view.findViewById(R.id.animation_view).setVisibility(View.VISIBLE);
        // Opens the ghost patient screen for a result. A RESULT_OK answer reloads the list in
        // onActivityResult.
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), GhostPatientActivity.class), RC_GHOST_PATIENT);
            }
        });
        // The adapter and listeners are set up before the first page is requested. The reply
        // arrives later through requestCompleted and fills the adapter.
        initRecyclerView();
        fetchPatientsV1();
        // The host must be an AppCompatActivity with a support action bar, or this cast or call
        // fails.
        AppCompatActivity activity = ((AppCompatActivity)getActivity());
        activity.getSupportActionBar().setTitle("Patients");

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RC_GHOST_PATIENT && resultCode == Activity.RESULT_OK){
            // Starting from an empty list makes the reloaded first page replace the rows instead
            // of adding to them. The old rows stay on screen until the reply swaps mViewModels.
            // Setting loading to true keeps scroll paging quiet meanwhile.
            viewModels = new ArrayList<>();
            loading = true;
            fetchPatientsV1();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyApp", "OnDestroy called");
        // Releases the shared instance so that getInstance builds a new fragment next time.
        instance = null;
    }

    /**
     * Attaches the adapter, the tap handler and the scroll paging listener to the RecyclerView.
     */
    private void initRecyclerView(){
        // When the fragment is no longer the shared instance, or is detached, nothing is attached.
        // mAdapter then stays null, and showPatientsList skips the adapter update.
        if(instance == null){
            return;
        }
        if(getActivity() == null){
            return;
        }
        // The adapter starts on the current mViewModels. Later lists reach it through
        // mAdapter.updateViewModels.
        mAdapter = new RecyclerViewAdapter(getActivity(), mViewModels);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps whose position falls outside the current list.
                if(mViewModels == null || mViewModels.size() <= position || position < 0)
                    return;
                // Only patient rows react to a tap. Rows of any other view type are ignored.
                ViewModel viewModel = mViewModels.get(position);
                // 20 is the patient list item view type
                if(viewModel.getViewType() == ViewModel.ViewTypes.PATIENT_LIST_VIEW){
                    Patient patient = mViewModels.get(position).getPatient();
                    showPatientHospitalSelectDialog(patient);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // Pages in more patients when the user scrolls down to the end of the list, but only while
        // no list request is pending and page is still positive.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(!loading && page > 0){
                    if(dy > 0){
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount  = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                        // The last visible row has reached the end of the list. For example, with
                        // 8 rows on screen, the first one at position 12 and 20 rows in total, 8 +
                        // 12 >= 20 fires a fetch.
                        if((visibleItemCount + pastVisibleItems) >= totalItemCount){
                            fetchMorePatients();
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches between the empty state and the list, then refreshes the adapter with mViewModels.
     */
    private void showPatientsList(){
        if(view != null){
            // With no rows, the view shows the no-patients text and the empty image, hides the
            // loading animation and shows the submit button.
            if(mViewModels != null && mViewModels.size() == 0){
                view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                TextView text = view.findViewById(R.id.empty_text_view);
                text.setText(getActivity().getString(R.string.no_patients));
                view.findViewById(R.id.animation_view).setVisibility(View.GONE);
                view.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
        }
        if(mAdapter != null){
            mAdapter.updateViewModels(mViewModels);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With several hospitals the user picks one from a list dialog, with one hospital it is used
     * directly, and with none a toast explains why nothing opens.
     */
    private void showPatientHospitalSelectDialog(Patient patient){
        if(patient.getHospitals().size() > 1){
            // The names are filled in the order of getHospitals(), so the tapped index i picks the
            // same hospital in setPatientHospitalAtPosition.
            String items[] = new String[patient.getHospitals().size()];
            for(int i = 0; i < patient.getHospitals().size(); i++){
                items[i] = patient.getHospitals().get(i).getName();
            }
            View view = getLayoutInflater().inflate(R.layout.dialog_list_custom, null);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(view).create();
            dialog.setTitle("Select Hospital");
            ListView listView = view.findViewById(R.id.customListView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    setPatientHospitalAtPosition(patient, i);
                    dialog.dismiss();
                }
            });
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, items);
            listView.setAdapter(adapter);
            dialog.show();
        }else if(patient.getHospitals().size() == 1){
            setPatientHospitalAtPosition(patient, 0);
        }else{
            Toaster.longToast("Patient does not have any assigned virtual hospital!");
        }
    }

    private void setPatientHospitalAtPosition(Patient patient, int position){
        // Stores the choice on the patient object itself. getOrCreateChatRoom and
        // PatientDetailActivity later read it from there, so this must happen before the option
        // dialog.
        patient.setHospital(patient.getHospitals().get(position));
        showPatientSelectedDialog(patient);
    }

    private void showPatientSelectedDialog(final Patient patient){
        final String items[] = {"Chat", "Medical Documents"};
        final View view = getLayoutInflater().inflate(R.layout.dialog_list_custom, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view).create();
        dialog.setTitle("Select Option");
        ListView listView = view.findViewById(R.id.customListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is "Chat" and position 1 is "Medical Documents", matching the order
                // of items.
                switch (position){
                    case 0:
                        getOrCreateChatRoom(patient);
                        dialog.dismiss();
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), PatientDetailActivity.class);
                        intent.putExtra("patientId", patient.getId());
                        // The patient passed on already carries the hospital chosen in
                        // setPatientHospitalAtPosition.
                        intent.putExtra("patient", patient);
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                }
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Keeps the given list by reference, not as a copy, and redraws the list or the empty state.
     */
    public void updateViewModels(ArrayList<ViewModel> viewModels){
        this.mViewModels = viewModels;
        showPatientsList();
    }

    /**
     * Requests one page of the page-numbered endpoint. Its reply is handled in the
     * RC_FETCH_PATIENTS branch, which moves page forward or sets it to -1.
     */
    private void fetchPatients(){
        Log.d("MyAppPatients", "URL: https://app.service.example/api/gd_doctors/gd_patients/?page="+page);
        NetworkResourceUtil.makeGetRequest(getActivity(), "https://app.service.example/api/gd_doctors/gd_patients/?page="+page, RC_FETCH_PATIENTS, PatientListFragment.this);
    }

    /**
     * Requests the first V1 page. Later pages follow nextPatientsUrl under the same request code,
     * so the same branch appends them.
     */
    private void fetchPatientsV1(){
        NetworkResourceUtil.makeGetRequest(getActivity(), "https://app.service.example/api/v1/gd_doctors/gd_patients/", RC_FETCH_PATIENTS_V1, PatientListFragment.this);
    }

    /**
     * Re-checks loading because the scroll listener can fire many times before a reply comes back.
     */
    private void fetchMorePatients(){
        if(!loading){
            // When "next" is JSON null, getString gives the text "null", so that text also means
            // there are no more pages.
            if(nextPatientsUrl != null && nextPatientsUrl.length() > 0 && !nextPatientsUrl.equals("null")){
                // Set before sending, so further scroll events do not request the same page again.
                // The reply handler clears it.
                loading = true;
                patientLoader.setVisibility(View.VISIBLE);
                NetworkResourceUtil.makeGetRequest(getActivity(), nextPatientsUrl, RC_FETCH_PATIENTS_V1, PatientListFragment.this);
            }
        }
    }

    /**
     * The first of two requests for a chat. The POST returns a room_id, loadChatRoom then fetches
     * that room, and the second reply opens ChatActivity.
     */
    private void getOrCreateChatRoom(Patient patient){
        HashMap<String, String> parameters = new HashMap<>();
        ((BaseActivity) getActivity()).showProgressDialog("Please wait...");
        parameters.put("patient", String.valueOf(patient.getId()));
        // Needs the hospital set by setPatientHospitalAtPosition, or getHospital() has nothing to
        // give.
        parameters.put("hospital", String.valueOf(patient.getHospital().getId()));
        NetworkResourceUtil.makePostRequest(getActivity(), "https://app.service.example/api/v1/chat/room/", RC_GET_OR_CREATE_CHAT_ROOM, PatientListFragment.this, parameters);
    }

    private void loadChatRoom(int roomId){
        HashMap<String, String> parameters = new HashMap<>();
        if(getActivity() == null)
            return;
        ((BaseActivity) getActivity()).showProgressDialog("Loading more details...");
        // Sends a PUT with no parameters to the room's update address. The reply is handled as
        // RC_FETCH_CHAT_ROOM.
        NetworkResourceUtil.makePutRequest(getActivity(), "https://app.service.example"+NetworkResourceUtil.NetworkAPI.updateRoomAPI(roomId), RC_FETCH_CHAT_ROOM, PatientListFragment.this, parameters);
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        Log.d("MyAppFetchPatients", requestCode+". Response: "+response);
        try{
            // Replies that arrive after the fragment is detached are dropped, since the handlers
            // below need the activity.
            if(getActivity() == null)
                return;
            if(requestCode == RC_FETCH_PATIENTS_V1 && getActivity() != null){
                Log.d("MyAppFetchPatients", "Response: "+response);
                patientLoader.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(response);
                // A missing "next" or "results" field throws a JSONException. It is caught at the
                // end of this method, leaving both the list and the loading flag unchanged.
                nextPatientsUrl = jsonObject.getString("next").replace("http://", "https://");
                JSONArray patientsArray = jsonObject.getJSONArray("results");
                for(int i = 0; i < patientsArray.length(); i++){
                    JSONObject jsonPatient = patientsArray.getJSONObject(i);
                    Gson gson = new Gson();
                    Patient patient = gson.fromJson(jsonPatient.toString(), Patient.class);
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsPatientListView(patient);
                    // Rows are appended, so each page adds to those already shown. After
                    // onActivityResult, the fresh list starts from zero.
                    viewModels.add(viewModel);
                }
                updateViewModels(viewModels);
                // Cleared only after the rows are in place, which lets the scroll listener ask for
                // the next page.
                loading = false;
            }else if(requestCode == RC_FETCH_PATIENTS){
                JSONObject responseObject = new JSONObject(response);
                // Only a reply with a "success" key updates the list and clears loading.
                if(responseObject.has("success")){
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    if(dataObject != null && dataObject.has("patients")){
                        JSONArray patientsArray = dataObject.getJSONArray("patients");
                        // A non-empty page moves to the next page number. An empty page sets -1,
                        // which stops scroll paging.
                        if(patientsArray.length() > 0){
                            page++;
                        }else{
                            page = -1;
                        }
                        for(int i = 0; i < patientsArray.length(); i++){
                            JSONObject jsonPatient = patientsArray.getJSONObject(i);
                            Gson gson = new Gson();
                            Patient patient = gson.fromJson(jsonPatient.toString(), Patient.class);
                            ViewModel viewModel = new ViewModel();
                            viewModel.setViewAsPatientListView(patient);
                            viewModels.add(viewModel);
                        }
                    }
                    updateViewModels(viewModels);
                    loading = false;
                }else{
                    if(responseObject.has("error")){
                        JSONObject error = responseObject.getJSONObject("error");
                        error.has("message");
                    }
                }
            }else if(requestCode == RC_GET_OR_CREATE_CHAT_ROOM){
                // The progress dialog shown in getOrCreateChatRoom is closed whether or not a room
                // id came back.
                if(getActivity() != null){
                    ((BaseActivity) getActivity()).hideProgressDialog();
                }
                JSONObject jsonObject = new JSONObject(response);
                // Without room_id the flow stops here and no chat opens.
                if(jsonObject.has("room_id")){
                    int roomId = jsonObject.getInt("room_id");
                    loadChatRoom(roomId);
                }
            }else if(requestCode == RC_FETCH_CHAT_ROOM){
                if(getActivity() != null){
                    ((BaseActivity) getActivity()).hideProgressDialog();
                }
                JSONObject jsonObject = new JSONObject(response);
                // The room is parsed and passed to ChatActivity along with its id, its hospital id
                // and the patient's id and name, which are read from the room.
                ChatRoom room = JsonToModelParsers.parseChatRoomObject(jsonObject);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatRoom", room);
                intent.putExtra("roomId", room.getId());
                intent.putExtra("hospitalId", room.getHospitalId());
                intent.putExtra("patientId", UserUtils.getPatientIdFromChatRoom(room));
                intent.putExtra("patientName", UserUtils.getPatientNameFromChatRoom(room));
                startActivity(intent);
            }else if(requestCode == RC_FETCH_MORE_PATIENTS){
                patientLoader.setVisibility(View.GONE);
                JSONObject responseObject = new JSONObject(response);
                if(responseObject.has("success")){
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    if(dataObject != null && dataObject.has("patients")){
                        JSONArray patientsArray = dataObject.getJSONArray("patients");
                        if(patientsArray.length() > 0){
                            page++;
                        }else{
                            page = -1;
                        }
                        for(int i = 0; i < patientsArray.length(); i++){
                            JSONObject jsonPatient = patientsArray.getJSONObject(i);
                            Gson gson = new Gson();
                            Patient patient = gson.fromJson(jsonPatient.toString(), Patient.class);
                            ViewModel viewModel = new ViewModel();
                            viewModel.setViewAsPatientListView(patient);
                            viewModels.add(viewModel);
                        }
                    }
                    updateViewModels(viewModels);
                    loading = false;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        if(requestCode == RC_FETCH_PATIENTS_V1 && getActivity() != null){
            // The list is still empty, so the empty view turns into a network error message with
            // the error image.
            if(mViewModels == null || mViewModels.size() == 0){
                TextView text = view.findViewById(R.id.empty_text_view);
                text.setText(getActivity().getString(R.string.error_network_problem));
                view.findViewById(R.id.animation_view).setVisibility(View.GONE);
                view.findViewById(R.id.submit).setVisibility(View.GONE);
                view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.empty_img)).setImageResource(R.drawable.error);
            }else{
                // Rows are already shown, so this is a later page. It is handled by the
                // more-patients branch, which hides the spinner, clears loading and shows a toast.
                requestEndedWithError(RC_FETCH_MORE_PATIENTS, error);
            }
        }else if(requestCode == RC_FETCH_PATIENTS && getActivity() != null){
            TextView text = view.findViewById(R.id.empty_text_view);
            text.setText(getActivity().getString(R.string.error_network_problem));
            view.findViewById(R.id.animation_view).setVisibility(View.GONE);
            view.findViewById(R.id.submit).setVisibility(View.GONE);
            view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.empty_img)).setImageResource(R.drawable.error);
        }else if(requestCode == RC_GET_OR_CREATE_CHAT_ROOM){
            if(getActivity() != null){
                ((BaseActivity) getActivity()).hideProgressDialog();
                ((BaseActivity) getActivity()).showBasicAlertDialog("Unable to create chat room. Is your internet working?");
            }
        }else if(requestCode == RC_FETCH_CHAT_ROOM){
            if(getActivity() != null){
                ((BaseActivity) getActivity()).hideProgressDialog();
                ((BaseActivity) getActivity()).showBasicAlertDialog("Unable to fetch details. Is your internet working?");
            }
        }else if(requestCode == RC_FETCH_MORE_PATIENTS){
            // Clearing loading lets the next scroll down retry the page that failed.
            patientLoader.setVisibility(View.GONE);
            loading = false;
            Toaster.shortToast("Error loading more patients. Please check your internet connection");
        }
    }

    @Override
    public void requestResponse(NetworkResponse networkResponse) {

    }
}
