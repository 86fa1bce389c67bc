package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;

/**
 * Placeholder for a book page with centred text; its view is still to be written. The page's
 * heading and summary go into the arguments.
 */
public class BookCenterTextFragment extends Fragment {

    public static Fragment newInstance(BookSummaryPage page) {
        BookCenterTextFragment fragment = new BookCenterTextFragment();
        Bundle args = new Bundle();
        args.putString("subheading", page.getHeading());
        args.putString("subsummary", page.getSummary());
        fragment.setArguments(args);
        return fragment;
    }
}
