/*
 * Runs a two-step doctor signup against one register endpoint. The first submit, given a valid
 * 10-digit phone, posts the number tagged REQUEST_OTP. A successful reply carries data.secret: the
 * screen stores it, locks the phone field, shows the OTP and profile fields, sets otpSent and
 * starts a 60-second resend countdown. The next submit checks the fields with fetchValuesFromView
 * and posts them tagged SIGNUP_USER, as multipart when a photo is held. Both replies return
 * through requestCompleted or requestEndedWithError, routed by tag. The sendSMS flag gates OTP
 * requests: it is cleared when one is sent and set again on failure or when the countdown ends.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.DataPart;
import in.torvarex.thegooddoctor_doctorapp.Utils.ImageHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity
    implements View.OnClickListener, NetworkResourceUtil.NetworkRequestResponseListener, DatePickerDialog.OnDateSetListener{

    /**
     * Request codes for the camera capture and gallery pick results, matched in onActivityResult,
     * and for the camera permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA= 1;
    private static final int SELECT_FILE=2;
    private static final int REQUEST_CAMERA_PERMISSION = 5;

    LinearLayout    imageLayout, otpLayout, nameLayout,
            genderLayout, dobLayout, addressLayout,
            aadharLayout, referralLayout,
            passwordLayout, confirmPasswordLayout;

    EditText providerFirstName, providerLastName,
            phoneEditText, dobEditText,
            referralEditText, addressEditText,
            aadharEditText, otpEditText,
            passwordEditText, confirmPasswordEditText;

    RadioGroup genderRadioGroup;
    RadioButton maleRadio, femaleRadio;
    ImageView img;
    Button submit;
    TextView resendOTP;
    private RelativeLayout mContainerView;

    /**
     * Holds the bytes of the chosen photo and is null until onActivityResult fills it. saveUser
     * sends multipart only when it is non-null and non-empty.
     */
    private byte[] imageData;

    /**
     * Each request carries one of these tags, and the network callbacks receive it back so they
     * can tell the OTP reply from the signup reply.
     */
    final int SIGNUP_USER = 100;
    final int REQUEST_OTP = 200;

    /**
     * Comes from data.secret in a successful OTP reply and goes back with the OTP in the signup
     * request.
     */
    String secret;

    /**
     * Filled by fetchValuesFromView. getSignupParams reads them, so it may only run after that
     * method has returned true.
     */
    private String firstName, lastName, dob, referral,
            address, aadhar, gender;
    private String otp, password, confirmPassword;
    /**
     * otpSent switches the submit button from requesting an OTP to signing up. sendSMS is false
     * while an OTP request is pending or the countdown runs, and it blocks further OTP requests.
     */
    boolean otpSent = false;
    boolean sendSMS = true;
    /**
     * Stays null until the first successful OTP reply, which is why onDestroy checks it before
     * cancelling.
     */
    CountDownTimer resendOTPCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_signup_activity);
        setupViewVariables();
        // hideLayout does not touch the phone field or the submit button, so at first only those
        // two remain visible.
        hideLayout();
        setupListeners();

    }

    @Override
    protected void onDestroy() {
        // The countdown holds this screen's views, so it ends with the screen.
        if (resendOTPCountDown != null) resendOTPCountDown.cancel();
        super.onDestroy();
    }

    private void setupViewVariables() {
        imageLayout = findViewById(R.id.input_layout_image);
        otpLayout = findViewById(R.id.input_layout_otp);
        nameLayout = findViewById(R.id.input_layout_name);
        genderLayout = findViewById(R.id.input_layout_gender);
        dobLayout  = findViewById(R.id.input_layout_dob);
        addressLayout = findViewById(R.id.input_layout_address);
        aadharLayout = findViewById(R.id.input_layout_aadhar);
        referralLayout = findViewById(R.id.input_layout_referral);
        passwordLayout = findViewById(R.id.input_layout_password);
        confirmPasswordLayout = findViewById(R.id.input_layout_confirm_password);

        otpEditText = findViewById(R.id.input_otp);
        providerFirstName = findViewById(R.id.input_first_name);
        providerLastName = findViewById(R.id.input_last_name);
        phoneEditText = findViewById(R.id.input_phone);
        // This is the same view id as genderLayout, so genderLayout and genderRadioGroup refer to
        // one view.
        genderRadioGroup = findViewById(R.id.input_layout_gender);
        maleRadio = findViewById(R.id.male_radio);
        femaleRadio = findViewById(R.id.female_radio);
        dobEditText = findViewById(R.id.input_dob);
        addressEditText = findViewById(R.id.input_address);
        aadharEditText = findViewById(R.id.input_aadhar);
        referralEditText = findViewById(R.id.input_referral);
        passwordEditText = findViewById(R.id.input_password);
        confirmPasswordEditText = findViewById(R.id.input_confirm_password);
        img = findViewById(R.id.imageView);
        resendOTP = findViewById(R.id.resend_otp);
        submit = findViewById(R.id.submit);
        mContainerView = findViewById(R.id.profile_container);
    }

    private void hideLayout() {
        imageLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        aadharLayout.setVisibility(View.GONE);
        referralLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        confirmPasswordLayout.setVisibility(View.GONE);
        resendOTP.setVisibility(View.GONE);
    }

    /**
     * Reveals the OTP, name, gender, date, password and resend views. The image, address, aadhar
     * and referral layouts stay hidden, so those fields stay empty, and their length checks in
     * getSignupParams leave them out.
     */
    private void showLayout() {
        otpLayout.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        genderLayout.setVisibility(View.VISIBLE);
        dobLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        confirmPasswordLayout.setVisibility(View.VISIBLE);
        resendOTP.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the number once an OTP has gone out, so the phone sent at signup is the one the OTP
     * was sent to.
     */
    private void disablePhoneEdit() {
        phoneEditText.setEnabled(false);
    }

    private void setupListeners() {
        dobEditText.setOnClickListener(this);
        img.setOnClickListener(this);
        submit.setOnClickListener(this);
        resendOTP.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imageView){
            showImageUploadOption();
        }else if(view.getId() == R.id.input_dob){
            // The picker's month is zero-based, so this opens at 1 January 1980.
            showDatePickerSpinner(1980,0,1);
        } else if(view.getId() == R.id.submit){
            // Once otpSent is true, submit always goes to saveUser. Before that, only a valid
            // number leads to an OTP request.
            if(otpSent) {
                saveUser();
            } else if(phoneNumberIsValid()) {
                requestOTP();
            } else {
                phoneEditText.setError("Invalid Number");
            }
        } else if(view.getId() == R.id.resend_otp) {
            // Resend works only after the countdown has ended or a previous request has failed.
            // requestOTP checks the same flag again.
            if (sendSMS) {
                requestOTP();
            }
        }
    }

    /**
     * Accepts exactly ten digits. "9876543210" passes, "98765 43210" fails the digit check,
     * "987654321" fails the length check, and an empty field fails on length.
     */
    private boolean phoneNumberIsValid() {
        if(TextUtils.isDigitsOnly(phoneEditText.getText().toString()) &&
                phoneEditText.getText().length() == 10) {
            return true;
        }
        return false;
    }

    private void requestOTP(){
        if(!sendSMS) {
            return;
        }
        // The flag is cleared before the request is queued, so a second tap while waiting sends
        // nothing. It is set back by the failure paths in the network callbacks or by the
        // countdown's onFinish.
        sendSMS = false;
        showProgressDialog("Sending OTP...");
        HashMap<String, String> params = new HashMap<String, String>();
        // The digits are sent with a +91 prefix, the same form getSignupParams uses, so both
        // requests name the same phone.
        params.put("phone", "+91"+phoneEditText.getText().toString());
        NetworkResourceUtil.makePostRequest(this, "https://app.doctor-service.example/api/gd_doctors/register/",
                REQUEST_OTP, this, params);
    }

    private void startOTPCountDown() {
        // Runs 60 seconds with one tick per second. onTick pads single-digit seconds: 9000 ms left
        // gives 9 and "00:09", while 45000 ms gives "00:45".
        resendOTPCountDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished/1000;
                if(secondsLeft < 10) {
                    resendOTP.setText("Resend OTP? 00:0"+secondsLeft);
                } else {
                    resendOTP.setText("Resend OTP? 00:"+secondsLeft);
                }
                resendOTP.setTextColor(ContextCompat.getColor(SignupActivity.this, R.color.grey));
                // Re-asserted on every tick, so resend stays blocked for the whole countdown.
                sendSMS = false;
            }

            @Override
            public void onFinish() {
                // Resend becomes tappable again, shown in the primary colour instead of grey.
                resendOTP.setText("Resend OTP?");
                resendOTP.setTextColor(ContextCompat.getColor(SignupActivity.this, R.color.colorPrimary));
                sendSMS = true;
            }
        };
        resendOTPCountDown.start();
    }

    /**
     * Builds a single part keyed "photo". It is called only when imageData is non-empty.
     */
    private HashMap<String, DataPart> getDataParams() {
        HashMap<String, DataPart> params = new HashMap<>();
        params.put("photo", new DataPart("photo", imageData ));
        return params;
    }

    private HashMap<String, String> getSignupParams() {
        HashMap<String, String> params = new HashMap<>();
        // The otp and secret tie this signup to the earlier OTP exchange.
        params.put("otp", otp);
        params.put("secret", secret);
        params.put("phone", "+91"+phoneEditText.getText().toString());
        // The fee is always sent as "0".
        params.put("fees", String.valueOf(0));
        params.put("password", password);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        // After fetchValuesFromView succeeds, dob is never empty and gender is always "m" or "f",
        // so the remaining checks can drop only address, aadhar and referral.
        if(dob.length()>0) {
            params.put("birth_date", dob);
        }
        if(address.length()>0) {
            params.put("address", address);
        }
        if(aadhar.length()>0) {
            params.put("aadhaar", aadhar);
        }
        if(gender.length()>0) {
            params.put("gender", gender);
        }
        if(referral.length()>0) {
            params.put("referral", referral);
        }
        return params;
    }

    /**
     * Sends nothing when validation fails. Otherwise it picks multipart or a plain post to the
     * same URL with the same tag, so either path ends in the same callbacks.
     */
    private void saveUser() {
        if(fetchValuesFromView()) {
            if(imageData!=null && imageData.length>0) {
                Log.d("MyApp", "makeMultiPartPostRequest ");
                NetworkResourceUtil.makeMultiPartPostRequest(this,
                        "https://app.doctor-service.example/api/gd_doctors/register/", SIGNUP_USER, this,
                        getSignupParams(), getDataParams());
            } else {
                Log.d("MyApp", "makePostRequest ");
                NetworkResourceUtil.makePostRequest(this,
                        "https://app.doctor-service.example/api/gd_doctors/register/", SIGNUP_USER, this,
                        getSignupParams());
            }
            // The progress dialog goes up after the request is queued. requestCompleted or
            // requestEndedWithError hides it.
            showProgressDialog("Signing up...");
        }
    }

    private void showDatePickerSpinner(int year, int month, int day) {
        SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                .context(SignupActivity.this)
                .callback(this)
                .spinnerTheme(R.style.DatePickerSpinner)
                .defaultDate(year, month, day);
        builder.build().show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Adds 1 to the zero-based month and zero-pads: year 1980, month 0, day 1 becomes
        // "1980-01-01".
        dobEditText.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
    }

    /**
     * Reads and checks fields in screen order and stops at the first failure with a dialog and a
     * field error. Returns true only when all checks pass, leaving the values in fields for
     * getSignupParams.
     */
    private boolean fetchValuesFromView() {
        otp = otpEditText.getText().toString();
        if(otp.length()==0) {
            showBasicAlertDialog("Please enter the otp received on the phone");
            otpEditText.setError("Required");
            return false;
        }
        firstName = providerFirstName.getText().toString();
        if(firstName.length()==0) {
            showBasicAlertDialog("Please enter your name");
            providerFirstName.setError("Required");
            return false;
        }
        lastName = providerLastName.getText().toString();
        dob = dobEditText.getText().toString();
        if(dob.length()==0) {
            showBasicAlertDialog("Please enter your date of birth");
            dobEditText.setError("Required");
            return false;
        }
        address = addressEditText.getText().toString();
        aadhar = aadharEditText.getText().toString();
        // The referral code is upper-cased before it is sent.
        referral = referralEditText.getText().toString().toUpperCase();
        password = passwordEditText.getText().toString();
        if(password.length()<8) {
            showBasicAlertDialog("Password too small");
            passwordEditText.setError("Password too small");
            return false;
        }
        // isDigitsOnly catches "12345678". The pattern also catches a digit run with one decimal
        // part, such as "1234.5678".
        if(TextUtils.isDigitsOnly(password) || password.matches("\\d+(?:\\.\\d+)?")) {
            showBasicAlertDialog("Password cannot be only numbers");
            passwordEditText.setError("Invalid Password");
            return false;
        }
        confirmPassword = confirmPasswordEditText.getText().toString();
        if(!password.equals(confirmPassword)) {
            showBasicAlertDialog("Passwords do not match");
            // The mismatch error is shown on the password field, not the confirm field.
            passwordEditText.setError("Passwords do not match");
            return false;
        }
        // A checked button whose text is "Male" maps to "m", and any other checked button maps to
        // "f".
        gender = ((RadioButton)findViewById(genderRadioGroup.
                getCheckedRadioButtonId()))
                .getText()
                .toString()
                .equals("Male") ? "m" : "f";
        return true;
    }

    /**
     * Returns true below Android M, where permissions are granted at install, or when the camera
     * is already granted. Otherwise it asks for the permission and returns false, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean mayRequestCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Both branches send the same request, so showing a rationale does not change what
        // happens.
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
        return false;
    }

    private void showImageUploadOption() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MyApp", "onActivityResult EXTRA_LOGIN_RESULT_CODE");
        // The capture returns a thumbnail Bitmap in the "data" extra. ImageHelper turns it into
        // upload bytes, and it is also shown as the preview.
        if(requestCode==REQUEST_CAMERA){
            if(resultCode== Activity.RESULT_OK){
                Log.d("MyApp", "REQUEST_CAMERA RESULT_OK");
                Bitmap bitmap= (Bitmap)data.getExtras().get("data");
                imageData = ImageHelper.getFileDataFromBitmap(bitmap);
                img.setImageBitmap(bitmap);
            }
        } else if(requestCode==SELECT_FILE) {
            // For a gallery pick, the bytes are read from the returned content URI, and the same
            // URI then drives the preview.
            if(resultCode== Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                try {
                    // If the stream cannot be opened, imageData and the preview keep the earlier
                    // image.
                    imageData = ImageHelper.getFileDataFromInputStream(
                            this.getContentResolver().openInputStream(selectedImageUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showBasicAlertDialog("Error fetching selected image");
                    return;
                }
                // Runs only after the bytes were read, so the preview and imageData stay in step.
                img.setImageURI(selectedImageUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the permission is granted, it launches the capture with REQUEST_CAMERA, so the
        // photo comes back through onActivityResult.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Received permission result for camera permission.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Take a picture
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                        REQUEST_CAMERA);
            }
        }
    }

    /**
     * Responses are routed by tag, and the progress dialog is hidden before parsing. A
     * JSONException is logged, and for the OTP request handled as an OTP error.
     */
    @Override
    public void requestCompleted(int tag, String response) {
        JSONObject responseJsonObject;
        try {
            if (tag == SIGNUP_USER) {
                hideProgressDialog();
                responseJsonObject = new JSONObject(response);
                // Success needs a "success" key that is true. Anything else shows error.message if
                // present, or a generic message.
                if (responseJsonObject.has("success") && responseJsonObject.getBoolean("success")) {
                    showAlertDialogAndFinishActivity("Sign up successful. Please Login");
                } else {
                    if (responseJsonObject.has("error")) {
                        if (responseJsonObject
                                .getJSONObject("error")
                                .has("message")) {
                            String errorStr = responseJsonObject.getJSONObject("error")
                                    .getString("message");
                            showBasicAlertDialog("Error: " + errorStr);
                        } else {
                            showBasicAlertDialog("Error siging up");
                        }
                    } else {
                        showBasicAlertDialog("Error siging up");
                    }
                }
            } else if (tag == REQUEST_OTP) {
                hideProgressDialog();
                responseJsonObject = new JSONObject(response);
                // OTP success also needs data.secret, because the signup request cannot be built
                // without it.
                if (responseJsonObject.has("success") &&
                        responseJsonObject.getBoolean("success") &&
                        responseJsonObject.has("data") &&
                        responseJsonObject.getJSONObject("data")
                                .has("secret")) {
                    // The secret is stored before otpSent turns on, so the next submit already has
                    // it. sendSMS stays false here, and the countdown later releases it.
                    secret = responseJsonObject.getJSONObject("data").getString("secret");
                    disablePhoneEdit();
                    showLayout();
                    otpSent = true;
                    startOTPCountDown();
                } else {
                    if (responseJsonObject.has("error")) {
                        if (responseJsonObject
                                .getJSONObject("error")
                                .has("message")) {
                            String errorStr = responseJsonObject.getJSONObject("error")
                                    .getString("message");
                            // Every failed OTP reply sets sendSMS back so the user can retry
                            // straight away.
                            sendSMS = true;
                            showBasicAlertDialog("Error: " + errorStr);
                        } else {
                            sendSMS = true;
                            showBasicAlertDialog("Error sending OTP");
                        }
                    } else {
                        sendSMS = true;
                        showBasicAlertDialog("Error sending OTP");
                    }
                }
            }
        } catch(JSONException e){
            e.printStackTrace();
            // For the signup tag, a reply that cannot be parsed is only logged, and no dialog
            // appears.
            if (tag == REQUEST_OTP) {
                sendSMS = true;
                showBasicAlertDialog("Error sending OTP");
            }
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Hides the progress dialog for either tag. Only the OTP path releases sendSMS, because
        // signup is not gated by it.
        if(requestCode == REQUEST_OTP) {
            hideProgressDialog();
            sendSMS = true;
            showBasicAlertDialog("Error sending OTP. Please check your network.");
        } else if(requestCode == SIGNUP_USER) {
            hideProgressDialog();
            showBasicAlertDialog("Error signin up user. Please check your network.");
        }
    }

    /**
     * Both remaining callbacks are left empty. Progress is handled by the dialogs, and replies are
     * handled in requestCompleted.
     */
    @Override
    public void requestStarted() {

    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }
}
