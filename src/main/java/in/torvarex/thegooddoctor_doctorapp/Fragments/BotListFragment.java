/*
 * Lists the doctor's bots fetched from the server and opens AssignBotActivity with the tapped one.
 * The fragment is held as one static instance: getInstance reuses it while it exists, and
 * onDestroy drops it so the next call builds a fresh one. onCreateView binds the list to
 * mViewModels and then starts the GET request. requestCompleted refills that same list and
 * refreshes the adapter, while requestEndedWithError only changes the empty-state text.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.Activities.AssignBotActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The doctor's bots; tapping one opens AssignBotActivity with it.
 */
public class BotListFragment extends Fragment implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * Tags the bot fetch so the shared listener callbacks can ignore replies to any other request
     * code.
     */
    private final int RC_FETCH_BOTS = 100;

    Context context;

    /**
     * The adapter and the click handler share this list, so it is refilled in place; swapping in a
     * new list would leave the adapter on the old one.
     */
    ArrayList<ViewModel> mViewModels = new ArrayList<>();
    RecyclerViewAdapter mAdapter;
    RecyclerView mRecyclerView;
    TextView emptyText;

    static BotListFragment instance;

    public BotListFragment() {}

    public static BotListFragment getInstance(Context context) {
        if (instance == null) {
            instance = new BotListFragment();
        }
        // Overwritten on every call, even when the cached instance is returned.
        instance.context = context;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bot_list, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.empty_text_view);
        emptyText.setText(R.string.loading_bots);

        mAdapter = new RecyclerViewAdapter(getActivity(), mViewModels);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips any position outside the current list before indexing into it.
                if (position < 0 || position >= mViewModels.size())
                    return;
                Intent intent = new Intent(getActivity(), AssignBotActivity.class);
                intent.putExtra("bot", mViewModels.get(position).getBot());
                startActivity(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        ((MainActivity) getActivity()).setActionBarTitle("Bots");
        // Sent on every view creation, so coming back to this screen reloads the list.
        NetworkResourceUtil.makeGetRequest(getActivity(), NetworkResourceUtil.NetworkAPI.serverAddress
                + NetworkResourceUtil.NetworkAPI.botFetchAPI, RC_FETCH_BOTS, this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void requestStarted() {
    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (requestCode != RC_FETCH_BOTS || getActivity() == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without a true success flag leaves the list and the loading text unchanged.
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                JSONArray bots = jsonObject.getJSONArray("data");
                // Cleared before refilling so that a reload replaces the old bots instead of
                // appending copies of them.
                mViewModels.clear();
                for (int i = 0; i < bots.length(); i++) {
                    ViewModel viewModel = new ViewModel();
                    viewModel.setViewAsBot(JsonToModelParsers.parseBotDocument(bots.getJSONObject(i)));
                    mViewModels.add(viewModel);
                }
                emptyText.setText(R.string.no_bots);
                // The no-bots text is set first but shown only for an empty array: with three bots
                // it is hidden, and with none it reads as the empty message.
                emptyText.setVisibility(mViewModels.size() > 0 ? View.GONE : View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the adapter is not notified.
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        if (requestCode == RC_FETCH_BOTS && getActivity() != null) {
            // Only the text changes; its visibility and any rows already listed stay as they were.
            emptyText.setText(R.string.error_network_problem);
        }
    }

    @Override
    public void requestResponse(NetworkResponse networkResponse) {
    }
}
