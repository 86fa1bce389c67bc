/*
 * Holds a chat message in the Firestore-mapped format: sender and receiver ids, message id, sender
 * name, text and separate URL fields for image, PDF, Word document and video. It can also carry a
 * doctor payment request, an assigned patient bot, a bot reminder or a reminder response, and
 * ChatViewModel wraps it for several row kinds. Two timestamps are kept: one from the device clock
 * and one from the server.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Makes Firestore ignore stored fields that have no matching property here, so extra keys in a
 * document do not cause mapping warnings.
 */
@IgnoreExtraProperties
public class ChatMessageOld {
    private String textMessage, imgURL, pdfURL, wordDocURL, videoURL, senderID;
    /**
     * A new message starts as "DELIVERED" until setStatus or stored data changes it.
     */
    private String status = "DELIVERED";
    private String senderName, receiverID, msgID;
    /**
     * Firestore fills this with the server's write time when it is null at save, so a freshly
     * built message has null here until it is read back.
     */
    @ServerTimestamp
    private Date serverTimestamp;
    /**
     * Set to the device clock when the object is built, so a time exists even while
     * serverTimestamp is still null.
     */
    private Date localTimeStamp = new Date();
    private DoctorPayment doctorPayment;
    private PatientBot patientBot;
    /**
     * reminder, patientBot and response have getters but no setters in this class.
     */
    private BotReminder reminder;
    private PatientBotReminderResponse response;

    public String getMsgID() {
        return msgID;
    }
    public String getTextMessage() {
        return textMessage;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public String getWordDocURL() {
        return wordDocURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getStatus() {
        return status;
    }

    public String getSenderID() {
        return senderID;
    }
    public String getSenderName(){ return this.senderName; }
    public String getReceiverID() {
        return receiverID;
    }
    public Date getServerTimestamp(){ return this.serverTimestamp; }
    public Date getLocalTimeStamp(){ return this.localTimeStamp; }
    public DoctorPayment getDoctorPayment() {
        return doctorPayment;
    }

    public PatientBot getPatientBot() {
        return this.patientBot;
    }

    public BotReminder getReminder() {
        return this.reminder;
    }

    public PatientBotReminderResponse getResponse() {
        return this.response;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }

    public void setWordDocURL(String wordDocURL) {
        this.wordDocURL = wordDocURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setLocalTimeStamp(Date localTimeStamp) {
        this.localTimeStamp = localTimeStamp;
    }
    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setDoctorPayment(DoctorPayment doctorPayment) {
        this.doctorPayment = doctorPayment;
    }
}
