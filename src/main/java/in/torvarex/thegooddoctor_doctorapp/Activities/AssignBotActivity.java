/*
 * Assigns a bot, received as the "bot" extra, to an optional patient and hospital for the
 * signed-in doctor, and shows the bot's reminders in a two-column grid. onSubmit checks that
 * duration and price are filled, builds form parameters and posts them. The outcome comes back
 * through the NetworkRequestResponseListener callbacks, which act only on the request code
 * RC_ASSIGN_BOT. A success response shows an alert and closes the screen, while failures are
 * reported in a dialog.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.Adapters.RecyclerViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.Models.Bot;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignBotActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener {

    ArrayList<ViewModel> viewModels;
    RecyclerViewAdapter adapter;
    Button assignBot;
    TextView botName;
    EditText botDuration, botPrice;
    Bot mBot;
    Patient mPatient;
    RecyclerView recyclerView;
    String hospitalId;
    /**
     * Tags the assign request so that requestCompleted and requestEndedWithError handle only
     * responses carrying this code.
     */
    private int RC_ASSIGN_BOT = 100;

    SharedPrefsHelper sharedPrefsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_bot);
        AnalyticsEvents.sendAnalyticsEvent(this, R.string.assign_bot_activity);

        botName = findViewById(R.id.bot_name);
        assignBot = findViewById(R.id.assign);
        botDuration = findViewById(R.id.bot_duration);
        botPrice = findViewById(R.id.bot_price);

        sharedPrefsHelper = SharedPrefsHelper.getInstance();

        if (getIntent().hasExtra("bot")){
            mBot = (Bot) getIntent().getSerializableExtra("bot");
            botName.setText(mBot.getName());
            // The price starts at the bot's default (stored x100) and can be edited before submitting.
            botPrice.setText(String.valueOf(mBot.getDefaultPrice() / 100));
        } else {
            // finish() only schedules the screen to close, so onCreate keeps running with mBot
            // left null; setRecyclerView checks for that case.
            finish();
        }

        if (getIntent().hasExtra("patient")){
            mPatient = (Patient) getIntent().getSerializableExtra("patient");
        }

        if (getIntent().hasExtra("hospital_id")){
            hospitalId = (String) getIntent().getSerializableExtra("hospital_id");
        }


        assignBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        recyclerView=findViewById(R.id.recyclerView);
        setRecyclerView();
    }

    /**
     * Builds one edit-reminder view model per reminder of the bot, in list order, and binds them
     * through RecyclerViewAdapter to a two-column grid; with no bot the grid stays empty.
     */
    public void setRecyclerView(){
        viewModels = new ArrayList<>();
        if (mBot != null) {
            for (int i = 0; i < (mBot.getReminders().size()); i++) {
                ViewModel v = new ViewModel();
                v.setViewAsEditReminder(mBot.getReminders().get(i));
                viewModels.add(v);
            }
        }

        adapter = new RecyclerViewAdapter(this, viewModels);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }

    public void onSubmit(){
        // Both checks test only for emptiness, and the duration is sent exactly as typed.
        if (botDuration.getText().length()== 0){
            showBasicAlertDialog("Please enter the bot duration");
            return;
        }

        if (botPrice.getText().length() == 0){
            showBasicAlertDialog("Please enter the bot price");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("bot", String.valueOf(mBot.getId()));

        // When no patient or hospital was passed, gd_patient or gd_hospital is left out of the
        // request entirely rather than sent empty.
        if (mPatient != null)
            params.put("gd_patient", String.valueOf(mPatient.getId()));
        // The doctor id comes from the doctor stored in SharedPrefsHelper, so a doctor must be
        // saved there before submitting.
        params.put("gd_doctor", String.valueOf(sharedPrefsHelper.getDoctor().getId()));
        if (hospitalId != null)
            params.put("gd_hospital", hospitalId);
        // The entered price is sent multiplied by 100; for example, an entry of "250" sends fee
        // "25000" and "499.50" sends "49950".
        params.put("fee", String.valueOf(Math.round(Double.valueOf(botPrice.getText().toString()) * 100)));
        params.put("end_after_days", botDuration.getText().toString());

        // This dialog is hidden again in requestCompleted or requestEndedWithError when the
        // response for RC_ASSIGN_BOT arrives.
        showProgressDialog("Assigning Bot");
        NetworkResourceUtil.makePostRequest(this, "https://app.clinic-backend.example/api/bot/assign/",
                RC_ASSIGN_BOT, this, params);

    }

    /**
     * Nothing to do here, because onSubmit already shows the progress dialog itself.
     */
    @Override
    public void requestStarted() {

    }

    @Override
    public void requestCompleted(int requestCode, String response) {
        try {
            if (requestCode == RC_ASSIGN_BOT){
                hideProgressDialog();
                Log.d("MyBot", "Response: "+ response);
                JSONObject jsonObject = new JSONObject(response);
                // Success needs a "success" key that is true; a missing key is treated as failure.
                if (jsonObject.has("success") && jsonObject.getBoolean("success")){
                    AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_assign_bot);
                    jsonObject.optJSONObject("data");

                    showAlertDialogAndFinishActivity("Assign successful");
                } else {
                    // A failed response without an error message shows no dialog, though the
                    // progress dialog has already been hidden above.
                    if (jsonObject.has("error") && jsonObject.getJSONObject("error").has("message")){
                        showBasicAlertDialog("Error assigning bot: "+ jsonObject.getJSONObject("error").getString("message"));
                    }
                }

            }
        } catch (JSONException e) {
            // Malformed JSON, or a "success" or "error" field of the wrong type, ends here with a
            // generic message; the progress dialog was hidden before parsing.
            e.printStackTrace();
            showBasicAlertDialog("Error assigning bot");
        }

    }

    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {
        // Volley failures for the request arrive here instead of in requestCompleted, so the
        // progress dialog must be hidden here as well.
        if (requestCode == RC_ASSIGN_BOT){
            hideProgressDialog();
            showBasicAlertDialog("Is internet working?");
        }
    }

    @Override
    public void requestResponse(NetworkResponse networkResponse) {

    }
}
