/*
 * Fetches a PDF into the app cache on a background thread, then, on the UI thread, renders each
 * page with PdfRenderer into an ImageView added to the pages layout. The Share and Done buttons
 * stay hidden unless the caller passes showBtns as true. Share passes the original URL, not the
 * downloaded file.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.FileDownloader;

import java.io.File;

/**
 * Downloads the PDF of extra "pdfUrl" off the main thread and shows its pages. With "showBtns"
 * (the prescribing doctor) it offers sharing the PDF's link and Done.
 */
public class ViewPdfActivity extends BaseActivity {

    String pdfUrl;
    File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pdfUrl = getIntent().getStringExtra("pdfUrl");
        findViewById(R.id.buttons).setVisibility(getIntent().getBooleanExtra("showBtns", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnOtherApps(pdfUrl);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pdfFile = new File(getCacheDir(), "view.pdf");
        // The same cache name is used on every open, so the old file is removed first and the
        // renderer sees only what this download writes.
        pdfFile.delete();
        showProgressDialog("Loading...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileDownloader.downloadFile(pdfUrl, pdfFile);
                // Rendering touches views, so it is posted to the UI thread once downloadFile
                // returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPdf();
                    }
                });
            }
        }).start();
    }

    private void showPdf() {
        hideProgressDialog();
        LinearLayout pages = findViewById(R.id.pages);
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Page sizes are in points, and doubling them sharpens the image, so a 612 by 792
                // page becomes a 1224 by 1584 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                // A new ARGB_8888 bitmap starts transparent, so white is filled in first as the
                // page background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pages.addView(imageView);
            }
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            showBasicAlertDialog("Unable to open the PDF");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
