/*
 * Wraps one feed item that is one of three kinds. viewType records which kind is held. Each
 * setViewAs method stores its item and sets the matching type, so a reader switches on getViewType
 * and then calls the getter for that kind.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

public class FeedViewModel {

    public static class ViewTypes {

        /**
         * The kinds are numbered from 1. A new instance has viewType 0 until a setter runs, and 0
         * matches none of these constants.
         */
        public static final int PATIENT_BOT_REMINDER_RESPONSE = 1;
        public static final int PATIENT_DOCUMENT = 2;
        public static final int PATIENT_BOT_FIELD_RESPONSE = 3;

    }

    private int viewType;

    public int getViewType(){
        return viewType;
    }

    private PatientBotReminderResponse patientBotReminderResponse;
    private PatientDocument patientDocument;
    private BotFieldResponse botFieldResponse;

    /**
     * The setters do not clear the other two items. After two setter calls both items stay stored,
     * and viewType reflects only the last call.
     */
    public void setViewAsPatientBotReminderResponse(PatientBotReminderResponse patientBotReminderResponse){
        this.patientBotReminderResponse = patientBotReminderResponse;
        viewType = ViewTypes.PATIENT_BOT_REMINDER_RESPONSE;
    }

    public void setViewAsPatientDocument(PatientDocument patientDocument){
        this.patientDocument = patientDocument;
        viewType = ViewTypes.PATIENT_DOCUMENT;
    }

    public void setViewAsPatientBotFieldResponse(BotFieldResponse botFieldResponse){
        this.botFieldResponse = botFieldResponse;
        viewType = ViewTypes.PATIENT_BOT_FIELD_RESPONSE;
    }

    public PatientBotReminderResponse getPatientBotReminderResponse(){
        return patientBotReminderResponse;
    }

    public PatientDocument getPatientDocument(){
        return patientDocument;
    }

    public BotFieldResponse getBotFieldResponse(){
        return botFieldResponse;
    }

}
