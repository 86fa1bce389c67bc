package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;

/**
 * Placeholder for a book page that is a full-page image; its view is still to be written. The
 * page's image and ad links go into the arguments.
 */
public class CenterImageFragment extends Fragment {

    public static Fragment newInstance(BookSummaryPage page) {
        CenterImageFragment fragment = new CenterImageFragment();
        Bundle args = new Bundle();
        args.putString("url", page.getImgUrl());
        args.putString("ad", page.getAdUrl());
        fragment.setArguments(args);
        return fragment;
    }
}
