package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.freshchat.consumer.sdk.Freshchat;

import in.torvarex.thegooddoctor_doctorapp.Activities.BaseActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.ChatActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.Application.App;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NotificationUtils;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Toaster;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.OneSignal.NotificationReceivedHandler;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListFragment extends Fragment implements NetworkResourceUtil.NetworkRequestResponseListener,
        NotificationReceivedHandler.NotificationBroadcastHandler{

    Context context;

    RecyclerView mRecyclerView;
    RecyclerViewAdapter mAdapter;

    ArrayList<ViewModel> mViewModels = new ArrayList<>();

    Doctor mDoctor;

    private final int RC_CHAT_ROOMS_LIST_VIEW = 100;
    private final int RC_LOAD_MORE_CHAT_ROOMS = 200;

    static ChatListFragment instance;
    ProgressBar chatLoader;

    String next;
    boolean loading = true;
    View view;

    public static ChatListFragment getInstance(Context ctx, ArrayList<ViewModel> mViewModels){
        if(instance == null)
            instance = new ChatListFragment();
        instance.context = ctx;
        instance.mViewModels = mViewModels;
        return instance;
    }

    public ChatListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsEvents.sendAnalyticsEvent(getActivity(),R.string.event_chat_list_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadChatRooms();
        ((App)(getActivity().getApplication())).setNotificationHandler(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((App)(getActivity().getApplication())).removeHandler();
    }

    private void loadChatRooms() {
        NetworkResourceUtil.makeGetRequest(getActivity(),
                "https://app.example/api/v1/chat/rooms/", RC_CHAT_ROOMS_LIST_VIEW, this);
    }

    private void loadMoreChats() {
        if(loading || next == null || next.equals("null") || next.length() <= 0)
            return;
        loading = true;
        chatLoader.setVisibility(View.VISIBLE);
        NetworkResourceUtil.makeGetRequest(getActivity(), next, RC_LOAD_MORE_CHAT_ROOMS, this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        chatLoader = view.findViewById(R.id.chat_loader);

        if(SharedPrefsHelper.getInstance().hasDoctor()) {
            mDoctor = SharedPrefsHelper.getInstance().getDoctor();
            if(mDoctor.getReferralCode() != null && mDoctor.getReferralCode().length() > 0) {
                ((TextView)view.findViewById(R.id.empty_text_view)).setText(getActivity().getString(R.string.loading_chat_message));
                view.findViewById(R.id.submit).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.empty_img).setVisibility(View.GONE);
                view.findViewById(R.id.animation_view).setVisibility(View.VISIBLE);
                ((Button)view.findViewById(R.id.submit)).setText("SHARE");
            }
        }

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Doctor doctor = SharedPrefsHelper.getInstance().getDoctor();
                if(doctor.getReferralCode() != null && doctor.getReferralCode().length() > 0) {
                    String shareText = String.format(getActivity().getString(R.string.share_referral_code_msg), doctor.getReferralCode());
                    ((BaseActivity) getActivity()).shareOnOtherApps(shareText);
                } else{
                    Freshchat.showConversations(getActivity().getApplicationContext());
                }
            }
        });
        initRecyclerView();
        if(mViewModels != null && mViewModels.size() > 0) {
            sortViewModels();
            showChats();
        }

        ((MainActivity)getActivity()).setActionBarTitle("Chats");
        return view;
    }

    public void updateViewModels(ArrayList<ViewModel> viewModels) {
        if(viewModels != mViewModels) {
            for(int i = mViewModels.size() - 1; i >= 0; i--) {
                if(mViewModels.get(i).getViewType() == ViewModel.ViewTypes.OLD_CHATROOMS_LIST_VIEW)
                    mViewModels.remove(i);
            }
            mViewModels.addAll(viewModels);
        }
        sortViewModels();
        showChats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        mAdapter = null;
        mRecyclerView = null;
    }

    private void initRecyclerView(){
        if(mRecyclerView == null || getActivity() == null)
        {
            return;
        }
        mAdapter = new RecyclerViewAdapter(getActivity(), mViewModels);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        if(position < mViewModels.size() && mViewModels.get(position).getViewType() ==  ViewModel.ViewTypes.OLD_CHATROOMS_LIST_VIEW){
                            AnalyticsEvents.sendAnalyticsEvent(getActivity(),R.string.event_chatrooms_list_item_click);
                            Intent i = new Intent(getActivity(), ChatActivity.class);
                            i.putExtra("chatRoomID", mViewModels.get(
                                    position).getOldChatRoom().getRoomID());
                            i.putExtra("patientName", mViewModels.get(position).getOldChatRoom().getPatientName());
                            startActivity(i);
                        } else if(position < mViewModels.size() && mViewModels.get(position).getViewType() ==  ViewModel.ViewTypes.CHATROOMS_LIST_VIEW){
                            AnalyticsEvents.sendAnalyticsEvent(getActivity(),R.string.event_chatrooms_list_item_click);
                            Intent i = new Intent(getActivity(), ChatActivity.class);
                            i.putExtra("chatRoom", mViewModels.get(
                                    position).getChatRoom());
                            i.putExtra("roomId", mViewModels.get(
                                    position).getChatRoom().getId());
                            i.putExtra("hospitalId", mViewModels.get(
                                    position).getChatRoom().getHospitalId());
                            i.putExtra("patientId", UserUtils.getPatientIdFromChatRoom(mViewModels.get(
                                    position).getChatRoom()));
                            i.putExtra("patientName", UserUtils.getPatientNameFromChatRoom(mViewModels.get(
                                    position).getChatRoom()));
                            startActivity(i);
                        }
                    }
                    @Override public void onLongItemClick(View view, int position) {
                    }
                })
        );

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(!loading && dy > 0) //check for scroll down
                {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                    {
                        loadMoreChats();
                    }
                }
            }
        });
    }

    private void sortViewModels() {
        Collections.sort(mViewModels, new Comparator<ViewModel>() {
            @Override
            public int compare(ViewModel viewModel1, ViewModel viewModel2) {
                Date date1 = getLastMessageTime(viewModel1);
                Date date2 = getLastMessageTime(viewModel2);
                if(date1 == null || date2 == null)
                    return date1 == date2 ? 0 : (date1 == null ? 1 : -1);
                return date2.compareTo(date1);
            }
        });
    }

    private Date getLastMessageTime(ViewModel viewModel) {
        if(viewModel.getViewType() == ViewModel.ViewTypes.CHATROOMS_LIST_VIEW)
            return UserUtils.parseDateTimeString(viewModel.getChatRoom().getLatestMessageTime());
        return areViewModelsValid(viewModel, viewModel) ? viewModel.getOldChatRoom().getLastMessage().getLocalTimeStamp() : null;
    }

    private void showChats() {
        if(view != null && getActivity() != null) {
            // With no doctor cached (a first start), the referral texts are left out.
            if (mViewModels != null && mViewModels.size() == 0 && mDoctor != null && mDoctor.getReferralCode()!=null && mDoctor.getReferralCode().length() > 0) {
                view.findViewById(R.id.submit).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.empty_text_view)).setText(String.format(getActivity().getString(R.string.no_chat_msg), mDoctor.getReferralCode()));
                view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.empty_img).setVisibility(View.VISIBLE);
                view.findViewById(R.id.animation_view).setVisibility(View.GONE);
            } else if(mDoctor != null && mDoctor.getReferralCode() != null && mDoctor.getReferralCode().length() != 0){
                view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
        }
        if(mAdapter != null) {
            mAdapter.updateViewModels(mViewModels);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_chats_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void requestStarted() {

    }

    private boolean areViewModelsValid(ViewModel viewModel1, ViewModel viewModel2){
        if(viewModel1 == null
                || viewModel1.getOldChatRoom() == null
                || viewModel1.getOldChatRoom().getLastMessage() == null
                || viewModel1.getOldChatRoom().getLastMessage().getLocalTimeStamp() == null)
            return false;
        if(viewModel2 == null
                || viewModel2.getOldChatRoom() == null
                || viewModel2.getOldChatRoom().getLastMessage() == null
                || viewModel2.getOldChatRoom().getLastMessage().getLocalTimeStamp() == null)
            return false;
        return true;
    }
    @Override
    public void requestResponse(NetworkResponse response) {

    }

    @Override
    public void requestCompleted(int requestCode, String result) {
        try {
            if(requestCode == RC_CHAT_ROOMS_LIST_VIEW){
                Log.d("MyAppChatRooms","Response: "+result);
                JSONObject jsonObject = new JSONObject(result);
                next = jsonObject.getString("next");
                next = next.replace("http://","https://");
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject chatRoomObject = jsonArray.getJSONObject(i);
                    ChatRoom chatRoom = JsonToModelParsers.parseChatRoomObject(chatRoomObject);
                    addChatRoomToViewModels(chatRoom);
                }
                sortViewModels();
                showChats();
                loading = false;
            } else if(requestCode == RC_LOAD_MORE_CHAT_ROOMS){
                Log.d("MyAppChatRooms","RC_LOAD_MORE_CHAT_ROOMS Response: "+result);
                chatLoader.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(result);
                next = jsonObject.getString("next");
                next = next.replace("http://","https://");
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject chatRoomObject = jsonArray.getJSONObject(i);
                    ChatRoom chatRoom = JsonToModelParsers.parseChatRoomObject(chatRoomObject);
                    addChatRoomToViewModels(chatRoom);
                }
                sortViewModels();
                showChats();
                loading = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addChatRoomToViewModels(ChatRoom chatRoom) {
        ViewModel viewModel = new ViewModel();
        viewModel.setViewAsChatRoom(chatRoom);
        if(mViewModels.size() != 0){
            boolean added = false;
            for (int i =0; i< mViewModels.size(); i++){
                if(mViewModels.get(i).getChatRoom() != null && mViewModels.get(i).getChatRoom().getId() == chatRoom.getId()) {
                    mViewModels.set(i, viewModel);
                    added = true;
                    break;
                }
            }
            if(!added)
                mViewModels.add(viewModel);
        } else {
            mViewModels.add(viewModel);
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        if(requestCode == RC_CHAT_ROOMS_LIST_VIEW) {
            if (error != null && error.networkResponse != null)
                Log.d("MyAppChatRooms", "Error code: " + error.networkResponse.statusCode);
            else {
                Log.d("MyAppChatRooms", "Error Null");
            }
        } else if(requestCode == RC_LOAD_MORE_CHAT_ROOMS){
            chatLoader.setVisibility(View.GONE);
            loading = false;
            Toaster.shortToast("Error loading chats! Internet working?");
        }
    }

    @Override
    public void onNotificationReceived(final JSONObject data) {
        if(data == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(data.has("action")) {
                        if(data.getString("action").equals("chat")) {
                            int chatRoomId = data.getInt("chat_room_id");
                            for(int i = 0; i < mViewModels.size(); i++) {
                                if (mViewModels.get(i).getChatRoom() != null && mViewModels.get(i).getChatRoom().getId() == chatRoomId) {
                                    mViewModels.get(i).getChatRoom().setUnreadCount(
                                            mViewModels.get(i).getChatRoom().getUnreadCount() + 1);
                                    ViewModel viewModel = mViewModels.get(i);
                                    mViewModels.remove(i);
                                    mViewModels.add(0, viewModel);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    NotificationUtils.manageNotificationData(getActivity(), data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
