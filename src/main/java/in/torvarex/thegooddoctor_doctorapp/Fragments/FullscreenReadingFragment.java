/*
 * Shows one page of a book summary. newInstance copies the page's heading and summary into the
 * fragment arguments, and onCreateView reads them back. It renders the heading as HTML in a
 * TextView and the summary inside a justified, transparent WebView.
 */
package in.torvarex.thegooddoctor_doctorapp.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;
import in.torvarex.thegooddoctor_doctorapp.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FullscreenReadingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FullscreenReadingFragment extends Fragment {

    private  String subheading;


    public static FullscreenReadingFragment newInstance(BookSummaryPage page) {
        FullscreenReadingFragment fragment = new FullscreenReadingFragment();
        Bundle args = new Bundle();
        args.putString("subheading", page.getHeading());
        args.putString("subsummary", page.getSummary());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_fullscreen_reading, container, false);
        Bundle bundle = getArguments();
        // Missing keys fall back to empty strings, so a page without data renders blank.
        subheading = bundle.getString("subheading", "");
        String content = bundle.getString("subsummary", "");
        TextView lblSubHeading = view.findViewById(R.id.headingText);
        WebView subContent = view.findViewById(R.id.textContent);
        subContent.setVerticalScrollBarEnabled(false);
        // The summary is placed into the HTML as it is, so any markup it contains is rendered.
        subContent.loadData("<html><body><p style=\"font-size: 17px;\" align=\"justify\">" + content + "</p></body></html>", "text/html; charset=utf-8", "utf-8");
        subContent.getSettings();
        // Transparent, so the layout's background shows behind the text.
        subContent.setBackgroundColor(Color.TRANSPARENT);
        lblSubHeading.setText(Html.fromHtml(subheading));
        return view;
    }

}
