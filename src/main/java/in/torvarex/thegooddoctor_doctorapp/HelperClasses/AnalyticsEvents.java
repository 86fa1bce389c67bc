/*
 * Sends app analytics to three services at once: each event goes to Amplitude, Firebase Analytics
 * and Mixpanel under a name read from a string resource, so one resource id names the same event
 * in all three. The event methods take an optional JSON object of properties, which is passed as
 * is to Amplitude and Mixpanel and converted to a Bundle for Firebase. registerUser ties the
 * doctor's username to the Amplitude and Mixpanel profiles and copies profile fields onto them,
 * while registerFirstTimeMixpanelUser links a username to Mixpanel's current distinct id. The
 * static methods keep no state of their own; identity between calls lives in the services' shared
 * clients.
 */
package in.torvarex.thegooddoctor_doctorapp.HelperClasses;

import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvents {

    private static AnalyticsEvents instance;

    // Get sigleton instance
    synchronized public static AnalyticsEvents getInstance() {
        // getInstance is synchronized, so two threads making the first call at the same moment
        // still get one shared object.
        if (instance == null) {
            instance = new AnalyticsEvents();
        }
        return instance;
    }

    /**
     * If jsonToBundle throws, only the Firebase event is skipped and the stack trace printed; the
     * Amplitude and Mixpanel events are still sent.
     */
    public static void sendAnalyticsEventWithObject(Context context, int resId, JSONObject argumentsObject) {

        // Amplitude event
        Amplitude.getInstance().logEvent(context.getString(resId), argumentsObject);

        // Firebase Event
        try {
            FirebaseAnalytics.getInstance(context).logEvent(context.getString(resId), UserUtils.jsonToBundle(argumentsObject));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Mix panel Event
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(context, context.getString(R.string.token_mixpanel));
        mixpanel.track(context.getString(resId), argumentsObject);
    }

    /**
     * Same as sendAnalyticsEventWithObject but with no properties; Firebase gets an empty Bundle.
     */
    public static void sendAnalyticsEvent(Context context, int resId) {

        // Amplitude event
        Amplitude.getInstance().logEvent(context.getString(resId));

        // Firebase event
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(context.getString(resId), bundle);

        // Mix panel Event
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(context, context.getString(R.string.token_mixpanel));
        mixpanel.track(context.getString(resId));
    }

    /**
     * Sets the username as the user id in both Amplitude and Mixpanel, then copies the doctor's
     * name, email, phone, gender and fees onto each profile.
     */
    public static void registerUser(Context context, Doctor doctor) {
        AmplitudeClient client = Amplitude.getInstance();
        client.setUserId(doctor.getUsername());

        // set user properties
        Identify identify = new Identify().setOnce("sign_up_date", Calendar.getInstance().getTime());
        // setOnce keeps the first sign_up_date Amplitude receives for this user, so later calls do
        // not replace it with the current time.
        client.identify(identify);
        JSONObject userProperties = new JSONObject();
        // If a put throws, the exception is swallowed and setUserProperties still sends whatever
        // keys were added before it.
        try {
            userProperties.put("first_name", doctor.getFirstName());
            userProperties.put("last_name", doctor.getLastName());
            userProperties.put("email", doctor.getEmail());
            userProperties.put("phone", doctor.getPhone());
            userProperties.put("gender", doctor.getGender());
            // fees is divided by 100 before it is stored, here and for Mixpanel below; for example
            // 50000 is stored as 500.
            userProperties.put("fees", doctor.getFees() / 100);
        } catch (JSONException ex) {

        }
        client.setUserProperties(userProperties);

        // Mix panel user registration
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(context, context.getString(R.string.token_mixpanel));

        // Both the event identity and the People profile are set to the username, so events and
        // profile properties land on the same Mixpanel user.
        mixpanel.identify(doctor.getUsername());
        mixpanel.getPeople().identify(doctor.getUsername());

        // user properties
        mixpanel.getPeople().set("$first_name", doctor.getFirstName());
        // Keys starting with $ are Mixpanel's reserved profile properties, as with $first_name
        // above; gender and fees are custom properties.
        mixpanel.getPeople().set("$last_name", doctor.getLastName());
        mixpanel.getPeople().set("$email", doctor.getEmail());
        mixpanel.getPeople().set("$phone", doctor.getPhone());
        mixpanel.getPeople().set("gender", doctor.getGender());
        mixpanel.getPeople().set("fees", doctor.getFees() / 100);

        // enable push notifications
        mixpanel.getPeople().initPushHandling(context.getString(R.string.google_senderid));
    }

    /**
     * alias with a null original links the username to the current distinct id, then the People
     * profile is pointed at that distinct id.
     */
    public static void registerFirstTimeMixpanelUser(Context context, Doctor doctor) {

        // Mix panel alias
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(context, context.getString(R.string.token_mixpanel));
        mixpanel.alias(doctor.getUsername(), null);
        mixpanel.getPeople().identify(mixpanel.getDistinctId());
    }
}
