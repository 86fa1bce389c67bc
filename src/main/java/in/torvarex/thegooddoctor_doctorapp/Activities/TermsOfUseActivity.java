/*
 * Shows the bundled service agreement in a WebView, with agree and disagree buttons only when the
 * launching intent passes showButtons as true. Agree records acceptance in shared preferences and
 * closes the screen. Disagree signs out of Firebase, clears the stored data and restarts at
 * LoginActivity in a new task.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.firebase.auth.FirebaseAuth;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.R;

public class TermsOfUseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/service_agreement.html");

        RelativeLayout btnContainer = findViewById(R.id.btns_container);
        // A missing extra and a false value both hide the buttons. INVISIBLE keeps their space in
        // the layout.
        if(getIntent().hasExtra("showButtons") && getIntent().getBooleanExtra("showButtons", false)) {
            btnContainer.setVisibility(View.VISIBLE);
        }else {
            btnContainer.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendAnalyticsEvent(TermsOfUseActivity.this, R.string.event_terms_of_use_accepted);
                // Acceptance is stored before finish, so whichever screen opened this one can read
                // it on return.
                sharedPrefsHelper.setTermsOfUseAccepted();
                finish();
            }
        });
        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendAnalyticsEvent(TermsOfUseActivity.this, R.string.event_terms_of_use_denied);
                // The sign-out and data wipe come first, so the login screen starts with no
                // session.
                FirebaseAuth.getInstance().signOut();
                sharedPrefsHelper.clearAllData();
                Intent intent = new Intent(TermsOfUseActivity.this, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK drops the existing activities, so Back cannot return to
                // signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
