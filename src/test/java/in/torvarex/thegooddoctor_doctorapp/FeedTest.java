/*
 * Tests the Feed tab of MainActivity, reached with startMain and openTab from BotsTest. The list
 * must mix patient reports and bot answers newest first. An account without patients must show an
 * empty message with a share button. The book strip must open FullScreenReadingActivity, whose
 * pager holds the book's pages as different fragment types.
 */
package in.torvarex.thegooddoctor_doctorapp;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.torvarex.thegooddoctor_doctorapp.Activities.DocumentActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.FullScreenReadingActivity;
import in.torvarex.thegooddoctor_doctorapp.Activities.MainActivity;
import in.torvarex.thegooddoctor_doctorapp.Fragments.BookCenterTextFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.CenterImageFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.FullscreenReadingFragment;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;

import static android.os.Looper.getMainLooper;
import static in.torvarex.thegooddoctor_doctorapp.BotsTest.openTab;
import static in.torvarex.thegooddoctor_doctorapp.BotsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTestBase {

    static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper runs the layout pass that creates the row
        // view. findViewByPosition returns null for positions that are not laid out.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void feedTabMergesReportsAndBotResponsesNewestFirst() throws Exception {
        signIn();
        MainActivity main = startMain();
        RecyclerView feed = openTab(main, R.id.tab_feed, R.id.recyclerView);
        assertEquals("Feed", main.getSupportActionBar().getTitle());
        // The expected order is row 0 a report, rows 1 and 2 bot answers with question, answer and
        // patient name, and row 3 an older report.
        assertEquals("Blood pressure", text(row(feed, 0), R.id.title));
        assertEquals("Did you take your medicines today?", text(row(feed, 1), R.id.feed_message_tile));
        assertEquals("Yes", text(row(feed, 1), R.id.feed_message_property));
        assertEquals("Ravi Kumar", text(row(feed, 1), R.id.patient_name));
        assertEquals("110", text(row(feed, 2), R.id.feed_message_property));
        assertEquals("Complete Blood Count", text(row(feed, 3), R.id.title));

        // Tapping a report starts DocumentActivity with the PatientDocument serialized under the
        // "document" extra.
        tap(feed, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Complete Blood Count", ((PatientDocument) open.getSerializableExtra("document")).getTitle());
    }

    @Test
    public void emptyFeedEndsLoadingAndShowsTheShareButton() throws Exception {
        signIn();
        backend.signIn("9811122233"); // dr3, with no patients
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_feed);
        // Idling commits the tab's fragment change, so frame_layout holds the feed fragment that
        // is read next.
        shadowOf(getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
        // Loading ends when the animation view is hidden. Then the empty text and the share
        // button, submit, must show.
        waitFor(() -> tab.findViewById(R.id.animation_view).getVisibility() == View.GONE);
        assertEquals("No updates from your patients yet", text(tab, R.id.empty_text_view));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void bookStripOpensTheReaderWithItsPages() throws Exception {
        signIn();
        MainActivity main = startMain();
        tap(openTab(main, R.id.tab_feed, R.id.book_view), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        FullScreenReadingActivity reader = Robolectric.buildActivity(FullScreenReadingActivity.class, open).setup().get();
        ViewPager pager = reader.findViewById(R.id.pager);
        // The reader's pager holds four pages for this book.
        assertEquals(4, pager.getAdapter().getCount());

        // instantiateItem returns the page's fragment. The text page at 0 must carry the title and
        // author, and page 1 must be a reading fragment.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(page instanceof BookCenterTextFragment);
        assertEquals("Being Mortal", text(page.getView(), R.id.headingText));
        assertEquals("Atul Gawande", text(page.getView(), R.id.summaryText));
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof FullscreenReadingFragment);
        // Moving to page 2 and idling lets the pager attach that page, so its fragment has a view
        // to check.
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        assertTrue(page instanceof CenterImageFragment);
        assertTrue(page.getView().findViewById(R.id.img) instanceof ImageView);
    }
}
