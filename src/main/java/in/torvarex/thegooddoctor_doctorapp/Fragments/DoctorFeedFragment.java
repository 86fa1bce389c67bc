/*
 * Shows the doctor's feed screen: a horizontal strip with one fixed book entry sits above a
 * vertical list built from one GET request that returns patient reports and bot reminder responses
 * together. onCreateView inflates the layout, builds the book strip, reads the stored doctor for
 * the share text, puts the empty view into its loading state and starts the request.
 * NetworkResourceUtil then calls requestCompleted or requestEndedWithError with the request code.
 * requestCompleted merges both arrays into mViewModels by creation time, then either notifies the
 * existing adapter or builds the list on the first load. The callbacks use view, mViewModels and
 * mDoctor as set up by onCreateView, so they assume it has already run.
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

import in.torvarex.thegooddoctor_doctorapp.Activities.DocumentActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.FullScreenReadingActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.Adapters.BookRecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.Adapters.FeedRecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.BookViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.FeedViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientBotReminderResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFeedFragment extends Fragment implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * Tags the feed request so the callbacks can tell its results apart; callbacks with any other
     * code are ignored.
     */
    private final int RC_FETCH_FEED = 100;

    Context context;
    Doctor mDoctor;

    /**
     * The list handed to the feed adapter; each successful response clears and refills this same
     * list before the adapter is notified.
     */
    ArrayList<FeedViewModel> mViewModels = new ArrayList<>();
    /**
     * Stays null until the first successful response, and requestCompleted uses that null to
     * decide between building the list and only notifying it.
     */
    FeedRecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;

    BookRecyclerViewAdapter bookAdapter;
    RecyclerView bookRecyclerView;
    ArrayList<BookViewModel> bookViewModels ;
    /**
     * Root of the inflated layout; the network callbacks find the empty-state views through it.
     */
    View view;

    /**
     * Sent as the page query parameter of the feed URL; it starts at 1.
     */
    int page = 1;

    /**
     * Holder for getInstance; onDestroy sets it back to null.
     */
    static DoctorFeedFragment instance;

    public DoctorFeedFragment() {}

    /**
     * Returns one shared instance until onDestroy clears it, so repeated calls reuse the same
     * fragment and its loaded list. The context is overwritten on every call and later builds the
     * book strip's layout manager; the feed list's is built from the fragment's activity.
     */
    public static DoctorFeedFragment getInstance(Context context) {
        if(instance ==  null) {
            instance = new DoctorFeedFragment();
        }
        instance.context = context;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an analytics event on every start, with the same event id that
        // PatientBotResponsesFragment sends.
        AnalyticsEvents.sendAnalyticsEvent(getActivity(), R.string.event_bot_feed_list_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_feed, container, false);
        bookRecyclerView = view.findViewById(R.id.book_view);
        setUpBookView();

        // The feed list gets its layout manager and adapter only in setupRecyclerView, after the
        // first successful response.
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // mDoctor is only set when a doctor is stored; otherwise it stays null and the share
        // button uses the text without a clinic code.
        if(SharedPrefsHelper.getInstance().hasDoctor()) {
            mDoctor = SharedPrefsHelper.getInstance().getDoctor();
            if(mDoctor.getReferralCode() != null && mDoctor.getReferralCode().length() > 0 ) {
            }
        }

        ((MainActivity)getActivity()).setActionBarTitle("Feed");

        // The invitation text is built at click time from mDoctor as it was loaded when the view
        // was created.
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // The code is included only when it is non-null and non-empty; an empty code gives
                // the generic text.
                if(mDoctor != null && mDoctor.getReferralCode() != null && mDoctor.getReferralCode().length() > 0) {
                    text = "Hello, download The Good Doctor App and stay connected with me using my clinic code: " + mDoctor.getReferralCode() + ", Download link: https://play.google.com/store/apps/details?id=com.example.patientapp";
                }else{
                    text = "Hello, download The Good Doctor App and stay connected with me. Download link: https://play.google.com/store/apps/details?id=com.example.patientapp";
                }
                shareOnOtherApps(text);
            }
        });

        ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.loading_feed));
        // Loading state: the share button is hidden but keeps its space, the image is removed and
        // the animation runs until a callback replaces it.
        view.findViewById(R.id.submit).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.empty_img).setVisibility(View.GONE);
        view.findViewById(R.id.animation_view).setVisibility(View.VISIBLE);

        // The request is sent each time the view is created, so coming back to this fragment
        // reloads the feed.
        fetchFeed();

        return view;
    }

    private void setUpBookView() {
        bookViewModels = new ArrayList<>();
        BookViewModel book_model = new BookViewModel();
        book_model.setViewAsBookView("Being Mortal", "Atul Gawande");
        bookViewModels.add(book_model);
        bookAdapter = new BookRecyclerViewAdapter(getActivity(), bookViewModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        bookRecyclerView.setLayoutManager(layoutManager);
        bookRecyclerView.setAdapter(bookAdapter);
        // Only BOOK_OBJECT items react to a tap; they log an event and open the reading screen
        // without any extras, so no book data is passed from here.
        bookRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), bookRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 1 is a book item
                if (bookViewModels.get(position).getViewType() == BookViewModel.ViewTypes.BOOK_OBJECT) {
                    AnalyticsEvents.sendAnalyticsEvent(getActivity(), R.string.event_books_list_item_click);
                    Intent intent = new Intent(getActivity(), FullScreenReadingActivity.class);
                    startActivity(intent);
                }
                }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Builds the adapter, layout manager and tap listener for the feed list; it adds a new touch
     * listener on each call, which is why requestCompleted calls it only while mAdapter is null.
     */
    private void setupRecyclerView() {
        mAdapter = new FeedRecyclerViewAdapter(getActivity(), mViewModels);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // View type 2 is a patient document
                            if (mViewModels.get(position).getViewType() == FeedViewModel.ViewTypes.PATIENT_DOCUMENT) {
                                Intent intent = new Intent(getActivity(), DocumentActivity.class);
                                // Only document rows open DocumentActivity, with the parsed
                                // document under the key "document"; bot reminder rows do nothing
                                // on tap.
                                intent.putExtra("document", mViewModels.get(position).getPatientDocument());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {
                        }
                    }));

    }

    /**
     * Wraps the text in a plain-text ACTION_SEND intent and shows a chooser, so the user picks
     * which app shares it.
     */
    public void shareOnOtherApps(String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    private void fetchFeed() {
        String url = "https://service.example/api/gd_doctors/feed/?page=" + page;
        // The response arrives later through the listener methods below, tagged with
        // RC_FETCH_FEED.
        NetworkResourceUtil.makeGetRequest(getActivity(), url, RC_FETCH_FEED, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the static instance cleared, the next getInstance builds a fresh fragment; with
        // mAdapter null, the next successful load builds the list again.
        instance = null;
        mAdapter = null;
        mRecyclerView = null;
    }


    @Override
    public void requestStarted() {
    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        if(requestCode == RC_FETCH_FEED) {
            try {
                Log.d("MyBot", "Response: " + response);
                JSONObject responseObject = new JSONObject(response);
                // Checked after parsing, so a response that arrives once the fragment is detached
                // changes no views.
                if(getActivity() == null) {
                    return;
                }
                // "success" must be present and true; otherwise only an "error" object changes the
                // screen, and a response with neither leaves the loading state as it is.
                if (responseObject.has("success") && responseObject.getBoolean("success") == true) {

                    mViewModels.clear();
                    JSONObject data = responseObject.getJSONObject("data");
                    JSONArray reportArray = data.getJSONArray("reports");
                    JSONArray botResponsesArray = data.getJSONArray("bot_responses");
                    int reportIndex = 0, botResponseIndex = 0;

                    // Merge bot responses and reports, newest first
                    for (int i = 0; i < botResponsesArray.length() + reportArray.length(); i++) {

                        // Each pass looks at the next unused item of each array and consumes
                        // exactly one, so running for the sum of both lengths adds every item
                        // once. Example: bots [10:05] and reports [10:00, 09:00] give the bot
                        // first, then the two reports through the report-only branch.
                        PatientBotReminderResponse reminder_response = null;
                        if (botResponseIndex < botResponsesArray.length())
                            reminder_response = JsonToModelParsers.parsePatientBotReminderResponseDocument(botResponsesArray.getJSONObject(botResponseIndex));
                        PatientDocument report = null;
                        if (reportIndex < reportArray.length())
                            report = JsonToModelParsers.parsePatientDocument(reportArray.getJSONObject(reportIndex));

                        FeedViewModel feedViewModel = null;
                        if(reminder_response != null && report != null) {
                            // Both times come from the createdOn strings, parsed by UserUtils.
                            Date bot_response_date = UserUtils.parseDateTimeString(reminder_response.getCreatedOn());
                            Date report_date = UserUtils.parseDateTimeString(report.getCreatedOn());
                            // after() is strict, so when both timestamps are equal the report
                            // goes first; it also goes first when either time does not parse.
                            if (bot_response_date != null && report_date != null && bot_response_date.after(report_date)) {
                                botResponseIndex++;
                                feedViewModel = new FeedViewModel();
                                feedViewModel.setViewAsPatientBotReminderResponse(reminder_response);
                            } else {
                                reportIndex++;
                                feedViewModel = new FeedViewModel();
                                feedViewModel.setViewAsPatientDocument(report);
                            }
                        }else if(reminder_response != null) {
                            botResponseIndex++;
                            feedViewModel = new FeedViewModel();
                            feedViewModel.setViewAsPatientBotReminderResponse(reminder_response);
                        }else if(report != null) {
                            reportIndex++;
                            feedViewModel = new FeedViewModel();
                            feedViewModel.setViewAsPatientDocument(report);
                        }

                        // Inside the loop bounds, at least one index is still in range, so this is
                        // null only when a parser returned null.
                        if(feedViewModel != null) {
                            mViewModels.add(feedViewModel);
                        }
                    }

                    // A non-empty list hides the whole empty view. An empty one stops the
                    // animation and shows the empty text, image and share button.
                    if(mViewModels.size() > 0) {
                        view.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.animation_view).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.empty_text_view)).setText("No updates from your patients yet");
                        view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                    }
                    // The first successful load builds the list; later loads only refresh it.
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setupRecyclerView();
                    }
                } else if (responseObject.has("error")) {
                    JSONObject error = responseObject.getJSONObject("error");
                    // The generic network-error state is set first, so the server's message, when
                    // present, overwrites its text.
                    requestEndedWithError(RC_FETCH_FEED, null);
                    if (error.has("message")) {
                        ((TextView) view.findViewById(R.id.empty_text_view)).setText("Error: " + error.getString("message"));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is printed and shown as a failed request.
                e.printStackTrace();
                // Treated like a network failure, so the screen leaves the loading state.
                requestEndedWithError(RC_FETCH_FEED, null);
            }
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Errors with other request codes are ignored.
        if(requestCode == RC_FETCH_FEED) {
            // No views are touched once the fragment has no activity.
            if(getActivity() == null) {
                return;
            }

            ((TextView) view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.error_network_problem));
            view.findViewById(R.id.animation_view).setVisibility(View.GONE);
            // On error the share button is removed entirely, whereas during loading it only
            // becomes invisible.
            view.findViewById(R.id.submit).setVisibility(View.GONE);
            view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.empty_img)).setImageResource(R.drawable.error);
        }
    }

    /**
     * Raw network responses are not used here.
     */
    @Override
    public void requestResponse(NetworkResponse networkResponse) {

    }
}
