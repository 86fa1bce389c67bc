/*
 * Shows one patient's details on a screen with a header and three tabs. onCreate reads patientId
 * from the launching intent, then sends a GET for that patient through NetworkResourceUtil with
 * this activity as the listener. When the JSON arrives, requestCompleted parses it into mPatient
 * and updatePatientInfo fills the photo, name and age/gender views. The ViewPager is set up right
 * away from the same patientId. So the tab fragments load on their own while the header stays at
 * its layout defaults until the response comes in.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import in.torvarex.thegooddoctor_doctorapp.Fragments.PatientBotResponsesFragment;
import in.torvarex.thegooddoctor_doctorapp.Fragments.PatientDocumentListFragment;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDetailActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    Patient mPatient;

    /**
     * Request code sent with the GET and compared in the callbacks, so only the patient-details
     * response is parsed or logged here.
     */
    private final static int RC_FETCH_PATIENT = 100;

    int patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_patient_detail_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When the extra is absent, patientId becomes 0, and that value is used for both the
        // request URL and every tab fragment.
        patientId = getIntent().getIntExtra("patientId", 0);

        // The result comes back later through requestCompleted or requestEndedWithError, not as a
        // return value, so nothing after this line can rely on mPatient.
        loadPatientInfo();

        // The pager does not wait for the fetch because the fragments only need patientId, not the
        // parsed Patient.
        PatientDetailActivity.TabsPagerAdapter tabsPagerAdapter = new PatientDetailActivity.TabsPagerAdapter(getSupportFragmentManager());

        ViewPager pager = findViewById(R.id.pager);

        pager.setAdapter(tabsPagerAdapter);

    }

    private void loadPatientInfo() {
        // The path comes from patientDetailsAPI(patientId) and is appended to the fixed base URL.
        NetworkResourceUtil.makeGetRequest(
                PatientDetailActivity.this,
                "https://api.clinic.example" + NetworkResourceUtil.NetworkAPI.patientDetailsAPI(patientId),
                RC_FETCH_PATIENT,
                this
        );
    }

    /**
     * Must run only after mPatient is set, which is why requestCompleted calls it right after a
     * successful parse. The placeholder is female only for gender "f"; any other value gets the
     * male image.
     */
    private void updatePatientInfo(){
        if(mPatient.getGender().equals("f")) {
            Glide.with(this)
                    .load(mPatient.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.female_patient)
                    .into(((ImageView)findViewById(R.id.profile_pic)));
        }
        else{
            Glide.with(this)
                    .load(mPatient.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.male_patient)
                    .into(((ImageView)findViewById(R.id.profile_pic)));
        }

        ((TextView)findViewById(R.id.name)).setText(mPatient.getFullName());

        // Worked example: gender "m" and age "34" display "Male, 34". An unrecognised gender
        // leaves gender empty, so only "34" is shown. If both are empty the text is blank.
        String age = UserUtils.getAge(mPatient.getDob());
        String gender = "";

        if(mPatient.getGender().equals("m")) gender = "Male";
        else if(mPatient.getGender().equals("f")) gender = "Female";

        // The comma separator is added only when both parts are non-empty, which avoids a leading
        // or trailing ", ".
        if (age.length() > 0 && gender.length() > 0){
            ((TextView)findViewById(R.id.age_and_gender)).setText(gender + ", " + age);
        } else {
            ((TextView)findViewById(R.id.age_and_gender)).setText(gender + age);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back and returns to whatever screen launched this one;
        // returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        // The whole response body is logged before parsing.
        Log.d("MyAppPatient", "Response: " + response);
        if(requestCode == RC_FETCH_PATIENT) {
            try {
                // If the JSON is malformed, the exception is printed and updatePatientInfo is
                // skipped, so the header keeps its defaults.
                mPatient = JsonToModelParsers.parsePatientObject(new JSONObject(response));
                updatePatientInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        if(requestCode == RC_FETCH_PATIENT) {
            // networkResponse is present only when the server actually replied. Otherwise, as with
            // a timeout or no connection, only the fixed message is logged. In both cases the
            // screen is left unchanged.
            if (error != null && error.networkResponse != null) {
                Log.d("MyAppPatient", "Response code: " + error.networkResponse.statusCode);
            } else {
                Log.d("MyAppPatient", "Error is null");
            }
        }
    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }

    /**
     * Declared as an inner class, not static, so getItem can read the activity's patientId and
     * pass the activity to the fragment factories.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Tab 0 lists documents, and tab 1 asks for bot responses with the "feed" filter. Tab
            // 2 passes null instead. getCount limits positions to 0–2, so the final else is not
            // reached by the pager.
            if(index == 0) return PatientDocumentListFragment.getInstance(PatientDetailActivity.this, patientId);
            else if(index == 1) return PatientBotResponsesFragment.getInstance(PatientDetailActivity.this, patientId, "feed");
            else if(index == 2) return PatientBotResponsesFragment.getInstance(PatientDetailActivity.this, patientId, null);
            else return PatientBotResponsesFragment.getInstance(PatientDetailActivity.this, patientId, null);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same index order as getItem.
            if(position == 0) return "Medical Records";
            else if(position == 1) return "Bot Feed";
            else if(position == 2) return "Medical History";
            return "TAB " + (position + 1);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

}
