package in.torvarex.thegooddoctor_doctorapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import in.torvarex.thegooddoctor_doctorapp.Activities.ChatActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.WritePrescriptionActivity;
import in.torvarex.thegooddoctor_doctorapp.Adapters.MessageAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessageOld;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;

import static in.torvarex.thegooddoctor_doctorapp.ChatListTest.http;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestBase {

    ChatActivity chat;
    RecyclerView rv;

    private void open(Intent intent, int rows) {
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        rv = chat.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
    }

    // with the extras ChatListFragment and PatientListFragment pass
    private void openRoom(int roomId, int rows) throws Exception {
        ChatRoom room = JsonToModelParsers.parseChatRoomObject(http("/api/v1/chat/room/" + roomId + "/", null));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        i.putExtra("chatRoom", room);
        i.putExtra("roomId", room.getId());
        i.putExtra("hospitalId", room.getHospitalId());
        i.putExtra("patientId", UserUtils.getPatientIdFromChatRoom(room));
        i.putExtra("patientName", UserUtils.getPatientNameFromChatRoom(room));
        open(i, rows);
    }

    private void send(String message) {
        ((EditText) chat.findViewById(R.id.message_input)).setText(message);
        chat.findViewById(R.id.send).performClick();
    }

    @Test
    public void apiRoomShowsMessagesMarksThemSeenSendsTextAppendsPushesAndTogglesTheSession() throws Exception {
        signIn();
        openRoom(1, 4);
        assertEquals("Ravi Kumar", chat.getSupportActionBar().getTitle());
        assertEquals("Good morning doctor, I have had a fever since yesterday.", text(rv, 0, R.id.txt_left));
        assertEquals("Please take your temperature and tell me the reading.", text(rv, 1, R.id.txt_right));
        waitFor(() -> http("/api/v1/chat/room/1/", null).optInt("unread_count") == 0);

        send("Take paracetamol");
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("Take paracetamol", text(rv, 3, R.id.txt_right));

        OneSignal.handleNotificationReceived(new JSONObject(backend.patientMessage(1, "Fever is down")));
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("Fever is down", text(rv, 4, R.id.txt_left));
        assertEquals("END SESSION", text(rv, 5, R.id.button));
        tap(rv, 5);
        waitFor(() -> text(rv, 5, R.id.button).equals("START SESSION"));
        assertEquals(false, http("/api/v1/chat/room/1/", null).getBoolean("active"));
    }

    @Test
    public void messageRowReusedForTheOtherSenderShowsItsSideAndPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        Patient patient = gson.fromJson("{'username':'pat1','first_name':'Old','last_name':'Patient','gender':'f'}", Patient.class);
        Doctor doctor = gson.fromJson("{'username':'dr1','first_name':'Asha','last_name':'Rao','gender':'f'}", Doctor.class);
        List<ChatMessageOld> messages = Arrays.asList(
                gson.fromJson("{'senderID':'dr1','textMessage':'Send a photo'}", ChatMessageOld.class),
                gson.fromJson("{'senderID':'pat1','imgURL':'https://app.example/files/wound-1.png'}", ChatMessageOld.class));
        MessageAdapter adapter = new MessageAdapter(activity, 0, messages, patient, doctor);
        ListView list = new ListView(activity);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the doctor's row shows the patient's photo
        assertEquals(View.VISIBLE, row.findViewById(R.id.left_container).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.right_container).getVisibility());
        row = adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_container).getVisibility());
        assertEquals("Send a photo", text(row, R.id.txt_right));
    }

    @Test
    public void writePrescriptionStartsWithThePatientAndClinicOfTheRoom() throws Exception {
        signIn();
        openRoom(3, 3);
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.write_prescription) != null);
        toolbar.getMenu().performIdentifierAction(R.id.write_prescription, 0);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(WritePrescriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("patientId", 0));
        assertEquals(2, next.getIntExtra("hospitalId", 0));
    }

    @Test
    public void firestoreRoomShowsOldMessagesInOrderAndSendsText() throws Exception {
        signIn();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference room = db.collection("chatRooms").document("old1");
        room.set(Map.of("members", Map.of("dr1", true, "pat1", true)));
        db.collection("patients").document("pat1").set(Map.of("firstName", "Old", "lastName", "Patient", "gender", "m", "username", "pat1"));
        CollectionReference messages = room.collection("messages");
        messages.document("c").set(Map.of("senderID", "dr1", "localTimeStamp", new Date(3), "doctorPayment", Map.of("amount", 50000)));
        messages.document("a").set(Map.of("senderID", "pat1", "localTimeStamp", new Date(1), "textMessage", "Hello doc"));
        messages.document("b").set(Map.of("senderID", "dr1", "localTimeStamp", new Date(2), "pdfURL", "https://app.example/files/r.pdf"));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        i.putExtra("chatRoomID", "old1");
        i.putExtra("patientName", "Old Patient");
        open(i, 3);
        assertEquals(-1, rv.getAdapter().getItemViewType(0));
        assertEquals(3, rv.getAdapter().getItemViewType(1));
        assertEquals(6, rv.getAdapter().getItemViewType(2));
        assertEquals("Hello doc", text(rv, 0, R.id.txt_left));

        send("See you tomorrow");
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("See you tomorrow", text(rv, 3, R.id.txt_right));
        QuerySnapshot stored = messages.whereEqualTo("textMessage", "See you tomorrow").get().getResult();
        assertEquals("pat1", stored.getDocuments().get(0).get("receiverID"));
        assertEquals("See you tomorrow", room.get().getResult().get("lastMessage.textMessage"));
    }
}
