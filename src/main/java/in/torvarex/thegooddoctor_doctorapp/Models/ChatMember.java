package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One member of a chat room, from ChatRoom's "members" array. A patient member carries the
 * gd_patient id under "patient_id".
 */
public class ChatMember implements Serializable {

    public static final String TYPE_PATIENT = "patient";
    public static final String TYPE_DOCTOR = "doctor";

    int id;
    String type;
    String name;
    @SerializedName("patient_id")
    int patientId;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPatientId() {
        return patientId;
    }

    public boolean isPatient() {
        return TYPE_PATIENT.equals(type);
    }
}
