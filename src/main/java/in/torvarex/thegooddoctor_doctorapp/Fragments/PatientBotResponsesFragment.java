/*
 * Shows one patient's bot field responses in a chat-style list that is laid out in reverse, and
 * pages in older entries as the user scrolls. getInstance stores the patient id and tags in the
 * arguments. onCreateView sets up the list and the loading state, then posts the first request.
 * requestCompleted replaces or extends mViewModels depending on the request code, and
 * requestEndedWithError shows the error state. The loading flag and prevResponsesUrl, the
 * next-page link from the last response, gate the scroll listener so that only one older-page
 * request runs at a time.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.Adapters.FeedRecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.BotFieldResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.FeedViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientBotReminderResponse;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientBotResponsesFragment extends Fragment implements NetworkResourceUtil.NetworkRequestResponseListener {

    private final int RC_FETCH_FEED = 100;
    /**
     * Code of the first-page request; a successful response replaces the list.
     */
    private final int RC_BOT_FIELD_HISTORY = 200;
    /**
     * Code of the older-page requests; a successful response appends to the list.
     */
    private final int RC_LOAD_PREV_BOT_FIELD_HISTORY = 300;

    Context context;
    int patientId;
    String tags;
    Doctor mDoctor;

    ArrayList<FeedViewModel> mViewModels = new ArrayList<>();
    FeedRecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;
    ProgressBar chatLoader;
    View view;

    /**
     * The server's "next" link, rewritten to https; paging stops when it is null, empty or
     * contains the text null.
     */
    String prevResponsesUrl;
    int page = 1;
    /**
     * Starts true, so the scroll listener does nothing until the first page has arrived; it is
     * also set to true while an older page is loading.
     */
    boolean loading = true;

    /**
     * Holds the fragment most recently built by getInstance; onDestroy clears it.
     */
    static PatientBotResponsesFragment instance;

    public PatientBotResponsesFragment() {}

    /**
     * Always builds a fresh fragment and keeps it in instance. patientId and tags also go into the
     * arguments, so that a fragment the system recreates reads them back in onCreate.
     */
    public static PatientBotResponsesFragment getInstance(Context context, int patientId, String tags) {
        instance = new PatientBotResponsesFragment();
        instance.context = context;
        instance.patientId = patientId;
        instance.tags = tags;
        Bundle args = new Bundle();
        args.putInt("patientId", patientId);
        args.putString("tags", tags);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires the arguments that getInstance sets; a fragment built only through the
        // constructor has none.
        patientId = getArguments().getInt("patientId");
        tags = getArguments().getString("tags");
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.sendAnalyticsEvent(getActivity(), R.string.event_bot_feed_list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_patient_bot_responses, container, false);
        mRecyclerView = view.findViewById(R.id.recylerView);
        chatLoader = view.findViewById(R.id.chat_loader);

        mAdapter = new FeedRecyclerViewAdapter(getActivity(), mViewModels);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // Reversed, so position 0 sits at the bottom and items appended later appear above it, the
        // way a chat history reads.
        mLayoutManager.setReverseLayout(true);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        if(SharedPrefsHelper.getInstance().hasDoctor()) {
            mDoctor = SharedPrefsHelper.getInstance().getDoctor();
            if(mDoctor.getReferralCode() != null && mDoctor.getReferralCode().length() > 0 ) {
            }
        }

        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.loading_feed));
        view.findViewById(R.id.empty_img).setVisibility(View.GONE);
        view.findViewById(R.id.animation_view).setVisibility(View.VISIBLE);

        // The first request goes out before the scroll listener is attached; loading is still true
        // at this point, so scrolling cannot start paging early.
        fetchResponses();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(!loading) {
                    if(dy <= 0) {
                        // User scrolled to top
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        // The last adapter item is on screen, and in the reversed layout it is at
                        // the top. Example: 20 items, first visible position 14 and 6 visible give
                        // 20 >= 20, which requests the older page.
                        if(visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                            fetchPrevResponses();
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Posts patient_id, and tags only when they are non-empty, to the bot field response endpoint
     * under RC_BOT_FIELD_HISTORY.
     */
    private void fetchResponses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", String.valueOf(patientId));
        if(tags != null && tags.length() > 0) {
            params.put("tags", tags);
        }
        NetworkResourceUtil.makePostRequest(getActivity(), "https://service.example/api/v1/botbuilder/bot_field_response/patient/", RC_BOT_FIELD_HISTORY, this, params);
    }

    private void fetchPrevResponses() {
        if(!loading) {
            if (prevResponsesUrl != null && prevResponsesUrl.length() > 0 && prevResponsesUrl.indexOf("null") < 0) {
                // Set before the request is sent, so further scroll events cannot send a second
                // request while this one runs.
                loading = true;
                chatLoader.setVisibility(View.VISIBLE);

                HashMap<String, String> params = new HashMap<>();
                params.put("patient_id", String.valueOf(patientId));
                if(tags != null && tags.length() > 0) {
                    params.put("tags", tags);
                }
                // The same patient and tag parameters are posted to the next-page link.
                NetworkResourceUtil.makePostRequest(getActivity(), prevResponsesUrl, RC_LOAD_PREV_BOT_FIELD_HISTORY, this, params);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        mAdapter = null;
        mRecyclerView = null;
    }


    @Override
    public void requestStarted() {
    }


    @Override
    public void requestCompleted(int requestCode, String response) {
        try {
            // Parses "data" as an array of reminder responses, replaces the list with them and
            // sets the empty state.
            if(requestCode == RC_FETCH_FEED) {
                Log.d("MyBot", "Response: " + response);
                JSONObject responseObject = new JSONObject(response);
                if (getActivity() == null) {
                    return;
                }
                if (responseObject.has("success") && responseObject.getBoolean("success") == true) {
                    mViewModels.clear();
                    JSONArray data = responseObject.getJSONArray("data");
                    for(int i = 0; i < data.length(); i++) {
                        PatientBotReminderResponse reminder_response = JsonToModelParsers.parsePatientBotReminderResponseDocument(data.getJSONObject(i));
                        FeedViewModel feedViewModel = new FeedViewModel();
                        feedViewModel.setViewAsPatientBotReminderResponse(reminder_response);
                        mViewModels.add(feedViewModel);
                    }
                    if(mViewModels.size() > 0) {
                        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.empty_text_view)).setText("No responses. Assign a bot to receive health updates");
                        view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.animation_view).setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (responseObject.has("error")) {
                    JSONObject error = responseObject.getJSONObject("error");
                    if (error.has("message")) {
                    }
                }
            } else if(requestCode == RC_BOT_FIELD_HISTORY) {
                Log.d("BotFieldHistory", "Response: " + response);
                JSONObject responseObject = new JSONObject(response);
                // If the first page has no "next", prevResponsesUrl keeps its earlier value, which
                // is null in a fresh fragment.
                if(responseObject.has("next")) {
                    prevResponsesUrl = responseObject.getString("next");
                    prevResponsesUrl = prevResponsesUrl.replace("http://", "https://");
                }
                if(responseObject.has("results")) {
                    // The list is cleared only when the response has "results".
                    mViewModels.clear();
                    JSONArray results = responseObject.getJSONArray("results");

                    for(int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        BotFieldResponse botFieldResponse = JsonToModelParsers.parseBotFieldResponseObject(obj);
                        FeedViewModel viewModel = new FeedViewModel();
                        viewModel.setViewAsPatientBotFieldResponse(botFieldResponse);
                        mViewModels.add(viewModel);
                    }
                }
                if(mViewModels.size() > 0) {
                    view.findViewById(R.id.empty_view).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.empty_text_view)).setText("No data available");
                    view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.animation_view).setVisibility(View.GONE);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // Paging on scroll becomes possible only after the first page has been shown.
                loading = false;
            } else if(requestCode == RC_LOAD_PREV_BOT_FIELD_HISTORY) {
                Log.d("PrevBotFieldHistory", "Response: " + response);
                JSONObject responseObject = new JSONObject(response);
                if(responseObject.has("next")) {
                    prevResponsesUrl = responseObject.getString("next");
                    prevResponsesUrl = prevResponsesUrl.replace("http://", "https://");
                } else {
                    // Without a "next" link the URL is cleared, which stops further older-page
                    // requests.
                    prevResponsesUrl = null;
                }
                if(responseObject.has("results")) {
                    JSONArray results = responseObject.getJSONArray("results");

                    for(int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        BotFieldResponse botFieldResponse = JsonToModelParsers.parseBotFieldResponseObject(obj);
                        FeedViewModel viewModel = new FeedViewModel();
                        viewModel.setViewAsPatientBotFieldResponse(botFieldResponse);
                        // Appended at the end of the list, so in the reversed layout older entries
                        // appear above the ones already shown.
                        mViewModels.add(viewModel);
                    }
                }
                loading = false;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    // The loader is hidden only while the adapter still exists.
                    chatLoader.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON goes to the error handler with the same code, so a failed older page
            // also resets loading.
            requestEndedWithError(requestCode, null);
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // The empty-view error text and image are set for every request code.
        if(getActivity() != null) {
            ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.error_network_problem));
            view.findViewById(R.id.animation_view).setVisibility(View.GONE);
            view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.empty_img)).setImageResource(R.drawable.error);
        }
        if(error != null && error.networkResponse != null) {
            Log.d("MyAppBot", "Status Code: " + error.networkResponse.statusCode);
        } else {
            Log.d("MyAppBot", "Error is null");
        }
        // Only older-page failures reset loading; after a first-page failure loading stays true,
        // so paging on scroll stays off.
        if(requestCode == RC_LOAD_PREV_BOT_FIELD_HISTORY) {
            loading = false;
            if(chatLoader != null) {
                chatLoader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void requestResponse(NetworkResponse networkResponse) {

    }
}
