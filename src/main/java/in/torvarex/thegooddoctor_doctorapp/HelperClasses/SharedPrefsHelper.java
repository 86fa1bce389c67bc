package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import in.torvarex.thegooddoctor_doctorapp.Application.App;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;

import java.util.Date;

/**
 * App settings and the signed-in doctor, in one SharedPreferences file of the application
 * context. The doctor is stored as Gson JSON.
 */
public class SharedPrefsHelper {

    private static final String PREFS_NAME = "doctor_app_prefs";

    private static final String KEY_DOCTOR = "doctor";
    private static final String KEY_WALKTHROUGH_COMPLETE = "walkthrough_complete";
    private static final String KEY_TERMS_ACCEPTED = "terms_of_use_accepted";
    private static final String KEY_TERMS_TIMESTAMP = "terms_of_use_timestamp";
    private static final String KEY_MIN_SUPPORTED_VERSION = "min_supported_version";
    private static final String KEY_FCM_TOKEN = "fcm_registration_token";

    private static SharedPrefsHelper instance;

    private SharedPrefsHelper() {
    }

    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    // Looked up on each call, so the file always belongs to the running application.
    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasDoctor() {
        return prefs().contains(KEY_DOCTOR);
    }

    /**
     * Returns null when no doctor is stored.
     */
    public Doctor getDoctor() {
        String json = prefs().getString(KEY_DOCTOR, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, Doctor.class);
    }

    public void saveDoctor(Doctor doctor) {
        prefs().edit().putString(KEY_DOCTOR, new Gson().toJson(doctor)).apply();
    }

    public boolean isAppWalkthroughComplete() {
        return prefs().getBoolean(KEY_WALKTHROUGH_COMPLETE, false);
    }

    public void setAppWalkthroughComplete() {
        prefs().edit().putBoolean(KEY_WALKTHROUGH_COMPLETE, true).apply();
    }

    /**
     * Accepting also stores the time, so the weekly terms reminder starts counting from now.
     */
    public void setTermsOfUseAccepted() {
        prefs().edit()
                .putBoolean(KEY_TERMS_ACCEPTED, true)
                .putLong(KEY_TERMS_TIMESTAMP, new Date().getTime())
                .apply();
    }

    public boolean areTermsOfUseAccepted() {
        return prefs().getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    public long getTermsOfUseTimestamp() {
        return prefs().getLong(KEY_TERMS_TIMESTAMP, 0);
    }

    public void setTermsOfUseTimestamp() {
        prefs().edit().putLong(KEY_TERMS_TIMESTAMP, new Date().getTime()).apply();
    }

    public int getMinSupportedVersion() {
        return prefs().getInt(KEY_MIN_SUPPORTED_VERSION, 0);
    }

    public void saveMinSupportedVersion(int version) {
        prefs().edit().putInt(KEY_MIN_SUPPORTED_VERSION, version).apply();
    }

    /**
     * Never null: "" when no token is stored.
     */
    public String getFcmRegistrationToken() {
        return prefs().getString(KEY_FCM_TOKEN, "");
    }

    public void saveFCMRegistrationToken(String token) {
        prefs().edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    /**
     * Clears everything on logout except the walkthrough flag, which belongs to the device rather
     * than to the doctor.
     */
    public void clearAllData() {
        boolean walkthroughComplete = isAppWalkthroughComplete();
        prefs().edit()
                .clear()
                .putBoolean(KEY_WALKTHROUGH_COMPLETE, walkthroughComplete)
                .apply();
    }
}
