/*
 * Loads the doctor saved in shared preferences into a form, lets them edit it, and posts the whole
 * form to the profile-update endpoint. populateData turns the Doctor into a Gson tree and fills
 * each EditText from the JSON key at the same index in keys. The same pairing builds the POST
 * parameters in saveProfile, so the two arrays act as one field map for reading and for writing.
 * On a successful reply, the doctor returned by the server replaces the stored one and the screen
 * closes. On any other reply the typed form stays as it is.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Toaster;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the stored doctor's fields and saves them on the server and in prefs. The fee is typed in
 * rupees and sent, like it is stored, times 100.
 */
public class EditProfileActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * Passed with the POST and handed back to the listener; requestCompleted does not check it,
     * since saveProfile makes the only request here.
     */
    private final int RC_UPDATE_PROFILE = 100;

    // Doctor JSON keys and the fields that edit them, in the same order
    private final String[] keys = {"first_name", "last_name", "email", "birth_date", "bio", "address", "education",
            "registration", "org_type", "business_name", "ifsc", "bank_account", "beneficiary"};
    /**
     * Index i here must edit keys[i]. Adding a field means appending to both arrays at the same
     * position. fieldIds must be at least as long as keys, or the loops throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] fieldIds = {R.id.input_first_name, R.id.input_last_name, R.id.input_email, R.id.input_dob,
            R.id.input_bio, R.id.input_address, R.id.input_education, R.id.input_registration, R.id.input_org_type,
            R.id.input_business_name, R.id.input_ifsc, R.id.input_bank_account, R.id.input_beneficiary};

    Doctor mDoctor;
    EditText fee;
    RadioButton maleRadio, femaleRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fee = findViewById(R.id.input_fee);
        maleRadio = findViewById(R.id.male_radio);
        femaleRadio = findViewById(R.id.female_radio);

        // With no stored doctor the form stays blank and neither radio is checked, but saving
        // still posts whatever is typed.
        mDoctor = sharedPrefsHelper.getDoctor();
        if (mDoctor != null) {
            populateData();
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void populateData() {
        // Going through the Gson tree lets one loop read every field by its serialized name; a key
        // the JSON lacks, or a JSON null, shows as an empty field.
        JsonObject json = new Gson().toJsonTree(mDoctor).getAsJsonObject();
        for (int i = 0; i < keys.length; i++) {
            JsonElement value = json.get(keys[i]);
            ((EditText) findViewById(fieldIds[i])).setText(value == null || value.isJsonNull() ? "" : value.getAsString());
        }
        // Fees are stored times 100 and divided as integers, so 50000 shows as 500 and 50050 also
        // shows as 500.
        fee.setText(String.valueOf(mDoctor.getFees() / 100));
        // Same rule as ProfileActivity: "m" is male, anything else female
        if (mDoctor.getGender() != null && mDoctor.getGender().toUpperCase().equals("M")) {
            maleRadio.setChecked(true);
        } else {
            femaleRadio.setChecked(true);
        }
    }

    private void saveProfile() {
        int fees;
        try {
            // Empty or non-numeric text throws NumberFormatException and stops the save before any
            // request; a typed 500 is sent as 50000.
            fees = Integer.parseInt(fee.getText().toString().trim()) * 100;
        } catch (NumberFormatException e) {
            fee.setError("Required");
            showBasicAlertDialog("Please enter your consultation fee");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            // Every field is sent, empty ones included, so the server always receives the full
            // form.
            params.put(keys[i], ((EditText) findViewById(fieldIds[i])).getText().toString());
        }
        params.put("fees", String.valueOf(fees));
        // If the male radio is not checked, including when neither radio is, "f" is sent.
        params.put("gender", maleRadio.isChecked() ? "m" : "f");
        showProgressDialog("Saving...");
        NetworkResourceUtil.makePostRequest(this,
                NetworkResourceUtil.NetworkAPI.serverAddress + NetworkResourceUtil.NetworkAPI.doctorProfileUpdateAPI,
                RC_UPDATE_PROFILE, this, params);
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        // Hidden first so the progress dialog closes on every reply; a body that is not JSON is
        // only logged, and no message appears on screen.
        hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                // The server's copy of the doctor, not the typed values, is what gets saved
                // locally.
                mDoctor = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), Doctor.class);
                sharedPrefsHelper.saveDoctor(mDoctor);
                Toaster.shortToast("Profile updated");
                finish();
            } else if (jsonObject.has("error") && jsonObject.getJSONObject("error").has("message")) {
                showBasicAlertDialog("Error: " + jsonObject.getJSONObject("error").getString("message"));
            } else {
                showBasicAlertDialog("Error updating profile");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        hideProgressDialog();
        showBasicAlertDialog("Error updating profile. Please check your network.");
    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }
}
