/*
 * Shows one book summary page as a heading above a summary, with both rendered from HTML.
 * newInstance copies the page's two strings into the argument bundle, and onCreateView reads them
 * back under the same keys.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;
import in.torvarex.thegooddoctor_doctorapp.R;

/**
 * A book page with centred text. The page's heading and summary go into the arguments.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getString with a default returns "" when a key is absent or holds null, so a page
        // with a null heading still renders as empty text.
        View view = inflater.inflate(R.layout.fragment_book_center_text, container, false);
        ((TextView) view.findViewById(R.id.headingText)).setText(Html.fromHtml(getArguments().getString("subheading", "")));
        ((TextView) view.findViewById(R.id.summaryText)).setText(Html.fromHtml(getArguments().getString("subsummary", "")));
        return view;
    }
}
