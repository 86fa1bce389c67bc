/*
 * Holds one patient document as read from JSON through Gson, where @SerializedName maps server
 * keys such as report_code and done_on onto differently named fields, and unannotated fields use
 * their own names. Its type string is compared with the four constants below to choose how the
 * document is displayed; see ViewModel.setViewAsPatientDocument.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientDocument implements Serializable {

    /**
     * id, reviewNotes, createdOn, patient and documents have no setters, so within this class they
     * get values only from deserialization.
     */
    private int id;
    private String title;
    @SerializedName("report_code")
    private String documentCode;
    private String notes;
    @SerializedName("review_notes")
    private String reviewNotes;
    @SerializedName("done_on")
    private String documentDate;
    @SerializedName("created_on")
    private String createdOn;
    private String type;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDocumentCode(String documentCode) {
        this.documentCode = documentCode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDocumentDate(String documentDate) {
        this.documentDate = documentDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("gd_patient")
    private Patient patient;

    private ArrayList<DocumentFile> documents;
    /**
     * Expected values of type; matching is exact and case-sensitive, and a null or any other value
     * is shown as a report.
     */
    public static final String PRESCRIPION_DOCUMENT = "prescription";
    public static final String REPORT_DOCUMENT =  "report";
    public static final String VITAL_DOCUMENT = "vital";
    public static final String NOTE_DOCUMENT = "note";

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public String getNotes() {
        return notes;
    }

    public String getReviewNotes() {
        return reviewNotes;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public ArrayList<DocumentFile> getDocuments() {
        return documents;
    }

    public String getType() {
        return type;
    }

    public Patient getPatient() {
        return patient;
    }
}
