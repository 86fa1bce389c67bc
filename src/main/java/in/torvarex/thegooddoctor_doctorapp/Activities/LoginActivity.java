/*
 * Signs a doctor in by phone and password and moves on to MainActivity once the doctor's profile
 * is stored. On first launch it opens the walkthrough instead, and onResume continues once a
 * doctor is saved. If the walkthrough is done and a doctor is already saved, it skips the form
 * entirely. A login posts the normalised phone and password; a successful reply triggers a profile
 * fetch, whose result is parsed into a Doctor, saved in shared preferences and registered for
 * analytics before the next screen starts.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    private final static int PROFILE_REQUEST = 200;
    private static final int LOGIN_REQUEST = 100;
    private EditText mPhoneView;
    private EditText mPasswordView;
    /**
     * Set when onCreate starts the walkthrough, so that onResume, which runs again when the
     * walkthrough returns, knows to check for a saved doctor.
     */
    boolean walkthroughWasPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_login_activity);
        // Set up the login form.
        mPhoneView = findViewById(R.id.phone);
        mPasswordView = findViewById(R.id.password);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        findViewById(R.id.signup_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });

        findViewById(R.id.forgot_password_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        TextView tnc = findViewById(R.id.tnc_text);
        SpannableString spannableString = new SpannableString("I agree to the terms and conditions");
        // Underlines the last 20 characters, which are exactly "terms and conditions", so changing
        // the sentence means changing this count too.
        spannableString.setSpan(new UnderlineSpan(), spannableString.length() - 20, spannableString.length(), 0);
        tnc.setText(spannableString);
        tnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, TermsOfUseActivity.class));
            }
        });

        // LoginActivity is not finished here, so it resumes after the walkthrough and onResume
        // decides where to go next.
        if (!sharedPrefsHelper.isAppWalkthroughComplete()) {
            startActivity(new Intent(this, WalkthroughActivity.class));
            walkthroughWasPending = true;
        } else if (hasDoctorData()) {
            AnalyticsEvents.registerUser(this, SharedPrefsHelper.getInstance().getDoctor());
            startNextActivity();
        }
    }

    // After a pending walkthrough, continues to the main screen once a doctor is saved
    @Override
    protected void onResume() {
        super.onResume();
        // The flag keeps this check off for resumes that did not follow a walkthrough, because
        // onCreate already handled the saved-doctor case.
        if (walkthroughWasPending && hasDoctorData()) {
            AnalyticsEvents.registerUser(this, SharedPrefsHelper.getInstance().getDoctor());
            startNextActivity();
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid phone or password), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        mPhoneView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String phone = mPhoneView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        EditText focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            // The phone is checked after the password, so when both fail the phone field gets the
            // error and the focus.
            focusView = mPhoneView;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            focusView = mPhoneView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.setError("Invalid");
            focusView.requestFocus();
        } else {
            CheckBox checkBox = findViewById(R.id.tnc_checkbox);
            // The terms box is checked only after the fields pass, and an unchecked box stops the
            // request.
            if (!checkBox.isChecked()) {
                showBasicAlertDialog("Please agree to the terms and conditions to login");
                return;
            }
            hideSoftKeyboard();
            makeLoginRequest(checkIfNeedToAppend(phone), password);
        }
    }

    @Override
    public void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Normalises the phone to a +91 number. One already starting with +91 is kept, a leading 0 is
     * replaced, and anything else is prefixed. For example, "0" followed by 10 digits becomes
     * "+91" followed by those 10 digits.
     */
    private String checkIfNeedToAppend(String phone) {
        if (phone.startsWith("+91")){
            return phone;
        } else if (phone.startsWith("0")) {
            return "+91" + phone.substring(1);
        } else {
            return "+91" + phone;
        }
    }

    private boolean isPhoneValid(String phone) {
        // Measures the phone field's own text rather than the argument; the two hold the same
        // value when called from attemptLogin. At least 10 characters pass, so a 13-character +91
        // number is accepted too.
        return mPhoneView.length() >= 10;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    /**
     * The reply arrives in requestCompleted under LOGIN_REQUEST, and the progress dialog opened
     * here is closed there or in requestEndedWithError.
     */
    private void makeLoginRequest(String phone, String password) {
        Log.d("MyApp", "phone: " + phone);
        String postUrl = "https://app.example/api/gd_doctors/login/";
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        showProgressDialog("Logging in...");
        NetworkResourceUtil.makePostRequest(this, postUrl, LOGIN_REQUEST, this, params);
    }

    private void makeProfileRequest() {
        String fetchProfileUrl = "https://app.example/api/gd_doctors/profile/";
        showProgressDialog("Please wait...");
        NetworkResourceUtil.makeGetRequest(LoginActivity.this, fetchProfileUrl, PROFILE_REQUEST, this);
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        Log.d("MyApp", "requestCompleted. Code: " + requestCode + ", response: " + response);
        try {
            if (requestCode == LOGIN_REQUEST) {
                boolean result = false;
                hideProgressDialog();
                JSONObject responseObj = new JSONObject(response);
                // Terms acceptance is stored whenever the reply has a "success" key, whether its
                // value is true or false.
                if (responseObj.has("success")) {
                    result = responseObj.getBoolean("success");
                    sharedPrefsHelper.setTermsOfUseAccepted();
                }
                if (responseObj.has("error") && responseObj.getJSONObject("error").has("message")) {
                    showBasicAlertDialog("Error: " + responseObj.getJSONObject("error").getString("message"));
                }
                // Only a true success starts the profile fetch, which opens its own progress
                // dialog.
                if (result) {
                    makeProfileRequest();
                }
            } else if (requestCode == PROFILE_REQUEST) {
                hideProgressDialog();
                boolean profileSuccess = false;
                JSONObject responseObj = new JSONObject(response);
                // "data" is read before "success" is checked. A response without it (an error
                // reply) gives null, which saveProfileData does not save.
                JSONObject profileJsonObj = responseObj.optJSONObject("data");
                if (responseObj.has("success")) {
                    profileSuccess = responseObj.getBoolean("success");
                }
                if (responseObj.has("error") && responseObj.getJSONObject("error").has("message")) {
                    showBasicAlertDialog("Error: " + responseObj.getJSONObject("error").getString("message"));
                }
                // The next screen starts only when the reply reports success and a profile object
                // was saved; otherwise the doctor stays on this form.
                if (profileSuccess && saveProfileData(profileJsonObj)) {
                    startNextActivity();
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the progress dialog was already hidden at the
            // start of each branch.
            Log.d("MyApp", "Exception PROFILE_REQUEST");
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        Log.d("MyApp", "requestEndedWithError. Code: " + requestCode + ", error: " + error.getMessage());
        showBasicAlertDialog("Is your internet working?");
        hideProgressDialog();
    }

    @Override
    public void requestResponse(NetworkResponse response) {
    }


    /**
     * Parses the profile into a Doctor, saves it, and registers the saved copy with analytics.
     * Given null, it returns false without saving anything.
     */
    private boolean saveProfileData(JSONObject jsonObject) throws JSONException {
        Log.d("MyApp", "saveProfileData");
        if (jsonObject != null) {
            String doctorJson = jsonObject.toString();
            Gson gson = new Gson();
            Doctor doctor = gson.fromJson(doctorJson, Doctor.class);
            SharedPrefsHelper.getInstance().saveDoctor(doctor);
            AnalyticsEvents.registerFirstTimeMixpanelUser(this, SharedPrefsHelper.getInstance().getDoctor());
            return true;
        }
        return false;
    }

    private boolean hasDoctorData() {
        return SharedPrefsHelper.getInstance().hasDoctor();
    }

    private void startNextActivity() {
        Intent mainActivityIntent = new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task before MainActivity starts, so
        // pressing back does not return to this login screen.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
    }
}
