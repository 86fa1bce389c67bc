/*
 * Builds a mixed patient activity feed in a RecyclerView from FeedViewModel entries of three
 * kinds: bot reminder replies, patient documents and bot field replies. Each model's view type is
 * returned by getItemViewType, used by onCreateViewHolder to pick a layout and holder, and
 * switched on again in onBindViewHolder, so the cast there matches the holder made for that type.
 * Both reply kinds share the general layout and PatientResponseItemViewHolder, while documents use
 * their own layout. Patient photos and bot files are loaded by Glide through mContext.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.torvarex.thegooddoctor_doctorapp.Models.BotFieldResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.FeedViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientBotReminderResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.util.ArrayList;

public class FeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for every Glide load and to resolve the primary colour when styling document rows.
     */
    Context mContext;
    ArrayList<FeedViewModel> viewModels;

    public FeedRecyclerViewAdapter(Context context, ArrayList<FeedViewModel> viewModels) {
        this.mContext = context;
        this.viewModels = viewModels;
    }

    /**
     * Swaps the list reference only; visible rows change once the adapter is notified.
     */
    public void updateViewModels(ArrayList<FeedViewModel> viewModels) {
        this.viewModels = viewModels;
    }

    /**
     * Holds the views of the shared reply layout; the two image views are only filled for field
     * replies.
     */
    public class PatientResponseItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView message;
        public TextView patient;
        public ImageView fieldImage;
        public ImageView responseImage;

        public PatientResponseItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.feed_message_tile);
            message = view.findViewById(R.id.feed_message_property);
            patient = view.findViewById(R.id.patient_name);
            fieldImage = view.findViewById(R.id.field_img);
            responseImage = view.findViewById(R.id.response_img);
        }
    }

    public class PatientDocumentItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView message;
        public ImageView img;

        public PatientDocumentItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            message = view.findViewById(R.id.msg);
            img = view.findViewById(R.id.img);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Reminder and field replies inflate the same item_feed_general layout; a view type
        // outside the three cases gets no holder.
        switch (viewType) {
            // PatientResponse
            case FeedViewModel.ViewTypes.PATIENT_BOT_REMINDER_RESPONSE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_general, parent, false);
                return new PatientResponseItemViewHolder(view);

            case FeedViewModel.ViewTypes.PATIENT_DOCUMENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_document, parent, false);
                return new PatientDocumentItemViewHolder(view);

            case FeedViewModel.ViewTypes.PATIENT_BOT_FIELD_RESPONSE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_general, parent, false);
                return new PatientResponseItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedViewModel feedViewModel = viewModels.get(position);

        switch (feedViewModel.getViewType()) {
            case FeedViewModel.ViewTypes.PATIENT_BOT_REMINDER_RESPONSE:

                // PatientBotReminderResponse
                PatientResponseItemViewHolder reminderResponseViewHolder = (PatientResponseItemViewHolder) holder;
                // The title comes from the reminder text, the message from the patient's reply,
                // and the name line from the patient reached through the bot.
                PatientBotReminderResponse reminderResponse = feedViewModel.getPatientBotReminderResponse();
                reminderResponseViewHolder.title.setText(reminderResponse.getBotReminder().getText());
                reminderResponseViewHolder.message.setText(reminderResponse.getPatientResponse());
                reminderResponseViewHolder.patient.setText(reminderResponse.getPatientBot().getPatient().getFullName());
                break;

            case FeedViewModel.ViewTypes.PATIENT_DOCUMENT:

                // PatientDocument
                PatientDocumentItemViewHolder patientDocumentItemViewHolder = (PatientDocumentItemViewHolder) holder;
                PatientDocument patientDocument = feedViewModel.getPatientDocument();

                patientDocumentItemViewHolder.title.setText(patientDocument.getTitle());

                SpannableString messageText = null;

                // Vitals and notes read as ADDED; any other document type, including unknown ones,
                // reads as UPLOADED.
                switch (patientDocument.getType()) {
                    case "vital":
                    case "note":
                        messageText = new SpannableString(patientDocument.getPatient().getFullName()+" ADDED");
                        break;
                    default:
                        messageText = new SpannableString(patientDocument.getPatient().getFullName()+" UPLOADED");
                        break;
                }

                // Both spans start one past the name, after the space, and run to the end, so only
                // the verb is styled. For a four-letter name the text is 10 characters long and
                // indices 5 to 10 (exclusive), the word ADDED, are shrunk to 80% and tinted with
                // the primary colour.
                messageText.setSpan(new RelativeSizeSpan(0.8f), patientDocument.getPatient().getFullName().length()+1,messageText.length(),0); // set size
                messageText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.colorPrimary)), patientDocument.getPatient().getFullName().length()+1,messageText.length(),0);
                patientDocumentItemViewHolder.message.setText(messageText);

                // Gender "M" in any letter case picks the male placeholder; every other value gets
                // the female one. The placeholder shows until Glide has the photo bitmap.
                if(viewModels.get(position).getPatientDocument().getPatient().getGender().toUpperCase().equals("M")) {
                    Glide.with(mContext).load(viewModels.get(position).getPatientDocument().getPatient().getPhoto()).
                            asBitmap().
                            placeholder(R.drawable.male_patient).
                            into(patientDocumentItemViewHolder.img);
                }
                else {
                    Glide.with(mContext).load(viewModels.get(position).getPatientDocument().getPatient().getPhoto()).
                            asBitmap().
                            placeholder(R.drawable.female_patient).
                            into(patientDocumentItemViewHolder.img);
                }

                break;

            case FeedViewModel.ViewTypes.PATIENT_BOT_FIELD_RESPONSE:


                // PatientResponse
                PatientResponseItemViewHolder patientResponseItemViewHolder = (PatientResponseItemViewHolder) holder;
                BotFieldResponse botFieldResponse = feedViewModel.getBotFieldResponse();

                // Set title
                String title = botFieldResponse.getBotField().getText();
                patientResponseItemViewHolder.title.setText(title);

                // Set message
                String msg = botFieldResponse.getText();
                patientResponseItemViewHolder.message.setText(msg);

                // Cleared because this holder type is shared with reminder rows, which set a
                // patient name that would otherwise stay on a reused row.
                patientResponseItemViewHolder.patient.setText("");

                // Set field image
                if (botFieldResponse.getBotField().getBotFieldFiles() != null
                        && botFieldResponse.getBotField().getBotFieldFiles().size() > 0
                        && botFieldResponse.getBotField().getBotFieldFiles().get(0).isImage()) {
                    // Only the first attached file is checked; it is shown when it is an image,
                    // and otherwise the view is hidden so a reused row does not keep an earlier
                    // image visible.
                    patientResponseItemViewHolder.fieldImage.setVisibility(View.VISIBLE);

                    Glide.with(mContext)
                            .load(botFieldResponse.getBotField().getBotFieldFiles().get(0).getFile())
                            .asBitmap()
                            .into(patientResponseItemViewHolder.fieldImage);

                } else {
                    patientResponseItemViewHolder.fieldImage.setVisibility(View.GONE);
                }

                // Set response image
                if (botFieldResponse.getBotFieldFileResponse() != null
                        && botFieldResponse.getBotFieldFileResponse().size() > 0
                        && botFieldResponse.getBotFieldFileResponse().get(0).isImage()) {
                    // Same rule for the patient's reply files: the first must be an image for the
                    // view to appear.
                    patientResponseItemViewHolder.responseImage.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(botFieldResponse.getBotFieldFileResponse().get(0).getFile())
                            .asBitmap()
                            .into(patientResponseItemViewHolder.responseImage);

                } else {
                    patientResponseItemViewHolder.responseImage.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * The model's view type doubles as the RecyclerView view type, which keeps the creation and
     * bind switches in step for each row.
     */
    @Override
    public int getItemViewType(int position) {
        return viewModels.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return viewModels.size();
    }
}
