/*
 * Tests the doctor's chat list in MainActivity under Robolectric, where rows come from two
 * sources. Backend rooms are created over HTTP with http, and Firestore rooms are written into
 * chatRooms with oldRoom. startMain launches MainActivity and waits until the list holds an exact
 * row count. The tests then check the merged order, what a tap starts, paging on scroll, and how a
 * push reorders rows and posts a notification.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatListTest extends AppTestBase {

    MainActivity main;

    /** A backend call as the signed-in doctor; a form makes it a POST. */
    static JSONObject http(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://app.example" + path).openConnection();
            // Setting doOutput makes HttpURLConnection send the form as a POST body. With a null
            // form the request stays a GET.
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // The whole response is read as UTF-8 and parsed as one JSON object. A network or
            // parse failure is rethrown unchecked, so loops and lambdas can call this without a
            // throws clause.
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean notified(String title, String text) {
        // Matches when any posted notification's title and text, joined into one string, equal
        // title + text. A missing extra becomes "null" in the concatenation instead of throwing.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> (title + text).equals("" + n.extras.get(Notification.EXTRA_TITLE) + n.extras.get(Notification.EXTRA_TEXT)));
    }

    static void oldRoom(String id, String name, Date time) {
        // Map.of maps cannot be changed, so the room is copied into a HashMap to allow the
        // optional lastMessage entry. With a null time the document has no lastMessage at all.
        Map<String, Object> room = new HashMap<>(Map.of("members", Map.of("dr1", true), "roomID", id, "patientName", name));
        if (time != null) room.put("lastMessage", Map.of("localTimeStamp", time));
        FirebaseFirestore.getInstance().collection("chatRooms").document(id).set(room);
    }

    private RecyclerView startMain(int rows) {
        // The instance is kept in main for the later shadowOf(main) checks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return waitForRows(rows);
    }

    private RecyclerView waitForRows(int rows) {
        // The null check comes first because the list may not be inflated when polling starts. The
        // count must match rows exactly, so any other size keeps it waiting.
        waitFor(() -> main.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == rows);
        return main.findViewById(R.id.recyclerView);
    }

    private static String titles(RecyclerView rv) {
        StringBuilder titles = new StringBuilder();
        // Every title is followed by a semicolon, so five rows give a string ending in ';', as the
        // assertions expect.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) titles.append(text(rv, i, R.id.row_title)).append(";");
        return titles.toString();
    }

    @Test
    public void firestoreRoomsAreMergedNewestFirstAndARowOpensItsRoom() throws Exception {
        signIn();
        oldRoom("old1", "Old Patient", new Date());
        oldRoom("old2", "No Message", null);
        // Five rows come from two Firestore rooms plus three backend rooms. The room stamped now
        // sorts first, and the room with no last message sorts last.
        RecyclerView rv = startMain(5);
        assertEquals("Old Patient;Priya Sharma;Ravi Kumar;Mohan Das;No Message;", titles(rv));
        assertEquals("1", text(rv, 2, R.id.row_badge));

        // A backend row passes integer roomId and patientId plus the patient name. A Firestore
        // row, row 0, passes only its document id as the string chatRoomID.
        tap(rv, 2);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(1, room.getIntExtra("roomId", 0));
        assertEquals(1, room.getIntExtra("patientId", 0));
        assertEquals("Ravi Kumar", room.getStringExtra("patientName"));
        tap(rv, 0);
        assertEquals("old1", shadowOf(main).getNextStartedActivity().getStringExtra("chatRoomID"));

        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Leaving for the patients tab and coming back rebuilds the home list. The same five-row
        // order afterwards shows that the merge repeats without adding rows.
        nav.setSelectedItemId(R.id.tab_patients);
        shadowOf(getMainLooper()).idle();
        nav.setSelectedItemId(R.id.tab_home);
        assertEquals("Old Patient;Priya Sharma;Ravi Kumar;Mohan Das;No Message;", titles(waitForRows(5)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        signIn();
        for (int patient = 4; patient <= 12; patient++) {
            int clinic = patient == 6 || patient == 8 || patient == 11 ? 2 : 1;
            http("/api/v1/chat/room/", "patient=" + patient + "&hospital=" + clinic);
        }
        oldRoom("old1", "Old Patient", new Date());
        // The three backend rooms from the first test, the nine made here and the Firestore room
        // give 13 rows in all, but only 11 appear before scrolling.
        RecyclerView rv = startMain(11);
        row(rv, 0, 300);
        // Scrolling far past the end triggers the next page, which brings the last two rows.
        rv.scrollBy(0, 5000);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aPushRaisesTheRoomToTheTopAndPostsANotification() throws Exception {
        signIn();
        oldRoom("old1", "Old Patient", new Date());
        RecyclerView rv = startMain(4);
        // A message from patient 3 moves that room to row 0 with a badge of 1. It also posts a
        // notification titled with the patient's name that carries the message text.
        OneSignal.handleNotificationReceived(new JSONObject(backend.patientMessage(3, "Itching again")));
        waitFor(() -> text(rv, 0, R.id.row_title).equals("Mohan Das"));
        assertEquals("1", text(rv, 0, R.id.row_badge));
        assertTrue(notified("Mohan Das", "Itching again"));

        JSONObject pdf = new JSONObject(backend.patientMessage(3, "report"));
        // With empty text and a pdf file type, the notification text becomes "PDF file" instead of
        // the message.
        pdf.getJSONObject("chat").put("text", "").put("file", "https://app.example/files/r.pdf").put("file_type", "pdf");
        OneSignal.handleNotificationReceived(pdf);
        assertTrue(notified("Mohan Das", "PDF file"));
        // A null payload is ignored, so the badge stays at 2, counting only the two real messages.
        OneSignal.handleNotificationReceived(null);
        assertEquals("2", text(rv, 0, R.id.row_badge));
    }
}
