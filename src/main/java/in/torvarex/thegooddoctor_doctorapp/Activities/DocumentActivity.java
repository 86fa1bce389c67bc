/*
 * Shows one patient document taken from the "document" extra, which must be present. Header texts
 * go through setText, which hides a row whose text is empty. The date comes from the document
 * date, or from the created-on time when that does not parse. Each attached file becomes one row,
 * and a tap routes by the file's isPdf flag.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.DocumentFile;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.RecyclerItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One patient document (extra "document"): its title, date, notes and review notes, and its files.
 * Tapping a file shows the image, or opens a PDF in ViewPdfActivity.
 */
public class DocumentActivity extends BaseActivity {

    PatientDocument mDocument;
    ArrayList<ViewModel> mViewModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDocument = (PatientDocument) getIntent().getSerializableExtra("document");
        getSupportActionBar().setTitle(mDocument.getDocumentCode());
        ((TextView) findViewById(R.id.title)).setText(mDocument.getTitle());
        // documentDate is tried first; if it parses to null, createdOn is parsed as a date-time.
        // If both are null, the date row is hidden.
        Date date = UserUtils.parseDateString(mDocument.getDocumentDate());
        if (date == null) date = UserUtils.parseDateTimeString(mDocument.getCreatedOn());
        // "d MMM yyyy" gives the day without a leading zero and a short month name; Locale.US
        // keeps the month in English on any device locale.
        setText(R.id.date, date == null ? null : new SimpleDateFormat("d MMM yyyy", Locale.US).format(date));
        setText(R.id.notes, mDocument.getNotes());
        // The "Review: " prefix is added only when there are notes, so an empty review hides the
        // row instead of showing a bare label.
        setText(R.id.review_notes, TextUtils.isEmpty(mDocument.getReviewNotes()) ? null : "Review: " + mDocument.getReviewNotes());

        // A null file list leaves the list empty, with no rows.
        if (mDocument.getDocuments() != null) {
            for (DocumentFile file : mDocument.getDocuments()) {
                ViewModel viewModel = new ViewModel();
                viewModel.setViewAsDocumentFile(file);
                mViewModels.add(viewModel);
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewAdapter(this, mViewModels));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap outside any row, or an out-of-range position, is ignored before get().
                if (position < 0 || position >= mViewModels.size()) return;
                openFile(mViewModels.get(position).getDocumentFile());
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Empty or null text sets GONE, so the row takes no space instead of leaving a gap.
     */
    private void setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void openFile(DocumentFile file) {
        if (file.isPdf()) {
            Intent intent = new Intent(this, ViewPdfActivity.class);
            // ViewPdfActivity receives the file's URL under the "pdfUrl" extra.
            intent.putExtra("pdfUrl", file.getDocument());
            startActivity(intent);
        } else {
            // Images are shown in a plain dialog; setAdjustViewBounds keeps the image's aspect
            // ratio, and Glide shows the sand_clock drawable while loading.
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            Glide.with(this).load(file.getDocument()).placeholder(R.drawable.sand_clock).into(imageView);
            new AlertDialog.Builder(this).setView(imageView).setPositiveButton("OK", null).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
