/*
 * Supplies rows and picked text for an auto-complete field that can list medicines, instructions
 * or duration units, each row tagged by its model's view type. getView draws each row into one
 * text view, and convertResultToString decides what the field shows once a row is picked. The
 * filter does not narrow by the typed text: any non-null constraint returns a copy of the whole
 * models list, which publishResults then loads into the ArrayAdapter's own list. getCount and
 * getItem read the models field directly, so whatever updateModels sets is what gets counted and
 * drawn.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import in.torvarex.thegooddoctor_doctorapp.Models.AutoCompleteModel;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultMedicine;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;

public class AutoCompleteTextViewAdapter extends ArrayAdapter<AutoCompleteModel> {
    
    /**
     * The list that getCount, getItem and getView index. At construction it is the same list
     * handed to ArrayAdapter, so the filter's clear and add edit it in place.
     */
    private ArrayList<AutoCompleteModel> models;
    private int viewResourceId;

    public AutoCompleteTextViewAdapter(Context context, int viewResourceId, ArrayList<AutoCompleteModel> models) {
        super(context, viewResourceId, models);
        this.viewResourceId = viewResourceId;
        this.models = models;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused when given; only a fresh row is inflated from viewResourceId,
        // and that layout needs a TextView with id text for any text to appear.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.viewResourceId, null);
        }

        Log.d("MyApp", "getView pos: " + position);

        // Every view type writes into the same text view. A medicine row joins brand name, form
        // and strength, e.g. a tablet of strength 500mg shows as "<brand> | tablet | 500mg".
        switch (models.get(position).getViewType()) {
            // Medicine
            case AutoCompleteModel.ViewTypes.MEDICINES_LIST_VIEW:
                ConsultMedicine medicine = models.get(position).getMedicine();
                if (medicine != null) {
                    TextView medicineTextView = v.findViewById(R.id.text);
                    if (medicineTextView != null) {
                        medicineTextView.setText(medicine.getBrandName() + " | " + medicine.getForm() + " | " + medicine.getStrength());
                    }
                }
                break;

            // Instructions
            case AutoCompleteModel.ViewTypes.INSTRUCTIONS_LIST_VIEW:
                Log.d("MyApp", "INSTRUCTIONS_LIST_VIEW: " + models.get(position).getText());
                String instructions = models.get(position).getText();
                if (instructions != null) {
                    TextView instrTextView = v.findViewById(R.id.text);
                    if (instrTextView != null) {
                        instrTextView.setText(instructions);
                    }
                }
                break;

            // Duration unit
            case AutoCompleteModel.ViewTypes.DURATION_UNIT_LIST_VIEW:
                Log.d("MyApp", "DURATION_UNIT_LIST_VIEW: " + models.get(position).getText());
                String durationText = models.get(position).getText();
                if (durationText != null) {
                    TextView selectDurationTV = v.findViewById(R.id.text);
                    if (selectDurationTV != null) {
                        selectDurationTV.setText(durationText);
                    }
                }
                break;
        }

        return v;
    }

    /**
     * Only swaps the reference: no redraw is requested here, and after this call models is no
     * longer the list ArrayAdapter holds.
     */
    public void updateModels(ArrayList<AutoCompleteModel> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Nullable
    @Override
    public AutoCompleteModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public Filter getFilter() {
        return valueFilter;
    }

    /**
     * Returned by getFilter, so the auto-complete field runs performFiltering on a worker thread
     * and publishResults on the main thread.
     */
    Filter valueFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // Kept only when the view type matches none of the three branches. A picked medicine
            // is written with its generic name, whereas its row showed the brand name.
            String text = "---";
            AutoCompleteModel model = (AutoCompleteModel) resultValue;
            if (model.getViewType() == AutoCompleteModel.ViewTypes.MEDICINES_LIST_VIEW) {
                text = model.getMedicine().getGenericName() + " | " + model.getMedicine().getForm() + " | " + model.getMedicine().getStrength();
            } else if (model.getViewType() == AutoCompleteModel.ViewTypes.DURATION_UNIT_LIST_VIEW) {
                text = model.getText();
            } else if (model.getViewType() == AutoCompleteModel.ViewTypes.INSTRUCTIONS_LIST_VIEW) {
                text = model.getText();
            }

            return text;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {
                FilterResults filterResults = new FilterResults();
                // A copy: publishResults clears the adapter's own list, and models is that list
                // until updateModels is first called.
                filterResults.values = new ArrayList<>(models);
                filterResults.count = models.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, which publishResults
                // ignores, leaving the list as it was.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<AutoCompleteModel> filtered = (ArrayList<AutoCompleteModel>) results.values;
            // Results with count 0 leave the current entries alone; otherwise the adapter's list
            // is cleared and refilled in order, then observers are told to redraw.
            if (results != null && results.count > 0) {
                clear();
                for (AutoCompleteModel model : filtered) {
                    add(model);
                }
                notifyDataSetChanged();
            }
        }
    };
}
