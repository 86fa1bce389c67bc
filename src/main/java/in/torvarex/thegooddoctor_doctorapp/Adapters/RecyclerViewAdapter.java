/*
 * Binds one list of ViewModel rows to six row layouts. onCreateViewHolder maps each view type to a
 * holder class, and onBindViewHolder casts to that same class and fills it from the ViewModel
 * getter for that type. The two switches must agree: a type added to only the first gets a row
 * that is never filled, and a type mapped to a different holder throws ClassCastException. Each
 * bind method sets or hides every view its holder owns, because recycled holders keep the previous
 * row's text, images and visibility.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.Bot;
import in.torvarex.thegooddoctor_doctorapp.Models.BotReminder;
import in.torvarex.thegooddoctor_doctorapp.Models.BotReminderResponse;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessageOld;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultMedicine;
import in.torvarex.thegooddoctor_doctorapp.Models.ConsultTest;
import in.torvarex.thegooddoctor_doctorapp.Models.Consultation;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.DocumentFile;
import in.torvarex.thegooddoctor_doctorapp.Models.OldChatRoom;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientDocument;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientPayment;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.ViewModel.ViewTypes;
import in.torvarex.thegooddoctor_doctorapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared list adapter. Each ViewModel's view type picks the row layout and which of its
 * payloads is shown. Screens handle taps themselves with RecyclerItemClickListener.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    /**
     * Read on every bind, count and type query; a null list gives zero rows.
     */
    ArrayList<ViewModel> viewModels;

    /**
     * The list is kept by reference, so changes the caller makes to it show once the adapter is
     * notified.
     */
    public RecyclerViewAdapter(Context context, ArrayList<ViewModel> viewModels) {
        this.mContext = context;
        this.viewModels = viewModels;
    }

    /**
     * Only swaps the list; the caller notifies afterwards.
     */
    public void updateViewModels(ArrayList<ViewModel> viewModels) {
        this.viewModels = viewModels;
    }

    /**
     * One holder serves both chat room types; the badge carries the unread count and status
     * carries the session line.
     */
    public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, subtitle, status, time, badge;

        public ChatRoomViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.row_image);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            status = view.findViewById(R.id.row_status);
            time = view.findViewById(R.id.row_time);
            badge = view.findViewById(R.id.row_badge);
        }
    }

    /**
     * Shared by documents, consultations, bots, hospitals and patients, and each binder decides
     * which of its six views stay visible.
     */
    public class ListItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label, title, subtitle, detail, time;

        public ListItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.row_image);
            label = view.findViewById(R.id.row_label);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            detail = view.findViewById(R.id.row_detail);
            time = view.findViewById(R.id.row_time);
        }
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle, detail, amount, time;

        public PaymentViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            detail = view.findViewById(R.id.row_detail);
            amount = view.findViewById(R.id.row_amount);
            time = view.findViewById(R.id.row_time);
        }
    }

    /**
     * Cell for prescription items and reminders: a small label, the item itself and optional
     * detail lines.
     */
    public class GridCellViewHolder extends RecyclerView.ViewHolder {
        TextView label, title, detail;

        public GridCellViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.row_label);
            title = view.findViewById(R.id.row_title);
            detail = view.findViewById(R.id.row_detail);
        }
    }

    public class DocumentFileViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public DocumentFileViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.row_image);
            title = view.findViewById(R.id.row_title);
        }
    }

    /**
     * Holder for types no screen shows; its row takes no space.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Several view types share a layout here, and the matching case in onBindViewHolder must
        // cast to the same holder.
        switch (viewType) {
            case ViewTypes.OLD_CHATROOMS_LIST_VIEW:
            case ViewTypes.CHATROOMS_LIST_VIEW:
                return new ChatRoomViewHolder(inflater.inflate(R.layout.row_chat_room, parent, false));

            case ViewTypes.PRESCRIPTION_MED_GRID_VIEW:
            case ViewTypes.PRESCRIPTION_TEST_GRID_VIEW:
            case ViewTypes.PRESCRIPTION_SYMPTOM_GRID_VIEW:
            case ViewTypes.PRESCRIPTION_DIAGNOSIS_GRID_VIEW:
            case ViewTypes.PRESCRIPTION_REFERRAL_GRID_VIEW:
            case ViewTypes.PRESCRIPTION_ADVICE_GRID_VIEW:
            case ViewTypes.EDIT_REMINDER_VIEW:
                return new GridCellViewHolder(inflater.inflate(R.layout.row_grid_cell, parent, false));

            case ViewTypes.REPORT_LIST_VIEW:
            case ViewTypes.PRESCRIPTION_LIST_VIEW:
            case ViewTypes.VITAL_LIST_VIEW:
            case ViewTypes.NOTE_LIST_VIEW:
            case ViewTypes.CONSULT_LIST_VIEW:
            case ViewTypes.BOT_LIST_VIEW:
            case ViewTypes.HOSPITAL_LIST_VIEW:
            case ViewTypes.PATIENT_LIST_VIEW:
                return new ListItemViewHolder(inflater.inflate(R.layout.row_list_item, parent, false));

            case ViewTypes.FILE_DOCUMENT_VIEW:
                return new DocumentFileViewHolder(inflater.inflate(R.layout.row_document_file, parent, false));

            case ViewTypes.PAYMENT_LIST_VIEW:
                return new PaymentViewHolder(inflater.inflate(R.layout.row_payment, parent, false));

            default:
                // Any unlisted type gets a blank row that onBindViewHolder's default case never
                // fills.
                return new EmptyViewHolder(inflater.inflate(R.layout.row_empty, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewModel viewModel = viewModels.get(position);
        switch (viewModel.getViewType()) {
            case ViewTypes.OLD_CHATROOMS_LIST_VIEW:
                bindOldChatRoom((ChatRoomViewHolder) holder, viewModel.getOldChatRoom());
                break;
            case ViewTypes.CHATROOMS_LIST_VIEW:
                bindChatRoom((ChatRoomViewHolder) holder, viewModel.getChatRoom());
                break;
            case ViewTypes.PRESCRIPTION_MED_GRID_VIEW:
                bindMedicine((GridCellViewHolder) holder, viewModel.getConsultMedicine());
                break;
            case ViewTypes.PRESCRIPTION_TEST_GRID_VIEW:
                ConsultTest test = viewModel.getConsultTest();
                // Tests show the test name, with the reason as detail; an empty reason hides the
                // detail line.
                bindGridCell((GridCellViewHolder) holder, "TEST", test.getMtest(), test.getReason());
                break;
            case ViewTypes.PRESCRIPTION_SYMPTOM_GRID_VIEW:
                // Symptom, diagnosis, referral and advice rows pass no detail, so only the label
                // and title show.
                bindGridCell((GridCellViewHolder) holder, "SYMPTOM", viewModel.getConsultSymptom().getSymptom(), null);
                break;
            case ViewTypes.PRESCRIPTION_DIAGNOSIS_GRID_VIEW:
                bindGridCell((GridCellViewHolder) holder, "DIAGNOSIS", viewModel.getDiagnosis(), null);
                break;
            case ViewTypes.PRESCRIPTION_REFERRAL_GRID_VIEW:
                bindGridCell((GridCellViewHolder) holder, "REFERRAL", viewModel.getReferral(), null);
                break;
            case ViewTypes.PRESCRIPTION_ADVICE_GRID_VIEW:
                bindGridCell((GridCellViewHolder) holder, "ADVICE", viewModel.getAdvice(), null);
                break;
            case ViewTypes.EDIT_REMINDER_VIEW:
                bindReminder((GridCellViewHolder) holder, viewModel.getBotReminder());
                break;
            case ViewTypes.REPORT_LIST_VIEW:
            case ViewTypes.PRESCRIPTION_LIST_VIEW:
            case ViewTypes.VITAL_LIST_VIEW:
            case ViewTypes.NOTE_LIST_VIEW:
                // Reports, prescriptions, vitals and notes are all PatientDocuments and share one
                // binder; the label comes from the document's own type, not from the view type.
                bindPatientDocument((ListItemViewHolder) holder, viewModel.getPatientDocument());
                break;
            case ViewTypes.CONSULT_LIST_VIEW:
                bindConsultation((ListItemViewHolder) holder, viewModel.getConsultation());
                break;
            case ViewTypes.BOT_LIST_VIEW:
                bindBot((ListItemViewHolder) holder, viewModel.getBot());
                break;
            case ViewTypes.HOSPITAL_LIST_VIEW:
                // Hospitals show only their name, and every other view is hidden so nothing from a
                // recycled row remains.
                ListItemViewHolder hospitalHolder = (ListItemViewHolder) holder;
                hideImage(hospitalHolder.image);
                setText(hospitalHolder.label, null);
                setText(hospitalHolder.title, viewModel.getHospital().getName());
                setText(hospitalHolder.subtitle, null);
                setText(hospitalHolder.detail, null);
                setText(hospitalHolder.time, null);
                break;
            case ViewTypes.PATIENT_LIST_VIEW:
                bindPatient((ListItemViewHolder) holder, viewModel.getPatient());
                break;
            case ViewTypes.FILE_DOCUMENT_VIEW:
                bindDocumentFile((DocumentFileViewHolder) holder, viewModel.getDocumentFile());
                break;
            case ViewTypes.PAYMENT_LIST_VIEW:
                bindPayment((PaymentViewHolder) holder, viewModel.getPatientPayment());
                break;
            default:
                break;
        }
    }

    private void bindOldChatRoom(ChatRoomViewHolder holder, OldChatRoom room) {
        // Old rooms always show the male placeholder.
        holder.image.setImageResource(R.drawable.male_patient);
        holder.title.setText(room.getPatientName());

        ChatMessageOld lastMessage = room.getLastMessage();
        String text = "";
        Date time = room.getLastMsgTimeStamp();
        // The subtitle prefers text, then names the first attachment found in the order image,
        // PDF, Word document; a message with none of these shows an empty subtitle.
        if (lastMessage != null) {
            if (!TextUtils.isEmpty(lastMessage.getTextMessage())) {
                text = lastMessage.getTextMessage();
            } else if (!TextUtils.isEmpty(lastMessage.getImgURL())) {
                text = "Image";
            } else if (!TextUtils.isEmpty(lastMessage.getPdfURL())) {
                text = "PDF";
            } else if (!TextUtils.isEmpty(lastMessage.getWordDocURL())) {
                text = "Word document";
            }
            // The room's own last-message time wins, and the message's local timestamp is only a
            // fallback.
            if (time == null) {
                time = lastMessage.getLocalTimeStamp();
            }
        }
        holder.subtitle.setText(text);
        // The pattern gives day, short English month, then 12-hour time with AM or PM; with no
        // time at all the view is hidden.
        setText(holder.time, time == null ? null : new SimpleDateFormat("d MMM, h:mm a", Locale.US).format(time));

        Integer unread = null;
        String username = getDoctorUsername();
        // Unread counts are a map keyed by username; with no stored doctor or no entry for them,
        // the badge is hidden.
        if (room.getUnreadCount() != null && username != null) {
            unread = room.getUnreadCount().get(username);
        }
        setBadge(holder.badge, unread == null ? 0 : unread);
        setText(holder.status, room.isSessionActive() ? "Session active" : null);
    }

    private void bindChatRoom(ChatRoomViewHolder holder, ChatRoom room) {
        holder.image.setImageResource(R.drawable.male_patient);
        holder.title.setText(UserUtils.getPatientNameFromChatRoom(room));
        holder.subtitle.setText(room.getLatestMessage());
        setText(holder.time, UserUtils.formatDateTimeWithTimeZoneToDayTimeString(room.getLatestMessageTime(), false));
        setBadge(holder.badge, room.getUnreadCount());
        if (room.isActive()) {
            String expiry = UserUtils.formatDateTimeWithTimeZoneToDayTimeString(room.getExpiry(), false);
            // An empty formatted expiry falls back to a plain "Session active".
            setText(holder.status, expiry.length() > 0 ? "Session active till " + expiry : "Session active");
        } else {
            setText(holder.status, null);
        }
    }

    private void bindMedicine(GridCellViewHolder holder, ConsultMedicine medicine) {
        ArrayList<String> lines = new ArrayList<>();
        // Form and strength share one line, so "Tablet" and "500 mg" give "Tablet 500 mg". Empty
        // frequency, duration or instruction lines are dropped, and a detail with no lines is
        // hidden.
        String formAndStrength = joinNonEmpty(" ", medicine.getForm(), medicine.getStrength());
        addIfNotEmpty(lines, formAndStrength);
        addIfNotEmpty(lines, medicine.getFrequency());
        addIfNotEmpty(lines, medicine.getDuration());
        addIfNotEmpty(lines, medicine.getInstruction());
        bindGridCell(holder, "MEDICINE", medicine.getBrandName(), TextUtils.join("\n", lines));
    }

    private void bindReminder(GridCellViewHolder holder, BotReminder reminder) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add("Time: " + reminder.getTime());
        // Zero or negative durations add no repeat line; 1 reads "Repeats every 1 day" and 3 reads
        // "Repeats every 3 days".
        if (reminder.getRepeatDuration() > 0) {
            lines.add("Repeats every " + reminder.getRepeatDuration() + (reminder.getRepeatDuration() == 1 ? " day" : " days"));
        }
        if (reminder.getResponses() != null && reminder.getResponses().size() > 0) {
            ArrayList<String> choices = new ArrayList<>();
            // Responses with empty text are left out of the comma-joined choices.
            for (BotReminderResponse response : reminder.getResponses()) {
                addIfNotEmpty(choices, response.getText());
            }
            addIfNotEmpty(lines, "Choices: " + TextUtils.join(", ", choices));
        }
        // A type such as "daily_check" becomes the label "DAILY CHECK", and a null type gives an
        // empty, hidden label.
        String type = reminder.getType() == null ? "" : reminder.getType().replace('_', ' ').toUpperCase(Locale.US);
        bindGridCell(holder, type, reminder.getText(), TextUtils.join("\n", lines));
    }

    private void bindGridCell(GridCellViewHolder holder, String label, String title, String detail) {
        setText(holder.label, label);
        // The title is set directly, so it stays visible even when empty, unlike the label and
        // detail.
        holder.title.setText(title);
        setText(holder.detail, detail);
    }

    private void bindPatientDocument(ListItemViewHolder holder, PatientDocument document) {
        // Documents without a type are labelled with the REPORT_DOCUMENT constant.
        String type = document.getType() == null ? PatientDocument.REPORT_DOCUMENT : document.getType();
        setText(holder.label, type.toUpperCase(Locale.US));
        holder.title.setText(document.getTitle());
        setText(holder.subtitle, document.getNotes());
        setText(holder.detail, TextUtils.isEmpty(document.getReviewNotes()) ? null : "Review: " + document.getReviewNotes());

        // The document's own date is preferred; when parsing it gives null the creation time is
        // used, and with neither the time view is hidden.
        Date date = UserUtils.parseDateString(document.getDocumentDate());
        if (date == null) {
            date = UserUtils.parseDateTimeString(document.getCreatedOn());
        }
        setText(holder.time, formatDate(date));

        // The first file stands for the document: its picture, or an icon for a PDF.
        if (document.getDocuments() != null && document.getDocuments().size() > 0
                && document.getDocuments().get(0) != null) {
            DocumentFile file = document.getDocuments().get(0);
            holder.image.setVisibility(View.VISIBLE);
            if (file.isPdf()) {
                // Clearing cancels any Glide load still pending on this recycled view, which would
                // otherwise replace the PDF icon when it finished.
                Glide.clear(holder.image);
                holder.image.setImageResource(R.drawable.pdf);
            } else {
                Glide.with(mContext).load(file.getDocument()).asBitmap()
                        .placeholder(R.drawable.sand_clock).into(holder.image);
            }
        } else {
            hideImage(holder.image);
        }
    }

    private void bindConsultation(ListItemViewHolder holder, Consultation consultation) {
        // For the same reason as in bindPatientDocument, any earlier load is cancelled before the
        // fixed PDF icon is set.
        Glide.clear(holder.image);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageResource(R.drawable.pdf);
        setText(holder.label, "CONSULTATION");
        Doctor doctor = consultation.getDoctor();
        holder.title.setText(doctor == null ? "Prescription" : "Prescription by " + doctor.getFullName());
        setText(holder.subtitle, TextUtils.isEmpty(consultation.getProvisionalDiagnosis()) ? null
                : "Diagnosis: " + consultation.getProvisionalDiagnosis());
        String hospitalName = consultation.getHospital() == null ? null : consultation.getHospital().getName();
        // The hospital name and status are joined with a comma, and either may be missing; with
        // only a status, just the status shows.
        setText(holder.detail, joinNonEmpty(", ", hospitalName, consultation.getStatus()));
        setText(holder.time, formatDate(UserUtils.parseDateTimeString(consultation.getCreatedOn())));
    }

    private void bindBot(ListItemViewHolder holder, Bot bot) {
        hideImage(holder.image);
        setText(holder.label, null);
        holder.title.setText(bot.getName());
        int reminders = bot.getReminders() == null ? 0 : bot.getReminders().size();
        setText(holder.subtitle, reminders + (reminders == 1 ? " reminder" : " reminders"));
        // Prices are stored times 100 and divided as integers, so 49900 shows as the rupee symbol
        // followed by 499, and so does 49950.
        setText(holder.detail, "Default price " + mContext.getString(R.string.symbol_rupee) + bot.getDefaultPrice() / 100);
        setText(holder.time, null);
    }

    private void bindPatient(ListItemViewHolder holder, Patient patient) {
        holder.image.setVisibility(View.VISIBLE);
        // Gender matches "f" or "m" in any case. Any other value gets the male placeholder and
        // leaves gender out of the detail line.
        boolean female = "f".equalsIgnoreCase(patient.getGender());
        Glide.with(mContext).load(patient.getPhoto()).asBitmap()
                .placeholder(female ? R.drawable.female_patient : R.drawable.male_patient)
                .into(holder.image);
        setText(holder.label, null);
        holder.title.setText(patient.getFullName());
        setText(holder.subtitle, patient.getPhone());
        String gender = "m".equalsIgnoreCase(patient.getGender()) ? "Male" : female ? "Female" : "";
        // Gender "F" plus an age text gives "Female, " followed by the age, and an empty age
        // leaves just "Female".
        setText(holder.detail, joinNonEmpty(", ", gender, UserUtils.getAge(patient.getDob())));
        setText(holder.time, null);
    }

    private void bindDocumentFile(DocumentFileViewHolder holder, DocumentFile file) {
        String url = file.getDocument();
        // The name is the text after the last slash, so "docs/report.pdf" gives "report.pdf"; with
        // no slash, lastIndexOf returns -1 and the whole string is used.
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        if (file.isPdf()) {
            // Cancels a pending image load from this holder's earlier row so it cannot overwrite
            // the PDF icon.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.pdf);
            // A PDF whose URL yields no name gets a generic title, while an image row may end up
            // with an empty title.
            holder.title.setText(name.length() > 0 ? name : "PDF document");
        } else {
            Glide.with(mContext).load(url).asBitmap()
                    .placeholder(R.drawable.sand_clock).into(holder.image);
            holder.title.setText(name);
        }
    }

    private void bindPayment(PaymentViewHolder holder, PatientPayment payment) {
        holder.title.setText(payment.getPatient() == null ? "" : payment.getPatient().getFullName());
        setText(holder.subtitle, payment.getHospital() == null ? null : payment.getHospital().getName());
        // The amount is stored times 100, so 150000 shows as the rupee symbol and 1500; integer
        // division drops any remainder.
        holder.amount.setText(mContext.getString(R.string.symbol_rupee) + payment.getAmount() / 100);
        setText(holder.time, formatDate(UserUtils.parseDateTimeString(payment.getCreatedOn())));

        ArrayList<String> lines = new ArrayList<>();
        // Status in capitals, the payment id and the refund date each get their own line, and each
        // appears only when present.
        addIfNotEmpty(lines, payment.getStatus() == null ? null : payment.getStatus().toUpperCase(Locale.US));
        addIfNotEmpty(lines, TextUtils.isEmpty(payment.getPaymentId()) ? null : "Payment id: " + payment.getPaymentId());
        Date refunded = UserUtils.parseDateTimeString(payment.getRefundedOn());
        addIfNotEmpty(lines, refunded == null ? null : "Refunded on " + formatDate(refunded));
        setText(holder.detail, TextUtils.join("\n", lines));
    }

    // The stored doctor's username keys the unread counts of old chat rooms.
    private String getDoctorUsername() {
        // Read from the shared preferences singleton on every old chat room bind.
        Doctor doctor = SharedPrefsHelper.getInstance().getDoctor();
        return doctor == null ? null : doctor.getUsername();
    }

    private void setBadge(TextView badge, int count) {
        // Zero or negative counts hide the badge.
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    private void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelling the Glide load as well as clearing the drawable keeps a slow load from putting a
     * picture back into the hidden view.
     */
    private void hideImage(ImageView image) {
        Glide.clear(image);
        image.setImageDrawable(null);
        image.setVisibility(View.GONE);
    }

    private String formatDate(Date date) {
        // Day, short English month and four-digit year; a null date returns null, which setText
        // turns into a hidden view.
        return date == null ? null : new SimpleDateFormat("d MMM yyyy", Locale.US).format(date);
    }

    private static void addIfNotEmpty(ArrayList<String> list, String text) {
        if (!TextUtils.isEmpty(text)) {
            list.add(text);
        }
    }

    /**
     * Called as (", ", null, "Paid") it gives "Paid", and all-empty parts give an empty string.
     */
    private static String joinNonEmpty(String separator, String... parts) {
        ArrayList<String> list = new ArrayList<>();
        for (String part : parts) {
            addIfNotEmpty(list, part);
        }
        return TextUtils.join(separator, list);
    }

    @Override
    public int getItemViewType(int position) {
        // Feeds the switch in onCreateViewHolder, so the holder class follows the ViewModel's
        // type.
        return viewModels.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return viewModels == null ? 0 : viewModels.size();
    }
}
