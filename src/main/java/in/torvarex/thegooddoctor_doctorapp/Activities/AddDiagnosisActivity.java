/*
 * Lets the user enter or edit one diagnosis and returns it to the calling activity as the
 * "diagnosis" extra with RESULT_OK. onCreate prefills the input from an incoming "diagnosis" extra
 * and routes the submit button to onSubmit. onSubmit shows an alert and refocuses the field when
 * it is empty. Otherwise it logs an analytics event with the text, sets the result and finishes.
 * Up navigation goes back with no result set.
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

public class AddDiagnosisActivity extends BaseActivity {

    EditText title;
    /**
     * Starts empty and is filled only on submit; an incoming diagnosis goes straight into the text
     * field, not here.
     */
    String diagnosis = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diagnosis);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_add_diagnosis_activity);

        title = findViewById(R.id.input_diagnosis);
        if (getIntent().hasExtra("diagnosis")) {
            title.setText(getIntent().getStringExtra("diagnosis"));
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
        // Only an empty field fails this check; whitespace-only input is accepted.
        if (title.getText().length() == 0) {
            showBasicAlertDialog("Please add a diagnosis");
            title.requestFocus();
        } else {
            diagnosis = title.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("diagnosis", diagnosis);

            JSONObject eventParams = new JSONObject();
            try {
                eventParams.put("Diagnosis",diagnosis);
            } catch (JSONException e) {
            }

            AnalyticsEvents.sendAnalyticsEventWithObject(this, R.string.event_diagnosis_added, eventParams);
            // Setting the result before finish() is what delivers the "diagnosis" extra to the
            // caller.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
