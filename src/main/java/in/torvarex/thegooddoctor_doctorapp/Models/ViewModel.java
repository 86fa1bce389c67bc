/*
 * Wraps a single item of any of many kinds with an int tag naming its kind, so one list can hold
 * doctors, chat rooms, prescription parts, documents, payments and more side by side. Each
 * setViewAs method stores its argument in the field for that kind and sets viewType to the
 * matching ViewTypes constant, after which the matching getter returns it. Callers read
 * getViewType first and then the getter for that kind. A patient document is the one case where
 * the tag is computed from the data, from the document's type string.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;

public class ViewModel implements Serializable {
    /**
     * Only the field matching the last setViewAs call is meaningful; a field stored by an earlier
     * call on the same object is not cleared.
     */
    private Bot bot;
    private Doctor doctor;
    private ChatRoom chatRoom;
    private BotReminder botReminder;
    private Consultation consultation;
    private PatientDocument patientDocument;
    private DocumentFile documentFile;
    private Hospital hospital;
    private Patient patient;
    private PatientPayment patientPayment;
    //for old chatRooms
    private OldChatRoom oldChatRoom;
    //for prescriptions
    private ConsultTest consultTest;
    private ConsultSymptom consultSymptom;
    private ConsultMedicine consultMedicine;
    private String diagnosis;
    private String referral;
    private String advice;
    /**
     * Starts at 0, which no ViewTypes constant uses, so an object never passed to a setViewAs
     * method carries no valid tag.
     */
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewAsDoctor(Doctor doctor) {

        this.doctor = doctor;
        this.viewType = ViewTypes.DOCTOR_LIST_VIEW;

    }

    public void setViewAsBot(Bot bot) {
        this.bot = bot;
        this.viewType = ViewTypes.BOT_LIST_VIEW;
    }

    public void setViewAsOldChatRoom(OldChatRoom oldChatRoom) {
        this.oldChatRoom = oldChatRoom;
        this.viewType = ViewTypes.OLD_CHATROOMS_LIST_VIEW;
    }

    public void setViewAsChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
        this.viewType = ViewTypes.CHATROOMS_LIST_VIEW;
    }

    public void setViewAsPrescriptionMed(ConsultMedicine consultMedicine) {
        this.consultMedicine = consultMedicine;
        this.viewType = ViewTypes.PRESCRIPTION_MED_GRID_VIEW;
    }

    public void setViewAsPrescriptionTest(ConsultTest consultTest) {
        this.consultTest = consultTest;
        this.viewType = ViewTypes.PRESCRIPTION_TEST_GRID_VIEW;
    }

    public void setViewAsPrescriptionSymptom(ConsultSymptom consultSymptom) {
        this.consultSymptom = consultSymptom;
        this.viewType = ViewTypes.PRESCRIPTION_SYMPTOM_GRID_VIEW;
    }

    /**
     * Diagnosis, referral and advice are plain strings, so these three kinds carry text rather
     * than a model object.
     */
    public void setViewAsPrescriptionDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
        this.viewType = ViewTypes.PRESCRIPTION_DIAGNOSIS_GRID_VIEW;
    }

    public void setViewAsPrescriptionReferral(String referral) {
        this.referral = referral;
        this.viewType = ViewTypes.PRESCRIPTION_REFERRAL_GRID_VIEW;
    }

    public void setViewAsPrescriptionAdvice(String advice) {
        this.advice = advice;
        this.viewType = ViewTypes.PRESCRIPTION_ADVICE_GRID_VIEW;
    }
    public void setViewAsHospital(Hospital hospital) {
        this.hospital = hospital;
        this.viewType = ViewTypes.HOSPITAL_LIST_VIEW;
    }
    public void setViewAsPatientPayment(PatientPayment patientPayment) {
        this.patientPayment = patientPayment;
        this.viewType =  ViewTypes.PAYMENT_LIST_VIEW;
    }

    /**
     * patientDocument must not be null, because its getType is called right away.
     */
    public void setViewAsPatientDocument(PatientDocument patientDocument) {
        this.patientDocument = patientDocument;

        // Defaulting to REPORT_DOCUMENT lets a document with no type still get a tag, and keeps
        // null out of the switch below, since switching on a null string throws.
        String type = PatientDocument.REPORT_DOCUMENT;
        if(patientDocument.getType()!=null) {
            type = patientDocument.getType();
        }
        // A string switch compares with equals, so matching is case-sensitive: type "vital" gives
        // VITAL_LIST_VIEW (11), while "Vital" or "lab" falls to default and gives REPORT_LIST_VIEW
        // (9).
        switch (type) {
            case PatientDocument.REPORT_DOCUMENT:
                viewType = ViewTypes.REPORT_LIST_VIEW;
                break;
            case PatientDocument.PRESCRIPION_DOCUMENT:
                viewType = ViewTypes.PRESCRIPTION_LIST_VIEW;
                break;
            case PatientDocument.VITAL_DOCUMENT:
                viewType = ViewTypes.VITAL_LIST_VIEW;
                break;
            case PatientDocument.NOTE_DOCUMENT:
                viewType = ViewTypes.NOTE_LIST_VIEW;
                break;
            default:
                viewType = ViewTypes.REPORT_LIST_VIEW;
        }
    }


    public void setViewAsConsultation(Consultation consultation) {
        this.consultation = consultation;
        this.viewType = ViewTypes.CONSULT_LIST_VIEW;
    }

    public void setViewAsDocumentFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
        this.viewType = ViewTypes.FILE_DOCUMENT_VIEW;
    }

    /**
     * Stores no object, so getBotReminder stays null unless an earlier call on this object set it;
     * this tag carries no data.
     */
    public void setViewAsAddReminder() {
        this.viewType = ViewTypes.ADD_REMINDER_VIEW;
    }
    public void setViewAsEditReminder(BotReminder botReminder) {
        this.botReminder = botReminder;
        this.viewType = ViewTypes.EDIT_REMINDER_VIEW;
    }
    public void setViewAsPatientListView(Patient patient) {
        this.patient = patient;
        this.viewType = ViewTypes.PATIENT_LIST_VIEW;
    }
    /**
     * Each getter returns whatever its field last held, or null; read getViewType first and use
     * only the getter for that kind.
     */
    public Doctor getDoctor() {
        return doctor;
    }

    public OldChatRoom getOldChatRoom() {
        return oldChatRoom;
    }

    public Bot getBot() {
        return bot;
    }

    public BotReminder getBotReminder() {
        return botReminder;
    }

    public ConsultMedicine  getConsultMedicine() {
        return consultMedicine;
    }

    public ConsultTest getConsultTest() {
        return consultTest;
    }

    public ConsultSymptom getConsultSymptom() {
        return consultSymptom;
    }

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getAdvice() {
        return advice;
    }

    public String getReferral() {
        return referral;
    }

    public Consultation getConsultation() {
        return consultation;
    }

    public PatientDocument getPatientDocument() {
        return patientDocument;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public Patient getPatient() {
        return patient;
    }
    public PatientPayment getPatientPayment() {
        return patientPayment;
    }

    /**
     * Tags returned by getViewType; every value is distinct, so one tag names one kind.
     * OLD_CHATROOMS_LIST_VIEW is -1 rather than following the sequence, and 0 is unused. A new
     * kind needs a new distinct value here plus a setViewAs method that sets it.
     */
    public static class ViewTypes {
        public static final int DOCTOR_LIST_VIEW = 1;
        public static final int CHATROOMS_LIST_VIEW = 2;
        public static final int OLD_CHATROOMS_LIST_VIEW = -1;
        public static final int PRESCRIPTION_MED_GRID_VIEW = 3;
        public static final int PRESCRIPTION_TEST_GRID_VIEW = 4;
        public static final int PRESCRIPTION_SYMPTOM_GRID_VIEW = 5;
        public static final int PRESCRIPTION_DIAGNOSIS_GRID_VIEW = 6;
        public static final int PRESCRIPTION_REFERRAL_GRID_VIEW = 7;
        public static final int PRESCRIPTION_ADVICE_GRID_VIEW = 8;
        public static final int REPORT_LIST_VIEW = 9;
        public static final int PRESCRIPTION_LIST_VIEW = 10;
        public static final int VITAL_LIST_VIEW = 11;
        public static final int NOTE_LIST_VIEW = 12;
        public static final int CONSULT_LIST_VIEW = 13;
        public static final int FILE_DOCUMENT_VIEW = 14;
        public static final int ADD_REMINDER_VIEW = 15;
        public static final int EDIT_REMINDER_VIEW = 16;
        public static final int BOT_LIST_VIEW = 17;
        public static final int HOSPITAL_LIST_VIEW = 18;
        public static final int PAYMENT_LIST_VIEW = 19;
        public static final int PATIENT_LIST_VIEW = 20;
    }
}
