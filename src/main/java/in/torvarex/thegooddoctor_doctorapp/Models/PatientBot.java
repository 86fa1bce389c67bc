/*
 * Links a patient to a Bot and carries active and paid flags and a fee. It has only getters and is
 * filled entirely by deserialization.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientBot implements Serializable {

	int id;
	Bot bot;
	boolean is_active, paid;
	int fee;
	@Exclude
	@SerializedName("gd_patient")
	Patient patient;

	public int getId() {
		return id;
	}

	public Bot getBot() {
		return bot;
	}

	public boolean isIs_active() {
		return is_active;
	}

	public boolean isPaid() {
		return paid;
	}

	public int getFee() {
		return fee;
	}

	public @Exclude Patient getPatient() {
		return patient;
	}
}
