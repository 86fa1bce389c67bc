/*
 * Shows one book page as a single image that Glide loads from the page's image URL. newInstance
 * stores that URL and the page's ad link in the arguments, and onCreateView reads only the URL
 * back.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;
import in.torvarex.thegooddoctor_doctorapp.R;

/**
 * A book page that is a full-page image, shown centred. The page's image and ad links go into the
 * arguments.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_center_image, container, false);
        // The book_page drawable stays in the view until the image has loaded.
        Glide.with(this).load(getArguments().getString("url")).placeholder(R.drawable.book_page)
                .into((ImageView) view.findViewById(R.id.img));
        return view;
    }
}
