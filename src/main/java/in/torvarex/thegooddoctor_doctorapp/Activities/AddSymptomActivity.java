/*
 * Lets the user enter or edit one symptom. A ConsultSymptom passed as the "symptom" extra is shown
 * for editing. Submit requires non-empty text, stores it in the symptom, logs its JSON to
 * analytics and returns it under the same extra with RESULT_OK.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultSymptom;
import in.torvarex.thegooddoctor_doctorapp.R;

public class AddSymptomActivity extends BaseActivity {
    EditText title;
    ConsultSymptom mSymptom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_symptom);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_add_symptom_activity);

        title = findViewById(R.id.input_symptom);

        // A new symptom for adding. When one is passed in, that object is edited instead, so any
        // other fields it carries go back with it.
        mSymptom = new ConsultSymptom();
        if(getIntent().hasExtra("symptom")){
            mSymptom = (ConsultSymptom) getIntent().getSerializableExtra("symptom");
            title.setText(mSymptom.getSymptom());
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
            showBasicAlertDialog("Please add a symptom");
            title.requestFocus();
            return;
        }
        mSymptom.setSymptom(title.getText().toString());
        Intent i = new Intent();
        i.putExtra("symptom",mSymptom);
        AnalyticsEvents.sendAnalyticsEventWithObject(this, R.string.event_symptom_added, mSymptom.getJSON());
        setResult(Activity.RESULT_OK,i);
        finish();
    }
}
