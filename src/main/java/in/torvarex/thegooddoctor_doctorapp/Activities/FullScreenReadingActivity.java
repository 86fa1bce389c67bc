/*
 * Reads the book_summary.json asset into BookSummaryPage objects, one per element of
 * summary.content. It then gives the list to a pager adapter, which shows the pages as slides.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import in.torvarex.thegooddoctor_doctorapp.Adapters.BookContentSlidePagerAdapter;
import in.torvarex.thegooddoctor_doctorapp.Models.BookSummaryPage;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through the summary of the book in assets/book_summary.json.
 */
public class FullScreenReadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_reading);

        ArrayList<BookSummaryPage> pages = new ArrayList<>();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            String json = new Scanner(getAssets().open("book_summary.json"), "UTF-8").useDelimiter("\\A").next();
            JSONArray content = new JSONObject(json).getJSONObject("summary").getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                pages.add(new BookSummaryPage(content.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        BookContentSlidePagerAdapter adapter = new BookContentSlidePagerAdapter(getSupportFragmentManager());
        adapter.updatePages(pages);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
    }
}
