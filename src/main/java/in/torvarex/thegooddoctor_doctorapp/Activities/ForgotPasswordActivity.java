/*
 * Resets a doctor's password with two requests to the same forgot-password endpoint; otpSent
 * tracks the stage and the request code tells the replies apart. The first submit checks for a
 * ten-digit number and asks for an OTP. A successful reply stores the server's secret, locks the
 * phone field and reveals the OTP and password inputs. The next submit checks those inputs and
 * posts the phone, OTP, secret and new password. A success reply then hands the server's message
 * to showAlertDialogAndFinishActivity.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-stage password reset, as in signup. The first submit sends the phone number and receives a
 * secret. The next submit posts the OTP, the secret and the new password.
 */
public class ForgotPasswordActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * Request codes come back in requestCompleted so the OTP reply can be told from the reset
     * reply.
     */
    final int REQUEST_OTP = 100;
    final int RESET_PASSWORD = 200;

    EditText phoneEditText, otpEditText, passwordEditText, confirmPasswordEditText;
    LinearLayout resetLayout;

    String secret;
    /**
     * Set only after an OTP reply succeeds, so a failed request leaves the button in its
     * phone-checking stage.
     */
    boolean otpSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        phoneEditText = findViewById(R.id.input_phone);
        otpEditText = findViewById(R.id.input_otp);
        passwordEditText = findViewById(R.id.input_password);
        confirmPasswordEditText = findViewById(R.id.input_confirm_password);
        resetLayout = findViewById(R.id.input_layout_reset);
        resetLayout.setVisibility(View.GONE);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEditText.getText().toString();
                if (otpSent) {
                    resetPassword();
                } else if (TextUtils.isDigitsOnly(phone) && phone.length() == 10) {
                    requestOTP();
                } else {
                    phoneEditText.setError("Invalid Number");
                }
            }
        });
    }

    private String getUrl() {
        return NetworkResourceUtil.NetworkAPI.serverAddress + NetworkResourceUtil.NetworkAPI.doctorForgotPasswordAPI;
    }

    private void requestOTP() {
        HashMap<String, String> params = new HashMap<>();
        // A typed 10-digit number is sent as "+91" followed by those digits.
        params.put("phone", "+91" + phoneEditText.getText().toString());
        showProgressDialog("Sending OTP...");
        NetworkResourceUtil.makePostRequest(this, getUrl(), REQUEST_OTP, this, params);
    }

    private void resetPassword() {
        String otp = otpEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (otp.length() == 0) {
            showBasicAlertDialog("Please enter the otp received on the phone");
            otpEditText.setError("Required");
            return;
        }
        // Lengths count chars, so seven characters are rejected and eight pass.
        if (password.length() < 8) {
            showBasicAlertDialog("Password too small");
            passwordEditText.setError("Password too small");
            return;
        }
        if (!password.equals(confirmPasswordEditText.getText().toString())) {
            showBasicAlertDialog("Passwords do not match");
            confirmPasswordEditText.setError("Passwords do not match");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The phone is read again here, but it matches the OTP request because the field was
        // disabled when the secret arrived.
        params.put("phone", "+91" + phoneEditText.getText().toString());
        params.put("otp", otp);
        params.put("secret", secret);
        params.put("password", password);
        showProgressDialog("Please wait...");
        NetworkResourceUtil.makePostRequest(this, getUrl(), RESET_PASSWORD, this, params);
    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        hideProgressDialog();
        try {
            JSONObject responseObj = new JSONObject(response);
            // optBoolean treats a missing or non-boolean success as false; a reply with success
            // false and no error key shows nothing.
            if (responseObj.optBoolean("success") && responseObj.has("data")) {
                JSONObject data = responseObj.getJSONObject("data");
                if (requestCode == REQUEST_OTP) {
                    // This secret is kept in the field and posted back with the reset request.
                    secret = data.getString("secret");
                    phoneEditText.setEnabled(false);
                    resetLayout.setVisibility(View.VISIBLE);
                    otpSent = true;
                } else {
                    // Reached only for RESET_PASSWORD, since REQUEST_OTP is handled above.
                    showAlertDialogAndFinishActivity(data.getString("message"));
                }
            } else if (responseObj.has("error")) {
                showBasicAlertDialog("Error: " + responseObj.getJSONObject("error").optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        hideProgressDialog();
        showBasicAlertDialog("Is your internet working?");
    }

    @Override
    public void requestStarted() {
    }

    @Override
    public void requestResponse(NetworkResponse response) {
    }
}
