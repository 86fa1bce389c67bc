/*
 * Shows one doctor–patient chat in one of two modes, chosen by whether the "chatRoomID" extra is
 * present. In Firestore mode it reads the room document, finds the patient among its members, then
 * loads messages in time order; sending writes a message document and merges it into the room as
 * lastMessage. In API mode it fetches messages, marks them seen, and posts new ones. It also
 * toggles the room's active state through a session row kept last in the list, and adds live
 * messages from push data while the screen is in front. Every row lives in mViewModels, which was
 * handed to the adapter, so list changes are followed by showMessages. Server replies come back
 * through requestCompleted and requestEndedWithError, which branch on the request code each call
 * passed in.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import in.torvarex.thegooddoctor_doctorapp.Adapters.ChatRecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.Application.App;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Consts;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil.NetworkAPI;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NotificationUtils;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Toaster;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessage;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessageOld;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.OldChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.OneSignal.NotificationReceivedHandler;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat. An API room comes with "chatRoom", "roomId", "hospitalId", "patientId" and
 * "patientName"; an old Firestore room with "chatRoomID" and "patientName".
 */
public class ChatActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener,
        NotificationReceivedHandler.NotificationBroadcastHandler {

    /**
     * Request codes given to each NetworkResourceUtil call; the two callbacks below tell the
     * replies apart by them.
     */
    private final int RC_FETCH_MESSAGES = 100;
    private final int RC_SEND_MESSAGE = 200;
    private final int RC_MESSAGES_SEEN = 300;
    private final int RC_UPDATE_ROOM = 400;

    RecyclerView mRecyclerView;
    ChatRecyclerViewAdapter mAdapter;
    /**
     * Passed to the adapter at creation; in API mode its last row is the session toggle, and
     * addMessage inserts above it.
     */
    ArrayList<ChatViewModel> mViewModels = new ArrayList<>();
    EditText mMessageInput;

    /**
     * Read from extras only in API mode, and stays null in Firestore mode.
     */
    ChatRoom mChatRoom;
    /**
     * Each of these is 0 when its extra is missing.
     */
    int roomId, hospitalId, patientId;
    /**
     * Non-null selects Firestore mode; it also hides the menu and stops push data being added as
     * rows.
     */
    String chatRoomID;

    Doctor mDoctor;
    Patient mPatient;
    /**
     * Firestore mode only; both are set in loadOldChatRoom before any Firestore read or write uses
     * them.
     */
    DocumentReference mChatRoomReference;
    CollectionReference mMessagesReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("patientName"));

        mDoctor = sharedPrefsHelper.getDoctor();
        mMessageInput = findViewById(R.id.message_input);
        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short chat at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatRecyclerViewAdapter(this, mViewModels);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns whitespace-only input into an empty string, which sendMessage
                // ignores.
                sendMessage(mMessageInput.getText().toString().trim());
            }
        });

        chatRoomID = getIntent().getStringExtra("chatRoomID");
        // Returning here means Firestore mode gets no session row, no row-tap listener and no API
        // fetch.
        if (chatRoomID != null) {
            loadOldChatRoom();
            return;
        }

        mChatRoom = (ChatRoom) getIntent().getSerializableExtra("chatRoom");
        roomId = getIntent().getIntExtra("roomId", 0);
        hospitalId = getIntent().getIntExtra("hospitalId", 0);
        patientId = getIntent().getIntExtra("patientId", 0);

        // The session row stays last; messages go in above it.
        ChatViewModel toggleSession = new ChatViewModel();
        toggleSession.setViewAsToggleSession(mChatRoom);
        mViewModels.add(toggleSession);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position >= 0 check keeps get() from being called with a negative position;
                // only the session row reacts to a tap.
                if (position >= 0 && mViewModels.get(position).getViewType() == ChatViewModel.ViewTypes.TOGGLE_CHAT_SESSION) {
                    HashMap<String, String> params = new HashMap<>();
                    // Sends the opposite of the current state, e.g. an active room sends "false".
                    // mChatRoom itself changes only when the server's reply arrives.
                    params.put("active", String.valueOf(!mChatRoom.isActive()));
                    showProgressDialog("Please wait...");
                    NetworkResourceUtil.makePutRequest(ChatActivity.this, NetworkAPI.serverAddress + NetworkAPI.updateRoomAPI(roomId),
                            RC_UPDATE_ROOM, ChatActivity.this, params);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // The reply is handled in the RC_FETCH_MESSAGES branch of requestCompleted.
        NetworkResourceUtil.makeGetRequest(this, NetworkAPI.serverAddress + NetworkAPI.chatRoomMessagesAPI(roomId), RC_FETCH_MESSAGES, this);
    }

    /**
     * Registers for push data only while the screen is resumed; onPause removes the handler again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((App) getApplication()).setNotificationHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((App) getApplication()).removeHandler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The prescription menu appears only in API mode, the only mode that reads patientId and
        // hospitalId.
        if (chatRoomID == null)
            getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.write_prescription) {
            Intent intent = new Intent(this, WritePrescriptionActivity.class);
            intent.putExtra("patientId", patientId);
            intent.putExtra("hospitalId", hospitalId);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Room document, then the patient (the member who is not this doctor), then the messages.
    private void loadOldChatRoom() {
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        mChatRoomReference = firestore.collection(Consts.FB_CHAT_ROOMS_KEY).document(chatRoomID);
        mMessagesReference = mChatRoomReference.collection(Consts.FB_MESSAGES_KEY);
        mChatRoomReference.get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot roomSnapshot) {
                OldChatRoom room = roomSnapshot.toObject(OldChatRoom.class);
                // A missing room or member map ends the load quietly, leaving the list empty.
                if (room == null || room.getMembers() == null)
                    return;
                String username = null;
                // Takes the member key that is not this doctor's username; if several keys differ,
                // the last one the loop sees wins.
                for (String member : room.getMembers().keySet())
                    if (!member.equals(mDoctor.getUsername())) username = member;
                final String patientUsername = username;
                firestore.collection(Consts.FB_PATIENTS_KEY).document(patientUsername).get().addOnSuccessListener(ChatActivity.this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot patientSnapshot) {
                        mPatient = patientSnapshot.toObject(Patient.class);
                        // Fallback patient made from the name extra and the member username, so
                        // sent messages still get a receiver ID.
                        if (mPatient == null)
                            mPatient = new Patient(0, getIntent().getStringExtra("patientName"), "", null, null, null, "", null, null, null, null, patientUsername);
                        // Messages are loaded only after mPatient is set, because addOldMessage
                        // passes it into the rows.
                        loadOldMessages();
                    }
                });
            }
        });
    }

    private void loadOldMessages() {
        // Sorted by localTimeStamp ascending, so appending each row gives oldest-first.
        mMessagesReference.orderBy("localTimeStamp").get().addOnSuccessListener(this, new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshots) {
                for (DocumentSnapshot document : snapshots)
                    addOldMessage(document.toObject(ChatMessageOld.class));
                showMessages();
            }
        });
    }

    private void addOldMessage(ChatMessageOld message) {
        ChatViewModel viewModel = new ChatViewModel();
        // The first match decides the row type: payment request, bot assignment, reminder, PDF,
        // Word document, then plain text. A message with both a PDF and a Word URL therefore shows
        // as a PDF.
        if (message.getDoctorPayment() != null)
            viewModel.setViewAsDoctorPaymentRequestMessage(message.getDoctorPayment(), mDoctor);
        else if (message.getPatientBot() != null)
            viewModel.setViewAsBotAssignedMessage(message);
        else if (message.getReminder() != null)
            viewModel.setViewAsBotReminderMessage(message);
        else if (!TextUtils.isEmpty(message.getPdfURL()))
            viewModel.setViewAsPdfMessage(message, mPatient, mDoctor);
        else if (!TextUtils.isEmpty(message.getWordDocURL()))
            viewModel.setViewAsWordDocMessage(message, mPatient, mDoctor);
        else
            viewModel.setViewAsOldChatMessage(message, mPatient, mDoctor);
        mViewModels.add(viewModel);
    }

    private void addMessage(ChatMessage message) {
        ChatViewModel viewModel = new ChatViewModel();
        if (message.isImage())
            viewModel.setViewAsImageMessage(message);
        else
            viewModel.setViewAsChatMessage(message);
        // Inserting at size - 1 keeps the session row last; with only that row, size 1 gives index
        // 0. This needs a non-empty list, which only API mode guarantees.
        mViewModels.add(mViewModels.size() - 1, viewModel);
    }

    private void showMessages() {
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row, which in API mode is the session row just under the newest
        // message.
        mRecyclerView.scrollToPosition(mViewModels.size() - 1);
    }

    private void markMessagesSeen() {
        // Sends an empty body; requestCompleted has no branch for this code, so the reply is
        // ignored.
        NetworkResourceUtil.makePostRequest(this, NetworkAPI.serverAddress + NetworkAPI.messagesSeenAPI(roomId),
                RC_MESSAGES_SEEN, this, new HashMap<String, String>());
    }

    private void sendMessage(String text) {
        // In Firestore mode mPatient is set only once loading finishes, so a send before then is
        // dropped.
        if (text.length() == 0 || (chatRoomID != null && mPatient == null))
            return;
        // In API mode the input is cleared only in the RC_SEND_MESSAGE branch, so the text stays
        // if the server rejects it.
        if (chatRoomID == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("text", text);
            NetworkResourceUtil.makePostRequest(this, NetworkAPI.serverAddress + NetworkAPI.chatRoomSendMessageAPI(roomId),
                    RC_SEND_MESSAGE, this, params);
            return;
        }
        ChatMessageOld message = new ChatMessageOld();
        message.setTextMessage(text);
        message.setSenderID(mDoctor.getUsername());
        message.setSenderName(mDoctor.getFullName());
        message.setReceiverID(mPatient.getUsername());
        // document() with no path creates a new ID on the device; it is stored in msgID before the
        // write so the two match.
        DocumentReference messageReference = mMessagesReference.document();
        message.setMsgID(messageReference.getId());
        messageReference.set(message);

        HashMap<String, Object> room = new HashMap<>();
        room.put("lastMessage", message);
        // The room's lastMsgTimeStamp copies the message's localTimeStamp, the field
        // loadOldMessages sorts by.
        room.put("lastMsgTimeStamp", message.getLocalTimeStamp());
        // Merging keeps the room's other fields, such as members, and replaces only these two.
        mChatRoomReference.set(room, SetOptions.merge());

        mMessageInput.setText("");
        // Uses addOldMessage, which appends, because Firestore mode has no session row to insert
        // above.
        addOldMessage(message);
        showMessages();
    }

    @Override
    public void requestStarted() {
    }

    @Override
    public void requestResponse(NetworkResponse response) {
    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        try {
            if (requestCode == RC_FETCH_MESSAGES) {
                // newest first
                JSONArray results = new JSONObject(response).getJSONArray("results");
                // Walking backwards turns the newest-first results into oldest-first rows, e.g.
                // [c, b, a] becomes a, b, c above the session row.
                for (int i = results.length() - 1; i >= 0; i--)
                    addMessage(JsonToModelParsers.parseChatMessageObject(results.getJSONObject(i)));
                showMessages();
                // Messages are marked seen after each initial load and after each live message
                // (see onNotificationReceived).
                markMessagesSeen();
            } else if (requestCode == RC_SEND_MESSAGE) {
                JSONObject jsonObject = new JSONObject(response);
                // A reply with an error object shows its message and keeps the typed text.
                if (jsonObject.has("error")) {
                    showBasicAlertDialog(jsonObject.getJSONObject("error").getString("message"));
                    return;
                }
                mMessageInput.setText("");
                addMessage(JsonToModelParsers.parseChatMessageObject(jsonObject));
                showMessages();
            } else if (requestCode == RC_UPDATE_ROOM) {
                hideProgressDialog();
                // The active flag is taken from the server's room object, not from the value that
                // was sent.
                mChatRoom.setActive(JsonToModelParsers.parseChatRoomObject(new JSONObject(response)).isActive());
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Only actions the user started report failures; a failed fetch or seen call is ignored.
        if (requestCode == RC_SEND_MESSAGE || requestCode == RC_UPDATE_ROOM) {
            hideProgressDialog();
            Toaster.shortToast("Something went wrong! Internet working?");
        }
    }

    @Override
    public void onNotificationReceived(final JSONObject data) {
        if (data == null)
            return;
        // runOnUiThread posts the list and adapter changes to the main thread, or runs them at
        // once if already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only API mode, action "chat" and this room's ID add the message here; other
                    // data, including messages for other rooms, goes to NotificationUtils.
                    if (chatRoomID == null && "chat".equals(data.optString("action")) && data.optInt("chat_room_id") == roomId) {
                        addMessage(JsonToModelParsers.parseChatMessageObject(data.getJSONObject("chat")));
                        showMessages();
                        markMessagesSeen();
                    } else {
                        NotificationUtils.manageNotificationData(ChatActivity.this, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
