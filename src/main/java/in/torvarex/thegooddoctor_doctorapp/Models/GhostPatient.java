package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A patient the doctor registers without the patient app. The uploaded prescriptions come back as
 * reports, each holding its files.
 */
public class GhostPatient implements Serializable {

    int id;
    @SerializedName("first_name")
    String firstName;
    @SerializedName("last_name")
    String lastName;
    String phone;
    ArrayList<PatientDocument> reports;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<PatientDocument> getReports() {
        return reports;
    }
}
