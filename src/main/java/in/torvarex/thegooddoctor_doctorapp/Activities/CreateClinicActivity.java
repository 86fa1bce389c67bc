/*
 * A form that either creates a clinic from a name and address or joins one by its code. Each
 * button hides the keyboard, shows a progress dialog and posts to its own endpoint under its own
 * request code. requestCompleted hides the dialog and reads a shared reply shape: success with a
 * data object, or an error with a message. On success it shows a dialog that closes the screen
 * when dismissed.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a clinic, or joins one with its clinic code. Either way the result is RESULT_OK so that
 * HospitalListActivity reloads its list.
 */
public class CreateClinicActivity extends BaseActivity implements View.OnClickListener, NetworkResourceUtil.NetworkRequestResponseListener {

    private final int RC_CREATE_CLINIC = 100;
    private final int RC_JOIN_CLINIC = 200;

    EditText nameEditText, addressEditText, codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_clinic);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameEditText = findViewById(R.id.input_name);
        addressEditText = findViewById(R.id.input_address);
        codeEditText = findViewById(R.id.input_code);
        findViewById(R.id.create).setOnClickListener(this);
        findViewById(R.id.join).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        hideSoftKeyboard();
        HashMap<String, String> params = new HashMap<>();
        // Fields go out trimmed but otherwise unchecked; empty values reach the server, and its
        // error message is shown.
        if (view.getId() == R.id.create) {
            params.put("name", nameEditText.getText().toString().trim());
            params.put("address", addressEditText.getText().toString().trim());
            showProgressDialog("Creating clinic...");
            NetworkResourceUtil.makePostRequest(this, NetworkResourceUtil.NetworkAPI.serverAddress
                    + NetworkResourceUtil.NetworkAPI.doctorClinicCreateAPI, RC_CREATE_CLINIC, this, params);
        } else if (view.getId() == R.id.join) {
            // The code is upper-cased, so " ab12c " is sent as "AB12C".
            params.put("code", codeEditText.getText().toString().trim().toUpperCase());
            showProgressDialog("Joining clinic...");
            NetworkResourceUtil.makePostRequest(this, NetworkResourceUtil.NetworkAPI.serverAddress
                    + NetworkResourceUtil.NetworkAPI.doctorClinicJoinAPI, RC_JOIN_CLINIC, this, params);
        }
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // success must be present and true; a reply without it is treated as a failure.
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                // data supplies the code shown after creating and the name shown after joining.
                JSONObject clinic = jsonObject.getJSONObject("data");
                // The result is set before the dialog, so the finish() on dismiss returns
                // RESULT_OK.
                setResult(RESULT_OK);
                if (requestCode == RC_CREATE_CLINIC) {
                    showAlertDialogAndFinishActivity("Clinic created. Share the clinic code "
                            + clinic.getString("code") + " with your patients.");
                } else {
                    showAlertDialogAndFinishActivity("You have joined " + clinic.getString("name") + ".");
                }
            } else if (jsonObject.has("error") && jsonObject.getJSONObject("error").has("message")) {
                showBasicAlertDialog("Error: " + jsonObject.getJSONObject("error").getString("message"));
            } else {
                showBasicAlertDialog("Error saving clinic");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Any transport failure of either request ends here with the same message.
        hideProgressDialog();
        showBasicAlertDialog("Unable to connect to the server. Please check your network.");
    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }
}
