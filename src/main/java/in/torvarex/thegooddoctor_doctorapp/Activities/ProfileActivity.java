/*
 * Shows the doctor profile stored by SharedPrefsHelper, without any network call. onCreate looks
 * up each view once and keeps it in a field. onResume fetches the stored Doctor again each time
 * the screen comes to the front and, if one exists, populateData fills every view. The menu's edit
 * item opens EditProfileActivity, and because this activity stays below it, onResume refreshes the
 * fields with any changes when the user returns.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.R;

public class ProfileActivity extends BaseActivity {

    Doctor mDoctor;

    /**
     * View references set in onCreate; populateData depends on them, and Android always runs
     * onCreate before onResume.
     */
    CircleImageView profilePic;
    TextView phone;
    TextView referral;
    TextView name;
    TextView email;
    TextView gender;
    TextView dob;
    TextView fee;
    TextView bio;
    TextView address;
    TextView education;
    TextView org;
    TextView registration;
    TextView businessName;
    TextView ifsc;
    TextView bankAccount;
    TextView beneficiary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_profile_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        profilePic = findViewById(R.id.profile_pic);
        phone = findViewById(R.id.phone);
        referral = findViewById(R.id.referral);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        gender = findViewById(R.id.gender);
        dob = findViewById(R.id.dob);
        fee = findViewById(R.id.fee);
        bio = findViewById(R.id.bio);
        address = findViewById(R.id.address);
        education = findViewById(R.id.education);
        registration = findViewById(R.id.registration);
        org = findViewById(R.id.org_type);
        businessName = findViewById(R.id.business_name);
        ifsc = findViewById(R.id.ifsc);
        bankAccount = findViewById(R.id.bank_account);
        beneficiary = findViewById(R.id.beneficiary);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back; returning true marks the event as handled.
        this.onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every resume, not once in onCreate, so changes saved elsewhere show up when
        // returning to this screen.
        mDoctor = SharedPrefsHelper.getInstance().getDoctor();
        // With no stored doctor, populateData is skipped and all views keep their layout defaults.
        if(mDoctor != null)
            populateData();
    }

    private void populateData(){

        // Compared case-insensitively, so "m" and "M" both count as male. Any other value,
        // including an empty one, shows "Female" with the female placeholder.
        if(mDoctor.getGender().toUpperCase().equals("M")){
            Glide.with(this)
                    .load(mDoctor.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.male_doctor)
                    .dontAnimate()
                    .into(profilePic);

            gender.setText("Male");
        } else {
            Glide.with(this)
                    .load(mDoctor.getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.female_doctor)
                    .dontAnimate()
                    .into(profilePic);

            gender.setText("Female");
        }
        phone.setText(mDoctor.getPhone());
        referral.setText(mDoctor.getReferralCode());
        name.setText(mDoctor.getFullName());
        email.setText(mDoctor.getEmail());
        dob.setText(mDoctor.getDob());
        // The value from getFees is divided by 100 before display, and the rupee symbol from
        // resources is placed in front.
        fee.setText(getResources().getString(R.string.symbol_rupee) + String.valueOf(mDoctor.getFees() / 100));
        bio.setText(mDoctor.getBio());
        address.setText(mDoctor.getAddress());
        education.setText(mDoctor.getEducation());
        registration.setText(mDoctor.getRegistration());
        org.setText(mDoctor.getOrgType());
        businessName.setText(mDoctor.getBusinessName());
        ifsc.setText(mDoctor.getIfsc());
        bankAccount.setText(mDoctor.getBankAccount());
        beneficiary.setText(mDoctor.getBeneficiary());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the profile menu, which contains the edit_profile item handled below.
        getMenuInflater().inflate(R.menu.fragment_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only edit_profile is handled here. startActivity does not finish this screen, so back
        // from the editor returns here and triggers onResume.
        if(item.getItemId() == R.id.edit_profile) {
            Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
            startActivity(intent);
        }
        // The superclass result is returned even after handling edit_profile, so the click is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
}
