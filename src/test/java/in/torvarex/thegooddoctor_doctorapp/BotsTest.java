package in.torvarex.thegooddoctor_doctorapp;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import in.torvarex.thegooddoctor_doctorapp.Activities.AssignBotActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BotsTest extends AppTestBase {

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a bottom tab of the main screen and waits until its list (id) has rows. */
    static RecyclerView openTab(MainActivity main, int tab, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(id);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private AssignBotActivity openAssign() throws Exception {
        signIn();
        MainActivity main = startMain();
        tap(openTab(main, R.id.tab_bots, R.id.recyclerView), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AssignBotActivity.class, intent).setup().get();
    }

    @Test
    public void botsTabListsTheDoctorsBots() throws Exception {
        signIn();
        MainActivity main = startMain();
        RecyclerView list = openTab(main, R.id.tab_bots, R.id.recyclerView);
        assertEquals("Bots", main.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Diabetes Care", text(row, R.id.row_title));
        assertEquals("Default price ₹500", text(row, R.id.row_detail));
        assertEquals("Blood Pressure Watch", text(list.getLayoutManager().findViewByPosition(1), R.id.row_title));
    }

    @Test
    public void tappingABotAssignsItAtItsDefaultPrice() throws Exception {
        AssignBotActivity assign = openAssign();
        assertEquals("Diabetes Care", text(assign.getWindow().getDecorView(), R.id.bot_name));
        RecyclerView reminders = assign.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) reminders.getLayoutManager()).getSpanCount());
        assertEquals(2, reminders.getAdapter().getItemCount());
        assertEquals(16, reminders.getAdapter().getItemViewType(1));
        assertEquals("500", text(assign.getWindow().getDecorView(), R.id.bot_price));

        ((EditText) assign.findViewById(R.id.bot_duration)).setText("30");
        assign.findViewById(R.id.assign).performClick();
        waitFor(() -> "Assign successful".equals(alert()));
        assertTrue(ShadowLog.getLogsForTag("MyBot").get(0).msg.contains("\"fee\":50000"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(assign.isFinishing());
    }

    @Test
    public void assignChecksDurationShowsServerErrorsAndTakesAPriceWithPaise() throws Exception {
        AssignBotActivity assign = openAssign();
        assign.findViewById(R.id.assign).performClick();
        assertEquals("Please enter the bot duration", alert());

        ((EditText) assign.findViewById(R.id.bot_duration)).setText("0");
        assign.findViewById(R.id.assign).performClick();
        waitFor(() -> "Error assigning bot: Please enter a valid duration".equals(alert()));
        assertTrue(!assign.isFinishing());

        ((EditText) assign.findViewById(R.id.bot_duration)).setText("30");
        ((EditText) assign.findViewById(R.id.bot_price)).setText("499.50");
        assign.findViewById(R.id.assign).performClick();
        waitFor(() -> "Assign successful".equals(alert()));
        assertTrue(ShadowLog.getLogsForTag("MyBot").stream().anyMatch(l -> l.msg.contains("\"fee\":49950")));
    }
}
