/*
 * Lets the user enter or edit one advice text and hands it back to the calling activity as the
 * "advice" extra with RESULT_OK. onCreate prefills the field from an incoming "advice" extra and
 * wires the submit button to onSubmit. onSubmit rejects an empty field with an alert, otherwise
 * logs an analytics event carrying the text and finishes. Up navigation just goes back without
 * setting a result, so the caller gets Android's default RESULT_CANCELED.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdviceActivity extends BaseActivity {

    EditText title;
    String mAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_advice);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_add_advice_activity);

        title = findViewById(R.id.input_advice);
        // Prefill happens only when the caller passes an existing advice, which lets the same
        // screen both add and edit.
        if (getIntent().hasExtra("advice")) {
            mAdvice = getIntent().getStringExtra("advice");
            title.setText(mAdvice);
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void onSubmit() {
        // Only a zero-length field is rejected; text made only of spaces passes and is returned as
        // advice.
        if (title.getText().length() == 0) {
            showBasicAlertDialog("Please add a advice");
            title.requestFocus();
        } else {
            mAdvice = title.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("advice", mAdvice);

            JSONObject eventParams = new JSONObject();
            try {
                eventParams.put("Advice",mAdvice);
            } catch (JSONException e) {
            }
            AnalyticsEvents.sendAnalyticsEventWithObject(this, R.string.event_advice_added, eventParams);
            // The result has to be set before finish() so the caller receives the "advice" extra.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
