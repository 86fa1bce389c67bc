/*
 * Lets the user add a medicine or edit one passed in under the "medicine" extra, and returns it
 * under the same extra with RESULT_OK. Typing more than three characters in the name field starts
 * a delayed search request, and requestCompleted turns the response into suggestions. Picking a
 * suggestion fills the form and is remembered, so submit can copy its ids if brand, strength and
 * form are unchanged. Frequency is either four slot boxes or one free-text field, and the presets
 * dialog switches between them. verifyAndAddMed checks the fields, copies them into mMedicine and
 * closes the screen.
 */
package in.torvarex.thegooddoctor_doctorapp.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import in.torvarex.thegooddoctor_doctorapp.Adapters.AutoCompleteTextViewAdapter;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.AnalyticsEvents;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.JsonToModelParsers;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.NetworkResourceUtil;
import in.torvarex.thegooddoctor_doctorapp.Models.AutoCompleteModel;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultMedicine;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicineActivity extends BaseActivity implements NetworkResourceUtil.NetworkRequestResponseListener{
    /**
     * Request code sent with each search and checked in requestCompleted, so only responses to the
     * medicine search are parsed as suggestions.
     */
    private int FETCH_MEDICINES_REQUEST = 100;

    EditText strength,form,morning,afternoon,evening,night,duration,freqText;
    AutoCompleteTextView medName,instructions,durationUnit;
    ConsultMedicine mMedicine;
    /**
     * Suggestions for the name field. The adapter gets this list at setup, and each successful
     * search response replaces it with a new list that is then pushed into the adapter.
     */
    ArrayList<AutoCompleteModel> matchingMeds = new ArrayList<>();
    AutoCompleteTextViewAdapter autoCompleteAdapter,instructionAdapter,durationAdapter;
    /**
     * Last suggestion picked from the name list. Later edits to the fields do not clear it;
     * verifyAndAddMed copies its ids only if brand, strength and form still match.
     */
    ConsultMedicine autoSelectedMed;
    Button submit;
    Handler handler;
    /**
     * Pending delayed search, or null when none is waiting. The next keystroke cancels it, and the
     * runnable clears it when it runs.
     */
    Runnable runner;
    /**
     * Time of the previous change to the name field, in milliseconds. It starts at construction
     * time, so an edit within a second of opening counts as fast typing.
     */
    Long lastEditTimeStamp = System.currentTimeMillis();
    /**
     * Fixed suggestions for the instruction and duration unit fields; the typed text is not used
     * to build these lists.
     */
    ArrayList<String> defaultInstructions =  new ArrayList<>(Arrays.asList("After Meal","Before Meal","Empty Stomach"));
    ArrayList<String> defaultDurations =  new ArrayList<>(Arrays.asList("Days","Weeks","Months"));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AnalyticsEvents.sendAnalyticsEvent(this, R.string.event_add_medicine_activity);

        // The handler must exist before any text is set, since the name watcher posts delayed
        // searches to it.
        handler = new Handler();

        // Views, watchers and adapters are set up before an edited medicine is filled in. Filling
        // in sets text, which runs the watchers, and those use the duration and instruction
        // adapters; a prefilled name longer than three characters also starts a search.
        initViewVariables();
        addTextChangedListeners();
        setOnClickListeners();
        setAutoCompleteAdapter();

        // A new empty medicine for adding. When a medicine is passed in, that object is edited
        // instead and keeps its ids unless the name changes.
        mMedicine = new ConsultMedicine();
        if(getIntent().hasExtra("medicine")){
            mMedicine = (ConsultMedicine) getIntent().getSerializableExtra("medicine");
            populateSelectedMedicineData(mMedicine);
        }

    }

    @Override
    protected void onDestroy() {
        // A search still waiting for its delay is not sent for a closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow behaves as back, so the screen closes without setting a result.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    private void initViewVariables(){
        medName = findViewById(R.id.input_med_name);
        form = findViewById(R.id.input_form);
        strength = findViewById(R.id.input_strength);
        morning = findViewById(R.id.input_morning);
        afternoon = findViewById(R.id.input_afternoon);
        evening = findViewById(R.id.input_evening);
        night = findViewById(R.id.input_night);
        freqText = findViewById(R.id.input_freq_text);
        duration = findViewById(R.id.input_duration);
        durationUnit = findViewById(R.id.input_duration_unit);
        instructions = findViewById(R.id.input_instructions);
        submit = findViewById(R.id.submit);
    }

    private void addTextChangedListeners(){
        medName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(final Editable s) {

                // Every change cancels the pending search. Text of four or more characters is
                // searched at once if the previous edit was a second or more ago; otherwise a
                // search is scheduled one second later. Fast typing keeps pushing it back, so keys
                // 300 ms apart send one search a second after the last key.
                Long currentTimeStamp = System.currentTimeMillis();
                if (runner != null) {
                    handler.removeCallbacks(runner);
                }
                if (s.length() > 3) {
                    if (currentTimeStamp - lastEditTimeStamp < 1000){
                        runner = new Runnable() {
                            @Override
                            public void run() {
                                runner = null;
                                searchMeds(s.toString());
                            }
                        };

                        handler.postDelayed(runner, 1000);
                    }else{
                        searchMeds(s.toString());
                    }
                }
                // Updated on every change, short text included, so the gap is always measured from
                // the previous keystroke.
                lastEditTimeStamp = currentTimeStamp;
            }
        });
        durationUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d("MyApp","Duration text changed");
                ArrayList<AutoCompleteModel> durations = new ArrayList<>();
                for(int i=0;i<defaultDurations.size();i++){
                    AutoCompleteModel durAC = new AutoCompleteModel();
                    durAC.setViewAsDuration(defaultDurations.get(i));
                    durations.add(durAC);
                }
                durationAdapter.updateModels(durations);
                durationAdapter.setNotifyOnChange(true);
                durationAdapter.notifyDataSetChanged();
            }
        });
        instructions.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d("MyApp","Instruction text changed");
                ArrayList<AutoCompleteModel> instructions = new ArrayList<>();
                for(int i=0;i<defaultInstructions.size();i++){
                    AutoCompleteModel instAC = new AutoCompleteModel();
                    instAC.setViewAsInstruction(defaultInstructions.get(i));
                    instructions.add(instAC);
                }
                instructionAdapter.updateModels(instructions);
                instructionAdapter.setNotifyOnChange(true);
                instructionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The query is URL-encoded as UTF-8, so spaces and symbols in a name survive in the query
     * string. The reply arrives in requestCompleted with FETCH_MEDICINES_REQUEST; if encoding
     * fails, nothing is sent.
     */
    private void searchMeds(String searchString){
        try {
            NetworkResourceUtil.makeGetRequest(this,"https://app.example/api/gd_doctors/data/search/?medicine=" + URLEncoder.encode(searchString,"utf-8"),FETCH_MEDICINES_REQUEST,this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListeners(){
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAndAddMed();
            }
        });

        medName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only medicine suggestions fill the form; other item types are ignored.
                Object item = parent.getItemAtPosition(position);
                if(item instanceof  AutoCompleteModel){
                    AutoCompleteModel model = (AutoCompleteModel) item;
                    // view type 1 is a medicine suggestion
                    if(model.getViewType()==AutoCompleteModel.ViewTypes.MEDICINES_LIST_VIEW){
                        // The pick is remembered so submit can copy its ids and generic name if
                        // the fields still match it.
                        autoSelectedMed = model.getMedicine();
                        populateSelectedMedicineData(autoSelectedMed);
                    }
                }
            }
        });

        findViewById(R.id.freq_suggestions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot presets switch to box mode and fill slots; text presets switch to text mode
                // and put the chosen label itself into the text field.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMedicineActivity.this);
                builder.setTitle("Commonly Used")
                        .setItems(R.array.med_freq_suggestions, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                List<String> choices =
                                        Arrays.asList(getResources().getStringArray(R.array.med_freq_suggestions));
                                // which indexes the same array the dialog shows, so matching is by
                                // the resource strings. showFreqBoxes keeps existing slot values,
                                // so each preset sets its slots to 1 and empties the others.
                                if(choices.get(which).equals(getString(R.string.twice_daily))){
                                    showFreqBoxes();
                                    morning.setText("1");
                                    afternoon.setText("");
                                    evening.setText("");
                                    night.setText("1");
                                }else if(choices.get(which).equals(getString(R.string.three_times_day))){
                                    showFreqBoxes();
                                    morning.setText("1");
                                    afternoon.setText("1");
                                    evening.setText("");
                                    night.setText("1");
                                }else if(choices.get(which).equals(getString(R.string.four_times_day))){
                                    showFreqBoxes();
                                    morning.setText("1");
                                    afternoon.setText("1");
                                    evening.setText("1");
                                    night.setText("1");
                                }else if(choices.get(which).equals(getString(R.string.every_four_hrs))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.every_two_hrs))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.every_othr_hr))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.three_times_a_week))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.immediately))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.as_needed))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.once_a_week))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.sos))){
                                    showFreqText();
                                    freqText.setText(choices.get(which));
                                }else if(choices.get(which).equals(getString(R.string.not_in_list))){
                                    // The "not in list" choice opens text mode with an empty field
                                    // for a typed frequency.
                                    showFreqText();
                                    freqText.setText("");
                                }
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Switches to free-text frequency. Slots are emptied so only one frequency form holds values
     * at submit.
     */
    private void showFreqText(){
        morning.setText("");
        afternoon.setText("");
        evening.setText("");
        night.setText("");
        findViewById(R.id.title_frequency).setVisibility(View.GONE);
        findViewById(R.id.freq_input_boxes).setVisibility(View.GONE);
        findViewById(R.id.freq_text).setVisibility(View.VISIBLE);
    }

    /**
     * Switches to slot boxes and clears the free text.
     */
    private void showFreqBoxes(){
        freqText.setText("");
        findViewById(R.id.freq_text).setVisibility(View.GONE);
        findViewById(R.id.title_frequency).setVisibility(View.VISIBLE);
        findViewById(R.id.freq_input_boxes).setVisibility(View.VISIBLE);
    }

    /**
     * Checks required fields in order and stops at the first empty one with an alert: name, form,
     * any frequency (a slot or the text), duration and unit. Strength and instruction may be
     * empty.
     */
    private void verifyAndAddMed(){
        if(medName.getText().length() == 0){
            showBasicAlertDialog("Please add a medicine name");
            return;
        }
        if(form.getText().length() == 0){
            showBasicAlertDialog("Please specify medicine form(Tablet, Syrup etc)");
            return;
        }
        if(morning.getText().length() == 0 && afternoon.getText().length()==0 && evening.getText().length()==0 && night.getText().length()==0 && freqText.getText().length()==0){
            showBasicAlertDialog("Please add the frequency of taking this medicine");
            return;
        }
        if(duration.getText().length() == 0){
            showBasicAlertDialog("Please add the medicine duration");
            return;
        }
        if(durationUnit.getText().length() == 0){
            showBasicAlertDialog("Please add the duration unit(Days, Months etc");
            return;
        }

        // An edited medicine keeps its ids and generic name only under its own name; another name
        // drops them.
        if(!medName.getText().toString().trim().equals(mMedicine.getBrandName())){
            mMedicine.setBrandId(null);
            mMedicine.setGenericId(null);
            mMedicine.setGenericName(medName.getText().toString().trim());
        }
        mMedicine.setBrandName(medName.getText().toString().trim());
        mMedicine.setStrength(strength.getText().toString().trim());
        mMedicine.setForm(form.getText().toString().trim());
        mMedicine.setInstruction(instructions.getText().toString().trim());
        // Stored as number and unit joined by one space, e.g. "5" and "Days" give "5 Days".
        // populateSelectedMedicineData splits on spaces to undo this.
        mMedicine.setDuration(duration.getText().toString().trim()+" "+durationUnit.getText().toString().trim());
        mMedicine.setMorning(morning.getText().toString().trim());
        mMedicine.setAfternoon(afternoon.getText().toString().trim());
        mMedicine.setEvening(evening.getText().toString().trim());
        mMedicine.setNight(night.getText().toString().trim());
        // Free text wins when present; otherwise the label is built from non-empty slots. Morning
        // "1" and night "1" give "Morning: 1 Night: 1 ", which the trim below turns into "Morning:
        // 1 Night: 1".
        if(freqText.getText().length() > 0){
            mMedicine.setFrequency(freqText.getText().toString().trim());
        }else{
            mMedicine.setFrequency("");
            if(morning.getText().length() > 0) {
                mMedicine.setFrequency("Morning: " + morning.getText().toString() + " ");
            }
            if(afternoon.getText().length() > 0) {
                mMedicine.setFrequency(mMedicine.getFrequency()+"Afternoon: " + afternoon.getText().toString() + " ");
            }
            if(evening.getText().length() > 0) {
                mMedicine.setFrequency(mMedicine.getFrequency()+"Evening: " + evening.getText().toString() + " ");
            }
            if(night.getText().length() > 0) {
                mMedicine.setFrequency(mMedicine.getFrequency()+"Night: " + night.getText().toString() + " ");
            }
        }
        mMedicine.setFrequency(mMedicine.getFrequency().trim());
        // Ids and the generic name are taken from the picked suggestion only while brand, strength
        // and form still exactly equal the field text. Any edit after picking keeps the typed name
        // as both names and sets no ids from the suggestion.
        if(autoSelectedMed != null && autoSelectedMed.getBrandName().equals(medName.getText().toString()) && autoSelectedMed.getStrength().equals(strength.getText().toString()) && autoSelectedMed.getForm().equals(form.getText().toString())){
            mMedicine.setBrandId(autoSelectedMed.getBrandId());
            mMedicine.setGenericId(autoSelectedMed.getGenericId());
            mMedicine.setGenericName(autoSelectedMed.getGenericName());
        }

        // Analytics get the medicine's JSON before the screen closes with RESULT_OK and the
        // medicine under the "medicine" extra.
        Intent i = new Intent();
        i.putExtra("medicine",mMedicine);
        AnalyticsEvents.sendAnalyticsEventWithObject(this, R.string.event_medicine_added, mMedicine.getJSON());
        setResult(Activity.RESULT_OK,i);
        finish();
    }

    private void setAutoCompleteAdapter(){
        // The name adapter starts with the initial matchingMeds list; later lists reach it through
        // updateAutoCompleteTextViewOptions.
        autoCompleteAdapter = new AutoCompleteTextViewAdapter(this, R.layout.simple_text_view,matchingMeds);
        medName.setAdapter(autoCompleteAdapter);

        // Instruction and duration adapters start empty; their watchers fill them with the
        // defaults on the first text change.
        instructionAdapter = new AutoCompleteTextViewAdapter(this, R.layout.simple_text_view,new ArrayList<AutoCompleteModel>());
        instructionAdapter.setNotifyOnChange(true);
        instructions.setAdapter(instructionAdapter);


        durationAdapter = new AutoCompleteTextViewAdapter(this, R.layout.simple_text_view,new ArrayList<AutoCompleteModel>());
        durationUnit.setAdapter(durationAdapter);
    }

    /**
     * Fills the form from the medicine passed in on open, or from a picked suggestion.
     */
    private void populateSelectedMedicineData(ConsultMedicine medicine){
        // The name is set only when it differs, so a picked suggestion whose name already fills
        // the field does not run the name watcher and search again.
        if(!medName.getText().toString().equals(medicine.getBrandName()))
            medName.setText(medicine.getBrandName());
        form.setText(medicine.getForm());
        strength.setText(medicine.getStrength());
        // Split on spaces: the first part goes to the number and each later part is appended to
        // the unit after a space. "5 Days" gives "5" and " Days", and submit trims the leading
        // space. A duration with no space leaves both fields unchanged.
        if(medicine.getDuration() != null){
            final String DELIMITER = " ";
            final String[] durationSplit = medicine.getDuration().split(Pattern.quote(DELIMITER));
            if(durationSplit.length > 1){
                duration.setText(durationSplit[0]);
                durationUnit.setText("");
                for(int i=1;i<durationSplit.length;i++){
                    durationUnit.setText(durationUnit.getText().toString() + " "+durationSplit[i]);
                }
            }
        }
        if(medicine.getInstruction() != null)
            instructions.setText(medicine.getInstruction());
        // Text mode is set first, and any non-empty slot then switches to box mode, which clears
        // the text. A medicine with frequency "Morning: 1 Night: 1", morning "1" and night "1"
        // opens in box mode with those slots. Slots must be filled after showFreqText, which
        // empties them.
        if(medicine.getFrequency() != null){
            freqText.setText(medicine.getFrequency());
            showFreqText();
        }
        if(medicine.getMorning() != null && medicine.getMorning().length() > 0){
            morning.setText(medicine.getMorning());
            showFreqBoxes();
        }
        if(medicine.getAfternoon() != null && medicine.getAfternoon().length() > 0){
            afternoon.setText(medicine.getAfternoon());
            showFreqBoxes();
        }
        if(medicine.getEvening() != null && medicine.getEvening().length() > 0){
            evening.setText(medicine.getEvening());
            showFreqBoxes();
        }
        if(medicine.getNight() != null && medicine.getNight().length() > 0){
            night.setText(medicine.getNight());
            showFreqBoxes();
        }
    }

    /**
     * Hands the current matchingMeds to the name adapter and refreshes its drop-down.
     */
    private void updateAutoCompleteTextViewOptions(){
        autoCompleteAdapter.updateModels(matchingMeds);
        autoCompleteAdapter.setNotifyOnChange(true);
        autoCompleteAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestStarted() {

    }

    /**
     * The body must carry "success" true and a "data" array, and each entry is parsed into a
     * medicine suggestion. The break comes after adding, so at most 11 are kept (indices 0 to 10).
     * A JSON error before the update leaves the shown list as it was.
     */
    @Override
    public void requestCompleted(int requestCode, String response) {
        try {
            if (requestCode == FETCH_MEDICINES_REQUEST) {
                JSONObject jObject = new JSONObject(response);
                Log.d("MyApp","FETCH_MEDICINES_REQUEST response: "+response);
                if(jObject.has("success") && jObject.getBoolean("success")){
                    if(jObject.has("data")){
                        JSONArray jArray = jObject.getJSONArray("data");
                        matchingMeds = new ArrayList<>();
                        for(int i = 0; i < jArray.length(); i++){
                            ConsultMedicine medicine = JsonToModelParsers.parseMedicineInfo(jArray.getJSONObject(i));
                            AutoCompleteModel model = new AutoCompleteModel();
                            model.setViewAsConsultMedicine(medicine);
                            matchingMeds.add(model);
                            if(i==10) break;
                        }
                        updateAutoCompleteTextViewOptions();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failed searches are ignored, so the suggestion list keeps its previous contents.
     */
    @Override
    public void requestEndedWithError(int requestCode, VolleyError error) {

    }

    @Override
    public void requestResponse(NetworkResponse response) {

    }
}
