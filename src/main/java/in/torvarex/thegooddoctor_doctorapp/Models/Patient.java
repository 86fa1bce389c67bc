/*
 * A patient profile that Gson fills from the snake_case keys, including a single nested
 * gd_hospital and a gd_hospitals list. Firestore can also map it. Consultation.getParams sends its
 * getId as gd_patient. Only id and hospital have setters.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Firestore skips document properties that have no matching field.
 */
@IgnoreExtraProperties
public class Patient implements Serializable {

	int id;
	/**
	 * uid is not a constructor parameter and has no setter. It is only filled when Gson or
	 * Firestore maps a "uid" key.
	 */
	String uid;
	@SerializedName("first_name")
	String firstName;
	@SerializedName("last_name")
	String lastName;
	String email;
	String phone;
	String photo;
	String gender;
	@SerializedName("quickblox_id")
	String quickbloxID;
	String address;
	@SerializedName("aadhaar_number")
	String aadhaarNumber;
	@SerializedName("birth_date")
	String dob;
	String username;
	/**
	 * hospital comes from "gd_hospital" and hospitals from "gd_hospitals". The two are filled
	 * independently, and neither is derived from the other.
	 */
	@SerializedName("gd_hospital")
	Hospital hospital;
	@SerializedName("gd_hospitals")
	ArrayList<Hospital> hospitals;

	/**
	 * A public no-argument constructor is required by Firestore's toObject. All fields stay null
	 * or 0.
	 */
	public Patient(){

	}

	/**
	 * Leaves uid, hospital and hospitals null.
	 */
	public Patient(int id, String firstName, String lastName, String email, String phone, String photo, String gender, String quickbloxID, String address, String aadhaarNumber, String dob, String username) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phone = phone;
		this.photo = photo;
		this.gender = gender;
		this.quickbloxID = quickbloxID;
		this.address = address;
		this.aadhaarNumber = aadhaarNumber;
		this.dob = dob;
		this.username = username;
	}

	/**
	 * The FirebaseUser argument is not read, so this gives the same empty patient as the
	 * no-argument constructor.
	 */
	public Patient(FirebaseUser user){

	}

	public void setId(int id) {
		this.id = id;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public String getUid() {
		return uid;
	}

	public int getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String getGender() {
		return gender;
	}

	public String getQuickbloxID() {
		return quickbloxID;
	}

	public String getAadhaarNumber() {
		return aadhaarNumber;
	}

	public String getDob() {
		return dob;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Has no title, unlike Doctor.getFullName. A null part prints as "null". It is not excluded,
	 * so Firestore writes a fullName property when it maps a patient.
	 */
	public String getFullName(){
		return firstName + " " + lastName;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public ArrayList<Hospital> getHospitals() {
		return hospitals;
	}

}
