/*
 * Turns a list of ChatViewModel rows into chat screen items for a RecyclerView: text, image, PDF
 * and Word messages, session start or end prompts, doctor payment requests, bot assignments and
 * bot reminders. getItemViewType reports each row's own view type, onCreateViewHolder inflates a
 * layout and wraps it in the matching holder class, and onBindViewHolder casts the holder back and
 * fills it from the same row, so each type constant must map to the same holder in both switches.
 * Messages from a patient are laid out in the left container and messages from a doctor in the
 * right, and the unused side is hidden. Pictures load through Glide, and getHumanReadableLocalTime
 * formats the timestamps of old-style message rows.
 */
package in.torvarex.thegooddoctor_doctorapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.Toaster;
import in.torvarex.thegooddoctor_doctorapp.HelperClasses.UserUtils;
import in.torvarex.thegooddoctor_doctorapp.Models.BotReminder;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessage;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatMessageOld;
import in.torvarex.thegooddoctor_doctorapp.Models.ChatViewModel;
import in.torvarex.thegooddoctor_doctorapp.Models.Doctor;
import in.torvarex.thegooddoctor_doctorapp.Models.DoctorPayment;
import in.torvarex.thegooddoctor_doctorapp.Models.Patient;
import in.torvarex.thegooddoctor_doctorapp.Models.PatientBot;
import in.torvarex.thegooddoctor_doctorapp.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holders of several classes live in one list at once, so the adapter is typed on the base
 * RecyclerView.ViewHolder and each bind casts to the concrete class it expects.
 */
public class ChatRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide requests and string resources while binding; the row layouts themselves are
     * inflated from the parent's context instead.
     */
    Context mContext;

    /**
     * Rows in display order: position n in the RecyclerView is element n of this list, read by
     * getItemCount, getItemViewType and onBindViewHolder.
     */
    ArrayList<ChatViewModel> viewModels;

    /**
     * The caller's list is kept by reference, not copied, so changes the caller later makes to it
     * show up in the rows once the RecyclerView is told of them.
     */
    public ChatRecyclerViewAdapter(Context mContext, ArrayList<ChatViewModel> viewModels) {
        this.mContext = mContext;
        this.viewModels = viewModels;
    }

    /**
     * Swaps in a new list without sending any change notification, so the caller has to notify the
     * adapter afterwards, for example with notifyDataSetChanged, before the rows on screen reflect
     * it.
     */
    public void updateViewModels(ArrayList<ChatViewModel> viewModels) {
        this.viewModels = viewModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Builds one holder per view type. The four message kinds share the item_messages layout,
        // which has a left and a right side; their holders differ only in which child views they
        // look up.
        View view;
        switch (viewType) {
            // -1: old text message, 1: text message
            case ChatViewModel.ViewTypes.CHAT_MESSAGE_OLD:
            case ChatViewModel.ViewTypes.CHAT_MESSAGE:
                // Old and current text messages share one holder class, and onBindViewHolder tells
                // them apart by view type rather than by holder.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
                return new ChatListItemViewHolder(view);

            // image
            case ChatViewModel.ViewTypes.IMAGE_MESSAGE:
                // Same layout as a text message; the image holder also finds img_left and
                // img_right for the picture itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
                return new ImageListItemViewHolder(view);

            // pdf
            case ChatViewModel.ViewTypes.PDF_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
                return new PDFItemViewHolder(view);

            // word document
            case ChatViewModel.ViewTypes.WORD_DOC_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
                return new WordDocItemViewHolder(view);


            // toggle session
            case ChatViewModel.ViewTypes.TOGGLE_CHAT_SESSION:
                // Session start and session end share this layout; the text bound to it decides
                // which of the two it shows.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_end_session, parent, false);
                return new ToggleSessionItemViewHolder(view);

            // doctor payment request
            case ChatViewModel.ViewTypes.DOCTOR_PAYMENT_REQUEST_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_right, parent, false);
                return new DoctorPaymentRequestItemViewHolder(view);

            // bot assigned
            case ChatViewModel.ViewTypes.BOT_ASSIGNED_MESSAGE:
                // Bot assignments and reminders share one layout but get separate holders, since
                // only the reminder binds a time view.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bot_answer_message_right, parent, false);
                return new BotAssignedItemViewHolder(view);

            // bot reminder
            case ChatViewModel.ViewTypes.BOT_REMINDER_MESSAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bot_answer_message_right, parent, false);
                return new BotReminderItemViewHolder(view);

            // A view type not listed in this switch gets no holder.
            default:
                return null;
        }
    }

    /**
     * Fills a new or recycled holder from the row at this position. A reused holder still shows
     * its previous row, so any view a case does not set keeps the earlier row's content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All four parts are read up front for every row, whatever its type; each case below then
        // uses only the parts that belong to its kind of row.
        ChatMessageOld oldMessage = viewModels.get(position).getChatMessageOld();

        ChatMessage chatMessage = viewModels.get(position).getChatMessage();

        Patient patient = viewModels.get(position).getPatient();

        Doctor doctor = viewModels.get(position).getDoctor();


        // Switches on the same row view type that getItemViewType returned when the holder was
        // created, so each cast below matches the holder class onCreateViewHolder built.
        switch (viewModels.get(position).getViewType()) {
            case ChatViewModel.ViewTypes.CHAT_MESSAGE_OLD:
                ChatListItemViewHolder itemViewHolder = (ChatListItemViewHolder) holder;
                // Holders are recycled, so both sides are made visible first and the branch taken
                // hides the side it does not use; without this, a side hidden for an earlier row
                // would stay hidden.
                itemViewHolder.leftContainer.setVisibility(View.VISIBLE);
                itemViewHolder.rightContainer.setVisibility(View.VISIBLE);

                // Old messages carry only a sender ID, so the side is chosen by comparing it with
                // the patient's and then the doctor's username: the patient is placed left, the
                // doctor right.
                if (oldMessage.getSenderID().equals(patient.getUsername())) {
                    itemViewHolder.leftAuthorTextView.setText(patient.getFullName());
                    itemViewHolder.leftMessageTextView.setText(oldMessage.getTextMessage());
                    // Clearing first cancels any Glide load still pending for this recycled
                    // thumbnail, so an earlier row's photo cannot arrive after and replace this
                    // row's photo.
                    Glide.clear(itemViewHolder.leftThumbnail);
                    // Gender only chooses the placeholder shown until the photo loads: "M" in
                    // either case gives the male drawable, and every other value, including "F",
                    // gives the female one.
                    if (patient.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(patient.getPhoto()).asBitmap().dontAnimate().placeholder(R.drawable.male_patient).into(itemViewHolder.leftThumbnail);
                    else
                        Glide.with(mContext).load(patient.getPhoto()).asBitmap().dontAnimate().placeholder(R.drawable.female_patient).into(itemViewHolder.leftThumbnail);
                    // Old-style rows are timed by getHumanReadableLocalTime from their local
                    // timestamp, while newer rows use UserUtils on their created-at value.
                    itemViewHolder.leftTime.setText(getHumanReadableLocalTime(oldMessage));
                    itemViewHolder.rightContainer.setVisibility(View.GONE);
                } else if (oldMessage.getSenderID().equals(doctor.getUsername())) {
                    itemViewHolder.rightAuthorTextView.setText(doctor.getFullName());
                    itemViewHolder.rightMessageTextView.setText(oldMessage.getTextMessage());
                    Glide.clear(itemViewHolder.rightThumbnail);
                    if (doctor.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(doctor.getPhoto()).asBitmap().placeholder(R.drawable.male_doctor).into(itemViewHolder.rightThumbnail);
                    else
                        Glide.with(mContext).load(doctor.getPhoto()).asBitmap().placeholder(R.drawable.female_doctor).into(itemViewHolder.rightThumbnail);
                    itemViewHolder.rightTime.setText(getHumanReadableLocalTime(oldMessage));
                    itemViewHolder.leftContainer.setVisibility(View.GONE);

                }
                break;

            // Newer text messages carry a sender object instead of a bare ID, so placement here
            // comes from the sender's type rather than from username matching.
            case ChatViewModel.ViewTypes.CHAT_MESSAGE:
                ChatListItemViewHolder chatItemViewHolder = (ChatListItemViewHolder) holder;
                chatItemViewHolder.leftContainer.setVisibility(View.VISIBLE);
                chatItemViewHolder.rightContainer.setVisibility(View.VISIBLE);

                // With no sender the row cannot be placed on either side. A toast is shown and
                // binding stops, with both containers hidden.
                if (chatMessage.getSender() == null) {
                    chatItemViewHolder.leftContainer.setVisibility(View.GONE);
                    chatItemViewHolder.rightContainer.setVisibility(View.GONE);
                    Toaster.shortToast("error");
                    return;
                }

                // A null sender type or exactly "patient" goes on the left, "doctor" on the right;
                // the comparison is case-sensitive.
                if (chatMessage.getSender().getType() == null || chatMessage.getSender().getType().equals("patient")) {
                    chatItemViewHolder.leftAuthorTextView.setText(chatMessage.getSender().getName());
                    // the text arrives as ISO-8859-1 decoded UTF-8 bytes, so decode it again as UTF-8
                    String leftText = "";
                    // If the re-decoding throws, the text stays the empty string, so the bubble
                    // shows no message text.
                    try {
                        leftText = new String(chatMessage.getText().getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The text is parsed as HTML and reduced to plain text, so tags are dropped
                    // and entities such as &amp; become their characters.
                    chatItemViewHolder.leftMessageTextView.setText(Html.fromHtml(leftText).toString());
                    Glide.clear(chatItemViewHolder.leftThumbnail);
                    // Newer messages always use the male patient placeholder here, whatever the
                    // sender's gender.
                    Glide.with(mContext).load(chatMessage.getSender().getPhoto()).asBitmap().dontAnimate().placeholder(R.drawable.male_patient).into(chatItemViewHolder.leftThumbnail);
                    chatItemViewHolder.leftTime.setText(UserUtils.formatDateTimeWithTimeZoneToDayTimeString(chatMessage.getCreatedAt(), false));
                    chatItemViewHolder.rightContainer.setVisibility(View.GONE);
                } else if (chatMessage.getSender().getType().equals("doctor")) {
                    chatItemViewHolder.rightAuthorTextView.setText(chatMessage.getSender().getName());
                    // The doctor's text goes through the same ISO-8859-1 to UTF-8 re-decoding and
                    // HTML reduction as the patient side.
                    String rightText = "";
                    try {
                        rightText = new String(chatMessage.getText().getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    chatItemViewHolder.rightMessageTextView.setText(Html.fromHtml(rightText).toString());
                    Glide.clear(chatItemViewHolder.rightThumbnail);
                    // On this side the male doctor placeholder is used for every doctor, whatever
                    // the gender.
                    Glide.with(mContext).load(chatMessage.getSender().getPhoto()).asBitmap().placeholder(R.drawable.male_doctor).into(chatItemViewHolder.rightThumbnail);
                    chatItemViewHolder.rightTime.setText(UserUtils.formatDateTimeWithTimeZoneToDayTimeString(chatMessage.getCreatedAt(), false));
                    chatItemViewHolder.leftContainer.setVisibility(View.GONE);
                }
                break;

            case ChatViewModel.ViewTypes.IMAGE_MESSAGE:
                ImageListItemViewHolder imageListItemViewHolder = (ImageListItemViewHolder) holder;
                imageListItemViewHolder.leftContainer.setVisibility(View.VISIBLE);
                imageListItemViewHolder.rightContainer.setVisibility(View.VISIBLE);

                // Image rows are placed by the sender's type exactly as newer text rows are.
                if (chatMessage.getSender().getType() == null || chatMessage.getSender().getType().equals("patient")) {
                    imageListItemViewHolder.leftAuthorTextView.setText(chatMessage.getSender().getName());
                    // The caption is set as received, without the re-decoding or HTML reduction
                    // applied to text messages.
                    imageListItemViewHolder.leftMessageTextView.setText(chatMessage.getText());
                    // Both the picture and the sender photo are cleared, so neither view shows a
                    // recycled row's image while the new ones load.
                    Glide.clear(imageListItemViewHolder.leftImage);
                    Glide.clear(imageListItemViewHolder.leftThumbnail);
                    // The file is the attached picture; the sand clock drawable shows in its place
                    // until it arrives.
                    Glide.with(mContext)
                            .load(chatMessage.getFile())
                            .placeholder(R.drawable.sand_clock)
                            .into(imageListItemViewHolder.leftImage);
                    Glide.with(mContext).load(chatMessage.getSender().getPhoto()).asBitmap().dontAnimate().placeholder(R.drawable.male_patient).into(imageListItemViewHolder.leftThumbnail);
                    imageListItemViewHolder.leftTime.setText(UserUtils.formatDateTimeWithTimeZoneToDayTimeString(chatMessage.getCreatedAt(), false));
                    imageListItemViewHolder.rightContainer.setVisibility(View.GONE);
                } else if (chatMessage.getSender().getType().equals("doctor")) {
                    imageListItemViewHolder.rightAuthorTextView.setText(chatMessage.getSender().getName());
                    imageListItemViewHolder.rightMessageTextView.setText(chatMessage.getText());
                    Glide.clear(imageListItemViewHolder.rightImage);
                    Glide.clear(imageListItemViewHolder.rightThumbnail);

                    Glide.with(mContext)
                            .load(chatMessage.getFile())
                            .placeholder(R.drawable.sand_clock)
                            .into(imageListItemViewHolder.rightImage);
                    Glide.with(mContext).load(chatMessage.getSender().getPhoto()).asBitmap().dontAnimate().placeholder(R.drawable.male_doctor).into(imageListItemViewHolder.rightThumbnail);
                    imageListItemViewHolder.rightTime.setText(UserUtils.formatDateTimeWithTimeZoneToDayTimeString(chatMessage.getCreatedAt(), false));
                    imageListItemViewHolder.leftContainer.setVisibility(View.GONE);

                }
                break;

            case ChatViewModel.ViewTypes.PDF_MESSAGE:
                PDFItemViewHolder pdfItemViewHolder = (PDFItemViewHolder) holder;
                pdfItemViewHolder.leftContainer.setVisibility(View.VISIBLE);
                pdfItemViewHolder.rightContainer.setVisibility(View.VISIBLE);

                // Document rows are placed by the old message's sender ID, as old text messages
                // are.
                if (oldMessage.getSenderID().equals(patient.getUsername())) {
                    pdfItemViewHolder.leftAuthorTextView.setText(patient.getFullName());
                    // A document row shows an icon instead of text, so the message text view is
                    // hidden.
                    pdfItemViewHolder.leftMessageTextView.setVisibility(View.GONE);
                    // Clearing before setImageResource cancels any pending Glide load that could
                    // otherwise land later and replace the fixed PDF icon.
                    Glide.clear(pdfItemViewHolder.leftImage);
                    Glide.clear(pdfItemViewHolder.leftThumbnail);
                    pdfItemViewHolder.leftImage.setImageResource(R.drawable.pdf);
                    if (patient.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(patient.getPhoto()).asBitmap().placeholder(R.drawable.male_patient).into(pdfItemViewHolder.leftThumbnail);
                    else
                        Glide.with(mContext).load(patient.getPhoto()).asBitmap().placeholder(R.drawable.female_patient).into(pdfItemViewHolder.leftThumbnail);
                    pdfItemViewHolder.leftTime.setText(getHumanReadableLocalTime(oldMessage));
                    pdfItemViewHolder.rightContainer.setVisibility(View.GONE);

                } else if (oldMessage.getSenderID().equals(doctor.getUsername())) {
                    pdfItemViewHolder.rightAuthorTextView.setText(doctor.getFullName());
                    pdfItemViewHolder.rightMessageTextView.setVisibility(View.GONE);
                    Glide.clear(pdfItemViewHolder.rightImage);
                    Glide.clear(pdfItemViewHolder.rightThumbnail);
                    pdfItemViewHolder.rightImage.setImageResource(R.drawable.pdf);
                    if (doctor.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(doctor.getPhoto()).asBitmap().placeholder(R.drawable.male_doctor).into(pdfItemViewHolder.rightThumbnail);
                    else
                        Glide.with(mContext).load(doctor.getPhoto()).asBitmap().placeholder(R.drawable.female_doctor).into(pdfItemViewHolder.rightThumbnail);
                    pdfItemViewHolder.rightTime.setText(getHumanReadableLocalTime(oldMessage));
                    pdfItemViewHolder.leftContainer.setVisibility(View.GONE);

                }
                break;

            case ChatViewModel.ViewTypes.WORD_DOC_MESSAGE:
                WordDocItemViewHolder wordDocItemViewHolder = (WordDocItemViewHolder) holder;
                wordDocItemViewHolder.leftContainer.setVisibility(View.VISIBLE);
                wordDocItemViewHolder.rightContainer.setVisibility(View.VISIBLE);

                // Same placement and layout as the PDF row, with the Word icon in the image view.
                if (oldMessage.getSenderID().equals(patient.getUsername())) {
                    wordDocItemViewHolder.leftAuthorTextView.setText(patient.getFullName());
                    wordDocItemViewHolder.leftMessageTextView.setVisibility(View.GONE);
                    Glide.clear(wordDocItemViewHolder.leftImage);
                    Glide.clear(wordDocItemViewHolder.leftThumbnail);
                    wordDocItemViewHolder.leftImage.setImageResource(R.drawable.doc);
                    if (patient.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(patient.getPhoto()).asBitmap().placeholder(R.drawable.male_patient).into(wordDocItemViewHolder.leftThumbnail);
                    else
                        Glide.with(mContext).load(patient.getPhoto()).asBitmap().placeholder(R.drawable.female_patient).into(wordDocItemViewHolder.leftThumbnail);
                    wordDocItemViewHolder.leftTime.setText(getHumanReadableLocalTime(oldMessage));
                    wordDocItemViewHolder.rightContainer.setVisibility(View.GONE);

                } else if (oldMessage.getSenderID().equals(doctor.getUsername())) {
                    wordDocItemViewHolder.rightAuthorTextView.setText(doctor.getFullName());
                    wordDocItemViewHolder.rightMessageTextView.setVisibility(View.GONE);
                    Glide.clear(wordDocItemViewHolder.rightImage);
                    Glide.clear(wordDocItemViewHolder.rightThumbnail);
                    wordDocItemViewHolder.rightImage.setImageResource(R.drawable.doc);
                    if (doctor.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(doctor.getPhoto()).asBitmap().placeholder(R.drawable.male_doctor).into(wordDocItemViewHolder.rightThumbnail);
                    else
                        Glide.with(mContext).load(doctor.getPhoto()).asBitmap().placeholder(R.drawable.female_doctor).into(wordDocItemViewHolder.rightThumbnail);
                    wordDocItemViewHolder.rightTime.setText(getHumanReadableLocalTime(oldMessage));
                    wordDocItemViewHolder.leftContainer.setVisibility(View.GONE);

                }
                break;


            // Session rows ignore the message parts read above and depend only on the row's chat
            // room.
            case ChatViewModel.ViewTypes.TOGGLE_CHAT_SESSION:
                ToggleSessionItemViewHolder toggleSessionItemViewHolder = (ToggleSessionItemViewHolder) holder;

                // An active chat room offers to end the session; an inactive one offers to start
                // it.
                if (viewModels.get(position).getChatRoom().isActive()) {
                    toggleSessionItemViewHolder.instruction.setText(mContext.getString(R.string.end_session_instructions));
                    toggleSessionItemViewHolder.btnText.setText(mContext.getString(R.string.end_session_button));
                } else {
                    toggleSessionItemViewHolder.instruction.setText(mContext.getString(R.string.start_session_instructions));
                    toggleSessionItemViewHolder.btnText.setText(mContext.getString(R.string.start_session_button));
                }

                // The thumbnail shows the doctor saved in SharedPrefsHelper, not the row's doctor;
                // if none is saved, the thumbnail stays cleared.
                Glide.clear(toggleSessionItemViewHolder.thumbnail);
                if (SharedPrefsHelper.getInstance().hasDoctor()) {
                    Doctor doc = SharedPrefsHelper.getInstance().getDoctor();
                    if (doc.getGender().toUpperCase().equals("M"))
                        Glide.with(mContext).load(doc.getPhoto()).asBitmap().placeholder(R.drawable.male_doctor).into(toggleSessionItemViewHolder.thumbnail);
                    else
                        Glide.with(mContext).load(doc.getPhoto()).asBitmap().placeholder(R.drawable.female_doctor).into(toggleSessionItemViewHolder.thumbnail);
                }
                break;

            case ChatViewModel.ViewTypes.DOCTOR_PAYMENT_REQUEST_MESSAGE:
                DoctorPaymentRequestItemViewHolder doctorPaymentRequestItemViewHolder = (DoctorPaymentRequestItemViewHolder) holder;

                // Payment rows take their title, description and amount from the row's
                // DoctorPayment.
                DoctorPayment doctorPayment = viewModels.get(position).getDoctorPayment();
                doctorPaymentRequestItemViewHolder.title.setText(doctorPayment.getTitle());

                doctorPaymentRequestItemViewHolder.description.setText(doctorPayment.getDescription());

                // The stored amount is shown at one hundredth of its value, after the rupee symbol
                // from resources.
                doctorPaymentRequestItemViewHolder.fees.setText(mContext.getString(R.string.symbol_rupee) +
                        doctorPayment.getAmount() / 100);

                Glide.clear(doctorPaymentRequestItemViewHolder.thumbnail);
                // Unlike the session row, the photo here comes from the row's own doctor.
                if (viewModels.get(position).getDoctor().getGender().toUpperCase().equals("M"))
                    Glide.with(mContext).load(viewModels.get(position).getDoctor().getPhoto()).asBitmap().placeholder(R.drawable.male_doctor).into(doctorPaymentRequestItemViewHolder.thumbnail);
                else
                    Glide.with(mContext).load(viewModels.get(position).getDoctor().getPhoto()).asBitmap().placeholder(R.drawable.female_doctor).into(doctorPaymentRequestItemViewHolder.thumbnail);
                break;

            case ChatViewModel.ViewTypes.BOT_ASSIGNED_MESSAGE:
                BotAssignedItemViewHolder botAssignedItemViewHolder = (BotAssignedItemViewHolder) holder;

                // The assignment details travel inside the old-style message of this row.
                PatientBot patientBot = viewModels.get(position).getChatMessageOld().getPatientBot();

                // Payment is asked for only when the fee is positive and unpaid; a zero fee reads
                // as active even when isPaid is false, and the fee is shown at one hundredth of
                // its stored value.
                if (patientBot.getFee() > 0 && !patientBot.isPaid()) {
                    botAssignedItemViewHolder.text.setText(patientBot.getBot().getName() + " bot assigned by the doctor." +
                            " Please pay " + mContext.getString(R.string.symbol_rupee) + (patientBot.getFee() / 100) +
                            " to start this bot");
                    botAssignedItemViewHolder.subtext.setText("PAYMENT NOT RECEIVED");
                } else {
                    botAssignedItemViewHolder.text.setText(patientBot.getBot().getName() + " bot assigned by the doctor.");
                    botAssignedItemViewHolder.subtext.setText("BOT ACTIVE");
                }
                break;

            case ChatViewModel.ViewTypes.BOT_REMINDER_MESSAGE:
                BotReminderItemViewHolder botReminderItemViewHolder = (BotReminderItemViewHolder) holder;

                // The reminder text comes from the reminder attached to the old-style message.
                BotReminder reminder = viewModels.get(position).getChatMessageOld().getReminder();

                botReminderItemViewHolder.text.setText(reminder.getText());

                // A recorded response shows the patient's answer and the edit icon; without one, a
                // waiting label shows and the icon is hidden. Both branches set the icon's
                // visibility because the holder may be reused from a row in the other state.
                if (viewModels.get(position).getChatMessageOld().getResponse() != null) {
                    botReminderItemViewHolder.subtext.setText(viewModels.get(position).getChatMessageOld().getResponse().getPatientResponse());
                    botReminderItemViewHolder.edit.setVisibility(View.VISIBLE);
                } else {
                    botReminderItemViewHolder.subtext.setText("Awating Response");
                    botReminderItemViewHolder.edit.setVisibility(View.GONE);
                }
                // Reminder rows are timed from the old message, like the other old-style rows.
                botReminderItemViewHolder.time.setText(getHumanReadableLocalTime(oldMessage));
                break;

            default:
                break;
        }

    }

    /**
     * Formats the message's local timestamp as day, short English month, 12-hour time and AM or
     * PM, in the device's default time zone. For example 5 March at 14:07 gives "5 Mar, 2:07 PM";
     * only the minute is zero-padded, not the day or the hour.
     */
    public String getHumanReadableLocalTime(ChatMessageOld message) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(message.getLocalTimeStamp());

        String meridian = cal.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM";

        int min = cal.get(Calendar.MINUTE);
        String minute = String.valueOf(min);
        // Minutes below 10 get a leading zero, so 7 becomes "07" while 45 stays "45".
        if (min < 10)
            minute = "0" + minute;

        // Calendar.HOUR runs from 0 to 11. Hour 0 shows as 12, so 00:30 gives "12:30 AM" and 12:15
        // gives "12:15 PM", while 9:05 stays "9:05".
        int hour = cal.get(Calendar.HOUR);
        String hr = String.valueOf(hour);
        if (hour == 0)
            hr = "12";

        int day = cal.get(Calendar.DATE);
        // Locale.US keeps English month abbreviations such as "Mar" whatever the device language.
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);

        return day + " " + month + ", " + hr + ":" + minute + " " + meridian;
    }

    @Override
    public int getItemCount() {
        // Counts the list currently held, so after updateViewModels it reflects the new list.
        return viewModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own view type is passed on to onCreateViewHolder, so it must be one of the
        // values that switch handles.
        return viewModels.get(position).getViewType();
    }


    /**
     * Holds both sides of a text bubble; onBindViewHolder fills one side and hides the other.
     */
    public class ChatListItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftContainer;
        public TextView leftMessageTextView;
        public TextView leftAuthorTextView;
        public ImageView leftThumbnail;
        public TextView leftTime;
        public LinearLayout rightContainer;
        public TextView rightMessageTextView;
        public TextView rightAuthorTextView;
        public ImageView rightThumbnail;
        public TextView rightTime;


        /**
         * View IDs are looked up once per inflated row, and both sides come from the same
         * item_messages layout.
         */
        public ChatListItemViewHolder(View itemView) {
            super(itemView);
            rightContainer = itemView.findViewById(R.id.right_container);
            rightMessageTextView = itemView.findViewById(R.id.txt_right);
            rightAuthorTextView = itemView.findViewById(R.id.txt_right_name);
            rightThumbnail = itemView.findViewById(R.id.right_thumbnail);
            rightTime = itemView.findViewById(R.id.time_right);

            leftContainer = itemView.findViewById(R.id.left_container);
            leftMessageTextView = itemView.findViewById(R.id.txt_left);
            leftAuthorTextView = itemView.findViewById(R.id.txt_left_name);
            leftThumbnail = itemView.findViewById(R.id.left_thumbnail);
            leftTime = itemView.findViewById(R.id.time_left);
        }
    }

    /**
     * Holds the text-row views plus one picture view per side, with EmojiconTextView captions.
     */
    public class ImageListItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftContainer;
        public EmojiconTextView leftMessageTextView;
        public ImageView leftImage;
        public TextView leftAuthorTextView;
        public ImageView leftThumbnail;
        public TextView leftTime;
        public LinearLayout rightContainer;
        public EmojiconTextView rightMessageTextView;
        public ImageView rightImage;
        public TextView rightAuthorTextView;
        public ImageView rightThumbnail;
        public TextView rightTime;


        public ImageListItemViewHolder(View itemView) {
            super(itemView);
            rightContainer = itemView.findViewById(R.id.right_container);
            rightMessageTextView = itemView.findViewById(R.id.txt_right);
            rightImage = itemView.findViewById(R.id.img_right);
            rightAuthorTextView = itemView.findViewById(R.id.txt_right_name);
            rightThumbnail = itemView.findViewById(R.id.right_thumbnail);
            rightTime = itemView.findViewById(R.id.time_right);

            leftContainer = itemView.findViewById(R.id.left_container);
            leftMessageTextView = itemView.findViewById(R.id.txt_left);
            leftImage = itemView.findViewById(R.id.img_left);
            leftAuthorTextView = itemView.findViewById(R.id.txt_left_name);
            leftThumbnail = itemView.findViewById(R.id.left_thumbnail);
            leftTime = itemView.findViewById(R.id.time_left);
        }
    }

    /**
     * Has the same views as the image holder; binding puts a fixed PDF icon in the picture view
     * and hides the text.
     */
    public class PDFItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftContainer;
        public EmojiconTextView leftMessageTextView;
        public ImageView leftImage;
        public TextView leftAuthorTextView;
        public ImageView leftThumbnail;
        public TextView leftTime;
        public LinearLayout rightContainer;
        public EmojiconTextView rightMessageTextView;
        public ImageView rightImage;
        public TextView rightAuthorTextView;
        public ImageView rightThumbnail;
        public TextView rightTime;


        public PDFItemViewHolder(View itemView) {
            super(itemView);
            rightContainer = itemView.findViewById(R.id.right_container);
            rightMessageTextView = itemView.findViewById(R.id.txt_right);
            rightImage = itemView.findViewById(R.id.img_right);
            rightAuthorTextView = itemView.findViewById(R.id.txt_right_name);
            rightThumbnail = itemView.findViewById(R.id.right_thumbnail);
            rightTime = itemView.findViewById(R.id.time_right);

            leftContainer = itemView.findViewById(R.id.left_container);
            leftMessageTextView = itemView.findViewById(R.id.txt_left);
            leftImage = itemView.findViewById(R.id.img_left);
            leftAuthorTextView = itemView.findViewById(R.id.txt_left_name);
            leftThumbnail = itemView.findViewById(R.id.left_thumbnail);
            leftTime = itemView.findViewById(R.id.time_left);
        }
    }

    /**
     * Has the same views as the PDF holder, bound with the Word icon instead.
     */
    public class WordDocItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftContainer;
        public EmojiconTextView leftMessageTextView;
        public ImageView leftImage;
        public TextView leftAuthorTextView;
        public ImageView leftThumbnail;
        public TextView leftTime;
        public LinearLayout rightContainer;
        public EmojiconTextView rightMessageTextView;
        public ImageView rightImage;
        public TextView rightAuthorTextView;
        public ImageView rightThumbnail;
        public TextView rightTime;


        public WordDocItemViewHolder(View itemView) {
            super(itemView);
            rightContainer = itemView.findViewById(R.id.right_container);
            rightMessageTextView = itemView.findViewById(R.id.txt_right);
            rightImage = itemView.findViewById(R.id.img_right);
            rightAuthorTextView = itemView.findViewById(R.id.txt_right_name);
            rightThumbnail = itemView.findViewById(R.id.right_thumbnail);
            rightTime = itemView.findViewById(R.id.time_right);

            leftContainer = itemView.findViewById(R.id.left_container);
            leftMessageTextView = itemView.findViewById(R.id.txt_left);
            leftImage = itemView.findViewById(R.id.img_left);
            leftAuthorTextView = itemView.findViewById(R.id.txt_left_name);
            leftThumbnail = itemView.findViewById(R.id.left_thumbnail);
            leftTime = itemView.findViewById(R.id.time_left);
        }
    }

    /**
     * Holds the views of the session start or end item; btnText carries the button label.
     */
    public class ToggleSessionItemViewHolder extends RecyclerView.ViewHolder {
        public TextView instruction;
        public CircleImageView thumbnail;
        public TextView btnText;

        public ToggleSessionItemViewHolder(View itemView) {
            super(itemView);
            instruction = itemView.findViewById(R.id.instruction_text);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            btnText = itemView.findViewById(R.id.button);
        }
    }

    /**
     * Holds the views of a payment request; title and description are private, yet the adapter
     * sets them directly because it encloses this class.
     */
    public class DoctorPaymentRequestItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        public TextView fees;
        public CircleImageView thumbnail;
        public ImageView docImage;

        public DoctorPaymentRequestItemViewHolder(View itemView) {
            super(itemView);
            fees = itemView.findViewById(R.id.fees);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            docImage = itemView.findViewById(R.id.doctor_image);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }
    }

    /**
     * Holds the views of a bot-assignment item.
     */
    public class BotAssignedItemViewHolder extends RecyclerView.ViewHolder {
        private TextView text, subtext;
        public ImageView edit;

        public BotAssignedItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            subtext = itemView.findViewById(R.id.sub_text);
            edit = itemView.findViewById(R.id.edit);
            // The edit icon is hidden once at creation, and the bot-assignment bind never touches
            // it, so these rows never show it.
            edit.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of a bot-reminder item, whose edit icon's visibility is set again on every
     * bind.
     */
    public class BotReminderItemViewHolder extends RecyclerView.ViewHolder {
        private TextView text, subtext;
        public TextView time;
        public ImageView edit;

        public BotReminderItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            subtext = itemView.findViewById(R.id.sub_text);
            edit = itemView.findViewById(R.id.edit);
            time = itemView.findViewById(R.id.time);
        }
    }
}
