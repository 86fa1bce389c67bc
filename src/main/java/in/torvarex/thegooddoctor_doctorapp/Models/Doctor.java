/*
 * A doctor profile that two mappers share. Gson reads it through the SerializedName keys, and
 * Firestore's object mapper reads it through its field names, with its @Exclude and
 * @IgnoreExtraProperties annotations. Only quickbloxID and fees have setters. Every other value
 * comes from deserialization or the long constructor.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tells Firestore to skip document properties that have no matching field, rather than warning
 * about them.
 */
@IgnoreExtraProperties
public class Doctor implements Serializable {

	int id;
	String title;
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
	@SerializedName("referral_code")
	String referralCode;
	int fees;
	String bio;
	String education;
	String registration;
	@SerializedName("org_type")
	String orgType;
	@SerializedName("business_name")
	String businessName;
	String ifsc;
	@SerializedName("bank_account")
	String bankAccount;
	String beneficiary;
	@Exclude
	String timings;
	@Exclude
	Hospital hospital;

	/**
	 * Firestore's toObject needs a public no-argument constructor. Fields stay at their defaults:
	 * null, and 0 for id and fees.
	 */
	public Doctor(){

	}

	/**
	 * The FirebaseUser argument is not read, so the result is the same as the empty constructor.
	 */
	public Doctor(FirebaseUser user){

	}

	/**
	 * Sets every field except timings and hospital, which stay null.
	 */
	public Doctor(int id, String title, String firstName, String lastName, String email, String phone, String photo, String gender, String quickbloxID, String address, String aadhaarNumber, String dob, String username, String referralCode, int fees, String bio, String education, String registration, String orgType, String businessName, String ifsc, String bankAccount, String beneficiary) {
		this.id = id;
		this.title = title;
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
		this.referralCode = referralCode;
		this.fees = fees;
		this.bio = bio;
		this.education = education;
		this.registration = registration;
		this.orgType = orgType;
		this.businessName = businessName;
		this.ifsc = ifsc;
		this.bankAccount = bankAccount;
		this.beneficiary = beneficiary;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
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

	public String getUsername() {
		return username;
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

	public String getReferralCode() {
		return referralCode;
	}

	public int getFees() {
		return fees;
	}

	@Exclude
	public String getFullName(){
		return title + " " + firstName + " " + lastName;
	}

	@Exclude public String getTimings() {
		return timings;
	}

	public String getBio() {
		return bio;
	}

	public String getEducation() {
		return education;
	}

	public String getRegistration() {
		return registration;
	}

	public String getOrgType() {
		return orgType;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getIfsc() {
		return ifsc;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public String getBeneficiary() {
		return beneficiary;
	}

	public void setQuickbloxID(String quickbloxID) {
		this.quickbloxID = quickbloxID;
	}

	public void setFees(int fees) {
		this.fees = fees;
	}
	@Exclude
	public Hospital getHospital() {
		return hospital;
	}
}
