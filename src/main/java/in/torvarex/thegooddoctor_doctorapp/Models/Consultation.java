/*
 * A consultation record, with its patient, doctor, hospital and the lists of medicines, symptoms
 * and tests. Gson builds it from server JSON using the SerializedName keys, and setters let the
 * app change it. getParams flattens it into string form parameters, encoding each nested list as
 * JSON array text. getParams also reads the signed-in doctor from the SharedPrefsHelper singleton.
 * The patient and that stored doctor must both be present before getParams is called.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import in.torvarex.thegooddoctor_doctorapp.HelperClasses.SharedPrefsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Consultation implements Serializable {

	int id;
	String cid;
	String prescription;
	String status;
	@SerializedName("follow_up")
	String followUp;
	@SerializedName("doctor_advice")
	String doctorAdvice;
	@SerializedName("provisional_diagnosis")
	String provisionalDiagnosis;
	@SerializedName("refer_to")
	String referTo;
	@SerializedName("refer_reason")
	String referReason;
	@SerializedName("start_time")
	String startTime;
	@SerializedName("end_time")
	String endTIme;
	@SerializedName("created_on")
	String createdOn;
	@SerializedName("gd_patient")
	Patient patient;
	@SerializedName("gd_doctor")
	Doctor doctor;
	@SerializedName("gd_hospital")
	Hospital hospital;
	@SerializedName("medicines")
	ArrayList<ConsultMedicine> medicines;
	@SerializedName("symptoms")
	ArrayList<ConsultSymptom> symptoms;
	@SerializedName("mtests")
	ArrayList<ConsultTest> mtests;

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setFollowUp(String followUp) {
		this.followUp = followUp;
	}

	public void setDoctorAdvice(String doctorAdvice) {
		this.doctorAdvice = doctorAdvice;
	}

	public void setProvisionalDiagnosis(String provisionalDiagnosis) {
		this.provisionalDiagnosis = provisionalDiagnosis;
	}

	public void setReferTo(String referTo) {
		this.referTo = referTo;
	}

	public void setReferReason(String referReason) {
		this.referReason = referReason;
	}

	public void setMedicines(ArrayList<ConsultMedicine> medicines) {
		this.medicines = medicines;
	}

	public void setSymptoms(ArrayList<ConsultSymptom> symptoms) {
		this.symptoms = symptoms;
	}

	public void setMtests(ArrayList<ConsultTest> mtests) {
		this.mtests = mtests;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public int getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getPrescription() {
		return prescription;
	}

	public Patient getPatient() {
		return patient;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTIme(){
		return endTIme;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * These five text getters return "" instead of null. That way getParams always puts a non-null
	 * string under follow_up, doctor_advice, provisional_diagnosis, refer_to and refer_reason.
	 */
	public String getFollowUp() {
		return (followUp == null) ? "" : followUp;
	}

	public String getDoctorAdvice() {
		return (doctorAdvice == null) ? "" : doctorAdvice;
	}

	public String getProvisionalDiagnosis() {
		return (provisionalDiagnosis == null) ? "" : provisionalDiagnosis;
	}

	public String getReferTo() {
		return (referTo == null) ? "" : referTo;
	}

	public String getReferReason() {
		return (referReason == null) ? "" : referReason;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public ArrayList<ConsultMedicine> getMedicines() {
		return medicines;
	}

	public ArrayList<ConsultSymptom> getSymptoms() {
		return symptoms;
	}

	public ArrayList<ConsultTest> getMtests() {
		return mtests;
	}

	public Hospital getHospital() {
		return hospital;
	}

	/**
	 * A null patient, or a null doctor in SharedPrefsHelper, throws NullPointerException on the
	 * first lines. The gd_doctor value comes from the stored doctor, not from this record's doctor
	 * field. "status" is always sent as "completed", whatever the status field holds.
	 */
	public HashMap<String, String> getParams(){
		HashMap<String, String> params = new HashMap<>();
		params.put("gd_patient", String.valueOf(getPatient().getId()));
		params.put("gd_doctor", String.valueOf(SharedPrefsHelper.getInstance().getDoctor().getId()));
		params.put("status", "completed");
		params.put("follow_up", getFollowUp());
		params.put("doctor_advice", getDoctorAdvice());
		params.put("provisional_diagnosis", getProvisionalDiagnosis());
		params.put("refer_to", getReferTo());
		params.put("refer_reason", getReferReason());
		// Each list is sent as one string of JSON array text, and it is omitted entirely when the
		// list is null or empty. For example, two medicines become "medicines" -> "[{...},{...}]".
		if(getMedicines()!=null && getMedicines().size()>0) {
			ArrayList<JSONObject> medicines = new ArrayList<>();
			for (int i = 0; i < getMedicines().size(); i++) {
				medicines.add(getMedicines().get(i).getJSON());
			}
			params.put("medicines", new JSONArray(medicines).toString());
		}
		if(getSymptoms()!=null && getSymptoms().size()>0) {
			ArrayList<JSONObject> symptoms = new ArrayList<>();
			for (int i = 0; i < getSymptoms().size(); i++) {
				symptoms.add(getSymptoms().get(i).getJSON());
			}
			params.put("symptoms", new JSONArray(symptoms).toString());
		}
		if(getMtests()!=null && getMtests().size()>0) {
			ArrayList<JSONObject> mtests = new ArrayList<>();
			for (int i = 0; i < getMtests().size(); i++) {
				mtests.add(getMtests().get(i).getJSON());
			}
			params.put("mtests", new JSONArray(mtests).toString());
		}
		// Only the hospital id is sent. The key is absent when no hospital is set.
		if(hospital != null){
			params.put("gd_hospital", String.valueOf(hospital.getId()));
		}
		// Logs the whole parameter map, including all text fields, at debug level under the tag
		// "MyApp".
		Log.d("MyApp", "Params: "+params.toString());
		return params;
	}
}
