/*
 * Wraps one row of a chat list whose rows come in several kinds: new-format messages, old-format
 * messages with their patient and doctor, image, PDF and Word attachments, a session toggle tied
 * to a ChatRoom, a doctor payment request, and bot assigned or reminder messages. Each setViewAs
 * method stores only the objects its kind needs and sets viewType. A reader switches on
 * getViewType and calls the getters for that kind; the other fields stay null, or keep earlier
 * values if one instance is reused.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

public class ChatViewModel {
    private Doctor doctor;
    private Patient patient;
    private ChatRoom chatRoom;
    private int viewType;
    private ChatMessageOld chatMessageOld;
    private OldChatRoom oldChatRoom;
    private DoctorPayment doctorPayment;
    private ChatMessage chatMessage;

    public static class ViewTypes {
        public static final int CHAT_MESSAGE = 1;
        public static final int IMAGE_MESSAGE = 2;
        public static final int PDF_MESSAGE = 3;
        public static final int WORD_DOC_MESSAGE = 4;
        public static final int TOGGLE_CHAT_SESSION = 5;
        public static final int DOCTOR_PAYMENT_REQUEST_MESSAGE = 6;
        public static final int BOT_ASSIGNED_MESSAGE = 7;
        public static final int BOT_REMINDER_MESSAGE = 8;
        /**
         * Old-format plain messages use -1, which keeps them apart from CHAT_MESSAGE, used for the
         * new ChatMessage type.
         */
        public static final int CHAT_MESSAGE_OLD = -1;
    }

    public int getViewType(){
        return viewType;
    }

    public void setViewAsOldChatMessage(ChatMessageOld chatMessageOld, Patient patient, Doctor doctor){
        this.doctor = doctor;
        this.patient = patient;
        this.chatMessageOld = chatMessageOld;
        this.viewType = ViewTypes.CHAT_MESSAGE_OLD;
    }

    /**
     * Images use the new ChatMessage, while the PDF and Word setters below take ChatMessageOld. So
     * an image row reads getChatMessage, while PDF and Word rows read getChatMessageOld.
     */
    public void setViewAsImageMessage(ChatMessage chatMessage){
        this.chatMessage = chatMessage;
        this.viewType = ViewTypes.IMAGE_MESSAGE;
    }

    public void setViewAsPdfMessage(ChatMessageOld chatMessageOld, Patient patient, Doctor doctor){
        this.doctor =doctor;
        this.patient = patient;
        this.chatMessageOld = chatMessageOld;
        this.viewType = ViewTypes.PDF_MESSAGE;
    }

    public void setViewAsWordDocMessage(ChatMessageOld chatMessageOld, Patient patient, Doctor doctor){
        this.doctor = doctor;
        this.patient = patient;
        this.chatMessageOld = chatMessageOld;
        this.viewType = ViewTypes.WORD_DOC_MESSAGE;
    }

    /**
     * Stores only the room; message, doctor and patient are left as they were.
     */
    public void setViewAsToggleSession(ChatRoom chatRoom){
        this.chatRoom = chatRoom;
        this.viewType = ViewTypes.TOGGLE_CHAT_SESSION;
    }

    /**
     * Sets no patient, so getPatient returns whatever an earlier setter left, or null on a fresh
     * instance.
     */
    public void setViewAsDoctorPaymentRequestMessage(DoctorPayment doctorPayment, Doctor doctor){

        this.doctorPayment = doctorPayment;
        this.doctor = doctor;
        this.viewType = ViewTypes.DOCTOR_PAYMENT_REQUEST_MESSAGE;
    }

    /**
     * The bot setters store only the old-format message, so any bot or reminder data has to come
     * from that message's own fields.
     */
    public void setViewAsBotAssignedMessage(ChatMessageOld chatMessageOld){
        this.chatMessageOld = chatMessageOld;
        this.viewType = ViewTypes.BOT_ASSIGNED_MESSAGE;
    }

    public void setViewAsBotReminderMessage(ChatMessageOld chatMessageOld){
        this.chatMessageOld = chatMessageOld;
        this.viewType = ViewTypes.BOT_REMINDER_MESSAGE;
    }

    public void setViewAsChatMessage(ChatMessage chatMessage){
        this.chatMessage = chatMessage;
        this.viewType = ViewTypes.CHAT_MESSAGE;
    }


    public Doctor getDoctor() {
        return doctor;
    }

    public ChatMessageOld getChatMessageOld() {
        return chatMessageOld;
    }

    public Patient getPatient() {
        return patient;
    }

    public OldChatRoom getOldChatRoom(){
        return oldChatRoom;
    }

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public DoctorPayment getDoctorPayment() {
        return doctorPayment;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
