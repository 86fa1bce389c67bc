/*
 * A patient's reply to a BotReminder, with its creation time and the PatientBot it belongs to. The
 * nested objects are marked @Exclude for Firestore. getMap builds a flat map with only id,
 * patientResponse and createdOn.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class PatientBotReminderResponse implements Serializable {

	int id;
	@SerializedName("patient_response")
	String patientResponse;
	@SerializedName("created_on")
	String createdOn;
	@Exclude
	@SerializedName("gd_patient_bot")
	PatientBot patientBot;
	@Exclude
	@SerializedName("bot_reminder")
	BotReminder botReminder;

	public int getId() {
		return id;
	}

	public String getPatientResponse() {
		return patientResponse;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setPatientResponse(String patientResponse) {
		this.patientResponse = patientResponse;
	}

	public BotReminder getBotReminder() {
		return botReminder;
	}

	public @Exclude PatientBot getPatientBot() {
		return patientBot;
	}

	@Exclude
	public HashMap<String, Object> getMap(){
		HashMap<String, Object> data = new HashMap<>();
		data.put("id", id);
		data.put("patientResponse", patientResponse);
		data.put("createdOn", createdOn);
		return data;
	}

}
