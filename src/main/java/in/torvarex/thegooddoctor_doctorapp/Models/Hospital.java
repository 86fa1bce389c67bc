package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;

/**
 * A clinic the doctor belongs to. Filled by Gson from the keys "id" and "name", and kept in
 * prefs inside the stored Doctor.
 */
public class Hospital implements Serializable {

    int id;
    String name;

    public Hospital() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
