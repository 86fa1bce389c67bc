/*
 * Collects a test name and reason from the user and hands them back to the calling screen as a
 * ConsultTest. When the launching intent carries a "test" extra, that object is edited instead of
 * a new one, so its other fields travel back unchanged. Submitting requires a name and returns the
 * object under the same "test" key with RESULT_OK.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultTest;
import in.torvarex.thegooddoctor_doctorapp.R;

public class AddTestActivity extends BaseActivity {

    AutoCompleteTextView testName;
    EditText testReason;
    /**
     * Starts as a fresh ConsultTest and is replaced by the incoming one when editing;
     * onSubmitPressed writes both inputs into whichever object it holds.
     */
    ConsultTest mTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_add_test_activity);

        testName = findViewById(R.id.input_test_name);
        testReason = findViewById(R.id.input_test_reason);

        mTest = new ConsultTest();

        if (getIntent().hasExtra("test")){
            mTest = (ConsultTest) getIntent().getSerializableExtra("test");
            testName.setText(mTest.getMtest());
            testReason.setText(mTest.getReason());
        }


        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }


    private void onSubmitPressed() {
        // Only the name is required; an empty reason is accepted and stored as an empty string.
        if (testName.getText().length() == 0){
            showBasicAlertDialog("Please add the name of the test");
            testName.requestFocus();
            return;
        }

        mTest.setMtest(testName.getText().toString());
        mTest.setReason(testReason.getText().toString());


        Intent intent = new Intent();
        intent.putExtra("test", mTest);

        AnalyticsEvents.sendAnalyticsEventWithObject(this, R.string.event_test_added, mTest.getJSON());
        // The caller gets the test only because setResult runs before finish; leaving by back or
        // Up ends the screen without this result.
        setResult(RESULT_OK, intent);
        finish();
    }

}
