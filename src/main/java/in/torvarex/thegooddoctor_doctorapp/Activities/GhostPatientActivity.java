/*
 * Registers a new patient record for the signed-in doctor, or edits one passed in the
 * "ghostPatient" extra, and then lets the doctor attach a prescription image to it. The clinic
 * comes from the "hospital" extra; without that extra, a fetch either picks the only clinic or
 * asks the doctor to choose one. Submitting validates the form and posts it. Every network reply
 * returns to requestCompleted, which branches on the request code, stores the returned patient,
 * hands it back through setResult and refreshes the image. The image is shown only once a patient
 * exists, so an upload, which needs the patient id, can only follow a registration or an edit.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.GhostPatient;
import in.torvarex.thegooddoctor_doctorapp.Models.Hospital;
import in.torvarex.thegooddoctor_doctorapp.R;
import in.torvarex.thegooddoctor_doctorapp.Utils.DataPart;
import in.torvarex.thegooddoctor_doctorapp.Utils.ImageHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhostPatientActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    /**
     * These request codes let the single requestCompleted callback tell the three network calls
     * apart, so they must stay distinct from each other.
     */
    private static final int RC_CREATE_OR_UPDATE = 100;
    private static final int RC_UPLOAD_PRESCRIPTION = 200;
    private static final int RC_FETCH_HOSPITALS = 300;

    EditText firstName, lastName, phone;
    Doctor mDoctor;
    Hospital mHospital;
    ImageView imageView;
    /**
     * Null until a patient is passed in or registered. uploadImgOnServer reads its id, and
     * updateImageView hides the image while it is null.
     */
    GhostPatient mGhostPatient;
    /**
     * Holds the bytes of the last captured or picked image, set in onActivityResult just before
     * uploadImgOnServer sends them.
     */
    byte[] imageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghost_patient);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        firstName = findViewById(R.id.input_first_name);
        lastName = findViewById(R.id.input_last_name);
        phone = findViewById(R.id.input_phone);
        // Read from the shared preferences helper and may be null, which onSubmit reports as a
        // need to log in again.
        mDoctor = sharedPrefsHelper.getDoctor();

        // A clinic passed by the caller skips the fetch. Otherwise mHospital stays null until the
        // fetch answers, and onSubmit refuses any submit made before then.
        if (getIntent().hasExtra("hospital")) {
            mHospital = (Hospital) getIntent().getSerializableExtra("hospital");
        } else {
            loadHospitals();
        }

        imageView = findViewById(R.id.image);
        if (getIntent().hasExtra("ghostPatient")) {
            mGhostPatient = (GhostPatient) getIntent().getSerializableExtra("ghostPatient");
            firstName.setText(mGhostPatient.getFirstName());
            lastName.setText(mGhostPatient.getLastName());
            // The stored number carries the +91 prefix, which is stripped here so the field holds
            // the 10 digits that onSubmit checks and sendRegisterPatientRequest prefixes again.
            phone.setText(mGhostPatient.getPhone().replace("+91",""));
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        // Tapping the image offers camera or gallery, and the chosen image comes back through
        // onActivityResult.
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHQFileUploadOption();
            }
        });

        // Hides the image for a new patient, so no upload can start before a patient id exists.
        updateImageView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The progress dialog opened here is closed either in the RC_FETCH_HOSPITALS branch of
     * requestCompleted or in requestEndedWithError.
     */
    private void loadHospitals() {
        showProgressDialog("Loading clinic info..");
        NetworkResourceUtil.makeGetRequest(this, "https://app.example/api/gd_doctors/gd_hospitals/", RC_FETCH_HOSPITALS, this);
    }

    /**
     * Names are listed in the same order as the list, so a tap at position i picks
     * hospitals.get(i). The dialog cannot be cancelled, so it closes only through a choice.
     */
    private void showHospitalSelectDialog(final ArrayList<Hospital> hospitals) {
        String[] hospitalNames = new String[hospitals.size()];
        for (int i = 0; i < hospitals.size(); i++) {
            hospitalNames[i] = hospitals.get(i).getName();
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_list_custom, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(GhostPatientActivity.this)
                .setView(dialogView).create();
        alertDialog.setTitle("Select Clinic");
        alertDialog.setCancelable(false);
        final ListView listView = dialogView.findViewById(R.id.customListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mHospital = hospitals.get(i);
                alertDialog.dismiss();
            }
        });
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, hospitalNames));
        alertDialog.show();
    }

    private void updateImageView() {
        if (mGhostPatient == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            if (mGhostPatient.getReports() != null && mGhostPatient.getReports().size() > 0) {
                // Shows the first document of the first report
                if (mGhostPatient.getReports().get(0).getDocuments().size() > 0) {
                    // Once a document exists the tap handler is removed, so the image only
                    // displays the first document and no further upload can start from it.
                    imageView.setOnClickListener(null);
                    String prescriptionUrl = mGhostPatient.getReports().get(0).getDocuments().get(0).getDocument();
                    // Glide loads the remote image asynchronously and shows the add icon until it
                    // arrives.
                    Glide.with(GhostPatientActivity.this)
                            .load(prescriptionUrl)
                            .asBitmap()
                            .placeholder(R.drawable.ic_add)
                            .into(imageView);
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: a name, then a phone of exactly 10
     * digits, then a saved doctor, then a clinic with a non-zero id.
     */
    private void onSubmit() {
        if (firstName.getText().length() == 0) {
            showBasicAlertDialog("Please enter the patient name");
        } else if (phone.getText().length() == 0 || !TextUtils.isDigitsOnly(phone.getText())
                || phone.getText().length() != 10) {
            showBasicAlertDialog("Please enter a valid phone number");
        } else if (mDoctor == null) {
            showBasicAlertDialog("Your details are not available. Please login again.");
        } else if (mHospital == null || mHospital.getId() == 0) {
            showBasicAlertDialog("You are not yet connected to a clinic. Please join a clinic with the clinic code");
        } else {
            sendRegisterPatientRequest();
        }
    }

    /**
     * The same endpoint serves both create and update, and the request carries no patient id, only
     * name, phone and clinic. A field holding 10 digits is sent as "+91" followed by those digits.
     */
    private void sendRegisterPatientRequest() {
        showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("first_name", firstName.getText().toString());
        params.put("last_name", lastName.getText().toString());
        params.put("phone", "+91" + phone.getText().toString());
        params.put("gd_hospital", String.valueOf(mHospital.getId()));
        NetworkResourceUtil.makePostRequest(this, "https://app.example/api/gd_doctors/ghost_patient/update/", RC_CREATE_OR_UPDATE, this, params);
    }

    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        try {
            if (requestCode == RC_CREATE_OR_UPDATE) {
                hideProgressDialog();
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("success") && responseObj.getBoolean("success") && responseObj.has("data")) {
                    String patientJson = responseObj.getJSONObject("data").toString();
                    Gson gson = new Gson();
                    // This is checked before mGhostPatient is replaced below, so null here means
                    // the reply is for a new registration.
                    if (mGhostPatient == null) {
                        showBasicAlertDialog("Patient registered. You can also upload the prescription");
                    } else {
                        showBasicAlertDialog("Patient details updated");
                    }
                    mGhostPatient = gson.fromJson(patientJson, GhostPatient.class);
                    Intent intent = new Intent();
                    // The returned patient goes back to the caller through setResult, and each
                    // later success overwrites the earlier result.
                    intent.putExtra("ghostPatient", mGhostPatient);
                    setResult(RESULT_OK, intent);
                    // For a newly registered patient this makes the image visible, which enables
                    // uploads.
                    updateImageView();
                } else if (responseObj.has("error") && responseObj.getJSONObject("error").has("message")) {
                    showBasicAlertDialog("Error: " + responseObj.getJSONObject("error").getString("message"));
                }
            } else if (requestCode == RC_UPLOAD_PRESCRIPTION) {
                hideProgressDialog();
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("success") && responseObj.getBoolean("success") && responseObj.has("data")) {
                    String patientJson = responseObj.getJSONObject("data").toString();
                    Gson gson = new Gson();
                    mGhostPatient = gson.fromJson(patientJson, GhostPatient.class);
                    Intent intent = new Intent();
                    intent.putExtra("ghostPatient", mGhostPatient);
                    setResult(RESULT_OK, intent);
                    updateImageView();
                    showBasicAlertDialog("Your file has been uploaded");
                } else if (responseObj.has("error") && responseObj.getJSONObject("error").has("message")) {
                    showBasicAlertDialog("Error: " + responseObj.getJSONObject("error").getString("message"));
                }
            } else if (requestCode == RC_FETCH_HOSPITALS) {
                hideProgressDialog();
                JSONObject responseObj = new JSONObject(response);
                ArrayList<Hospital> hospitals = new ArrayList<>();
                // Only the presence of "success" is tested, not its value. A reply without "data"
                // or "hospitals" throws and lands in the catch below.
                if (responseObj.has("success")) {
                    JSONArray hospitalsArr = responseObj.getJSONObject("data").getJSONArray("hospitals");
                    Gson gson = new Gson();
                    for (int i = 0; i < hospitalsArr.length(); i++) {
                        String hospitalJson = hospitalsArr.getJSONObject(i).toString();
                        Hospital hospital = gson.fromJson(hospitalJson, Hospital.class);
                        hospitals.add(hospital);
                    }
                    // Zero clinics ends the screen after the alert, one clinic is chosen silently,
                    // and several open the selection dialog.
                    if (hospitals.size() == 0) {
                        showAlertDialogAndFinishActivity("You are not assigned to any virtual clinic. Please contact the admin to get your clinic code");
                    } else if (hospitals.size() == 1) {
                        mHospital = hospitals.get(0);
                    } else {
                        showHospitalSelectDialog(hospitals);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON in any branch ends up here with a generic alert. Each branch hides
            // the progress dialog before parsing, so it is already closed.
            e.printStackTrace();
            showBasicAlertDialog("Something went wrong. Please try again");
        }
    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Failures of all three requests are handled the same way.
        hideProgressDialog();
        showBasicAlertDialog("Unable to connect to the server. Is your internet working?");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5002: camera image, 5001: gallery image
        if (requestCode == RC_HQ_CAMERA) {
            if (resultCode == RESULT_OK) {
                // grabImage reads the photo the camera produced, and a null result is reported
                // instead of uploaded.
                Bitmap bitmap = grabImage();
                if (bitmap != null) {
                    imageData = ImageHelper.getFileDataFromBitmap(bitmap);
                    // Clearing Glide first cancels any pending remote load, so it cannot overwrite
                    // the local preview set next.
                    Glide.clear(imageView);
                    imageView.setImageBitmap(bitmap);
                    uploadImgOnServer();
                } else {
                    showBasicAlertDialog("Error fetching clicked image. Try selecting image from Gallery");
                }
            }
        } else if (requestCode == RC_HQ_GALLERY) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                try {
                    // If opening the stream fails, the method returns before the preview and the
                    // upload, so nothing is sent.
                    imageData = ImageHelper.getFileDataFromInputStream(getContentResolver().openInputStream(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showBasicAlertDialog("Error fetching selected image. Try selecting it again");
                    return;
                }
                Glide.clear(imageView);
                imageView.setImageURI(uri);
                uploadImgOnServer();
            }
        }
    }

    /**
     * Sends the patient id, a fixed title and a fixed type as text parts, plus imageData as a file
     * part named "document". The reply arrives in requestCompleted under RC_UPLOAD_PRESCRIPTION
     * and replaces mGhostPatient with the server's copy.
     */
    private void uploadImgOnServer() {
        String postUrl = "https://app.example/api/gd_doctors/ghost_patients/prescription/upload/";
        showProgressDialog("Uploading...");
        HashMap<String, String> textParams = new HashMap<>();
        HashMap<String, DataPart> fileParams = new HashMap<>();
        // mGhostPatient is non-null here because the image that starts an upload stays hidden
        // until a patient exists.
        textParams.put("gd_ghost_patient", String.valueOf(mGhostPatient.getId()));
        textParams.put("title", "Prescription");
        textParams.put("document_type", "image");
        fileParams.put("document", new DataPart("photo.jpg", imageData));
        NetworkResourceUtil.makeMultiPartPostRequest(this, postUrl, RC_UPLOAD_PRESCRIPTION, this, textParams, fileParams);
    }

    @Override
    public void requestResponse(NetworkResponse response) {
    }
}
