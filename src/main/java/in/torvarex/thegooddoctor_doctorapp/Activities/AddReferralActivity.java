/*
 * Lets the user enter or edit one referral as plain text. An existing referral passed as the
 * "referral" extra is shown for editing. Submit requires non-empty text, returns it under the same
 * extra with RESULT_OK and logs an analytics event carrying the text.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReferralActivity extends BaseActivity {
    EditText title;
    /**
     * Text from the intent when editing; replaced by the field text on submit.
     */
    String mReferral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_referral);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_add_referral_activity);

        title = findViewById(R.id.input_referral);
        if(getIntent().hasExtra("referral")){
            mReferral = getIntent().getStringExtra("referral");
            title.setText(mReferral);
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    private void onSubmit(){
        // Empty text shows an alert and returns focus to the field instead of closing.
        if(title.getText().length() == 0){
            showBasicAlertDialog("Please add a referral");
            title.requestFocus();
            return;
        }
        mReferral = title.getText().toString();
        Intent i = new Intent();
        i.putExtra("referral",mReferral);

        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("Referral", mReferral);
        } catch (JSONException e) {
            //do nothing
        }

        AnalyticsEvents.sendAnalyticsEventWithObject(this, R.string.event_referral_added, eventParams);
        setResult(Activity.RESULT_OK,i);
        finish();
    }
}
