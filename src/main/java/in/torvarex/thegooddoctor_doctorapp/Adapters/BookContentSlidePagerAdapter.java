/*
 * Feeds a view pager one fragment per book summary page, choosing the kind of fragment from the
 * page's data; updatePages swaps the whole page list and tells the pager to refresh its pages.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import in.torvarex.thegooddoctor_doctorapp.Fragments.BookCenterTextFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.CenterImageFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.FullscreenReadingFragment;
import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;

import java.util.ArrayList;

public class BookContentSlidePagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<BookSummaryPage> bookSummaryPages = new ArrayList<>();

    public BookContentSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Order matters: a page with a URL becomes an image page even if it is also centre-aligned.
     * Only pages without a URL are checked for centre alignment, and all the rest get the
     * full-screen reading fragment.
     */
    @Override
    public Fragment getItem(int position) {
        BookSummaryPage bookSummaryPage = bookSummaryPages.get(position);

        if(bookSummaryPage.hasUrl()) {
            return CenterImageFragment.newInstance(bookSummaryPage);
        }

        if(bookSummaryPage.isCenterAligned()) {
            return BookCenterTextFragment.newInstance(bookSummaryPage);
        }

        return FullscreenReadingFragment.newInstance(bookSummaryPage);
    }

    @Override
    public int getCount() {
        return bookSummaryPages.size();
    }

    public void updatePages(ArrayList<BookSummaryPage> bookSummaryPages) {
        this.bookSummaryPages = bookSummaryPages;
        notifyDataSetChanged();
    }
}
